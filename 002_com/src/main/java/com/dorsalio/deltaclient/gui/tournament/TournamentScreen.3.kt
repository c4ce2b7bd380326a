package com.dorsalio.deltaclient.gui.tournament

import com.dorsalio.deltaclient.network.tournament.TournamentParticipant
import com.dorsalio.deltaclient.network.tournament.TournamentStatePacket
import com.dorsalio.deltaclient.util.smallCaps
import kotlin.math.min
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

class TournamentScreen : class_437(class_2561.method_43470("Tournament")) {
    private lateinit var page: Page
    private var participantScroll = 0
    private var participantMaxScroll = 0
    private var participantRect: Rect? = null
    private var pendingTooltip: List<class_2561>? = null

    private enum class Page { REGISTRATION, ADMIN, BRACKET, BATTLES, READY_BATTLES, SPECTATE, PARTICIPANTS, RULES, SETTINGS, CREATE, HISTORY, USAGE }

    private fun drawHeaderPlacements(g: class_332, state: TournamentStatePacket, left: Int, right: Int, y: Int) {
        // Placements store entry ids. An id that is null or not in the participant list shows a
        // dash.
        val byId = state.participants.associateBy { it.entryId }
        val entries = listOf(
            Triple("1st", state.championEntryId?.let(byId::get)?.name ?: "—", 0xFFC94A),
            Triple("2nd", state.runnerUpEntryId?.let(byId::get)?.name ?: "—", 0xB8C1CC),
            Triple("3rd", state.thirdPlaceEntryId?.let(byId::get)?.name ?: "—", 0xC7834A)
        )
        // Width is floored at 90, and each of the three cells at 28, so labels keep some room on
        // tiny screens. Example: 300 available with gaps of 5 gives cells of 96.
        val available = (right - left).coerceAtLeast(90)
        val gap = 5
        val cellWidth = ((available - gap * 2) / 3).coerceAtLeast(28)
        entries.forEachIndexed { index, (rank, name, color) ->
            val x = left + index * (cellWidth + gap)
            val prefix = rank.smallCaps()
            // The name is truncated to whatever width remains after the rank prefix and its space.
            val label = "$prefix ${ellipsize(name, cellWidth - field_22793.method_1727("$prefix "))}"
            g.method_51433(field_22793, label, x, y, argb(255, color), false)
        }
    }

    private fun drawConnecting(g: class_332) {
        val c = contentRect()
        g.method_25300(field_22793, "Connecting to tournament service…".smallCaps(), (c.x0 + c.x1) / 2, (c.y0 + c.y1) / 2 - 4, 0xFF9AA3B2.toInt())
    }

    private fun drawRegistration(g: class_332, state: TournamentStatePacket, mouseX: Int, mouseY: Int) {
        val c = contentRect()
        if (state.tournamentId == null) {
            g.method_25300(field_22793, "No tournament is currently available.".smallCaps(), (c.x0 + c.x1) / 2, c.y0 + c.height / 2 - 12, 0xFF9AA3B2.toInt())
            g.method_25300(field_22793, "Check back when registration opens.".smallCaps(), (c.x0 + c.x1) / 2, c.y0 + c.height / 2 + 4, 0xFF9AA3B2.toInt())
            if (state.history.isNotEmpty()) {
                drawButton(g, Rect((c.x0 + c.x1) / 2 - 66, c.y0 + c.height / 2 + 28, (c.x0 + c.x1) / 2 + 66, c.y0 + c.height / 2 + 52),
                    "Tournament History", 0xFFC94A, true, mouseX, mouseY) { openPage(Page.HISTORY) }
            }
            return
        }
        // Once the tournament is past phase 0, registration has nothing left to show. The page
        // switches permanently to the bracket and draws it in the same frame.
        if (state.phase >= 1) {
            page = Page.BRACKET; drawBracket(g, state, mouseX, mouseY); return
        }
        val w = min(510, c.width - 30)
        val card = Rect((c.x0 + c.x1 - w) / 2, c.y0 + 30, (c.x0 + c.x1 + w) / 2, c.y1 - 28)
        fillRounded(g, card, argb(184, 0x111923))
        g.method_25294(card.x0 + 2, card.y0, card.x1 - 2, card.y0 + 2, argb(208, 0xFFC94A))
        val title = state.name.ifBlank { "Tournament" }
        drawCenteredScaled(g, title.smallCaps(), (card.x0 + card.x1) / 2, card.y0 + 22, 0xFFE8ECF2.toInt(), 1.35f)
        val rule = selectedRule(state)
        // Falls back from the matched rule name to the raw ruleset id, and then to a generic label
        // when that id is blank.
        val rulesName = rule?.displayName ?: state.rulesetId.ifBlank { "Custom rules" }
        g.method_25300(field_22793, rulesName.smallCaps(), (card.x0 + card.x1) / 2, card.y0 + 52, argb(255, 0x58E8E0))
        g.method_25300(field_22793, "${state.participantCount} entered".smallCaps(), (card.x0 + card.x1) / 2, card.y0 + 72, 0xFF9AA3B2.toInt())
        val rules = Rect(card.x0 + 42, card.y1 - 50, card.x0 + 146, card.y1 - 26)
        drawButton(g, rules, "Rules", 0x58E8E0, true, mouseX, mouseY) { openPage(Page.RULES) }
        val join = Rect(card.x1 - 184, card.y1 - 50, card.x1 - 42, card.y1 - 26)
        if (state.history.isNotEmpty()) drawButton(g, Rect(rules.x1 + 6, rules.y0, join.x0 - 6, rules.y1), "History", 0xFFC94A, true, mouseX, mouseY) { openPage(Page.HISTORY) }
        // The join button stays clickable for an entered player even after registration closes, so
        // they can still leave. Action 4 leaves and action 3 joins.
        val enabled = state.registrationOpen || state.entered
        drawButton(g, join, if (state.entered) "Entered  ·  Leave" else if (state.registrationOpen) "Join Tournament" else "Registration Closed",
            if (state.entered) 0x55D96A else 0xFFC94A, enabled, mouseX, mouseY) {
            sendAction(if (state.entered) 4 else 3)
        }
        if (!state.registrationOpen && !state.entered) {
            g.method_25300(field_22793, "An administrator has closed new entries.".smallCaps(), (card.x0 + card.x1) / 2, card.y1 - 18, 0xFF9AA3B2.toInt())
        }
    }

