package com.dorsalio.deltaclient.gui.tournament

import com.dorsalio.deltaclient.network.tournament.TournamentMatch
import com.dorsalio.deltaclient.network.tournament.TournamentSpectatableMatch
import com.dorsalio.deltaclient.network.tournament.TournamentStatePacket
import com.dorsalio.deltaclient.util.smallCaps
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * Tournament dashboard.
 */
class TournamentScreen : class_437(class_2561.method_43470(smallCaps("Tournament"))) {
    private var page: Page = Page.BRACKET
    private var battleScroll = 0
    private var battleMaxScroll = 0
    private var battleRect: Rect? = null
    private val clickTargets: MutableList<ClickTarget> = ArrayList()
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

    private fun drawBattleMonitor(
        graphics: class_332,
        state: TournamentStatePacket,
        mouseX: Int,
        mouseY: Int
    ) {
        // Non-admins or archive views that reach this page are sent back to the bracket, and the
        // page is switched so later frames go there directly.
        if (!state.admin || state.viewingArchive) {
            page = Page.BRACKET
            drawBracket(graphics, state, mouseX, mouseY)
            return
        }
        val c = contentRect()
        val active = state.matches.count { it.state == 2 || it.state == 3 }
        val issues = state.matches.count { it.issueSeverity != 0 }
        val summary = "$active active  ·  $issues issue${if (issues == 1) "" else "s"}"
        graphics.method_51433(
            field_22793,
            smallCaps(summary),
            c.x0 + 8,
            c.y0 + 7,
            if (issues > 0) argb(255, 0xE5533C) else 0xFF9AA3B2.toInt(),
            false
        )
        val listRect = Rect(c.x0, c.y0 + 30, c.x1, c.y1)
        fillRounded(graphics, listRect, argb(168, 0x111923))
        // Byes are left out. Reported issues sort first, by severity, then state 3 ahead of 2,
        // then later rounds; bracket type and position keep the order stable between frames.
        val monitored = state.matches
            .filter { !isStructuralBye(it) && (it.state == 2 || it.state == 3 || it.issueSeverity != 0) }
            .sortedWith(
                compareByDescending<TournamentMatch> { it.issueSeverity }
                    .thenByDescending { it.state }
                    .thenByDescending { it.round }
                    .thenBy { it.bracketType }
                    .thenBy { it.position }
            )
        if (monitored.isEmpty()) {
            graphics.method_25300(
                field_22793,
                smallCaps("No active battles or reported issues."),
                (listRect.x0 + listRect.x1) / 2,
                listRect.y0 + listRect.height / 2 - 4,
                0xFF9AA3B2.toInt()
            )
            // With no rows, scroll and the scroll area are reset so a stale rect from another page
            // cannot take scroll input.
            battleRect = null
            battleMaxScroll = 0
            battleScroll = 0
            return
        }
        val view = Rect(listRect.x0 + 7, listRect.y0 + 7, listRect.x1 - 7, listRect.y1 - 7)
        battleRect = view
        // Content height is 45 px per row, so max scroll is what overflows the view, floored at 0.
        // Example: 6 rows = 270 px in a 200 px view gives 70; 4 rows = 180 px gives 0.
        battleMaxScroll = (monitored.size * 45 - view.height).coerceAtLeast(0)
        // Re-clamped every frame because the list can shrink between packets, which would
        // otherwise leave the scroll past the new end.
        battleScroll = battleScroll.coerceIn(0, battleMaxScroll)
        val participants = state.participants.associateBy { it.entryId }
        val matchesById = state.matches.associateBy { it.matchId }
        // Scissor to the view so rows partly scrolled out are cut at the list edge; it must be
        // popped by the matching call after the loop.
        graphics.method_44379(view.x0, view.y0, view.x1, view.y1)
        for ((index, match) in monitored.withIndex()) {
            val y = view.y0 + index * 45 - battleScroll
            // Rows sit 45 px apart and are 40 px tall; a row is skipped only when none of its 40
            // px reaches the view, so half-visible rows at either edge are still drawn and clipped
            // by the scissor.
            if (y + 40 <= view.y0 || y >= view.y1) continue
            val row = Rect(view.x0, y, view.x1 - 4, y + 40)
            // Clicks and hover use the row clipped to the view, so a half-hidden row cannot be
            // clicked through the area outside the list.
            val hitRect = Rect(
                row.x0,
                row.y0.coerceAtLeast(view.y0),
                row.x1,
                row.y1.coerceAtMost(view.y1)
            )
            val hovered = hitRect.contains(mouseX, mouseY)
            // The bar color shows issue severity first; with no issue, state 3 gets its own color
            // and anything else falls back to the warning color.
            val severityColor = when {
                match.issueSeverity == 2 -> 0xE5533C
                match.issueSeverity == 1 -> 0xFFC94A
                match.state == 3 -> 0x58E8E0
                else -> 0xFFC94A
            }
            fillRounded(graphics, row, argb(if (hovered) 160 else 104, 0x1A2532))
            graphics.method_25294(
                row.x0 + 1, row.y0 + 2,
                row.x0 + 4, row.y1 - 2,
                argb(224, severityColor)
            )
            val (slot1, slot2) = displaySlots(match, matchesById, participants)
            val prefix = if (match.bracketType == 1) {
                "Third Place"
            } else {
                "Round ${match.round} · Match ${match.position + 1}"
            }
            graphics.method_51433(
                field_22793,
                smallCaps(prefix),
                row.x0 + 11,
                row.y0 + 7,
                argb(255, severityColor),
                false
            )
            val players = "${displayLabel(slot1)}  vs  ${displayLabel(slot2)}"
            graphics.method_51433(
                field_22793,
                ellipsize(players, row.width - 190),
                row.x0 + 11,
                row.y0 + 22,
                0xFFE8ECF2.toInt(),
                false
            )
            val issue = matchStatusLabel(match)
            val issueWidth = field_22793.method_1727(smallCaps(issue))
            graphics.method_51433(
                field_22793,
                smallCaps(issue),
                row.x1 - issueWidth - 12,
                row.y0 + 15,
                argb(255, severityColor),
                false
            )
            // A target is added for every visible row each frame, so the list is expected to be
            // cleared before each draw.
            clickTargets.add(ClickTarget(hitRect, true) { openMatchControls(match.matchId) })
            if (hovered) {
                pendingTooltip = if (match.issueSeverity != 0) issueTooltip(match)
                else plainTooltip("Click to open match controls.")
            }
        }
        graphics.method_44380()
        drawScrollbar(graphics, view.x1 - 3, view.y0, view.y1, battleScroll, battleMaxScroll)
    }

