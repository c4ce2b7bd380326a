/*
 * Draws a faction contract menu on a fixed logical canvas, scaled to fit the window, and updates
 * it from server state packets. applyState stores each packet, shows a timed toast when a quest
 * newly completes or is claimed, and decides which team is selected. The render method works out
 * scale and origin, maps the mouse into canvas coordinates, then draws one of four views: loading,
 * empty, the two-card team hub, or one team's quest columns. Clicks reuse the scale and origin
 * saved by the last render, and hubRect repeats renderHub's card layout. When the player closes
 * the screen, its session id is stored in the companion, unless the server closed it first.
 */
package com.dorsalio.deltaclient.gui.entralinkfactions

import com.cobblemon.mod.common.CobblemonSounds
import com.cobblemon.mod.common.util.isInventoryKeyPressed
import com.dorsalio.deltaclient.network.entralinkfactions.EntralinkFactionView
import com.dorsalio.deltaclient.network.entralinkfactions.EntralinkQuestCard
import com.dorsalio.deltaclient.network.entralinkfactions.EntralinkQuestStatePacket
import com.dorsalio.deltaclient.util.smallCaps
import kotlin.math.sin
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_3417
import net.minecraft.class_437

class EntralinkQuestScreen(
    private val parent: class_437?,
) : class_437(class_2561.method_43470("Entralink Contracts")) {
    /**
     * Latest packet. It stays null until the first applyState, and while it is null render shows
     * the loading text.
     */
    private var state: EntralinkQuestStatePacket? = null
    /**
     * A blank value shows the hub. Ids are compared case-insensitively with team ids, so an id
     * that matches no team also leads to the hub.
     */
    private var selectedTeamId: String = ""
    /**
     * Quest that pulses and is kept first when a column is truncated. It is cleared whenever the
     * player changes team with a click.
     */
    private var focusQuestId: String = ""
    /**
     * Back button bounds in canvas coordinates, returned by drawChrome on every render. It is null
     * before the first frame, so no click can hit it until then.
     */
    private var backRect: IntArray? = null
    /**
     * Set by a hovered quest card during the frame. It is drawn after the transform is restored,
     * using the raw mouse position, and reset at the start of each frame.
     */
    private var pendingTooltip: List<class_2561>? = null
    private var lastFrameAt: Long = System.currentTimeMillis()
    /**
     * Makes the open sound play once per screen instance, even if method_25426 runs again.
     */
    private var openedSoundPlayed = false
    /**
     * Set only by serverClosed, so that method_25419 does not record the session as closed by the
     * user.
     */
    private var serverClosing = false
    /**
     * Scale and origin are recomputed on every render and reused by toLocalX and toLocalY when
     * handling clicks.
     */
    private var scale = 1f
    private var screenOriginX = 0f
    private var screenOriginY = 0f
    /**
     * Hover amount per team id. It is advanced by frame time so the hub cards ease in and out.
     */
    private val hubHover = HashMap<String, Float>()
    /**
     * Toast text and the time it started. A blank text means no toast is showing.
     */
    private var feedbackText = ""
    private var feedbackShownAt = 0L

    fun applyState(packet: EntralinkQuestStatePacket) {
        // A new session starts when there is no stored state or the session ids differ. Only
        // packets from the same session are compared for changes.
        val newSession = state == null || state?.sessionId != packet.sessionId
        if (!newSession) {
            // Previous quests keyed by id. A quest that is new in this packet has no entry and
            // cannot raise a toast.
            val previous = state?.teams.orEmpty().flatMap { it.dailyQuests + it.weeklyQuests }.associateBy { it.id }
            // Only the first change is announced, in team order with daily before weekly. If two
            // quests finish in one packet, only one toast shows.
            val completed = packet.teams.flatMap { it.dailyQuests + it.weeklyQuests }
                .firstOrNull { quest ->
                    val old = previous[quest.id] ?: return@firstOrNull false
                    (!old.completed && quest.completed) || (!old.claimed && quest.claimed)
                }
            if (completed != null) {
                // Claimed takes priority, so a quest that completes and is claimed in the same
                // packet reads "Rewards claimed".
                feedbackText = if (completed.claimed) "Rewards claimed · ${completed.title}" else "Contract complete · ${completed.title}"
                feedbackShownAt = System.currentTimeMillis()
                EntralinkFactionTheme.play(class_3417.field_15195, 1.05f, 0.9f)
            }
        }
        // The state is stored before the selection logic below, so that later selectedTeam calls
        // look at the new team list.
        state = packet
        if (newSession) {
            // The initial team is kept only if it names a team that exists; otherwise the hub
            // opens. The id is kept as sent and is still matched case-insensitively later.
            selectedTeamId = packet.initialTeamId.takeIf { wanted ->
                packet.teams.any { it.id.equals(wanted, ignoreCase = true) }
            }.orEmpty()
            focusQuestId = packet.focusQuestId
        } else if (selectedTeamId.isNotBlank() && packet.teams.none { it.id.equals(selectedTeamId, ignoreCase = true) }) {
            selectedTeamId = ""
            focusQuestId = ""
        }
    }

    fun serverClosed() {
        // Set before leaving, so that method_25419, if it runs, does not store this session in
        // lastUserClosedSessionId.
        serverClosing = true
        EntralinkFactionTheme.play(CobblemonSounds.PC_OFF, 1f, 0.65f)
        field_22787?.method_1507(parent)
    }

    /**
     * Returns 0 when no packet has arrived yet.
     */
    internal fun sessionId(): Int = state?.sessionId ?: 0

    override fun method_25426() {
        if (!openedSoundPlayed) {
            openedSoundPlayed = true
            EntralinkFactionTheme.play(CobblemonSounds.PC_ON, 1f, 0.75f)
        }
    }

    // The backdrop is drawn by EntralinkFactionTheme.drawBackdrop in render.
    override fun method_57734(partialTick: Float) = Unit

    override fun method_57735(graphics: class_332) = Unit

    override fun method_25421(): Boolean = false

    override fun method_25394(graphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        val now = System.currentTimeMillis()
        // Frame time is clamped to 0–100 ms and converted to seconds. For example, a 350 ms stall
        // counts as 0.1 s, so hover animations do not jump, and a backwards clock step counts as
        // 0.
        val animationDt = (now - lastFrameAt).coerceIn(0L, 100L) / 1_000f
        lastFrameAt = now
        pendingTooltip = null
        scale = EntralinkFactionTheme.fitScale(field_22789, field_22790)
        screenOriginX = EntralinkFactionTheme.fittedOriginX(field_22789, scale)
        screenOriginY = EntralinkFactionTheme.fittedOriginY(field_22790, scale)
        // Converts the mouse into canvas space. For example, with origin 100 and scale 2, a mouse
        // x of 300 becomes 100.
        val localMouseX = ((mouseX - screenOriginX) / scale).toInt()
        val localMouseY = ((mouseY - screenOriginY) / scale).toInt()
        EntralinkFactionTheme.drawBackdrop(graphics)

        // The translate comes before the scale, so a canvas point (x, y) lands at origin + x·scale
        // on screen. toLocalX and toLocalY invert this.
        graphics.method_51448().method_22903()
        graphics.method_51448().method_46416(screenOriginX, screenOriginY, 0f)
        graphics.method_51448().method_22905(scale, scale, 1f)
        try {
            val team = selectedTeam()
            backRect = EntralinkFactionTheme.drawChrome(
                graphics,
                field_22793,
                0,
                0,
                "Entralink Operations",
                team?.displayName ?: "Faction Contracts",
                team != null,
                localMouseX,
                localMouseY,
            )

            val current = state
            // The checks run in order: no packet shows loading, no teams shows the empty message,
            // no selected team shows the hub, and otherwise the team view.
            when {
                current == null -> renderLoading(graphics)
                current.teams.isEmpty() -> renderEmpty(graphics, current.message)
                team == null -> renderHub(graphics, current, localMouseX, localMouseY, animationDt)
                else -> renderTeam(graphics, current, team, localMouseX, localMouseY)
            }
            // Drawn last inside the transform, so the toast sits over any of the views.
            renderFeedback(graphics, now)
        } finally {
            // The transform is restored even if a view throws, so super and the tooltip are drawn
            // in unscaled screen space.
            graphics.method_51448().method_22909()
        }

        super.method_25394(graphics, mouseX, mouseY, partialTick)
        // Drawn after everything else, using the unconverted mouse position, because the tooltip
        // is placed outside the canvas transform.
        pendingTooltip?.let { graphics.method_51434(field_22793, it, mouseX, mouseY) }
    }

    /**
     * At most two teams are drawn side by side. Each card is (416 − 14 − 10) / 2 = 196 wide, so
     * the cards span x 14–210 and 220–416. hubRect must stay in step with these numbers for clicks
     * to line up.
     */
    private fun renderHub(graphics: class_332, state: EntralinkQuestStatePacket, mouseX: Int, mouseY: Int, animationDt: Float) {
        val teams = state.teams.take(2)
        val gap = 10
        val cardLeft = 14
        val cardRight = 416
        val cardWidth = (cardRight - cardLeft - gap) / 2
        val top = 39
        val bottom = 246
        graphics.method_25300(field_22793, "Choose a research program", cardLeft + (cardRight - cardLeft) / 2, 28, 0xFF9AA3B2.toInt())
        teams.forEachIndexed { index, team ->
            val rect = intArrayOf(cardLeft + index * (cardWidth + gap), top, cardLeft + index * (cardWidth + gap) + cardWidth, bottom)
            val hovered = EntralinkFactionTheme.hit(rect, mouseX, mouseY)
            // The eased value is written back per team id, so each card keeps its own animation
            // between frames.
            val hover = EntralinkFactionTheme.advanceHover(hubHover[team.id] ?: 0f, hovered, animationDt).also { hubHover[team.id] = it }
            val accent = EntralinkFactionTheme.accent(team.id)
            EntralinkFactionTheme.drawPlate(graphics, rect, accent, hover)
            val centerX = (rect[0] + rect[2]) / 2
            val iconSize = 3.2 + hover * 0.25
            // A blank icon id falls back to the default icon for the team. When hovered, the icon
            // grows by up to 0.25 and rises by up to 3 px.
            EntralinkFactionTheme.drawItem(graphics, team.iconItemId.ifBlank { EntralinkFactionTheme.defaultTeamIcon(team.id) }, centerX, 101 - (hover * 3f).toInt(), iconSize)
            EntralinkFactionTheme.drawCenteredScaled(
                graphics,
                field_22793,
                team.displayName.smallCaps(),
                centerX,
                146,
                if (hovered) EntralinkFactionTheme.argb(255, accent) else 0xFFE8ECF2.toInt(),
                1.2f,
            )
            graphics.method_25300(field_22793, team.rankName, centerX, 163, 0xFF9AA3B2.toInt())
            // A negative target is treated as 0, which draws the bar full and shows "Maximum
            // Reputation".
            val repTarget = team.reputationTarget.coerceAtLeast(0)
            EntralinkFactionTheme.drawProgress(graphics, rect[0] + 20, 181, cardWidth - 40, 7, team.reputation, repTarget, accent, repTarget <= 0)
            // Reputation is capped at the target for display. For example, 130 with a target of
            // 100 shows "100/100 Reputation".
            val repText = if (repTarget > 0) "${team.reputation.coerceAtMost(repTarget)}/${repTarget} Reputation" else "Maximum Reputation"
            graphics.method_25300(field_22793, repText, centerX, 192, if (repTarget > 0) 0xFF9AA3B2.toInt() else 0x55D96A)
            val dailyDone = team.dailyQuests.count { it.completed }
            val weeklyDone = team.weeklyQuests.count { it.completed }
            graphics.method_25300(field_22793, "$dailyDone/${team.dailyQuests.size} daily  ·  $weeklyDone/${team.weeklyQuests.size} weekly", centerX, 215, 0xFFE8ECF2.toInt())
            if (hovered) graphics.method_25300(field_22793, "Click to view contracts", centerX, 229, EntralinkFactionTheme.argb(255, accent))
        }
        // With one team, this placeholder is centered over the empty right card at 416 − 98 = 318.
        if (teams.size < 2) graphics.method_25300(field_22793, "The other faction is not available yet.", (cardRight - cardWidth / 2), 142, 0xFF9AA3B2.toInt())
        // The server message takes priority over the reset text. The chosen line is cut to 390 px.
        val footer = state.message.ifBlank { state.resetText }
        if (footer.isNotBlank()) graphics.method_25300(field_22793, EntralinkFactionTheme.ellipsize(field_22793, footer, 390), 215, 258, 0xFF9AA3B2.toInt())
    }

    /**
     * Shows the reputation banner, then a daily column of up to 3 cards and a weekly column of up
     * to 2, with a "+N more" counter for the rest.
     */
    private fun renderTeam(graphics: class_332, state: EntralinkQuestStatePacket, team: EntralinkFactionView, mouseX: Int, mouseY: Int) {
        val accent = EntralinkFactionTheme.accent(team.id)
        renderReputation(graphics, team, accent, state.resetText)

        val left = 14
        val gap = 8
        // Each column is (402 − 8) / 2 = 197 wide, so the right column starts at 14 + 197 + 8 =
        // 219.
        val columnWidth = (402 - gap) / 2
        val rightColumn = left + columnWidth + gap
        graphics.method_51433(field_22793, "Daily Operations".smallCaps(), left, 75, EntralinkFactionTheme.argb(255, accent), false)
        graphics.method_51433(field_22793, "Weekly Directives".smallCaps(), rightColumn, 75, 0xFFC94A, false)

        // The limits match the card heights in dailyRect and weeklyRect, so the cards fill rows
        // 88–257.
        val daily = visibleQuests(team.dailyQuests, 3)
        val weekly = visibleQuests(team.weeklyQuests, 2)
        if (daily.isEmpty()) drawColumnEmpty(graphics, left, columnWidth, "No daily operations") else daily.forEachIndexed { index, quest ->
            renderQuestCard(graphics, quest, dailyRect(left, columnWidth, index), accent, compact = false, mouseX, mouseY)
        }
        if (weekly.isEmpty()) drawColumnEmpty(graphics, rightColumn, columnWidth, "No weekly directives") else weekly.forEachIndexed { index, quest ->
            renderQuestCard(graphics, quest, weeklyRect(rightColumn, columnWidth, index), 0xFFC94A, compact = true, mouseX, mouseY)
        }

        // The counter is right-aligned to the column edge and counts every quest beyond the limit,
        // including any pushed out by a focused quest.
        if (team.dailyQuests.size > 3) graphics.method_51433(field_22793, "+${team.dailyQuests.size - 3} more", left + columnWidth - field_22793.method_1727("+${team.dailyQuests.size - 3} more"), 262, 0xFF9AA3B2.toInt(), false)
        if (team.weeklyQuests.size > 2) graphics.method_51433(field_22793, "+${team.weeklyQuests.size - 2} more", rightColumn + columnWidth - field_22793.method_1727("+${team.weeklyQuests.size - 2} more"), 262, 0xFF9AA3B2.toInt(), false)
    }

    private fun renderReputation(graphics: class_332, team: EntralinkFactionView, accent: Int, resetText: String) {
        val rect = intArrayOf(14, 27, 416, 69)
        EntralinkFactionTheme.drawPlate(graphics, rect, accent, 0f)
        graphics.method_25294(rect[0], rect[1] + 3, rect[0] + 3, rect[3] - 3, EntralinkFactionTheme.argb(255, accent))
        graphics.method_51433(field_22793, "Reputation".smallCaps(), rect[0] + 11, rect[1] + 7, 0xFFE8ECF2.toInt(), false)
        // "Rank x/y" is shown only when maxRank is positive; otherwise only the rank name.
        val rank = if (team.maxRank > 0) "Rank ${team.rank}/${team.maxRank} · ${team.rankName}" else team.rankName
        graphics.method_51433(field_22793, rank, rect[2] - 10 - field_22793.method_1727(rank), rect[1] + 7, EntralinkFactionTheme.argb(255, accent), false)
        val current = team.reputation.coerceAtLeast(0)
        val target = team.reputationTarget.coerceAtLeast(0)
        // The bar is 402 − 80 = 322 wide, leaving room for the right-aligned number label.
        EntralinkFactionTheme.drawProgress(graphics, rect[0] + 11, rect[1] + 23, rect[2] - rect[0] - 80, 8, current, target, accent, target <= 0)
        // A target of 0 or less shows "MAX" in green instead of a count.
        val repLabel = if (target > 0) "${current.coerceAtMost(target)}/$target" else "MAX"
        graphics.method_51433(field_22793, repLabel, rect[2] - 10 - field_22793.method_1727(repLabel), rect[1] + 23, if (target > 0) 0xFFE8ECF2.toInt() else 0x55D96A, false)
        if (resetText.isNotBlank()) {
            // The reset text is cut to 188 px and right-aligned under the number label.
            val displayReset = EntralinkFactionTheme.ellipsize(field_22793, resetText, 188)
            graphics.method_51433(field_22793, displayReset, rect[2] - 10 - field_22793.method_1727(displayReset), rect[1] + 32, 0xFF9AA3B2.toInt(), false)
        }
    }

    private fun renderQuestCard(
        graphics: class_332,
        quest: EntralinkQuestCard,
        rect: IntArray,
        accent: Int,
        compact: Boolean,
        mouseX: Int,
        mouseY: Int,
    ) {
        val hovered = EntralinkFactionTheme.hit(rect, mouseX, mouseY)
        // The focus is matched case-insensitively, the same as in visibleQuests' lookup.
        val focused = focusQuestId.isNotBlank() && quest.id.equals(focusQuestId, ignoreCase = true)
        // The pulse swings between 0.36 and 1.0, with a sine period of about 1.13 s. Hovering
        // overrides it with a full highlight.
        val pulse = if (focused) (0.68f + 0.32f * sin(System.currentTimeMillis() / 180.0)).toFloat() else 0f
        EntralinkFactionTheme.drawPlate(graphics, rect, if (quest.completed) 0x55D96A else accent, if (hovered) 1f else pulse, focused)
        // The left stripe color follows a priority order: grey when claimed, green when completed,
        // otherwise the accent.
        graphics.method_25294(rect[0] + 1, rect[1] + 4, rect[0] + 3, rect[3] - 4, EntralinkFactionTheme.argb(232, if (quest.claimed) 0xFF9AA3B2.toInt() else if (quest.completed) 0x55D96A else accent))

        val status = when {
            quest.claimed -> "CLAIMED"
            quest.completed -> "COMPLETE"
            else -> ""
        }
        val statusWidth = field_22793.method_1727(status)
        // The title's width shrinks to make room for the status tag. For example, on a card
        // spanning 14–211 with a 40 px status, titleRight is 160 and the title gets 137 px.
        val titleRight = if (status.isBlank()) rect[2] - 7 else rect[2] - 11 - statusWidth
        val title = EntralinkFactionTheme.ellipsize(field_22793, quest.title, titleRight - (rect[0] + 9))
        graphics.method_51433(field_22793, title, rect[0] + 9, rect[1] + 6, if (quest.claimed) 0xFF9AA3B2.toInt() else 0xFFE8ECF2.toInt(), false)
        if (status.isNotBlank()) graphics.method_51433(field_22793, status, rect[2] - 7 - statusWidth, rect[1] + 6, if (quest.completed && !quest.claimed) 0x55D96A else 0xFF9AA3B2.toInt(), false)

        // Weekly cards are taller (82 vs 53), so compact cards list two objectives and daily cards
        // list one.
        val visibleObjectives = if (compact) quest.objectives.take(2) else quest.objectives.take(1)
        visibleObjectives.forEachIndexed { index, objective ->
            val rowTop = rect[1] + 19 + index * 11
            val text = "${objective.description}  ${objective.current.coerceAtMost(objective.target)}/${objective.target}"
            graphics.method_51433(field_22793, EntralinkFactionTheme.ellipsize(field_22793, text, rect[2] - rect[0] - 18), rect[0] + 9, rowTop, 0xFF9AA3B2.toInt(), false)
        }

        // Each current value is capped at its own non-negative target, so an overachieved
        // objective cannot fill the bar for the others. For example, 5/3 and 0/2 give 3/5.
        val totalCurrent = quest.objectives.sumOf { it.current.coerceAtMost(it.target.coerceAtLeast(0)) }
        val totalTarget = quest.objectives.sumOf { it.target.coerceAtLeast(0) }
        // The bar sits lower on the taller compact cards, below their second objective row.
        val progressY = if (compact) rect[1] + 44 else rect[1] + 31
        EntralinkFactionTheme.drawProgress(graphics, rect[0] + 9, progressY, rect[2] - rect[0] - 18, 6, totalCurrent, totalTarget, accent, quest.completed)

        val rewards = if (quest.rewards.isEmpty()) "Rewards: None" else "Rewards: " + quest.rewards.joinToString(" · ") { it.label }
        graphics.method_51433(field_22793, EntralinkFactionTheme.ellipsize(field_22793, rewards, rect[2] - rect[0] - 18), rect[0] + 9, rect[3] - 13, if (quest.claimed) 0xFF9AA3B2.toInt() else EntralinkFactionTheme.argb(255, 0xFFC94A), false)

        // Only a hovered card sets the tooltip. Cards are hit-tested separately, so at most the
        // one under the mouse sets it.
        if (hovered) pendingTooltip = questTooltip(quest, accent)
    }

    /**
     * Lines are the title, an optional description, objective lines in green once current reaches
     * target, a blank spacer, then the rewards.
     */
    private fun questTooltip(quest: EntralinkQuestCard, accent: Int): List<class_2561> = buildList {
        add(class_2561.method_43470(quest.title).method_54663(if (quest.completed) 0x55D96A else accent))
        if (quest.description.isNotBlank()) add(class_2561.method_43470(quest.description).method_54663(0xC3CBD5))
        if (quest.objectives.isNotEmpty()) {
            add(class_2561.method_43473())
            quest.objectives.forEach { objective ->
                val color = if (objective.current >= objective.target) 0x55D96A else 0xFFFFFF
                add(class_2561.method_43470("• ${objective.description}: ${objective.current.coerceAtMost(objective.target)}/${objective.target}").method_54663(color))
            }
        }
        add(class_2561.method_43473())
        add(class_2561.method_43470("Rewards").method_54663(0xFFC94A))
        if (quest.rewards.isEmpty()) add(class_2561.method_43470("• None").method_54663(0x9AA3B2))
        else quest.rewards.forEach { reward -> add(class_2561.method_43470("• ${reward.label}").method_54663(0xFFE9A8)) }
    }

    private fun dailyRect(left: Int, width: Int, index: Int): IntArray {
        // Daily cards are 53 px tall with a 5 px gap, so the tops are 88, 146 and 204, and the
        // third card ends at 257.
        val top = 88 + index * 58
        return intArrayOf(left, top, left + width, top + 53)
    }

    private fun weeklyRect(left: Int, width: Int, index: Int): IntArray {
        // Weekly cards are 82 px tall with a 5 px gap, so the tops are 88 and 175, and the second
        // card ends at 257.
        val top = 88 + index * 87
        return intArrayOf(left, top, left + width, top + 82)
    }

    private fun drawColumnEmpty(graphics: class_332, left: Int, width: Int, text: String) {
        // The placeholder plate fills the whole column height that the cards would use.
        val rect = intArrayOf(left, 88, left + width, 258)
        EntralinkFactionTheme.drawPlate(graphics, rect, 0x58E8E0, 0f)
        graphics.method_25300(field_22793, text, left + width / 2, 166, 0xFF9AA3B2.toInt())
    }

    private fun renderLoading(graphics: class_332) {
        // Cycles through one, two and three dots, changing every 400 ms.
        val dots = ".".repeat(1 + ((System.currentTimeMillis() / 400L) % 3L).toInt())
        graphics.method_25300(field_22793, "Connecting to Entralink$dots", 215, 140, 0xFF9AA3B2.toInt())
    }

    private fun renderEmpty(graphics: class_332, message: String) {
        graphics.method_25300(field_22793, "No faction contracts are available.", 215, 127, 0xFFC94A)
        if (message.isNotBlank()) graphics.method_25300(field_22793, EntralinkFactionTheme.ellipsize(field_22793, message, 360), 215, 143, 0xFF9AA3B2.toInt())
    }

    private fun renderFeedback(graphics: class_332, now: Long) {
        if (feedbackText.isBlank()) return
        val age = now - feedbackShownAt
        // Toasts last 2.6 s. The text is cleared here, so the early return at the top skips all
        // later frames.
        if (age >= 2_600L) {
            feedbackText = ""
            return
        }
        // Fades in over 180 ms, holds, then fades out over the last 450 ms. For example, at an age
        // of 2375 ms the alpha is 0.5.
        val alpha = (when {
            age < 180L -> age / 180f
            age > 2_150L -> (2_600L - age) / 450f
            else -> 1f
        }).coerceIn(0f, 1f)
        val text = EntralinkFactionTheme.ellipsize(field_22793, feedbackText, 300)
        val width = field_22793.method_1727(text) + 22
        // Centered on the 430-wide canvas, the same center as the text drawn at x 215.
        val x = (430 - width) / 2
        val y = 22
        graphics.method_51448().method_22903()
        // The toast is raised in depth so it draws above the quest cards.
        graphics.method_51448().method_46416(0f, 0f, 180f)
        try {
            EntralinkFactionTheme.fillRounded(graphics, x, y, x + width, y + 18, EntralinkFactionTheme.argb((238 * alpha).toInt(), 0x0E1116))
            EntralinkFactionTheme.drawBorder(graphics, intArrayOf(x, y, x + width, y + 18), EntralinkFactionTheme.argb((232 * alpha).toInt(), 0x55D96A))
            graphics.method_25300(field_22793, text, 215, y + 5, EntralinkFactionTheme.argb((255 * alpha).toInt(), 0x55D96A))
        } finally {
            graphics.method_51448().method_22909()
        }
    }

    /**
     * Returns null when there is no packet or no team id matches selectedTeamId.
     */
    private fun selectedTeam(): EntralinkFactionView? {
        val current = state ?: return null
        return current.teams.firstOrNull { it.id.equals(selectedTeamId, ignoreCase = true) }
    }

    // Keeps the focused quest visible first when the list has to be truncated.
    private fun visibleQuests(quests: List<EntralinkQuestCard>, limit: Int): List<EntralinkQuestCard> {
        // The list is returned unchanged, up to the limit, when it already fits or nothing is
        // focused.
        if (quests.size <= limit || focusQuestId.isBlank()) return quests.take(limit)
        // If the focused id is not in this list, such as a daily focus applied to the weekly
        // column, the first quests are shown as usual.
        val focused = quests.firstOrNull { it.id.equals(focusQuestId, ignoreCase = true) } ?: return quests.take(limit)
        // The focused quest comes first, followed by the others in their original order, up to the
        // limit.
        return listOf(focused) + quests.asSequence().filterNot { it.id == focused.id }.take(limit - 1)
    }

    /**
     * Inverts the render transform, using the scale and origin saved by the last render.
     */
    private fun toLocalX(mouseX: Double): Int = ((mouseX - screenOriginX) / scale).toInt()

    private fun toLocalY(mouseY: Double): Int = ((mouseY - screenOriginY) / scale).toInt()

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Only left clicks are handled here; all other buttons go to super.
        if (button != 0) return super.method_25402(mouseX, mouseY, button)
        val localX = toLocalX(mouseX)
        val localY = toLocalY(mouseY)
        // In the team view, only the back button is handled. It returns to the hub and clears the
        // focus.
        if (selectedTeam() != null) {
            if (backRect?.let { EntralinkFactionTheme.hit(it, localX, localY) } == true) {
                selectedTeamId = ""
                focusQuestId = ""
                EntralinkFactionTheme.play(class_3417.field_15015.comp_349(), 1f, 0.8f)
                return true
            }
            return super.method_25402(mouseX, mouseY, button)
        }
        // In the hub, a click on one of the first two cards selects that team and clears any focus
        // from the packet.
        state?.teams?.take(2)?.forEachIndexed { index, team ->
            if (EntralinkFactionTheme.hit(hubRect(index), localX, localY)) {
                selectedTeamId = team.id
                focusQuestId = ""
                EntralinkFactionTheme.play(CobblemonSounds.POKEDEX_CLICK_SHORT, 1f, 0.8f)
                return true
            }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    /**
     * Repeats renderHub's card math (196 wide, 10 px gap, y 39–246), so clicks land on the cards
     * as they are drawn.
     */
    private fun hubRect(index: Int): IntArray {
        val gap = 10
        val left = 14
        val right = 416
        val width = (right - left - gap) / 2
        return intArrayOf(left + index * (width + gap), 39, left + index * (width + gap) + width, 246)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // The inventory key closes the screen through method_25419, the same path as the player
        // closing it.
        if (isInventoryKeyPressed(field_22787, keyCode, scanCode)) {
            method_25419()
            return true
        }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    override fun method_25419() {
        // The session is stored only when the player closed the screen, not after serverClosed. No
        // session is stored if no packet ever arrived.
        if (!serverClosing) state?.sessionId?.let { lastUserClosedSessionId = it }
        EntralinkFactionTheme.play(CobblemonSounds.PC_OFF, 1f, 0.65f)
        field_22787?.method_1507(parent)
    }

    companion object {
        // Session id of the last screen the player closed themselves.
        internal var lastUserClosedSessionId = 0
    }
}
