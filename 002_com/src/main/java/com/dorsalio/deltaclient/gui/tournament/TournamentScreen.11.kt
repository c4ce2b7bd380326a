package com.dorsalio.deltaclient.gui.tournament

import com.dorsalio.deltaclient.network.tournament.TournamentStatePacket
import com.dorsalio.deltaclient.util.smallCaps
import java.util.UUID
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_342
import net.minecraft.class_437
import kotlin.math.roundToInt

class TournamentScreen : class_437(class_2561.method_43473()) {
    private var snapshot: TournamentStatePacket? = null
    private var page = Page.REGISTRATION
    private val pageHistory = ArrayDeque<Page>()
    private var toast = ""
    private var toastError = false
    private var toastAt = 0L
    private var nameDraft = ""
    private var usernameDraft = ""
    private var selectedRuleId = ""
    private var nameBox: class_342? = null
    private var usernameBox: class_342? = null
    private var participantPrompt: ParticipantPrompt? = null
    private var createConfirmation: CreateConfirmation? = null
    private var participantScroll = 0
    private var rulesScroll = 0
    private var battleScroll = 0
    private var battleScrollbarDragging = false
    private var historyScroll = 0
    private var usageDetailScroll = 0
    private var searchOpen = false
    private var searchDraft = ""
    private var selectedSearchMatchId: UUID? = null
    private val clickTargets: MutableList<ClickTarget> = mutableListOf()
    private var pendingTooltip: List<class_2561>? = null

    private enum class Page {
        REGISTRATION,
        ADMIN,
        BRACKET,
        BATTLES,
        READY_BATTLES,
        SPECTATE,
        PARTICIPANTS,
        RULES,
        SETTINGS,
        CREATE,
        HISTORY,
        USAGE
    }

    /**
     * The connector goes horizontal to the midpoint between the two x values, vertical there, then
     * horizontal into the target. For example, from (100,20) to (140,60) it turns at x=120.
     */
    private fun drawElbow(g: class_332, sx: Double, sy: Double, tx: Double, ty: Double, color: Int) {
        val mid = (sx + tx) / 2.0
        fillLine(g, sx, sy, mid, sy, color)
        fillLine(g, mid, minOf(sy, ty), mid, maxOf(sy, ty), color)
        fillLine(g, mid, ty, tx, ty, color)
    }

    // Draws a 2px thick line along whichever axis spans the larger distance.
    private fun fillLine(g: class_332, x0: Double, y0: Double, x1: Double, y1: Double, color: Int) {
        val left = minOf(x0, x1).roundToInt()
        val right = maxOf(x0, x1).roundToInt()
        val top = minOf(y0, y1).roundToInt()
        val bottom = maxOf(y0, y1).roundToInt()
        // Ties go to horizontal. The max(left + 1, ...) and max(top + 1, ...) guards keep a
        // zero-length segment at least one pixel long, so it stays visible.
        if (right - left >= bottom - top) {
            g.method_25294(left, top, maxOf(left + 1, right), top + 2, color)
        } else {
            g.method_25294(left, top, left + 2, maxOf(top + 1, bottom), color)
        }
    }

    private fun drawRoundLabels(g: class_332, layout: BracketLayout) {
        for (label in layout.roundLabels) {
            val color = if (label.text == "Third Place") 0xC7834A else 0xFFC94A
            g.method_25300(
                field_22793,
                smallCaps(label.text),
                label.centerX.roundToInt(),
                label.y.roundToInt(),
                argb(255, color)
            )
        }
    }