    private fun drawReadyBattles(
        graphics: class_332,
        state: TournamentStatePacket,
        mouseX: Int,
        mouseY: Int
    ) {
        // This page is for admins and live data only; other viewers are sent to the bracket.
        if (!state.admin || state.viewingArchive) {
            page = Page.BRACKET
            drawBracket(graphics, state, mouseX, mouseY)
            return
        }
        val c = contentRect()
        // Only matches in state 1 that are not structural byes, ordered by round, then bracket
        // type, then position.
        val battles = state.matches
            .filter { it.state == 1 && !isStructuralBye(it) }
            .sortedWith(
                compareBy<TournamentMatch> { it.round }
                    .thenBy { it.bracketType }
                    .thenBy { it.position }
            )
        val summary = "${battles.size} battle${if (battles.size == 1) "" else "s"} ready to start"
        graphics.method_51433(
            field_22793,
            smallCaps(summary),
            c.x0 + 8,
            c.y0 + 7,
            argb(255, 0xA78BFA),
            false
        )
        val listRect = Rect(c.x0, c.y0 + 30, c.x1, c.y1)
        fillRounded(graphics, listRect, argb(168, 0x111923))
        if (battles.isEmpty()) {
            graphics.method_25300(
                field_22793,
                smallCaps("No battles are ready to start."),
                (listRect.x0 + listRect.x1) / 2,
                listRect.y0 + listRect.height / 2 - 4,
                0xFF9AA3B2.toInt()
            )
            battleRect = null
            battleMaxScroll = 0
            battleScroll = 0
            return
        }
        val view = Rect(listRect.x0 + 7, listRect.y0 + 7, listRect.x1 - 7, listRect.y1 - 7)
        battleRect = view
        battleMaxScroll = (battles.size * 45 - view.height).coerceAtLeast(0)
        battleScroll = battleScroll.coerceIn(0, battleMaxScroll)
        val participants = state.participants.associateBy { it.entryId }
        val matchesById = state.matches.associateBy { it.matchId }
        graphics.method_44379(view.x0, view.y0, view.x1, view.y1)
        for ((index, match) in battles.withIndex()) {
            val y = view.y0 + index * 45 - battleScroll
            if (y + 40 <= view.y0 || y >= view.y1) continue
            val row = Rect(view.x0, y, view.x1 - 4, y + 40)
            // Unlike the monitor page, the clipped hit rect comes from a helper, and the row is
            // skipped when nothing of it is left inside the view.
            val hitRect = intersect(row, view) ?: continue
            val hovered = hitRect.contains(mouseX, mouseY)
            val (slot1, slot2) = displaySlots(match, matchesById, participants)
            val prefix = if (match.bracketType == 1) "Third Place" else "Round ${match.round} · Match ${match.position + 1}"
            fillRounded(graphics, row, argb(if (hovered) 160 else 104, 0x1A2532))
            graphics.method_25294(row.x0 + 1, row.y0 + 2, row.x0 + 4, row.y1 - 2, argb(224, 0xA78BFA))
            graphics.method_51433(field_22793, smallCaps(prefix), row.x0 + 11, row.y0 + 7, argb(255, 0xA78BFA), false)
            graphics.method_51433(
                field_22793,
                ellipsize("${displayLabel(slot1)}  vs  ${displayLabel(slot2)}", row.width - 64 - 31),
                row.x0 + 11,
                row.y0 + 22,
                0xFFE8ECF2.toInt(),
                false
            )
            clickTargets.add(ClickTarget(hitRect, true) { openMatchControls(match.matchId) })
            // The button is only drawn when the whole row is inside the view
            if (row.y0 >= view.y0 && row.y1 <= view.y1) {
                drawButton(
                    graphics,
                    Rect(row.x1 - 64 - 8, row.y0 + 8, row.x1 - 8, row.y1 - 8),
                    "Start",
                    0xA78BFA,
                    !actionsBlocked(),
                    mouseX,
                    mouseY
                ) { sendAction(11, match.matchId) }
            }
            if (hovered) pendingTooltip = plainTooltip("Open match controls or start this battle now.")
        }
        graphics.method_44380()
        drawScrollbar(graphics, view.x1 - 3, view.y0, view.y1, battleScroll, battleMaxScroll)
    }