    private fun drawAdmin(g: class_332, state: TournamentStatePacket, mouseX: Int, mouseY: Int) {
        // With no tournament, admins land on the create page. Past phase 0 they land on the
        // bracket, as registration does.
        if (state.tournamentId == null) { page = Page.CREATE; drawCreate(g, state, mouseX, mouseY); return }
        if (state.phase >= 1) { page = Page.BRACKET; drawBracket(g, state, mouseX, mouseY); return }
        val c = contentRect()
        // The control column is held between 176 and 200 wide. It is one third of the content
        // width inside that range, for example 600 wide gives 200 and 450 gives 176.
        val leftW = minOf(200, maxOf(176, c.width / 3))
        val left = Rect(c.x0, c.y0, c.x0 + leftW, c.y1)
        val right = Rect(left.x1 + 8, c.y0, c.x1, c.y1)
        fillRounded(g, left, argb(168, 0x111923))
        g.method_51433(field_22793, "Tournament Control".smallCaps(), left.x0 + 10, left.y0 + 9, argb(255, 0xFFC94A), true)
        g.method_51433(field_22793, "Ruleset", left.x0 + 10, left.y0 + 29, 0xFF9AA3B2.toInt(), false)
        val option = selectedRule(state)
        val rulesetLabel = option?.displayName ?: state.rulesetId
        g.method_51433(field_22793, ellipsize(rulesetLabel, left.width - 20).smallCaps(), left.x0 + 10, left.y0 + 42, argb(255, 0x58E8E0), false)
        g.method_51433(field_22793, "Bracket visibility", left.x0 + 10, left.y0 + 61, 0xFF9AA3B2.toInt(), false)
        g.method_51433(field_22793, if (state.publicBracket) "Public" else "Private", left.x0 + 10, left.y0 + 74, if (state.publicBracket) argb(255, 0x55D96A) else argb(255, 0xE5533C), false)
        var by = left.y0 + 94
        drawButton(g, Rect(left.x0 + 10, by, left.x1 - 10, by + 22), if (state.registrationOpen) "Close Registration" else "Open Registration",
            if (state.registrationOpen) 0xE5533C else 0x55D96A, true, mouseX, mouseY) { sendAction(2, null, null, null, !state.registrationOpen) }
        by += 27
        // Width of each of two half buttons: the column minus 10 margins on each side and a 6 gap,
        // split in two. For example, 200 gives 87.
        val gap = (left.width - 26) / 2
        drawButton(g, Rect(left.x0 + 10, by, left.x0 + 10 + gap, by + 22), "Rules", 0x58E8E0, true, mouseX, mouseY) { openPage(Page.RULES) }
        drawButton(g, Rect(left.x1 - 10 - gap, by, left.x1 - 10, by + 22), "Settings", 0xFFC94A, true, mouseX, mouseY) { openPage(Page.SETTINGS) }
        by += 27
        drawButton(g, Rect(left.x0 + 10, by, left.x1 - 10, by + 22), "Randomize Order", 0x58E8E0, state.participants.size >= 2, mouseX, mouseY) { sendAction(5) }
        if (state.history.isNotEmpty()) {
            by += 27
            drawButton(g, Rect(left.x0 + 10, by, left.x1 - 10, by + 18), "Tournament History", 0xFFC94A, true, mouseX, mouseY) { openPage(Page.HISTORY) }
        }
        // Start stays disabled below four participants, and hovering it then queues a tooltip
        // saying so.
        val startEnabled = state.participants.size >= 4
        val start = Rect(left.x0 + 10, left.y1 - 29, left.x1 - 10, left.y1 - 7)
        drawButton(g, start, "Start Tournament", 0x55D96A, startEnabled, mouseX, mouseY) { sendAction(10) }
        if (!startEnabled && start.contains(mouseX, mouseY)) pendingTooltip = plainTooltip("Need 4 players to start.")
        drawParticipantList(g, state, right, mouseX, mouseY, true, true)
    }