    private fun drawMatchCard(g: class_332, state: TournamentStatePacket, layout: MatchLayout, mouseWorldX: Double, mouseWorldY: Double) {
        val match = layout.match
        val rect = Rect(layout.x.roundToInt(), layout.y.roundToInt(), (layout.x + 178.0).roundToInt(), (layout.y + 52.0).roundToInt())
        // The hover test uses unrounded world coordinates with half-open bounds, so the right and
        // bottom edges are excluded.
        val hovered = mouseWorldX >= layout.x && mouseWorldX < layout.x + 178.0 && mouseWorldY >= layout.y && mouseWorldY < layout.y + 52.0
        val ready = match.state == 1
        val canManage = state.admin && !state.viewingArchive
        // Issue highlighting shows only to admins on a live tournament. Others see the plain state
        // colour even when an issue severity is set.
        val hasIssue = canManage && match.issueSeverity != 0
        val searchQuery = searchDraft.trim()
        val searchMatch = searchOpen && searchQuery.isNotEmpty() &&
            (layout.player1.label.contains(searchQuery, true) || layout.player2.label.contains(searchQuery, true))
        // The first match wins. Severity 2 is red and any other non-zero severity is amber, and
        // both override every state colour.
        val accent = when {
            hasIssue && match.issueSeverity == 2 -> 0xE5533C
            hasIssue -> 0xFFC94A
            ready -> 0xA78BFA
            match.state == 4 -> 0x55D96A
            match.state == 3 -> 0x58E8E0
            match.state == 2 -> 0xFFC94A
            match.bracketType == 1 -> 0xC7834A
            else -> 0x667180
        }
        fillRounded(g, rect, argb(if (hovered) 240 else 216, 0x111923))
        // The top bar is fully opaque only for a manageable ready or issue match, which marks
        // cards that need admin attention.
        g.method_25294(rect.x0 + 2, rect.y0, rect.x1 - 2, rect.y0 + 2, argb(if ((ready || hasIssue) && canManage) 255 else 168, accent))

        val status = when {
            hasIssue && match.state == 1 -> "ISSUE \u00b7 OPEN CONTROLS"
            hasIssue && match.state == 2 -> "STARTING \u00b7 PREVIOUS ISSUE"
            match.state == 1 -> if (canManage) "READY \u00b7 OPEN CONTROLS" else "READY"
            match.state == 2 -> "STARTING BATTLE"
            match.state == 3 -> "IN PROGRESS"
            match.state == 4 -> "COMPLETE"
            else -> "WAITING"
        }
        g.method_25300(field_22793, smallCaps(status), (rect.x0 + rect.x1) / 2, rect.y0 + 5, argb(255, accent))
        drawMatchSlot(g, rect.x0 + 5, rect.y0 + 18, rect.width - 10, layout.player1, match.winnerEntryId, match.loserEntryId)
        drawMatchSlot(g, rect.x0 + 5, rect.y0 + 35, rect.width - 10, layout.player2, match.winnerEntryId, match.loserEntryId)

        if (hasIssue) {
            g.method_51433(field_22793, "!", rect.x1 - 10, rect.y0 + 5, argb(255, accent), true)
        }
        if (searchMatch) {
            // Every matching card gets a dimmer outline, and the currently selected search hit is
            // drawn at full alpha.
            val searchColor = argb(if (selectedSearchMatchId == match.matchId) 255 else 160, 0xFFD166)
            g.method_25294(rect.x0, rect.y0, rect.x1, rect.y0 + 2, searchColor)
            g.method_25294(rect.x0, rect.y1 - 2, rect.x1, rect.y1, searchColor)
            g.method_25294(rect.x0, rect.y0 + 2, rect.x0 + 2, rect.y1 - 2, searchColor)
            g.method_25294(rect.x1 - 2, rect.y0 + 2, rect.x1, rect.y1 - 2, searchColor)
        }

        if (hovered && canManage) {
            // The tooltip is stored here rather than drawn, so it can render after all cards and
            // on top of them.
            pendingTooltip = if (match.issueSeverity != 0) issueTooltip(match) else plainTooltip("Click to open match controls.")
        }
    }