    private fun drawSpectatorBattles(
        graphics: class_332,
        state: TournamentStatePacket,
        mouseX: Int,
        mouseY: Int
    ) {
        // Archive views have no live battles to watch, so the page falls back to the bracket.
        // Non-admins may stay here.
        if (state.viewingArchive) {
            page = Page.BRACKET
            drawBracket(graphics, state, mouseX, mouseY)
            return
        }
        drawSpectatorBattleList(
            graphics,
            state,
            contentRect(),
            mouseX,
            mouseY,
            hiddenBracketDashboard = state.bracketHidden && !state.admin
        )
    }

    private fun drawSpectatorBattleList(
        graphics: class_332,
        state: TournamentStatePacket,
        rect: Rect,
        mouseX: Int,
        mouseY: Int,
        hiddenBracketDashboard: Boolean
    ) {
        // Sorted by display number, with match id breaking ties, so rows keep a steady order
        // between frames.
        val matches = state.spectatableMatches.sortedWith(
            compareBy<TournamentSpectatableMatch> { it.displayNumber }
                .thenBy { it.matchId }
        )
        val title = if (hiddenBracketDashboard) "Private Bracket · Active Battles" else "Active Tournament Battles"
        graphics.method_51433(field_22793, smallCaps(title), rect.x0 + 8, rect.y0 + 7, argb(255, 0x58E8E0), false)
        if (hiddenBracketDashboard) {
            graphics.method_51433(
                field_22793,
                smallCaps(ellipsize("Battle numbers use the same randomized order for every spectator.", rect.width - 16)),
                rect.x0 + 8,
                rect.y0 + 19,
                0xFF9AA3B2.toInt(),
                false
            )
        }
        // The private layout draws a second header line, so the list starts 7 px lower.
        val headerHeight = if (hiddenBracketDashboard) 34 else 27
        val listRect = Rect(rect.x0, rect.y0 + headerHeight, rect.x1, rect.y1)
        fillRounded(graphics, listRect, argb(168, 0x111923))
        if (matches.isEmpty()) {
            val empty = if (hiddenBracketDashboard) {
                "The bracket is private and no battles are available to watch."
            } else {
                "No tournament battles are available to watch."
            }
            graphics.method_25300(
                field_22793,
                ellipsize(smallCaps(empty), listRect.width - 20),
                (listRect.x0 + listRect.x1) / 2,
                listRect.y0 + listRect.height / 2 - 4,
                0xFF9AA3B2.toInt()
            )
            battleRect = null
            battleMaxScroll = 0
            battleScroll = 0
            return
        }
        val view = Rect(listRect.x0 + 7, listRect.y0 + 7, listRect.x1 - 7, listRect.y1 - 7)
        battleRect = view
        battleMaxScroll = (matches.size * 45 - view.height).coerceAtLeast(0)
        battleScroll = battleScroll.coerceIn(0, battleMaxScroll)
        graphics.method_44379(view.x0, view.y0, view.x1, view.y1)
        for ((index, match) in matches.withIndex()) {
            val y = view.y0 + index * 45 - battleScroll
            if (y + 40 <= view.y0 || y >= view.y1) continue
            val row = Rect(view.x0, y, view.x1 - 4, y + 40)
            // Null names are dropped; the matchup text is shown only when both names are present.
            val names = listOfNotNull(match.player1Name, match.player2Name)
            val spectateWidth = 74
            val textWidth = row.width - spectateWidth - 31
            val text = if (names.size == 2) {
                val source = "${names[0]} vs. ${names[1]}"
                val suffix = " - Battle ${match.displayNumber}"
                // The " - Battle N" suffix is always kept whole, and only the matchup text gets
                // shortened to fit the space left.
                val availableMatchup = textWidth - field_22793.method_1727(suffix)
                // If there is no room for more than an ellipsis, only "Battle N" is shown.
                if (availableMatchup > field_22793.method_1727("...")) {
                    ellipsize(source, availableMatchup) + suffix
                } else {
                    "Battle ${match.displayNumber}"
                }
            } else {
                "Battle ${match.displayNumber}"
            }
            fillRounded(graphics, row, argb(104, 0x1A2532))
            graphics.method_25294(row.x0 + 1, row.y0 + 2, row.x0 + 4, row.y1 - 2, argb(224, 0x58E8E0))
            graphics.method_51433(
                field_22793,
                text,
                row.x0 + 11,
                row.y0 + (row.height - field_22793.field_2000) / 2,
                0xFFE8ECF2.toInt(),
                false
            )
            // Spectate is only offered for rows fully inside the view, so no half-clipped button
            // can be pressed.
            if (row.y0 >= view.y0 && row.y1 <= view.y1) {
                drawButton(
                    graphics,
                    Rect(row.x1 - spectateWidth - 8, row.y0 + 8, row.x1 - 8, row.y1 - 8),
                    "Spectate",
                    0x58E8E0,
                    !actionsBlocked(),
                    mouseX,
                    mouseY
                ) { sendAction(17, match.matchId) }
            }
        }
        graphics.method_44380()
        drawScrollbar(graphics, view.x1 - 3, view.y0, view.y1, battleScroll, battleMaxScroll)
    }
}