    private fun drawParticipantsPage(g: class_332, state: TournamentStatePacket, mouseX: Int, mouseY: Int) {
        // An archived tournament shows only its bracket, never the editable participant list.
        if (state.viewingArchive) { page = Page.BRACKET; drawBracket(g, state, mouseX, mouseY); return }
        val c = contentRect()
        drawParticipantList(g, state, c, mouseX, mouseY, state.phase < 1, state.phase < 1)
    }

    private fun drawParticipantList(g: class_332, state: TournamentStatePacket, rect: Rect, mouseX: Int, mouseY: Int, allowRemove: Boolean, allowAdd: Boolean) {
        fillRounded(g, rect, argb(168, 0x111923))
        // On a narrow panel the two add buttons drop below the title onto their own row, and the
        // list then starts 56 instead of 32 below the top.
        val compactHeader = allowAdd && rect.width < 330
        g.method_51433(field_22793, "Participants (${state.participants.size})".smallCaps(), rect.x0 + 11, rect.y0 + 10, argb(255, 0xFFC94A), true)
        if (allowAdd) {
            val buttonY = if (compactHeader) rect.y0 + 29 else rect.y0 + 5
            val add = Rect(rect.x1 - 76, buttonY, rect.x1 - 9, buttonY + 20)
            val fake = if (compactHeader) Rect(rect.x0 + 9, buttonY, add.x0 - 6, buttonY + 20) else Rect(rect.x1 - 205, buttonY, rect.x1 - 82, buttonY + 20)
            drawButton(g, fake, "+ Pikachu NPC", 0x58E8E0, true, mouseX, mouseY) { sendAction(13) }
            drawButton(g, add, "+ Add", 0x55D96A, true, mouseX, mouseY) { openParticipantPrompt(6, null, "Add participant") }
        }
        val list = Rect(rect.x0 + 7, rect.y0 + (if (compactHeader) 56 else 32), rect.x1 - 7, rect.y1 - 7)
        // Remembered so scroll input elsewhere can test whether the pointer is over the list.
        participantRect = list
        val rowHeight = 31
        // Rows are spaced 31 apart but drawn 27 high, so adjacent rows have a 4-pixel gap.
        val contentHeight = state.participants.size * rowHeight
        // Clamp the stored offset each frame so that a shrinking list (fewer participants or a
        // taller list area) never leaves the view scrolled past its end. Example: 10 rows of 31
        // give 310 content height, and with a 200-high list the max is 110.
        participantMaxScroll = (contentHeight - list.height).coerceAtLeast(0)
        participantScroll = participantScroll.coerceIn(0, participantMaxScroll)
        // Replacing stays allowed until phase 2, while adding and removing on the participants
        // page stop at phase 1.
        val editable = state.phase < 2
        // Scissor to the list so partly visible rows are clipped. The matching disable below must
        // run after the loop on every path. The early returns inside forEachIndexed only skip a
        // row, so they don't bypass it.
        g.method_44379(list.x0, list.y0, list.x1, list.y1)
        // Rows are shown ordered by seed, with name as the tiebreak. Index refers to this sorted
        // order, not the packet order, so striping and positions follow seeds.
        state.participants.sortedWith(compareBy<TournamentParticipant> { it.seed }.thenBy { it.name }).forEachIndexed { index, participant ->
            val y = list.y0 + index * rowHeight - participantScroll
            // rows outside the scissored list area are skipped
            if (y + 27 <= list.y0 || y >= list.y1) return@forEachIndexed
            val row = Rect(list.x0, y, list.x1 - 4, y + 27)
            fillRounded(g, row, if (index % 2 == 0) argb(104, 0x1A2532) else argb(72, 0x1A2532))
            val markerSeed = if (participant.seed > 0) "#${participant.seed}" else "—"
            g.method_51433(field_22793, markerSeed, row.x0 + 7, row.y0 + 9, argb(255, 0xFFC94A), false)
            // The name width leaves room for the seed marker and the buttons on the right. When
            // there is no remove button that room is smaller, and it never drops below 40.
            g.method_51433(field_22793, ellipsize(participant.name, maxOf(40, row.width - if (allowRemove) 174 else 122)), row.x0 + 42, row.y0 + 9, 0xFFE8ECF2.toInt(), false)
            val replace = Rect(row.x1 - if (allowRemove) 112 else 73, row.y0 + 4, row.x1 - if (allowRemove) 43 else 4, row.y1 - 4)
            drawButton(g, replace, "Replace", 0x58E8E0, editable, mouseX, mouseY) {
                openParticipantPrompt(8, participant.entryId, "Replace ${participant.name}")
            }
            if (allowRemove) {
                val remove = Rect(row.x1 - 38, row.y0 + 4, row.x1 - 4, row.y1 - 4)
                drawButton(g, remove, "×", 0xE5533C, true, mouseX, mouseY) { sendAction(7, participant.entryId) }
            }
        }
        g.method_44380()
        drawScrollbar(g, list.x1 - 3, list.y0, list.y1, participantScroll, participantMaxScroll)
    }

}