    private fun drawMatchSlot(g: class_332, x: Int, y: Int, width: Int, slot: DisplaySlot, winnerId: UUID?, loserId: UUID?) {
        val color = when {
            // A null entry never counts as winner or loser, even when the match's winner or loser
            // id is also null.
            slot.entryId != null && slot.entryId == winnerId -> argb(255, 0x55D96A)
            slot.entryId != null && slot.entryId == loserId -> 0xFF697383.toInt()
            slot.entryId == null -> 0xFF9AA3B2.toInt()
            else -> 0xFFE8ECF2.toInt()
        }
        val winner = slot.entryId == winnerId && slot.entryId != null
        if (winner) {
            g.method_25294(x, y - 2, x + width, y + 11, argb(32, 0x55D96A))
        }
        val winnerSpace = if (winner) 10 else 0
        val badgeText = smallCaps("BYE")
        val badgeWidth = if (slot.byeAdvance) field_22793.method_1727(badgeText) + 6 else 0
        // The label keeps at least 16px however much space the check mark and bye badge take.
        val labelWidth = (width - 8 - winnerSpace - badgeWidth - if (slot.byeAdvance) 3 else 0).coerceAtLeast(16)
        g.method_51433(field_22793, ellipsize(slot.label, labelWidth), x + 3, y, color, false)
        if (slot.byeAdvance) {
            val badgeRight = x + width - 3 - winnerSpace
            val badge = Rect(badgeRight - badgeWidth, y - 1, badgeRight, y + 10)
            fillRounded(g, badge, argb(85, 0xFFC94A))
            g.method_25300(field_22793, badgeText, (badge.x0 + badge.x1) / 2, y, argb(255, 0xFFC94A))
        }
        if (winner) {
            g.method_51433(field_22793, "✓", x + width - 8, y, color, false)
        }
    }

    private fun drawParticipantPrompt(g: class_332, prompt: ParticipantPrompt, mouseX: Int, mouseY: Int) {
        // Modal drawing clears the click targets, so only the modal's buttons respond while it is
        // open.
        clickTargets.clear()
        val panel = panelRect()
        g.method_25294(panel.x0, panel.y0 + 30, panel.x1, panel.y1, 0xB0000000.toInt())
        // The box spans 290 by 127 pixels centred on the screen, a little below true centre.
        val modal = Rect(field_22789 / 2 - 145, field_22790 / 2 - 62, field_22789 / 2 + 145, field_22790 / 2 + 65)
        fillRounded(g, modal, argb(244, 0x111923))
        g.method_25294(modal.x0 + 2, modal.y0, modal.x1 - 2, modal.y0 + 2, argb(224, 0xFFC94A))
        g.method_25300(field_22793, smallCaps(prompt.title), field_22789 / 2, modal.y0 + 14, argb(255, 0xFFC94A))
        g.method_51433(field_22793, "Minecraft username", modal.x0 + 28, modal.y0 + 37, 0xFF9AA3B2.toInt(), false)
        val field = Rect(modal.x0 + 24, modal.y0 + 49, modal.x1 - 24, modal.y0 + 75)
        fillRounded(g, field, argb(192, 0x060A0F))
        usernameBox?.method_46421(field.x0 + 5)
        usernameBox?.method_46419(field.y0 + 4)
        usernameBox?.method_25358(field.width - 10)

        val cancel = Rect(modal.x0 + 24, modal.y1 - 35, modal.x0 + 116, modal.y1 - 12)
        drawButton(g, cancel, "Cancel", 0xE5533C, true, mouseX, mouseY) { closeParticipantPrompt() }
        val submit = Rect(modal.x1 - 116, modal.y1 - 35, modal.x1 - 24, modal.y1 - 12)
        drawButton(
            g,
            submit,
            if (prompt.action == 6) "Add" else "Replace",
            0x55D96A,
            usernameDraft.trim().isNotEmpty(),
            mouseX,
            mouseY
        ) {
            // The trimmed name is captured before closing the prompt, because closing resets focus
            // and the prompt state that the action depends on.
            val name = usernameDraft.trim()
            closeParticipantPrompt()
            sendAction(prompt.action, prompt.targetId, name)
        }
    }

    private fun drawCreateConfirmation(g: class_332, confirmation: CreateConfirmation, mouseX: Int, mouseY: Int) {
        clickTargets.clear()
        pendingTooltip = null
        val panel = panelRect()
        g.method_25294(panel.x0, panel.y0 + 30, panel.x1, panel.y1, 0xB8000000.toInt())
        // The width fits the panel with a 14px margin each side and is clamped to 280–410. The 280
        // floor wins on a narrow panel even if the modal then overflows it.
        val modalWidth = minOf(410, panel.width - 28).coerceAtLeast(280)
        val modalHeight = minOf(176, panel.height - 42).coerceAtLeast(168)
        val modal = Rect(
            (field_22789 - modalWidth) / 2,
            (field_22790 - modalHeight) / 2,
            (field_22789 + modalWidth) / 2,
            (field_22790 + modalHeight) / 2
        )
        val replacing = confirmation.previousTournamentId != null
        val accent = if (replacing) 0xE5533C else 0xFFC94A
        fillRounded(g, modal, argb(248, 0x111923))
        g.method_25294(modal.x0 + 2, modal.y0, modal.x1 - 2, modal.y0 + 2, argb(240, accent))
        g.method_25300(field_22793, smallCaps("Confirm New Tournament"), field_22789 / 2, modal.y0 + 14, argb(255, accent))

        g.method_51433(field_22793, ellipsize("Name: ${confirmation.tournamentName}", modal.width - 36), modal.x0 + 18, modal.y0 + 38, 0xFFE8ECF2.toInt(), false)
        g.method_51433(field_22793, ellipsize("Rules: ${confirmation.rulesetName}", modal.width - 36), modal.x0 + 18, modal.y0 + 53, 0xFF9AA3B2.toInt(), false)

        val warningRect = Rect(modal.x0 + 14, modal.y0 + 70, modal.x1 - 14, modal.y1 - 48)
        fillRounded(g, warningRect, argb(if (replacing) 72 else 50, accent))
        val previousName = confirmation.previousTournamentName
            ?.takeIf { it.isNotBlank() }
            ?.let { ellipsize(it, 150) }
            ?: "the previous tournament"
        val warning = if (replacing) {
            "Any lingering battles or tournament activity from $previousName will be force-ended and cleaned up as the new tournament is created."
        } else {
            "Create this tournament with the selected ruleset?"
        }
        // Wrapped warning text, at most three lines.
        field_22793.method_1728(class_2561.method_43470(warning), warningRect.width - 18).take(3).forEachIndexed { index, line ->
            g.method_51430(
                field_22793,
                line,
                warningRect.x0 + 9,
                warningRect.y0 + 8 + index * 11,
                argb(255, if (replacing) 0xE5533C else 0xFFE8ECF2.toInt()),
                false
            )
        }

        val cancel = Rect(modal.x0 + 18, modal.y1 - 36, modal.x0 + 122, modal.y1 - 12)
        drawButton(g, cancel, "Cancel", 0x58E8E0, true, mouseX, mouseY) { closeCreateConfirmation() }
        val confirm = Rect(modal.x1 - 166, modal.y1 - 36, modal.x1 - 18, modal.y1 - 12)
        drawButton(
            g,
            confirm,
            if (replacing) "Clean Up & Create" else "Confirm Create",
            accent,
            !actionsBlocked(),
            mouseX,
            mouseY
        ) { submitCreateConfirmation(confirmation) }
    }

    private fun openCreateConfirmation(state: TournamentStatePacket) {
        // No confirmation opens while actions are blocked. Validation failures leave any open
        // prompt as it is.
        if (actionsBlocked()) return
        val tournamentName = nameDraft.trim()
        val ruleset = state.ruleOptions.firstOrNull { it.id == selectedRuleId }
        if (tournamentName.isEmpty() || ruleset == null) {
            localToast("Enter a name and select a ruleset.", true)
            return
        }
        // Only one modal is open at a time, so an open participant prompt is dropped.
        participantPrompt = null
        createConfirmation = CreateConfirmation(
            tournamentName = tournamentName,
            rulesetId = ruleset.id,
            rulesetName = ruleset.displayName,
            previousTournamentId = state.tournamentId,
            previousTournamentName = state.name.takeIf { state.tournamentId != null }
        )
        // Focus is taken off the name box so typing while the modal is open does not keep editing
        // the draft behind it.
        nameBox?.method_25365(false)
        method_25395(null)
        playClick()
    }

    private fun closeCreateConfirmation() {
        createConfirmation = null
        playClick()
    }

    // Re-checks the confirmation against the latest snapshot before sending the create action.
    private fun submitCreateConfirmation(confirmation: CreateConfirmation) {
        // The confirmation is built from an earlier snapshot, so a state update while the modal is
        // open can change the admin flag, archive view, current tournament or ruleset list.
        // Sending a stale confirmation could replace a tournament the user never saw, so any
        // mismatch drops the modal and shows an error toast instead.
        val state = snapshot
        val stillValid = state != null &&
            state.admin &&
            !state.viewingArchive &&
            state.tournamentId == confirmation.previousTournamentId &&
            state.ruleOptions.any { it.id == confirmation.rulesetId }
        if (!stillValid) {
            createConfirmation = null
            localToast("Tournament state changed. Review the new state before creating.", true)
            return
        }
        // The modal is cleared before sending so a second click cannot queue a duplicate create
        // action.
        createConfirmation = null
        sendAction(1, confirmation.previousTournamentId, confirmation.tournamentName, confirmation.rulesetId)
    }

    private fun openParticipantPrompt(action: Int, targetId: UUID?, title: String) {
        if (actionsBlocked()) return
        participantPrompt = ParticipantPrompt(action, targetId, title)
        usernameDraft = ""
        // The box is cleared along with the draft so the previous entry never carries over to the
        // next prompt.
        usernameBox?.method_1852("")
        usernameBox?.method_25365(true)
        method_25395(usernameBox)
        playClick()
    }

    private fun closeParticipantPrompt() {
        participantPrompt = null
        usernameBox?.method_25365(false)
        method_25395(null)
        playClick()
    }

    // Shows the toast for 3.2 seconds, fading out over the last 500 ms.
    private fun drawToast(g: class_332) {
        if (toast.isBlank()) return
        val elapsed = now() - toastAt
        // An expired toast is cleared here, so later frames stop at the blank check.
        if (elapsed >= 3200L) {
            toast = ""
            return
        }
        // The alpha falls linearly from 232 to 0 over the final 500 ms. For example, at elapsed
        // 2950 the remaining 250 ms gives 250/500*232 = 116.
        val alpha = if (elapsed > 2700L) {
            ((3200L - elapsed).toDouble() / 500.0 * 232).roundToInt().coerceIn(0, 232)
        } else 232
        val color = if (toastError) 0xE5533C else 0x55D96A
        val text = ellipsize(toast, minOf(480, field_22789 - 60))
        val w = field_22793.method_1727(text) + 24
        val x = (field_22789 - w) / 2
        val y = panelRect().y0 + 30 + 6
        fillRounded(g, Rect(x, y, x + w, y + 24), argb(alpha, 0x0B1118))
        g.method_25294(x + 2, y, x + w - 2, y + 2, argb(alpha, color))
        g.method_25300(field_22793, text, field_22789 / 2, y + 8, argb(alpha, 0xFFFFFF))
    }

    private fun localToast(message: String, error: Boolean) {
        toast = message
        toastError = error
        toastAt = now()
    }

    private fun openPage(target: Page) {
        if (target == page) return
        // Usage opens only once usage data has loaded. A null snapshot also blocks it, because the
        // comparison to true fails.
        if (target == Page.USAGE && snapshot?.let(::hasLoadedUsage) != true) return
        // Leaving the bracket closes its search bar but keeps the query text, and does so silently
        // because openPage plays its own click.
        if (page == Page.BRACKET && target != Page.BRACKET) closeBracketSearch(clear = false, playSound = false)
        // The page being left is pushed so it can be navigated back to. Re-opening the current
        // page returns early and adds no duplicate entry.
        pageHistory.addLast(page)
        page = target
        // Scroll offsets reset on every page change so a new page never opens part-way down. Usage
        // detail scroll resets only when entering Usage.
        rulesScroll = 0
        participantScroll = 0
        battleScroll = 0
        battleScrollbarDragging = false
        historyScroll = 0
        if (target == Page.USAGE) usageDetailScroll = 0
        playClick()
    }
}
