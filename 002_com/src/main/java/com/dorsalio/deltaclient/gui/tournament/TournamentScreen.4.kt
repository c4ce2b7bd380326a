package com.dorsalio.deltaclient.gui.tournament

import com.dorsalio.deltaclient.network.tournament.TournamentHistoryEntry
import com.dorsalio.deltaclient.network.tournament.TournamentStatePacket
import com.dorsalio.deltaclient.util.smallCaps
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlin.math.ceil
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_342
import net.minecraft.class_437

/** Dedicated tournament screen with bracket and admin controls. */
class TournamentScreen : class_437(class_2561.method_43473()) {
    private var page: Page = Page.REGISTRATION
    private var nameDraft: String = ""
    private var selectedRuleId: String = ""
    private var nameBox: class_342? = null
    private var createRulesScroll = 0
    private var createRulesMaxScroll = 0
    private var createRulesRect: Rect? = null
    private var historyScroll = 0
    private var historyMaxScroll = 0
    private var historyRect: Rect? = null
    private val clickTargets = mutableListOf<ClickTarget>()
    private var pendingTooltip: List<class_2561>? = null

    private enum class Page { REGISTRATION, ADMIN, BRACKET, BATTLES, READY_BATTLES, SPECTATE, PARTICIPANTS, RULES, SETTINGS, CREATE, HISTORY, USAGE }

    private companion object {
        /**
         * The zone is fixed when the class loads, so a later change to the system zone is not
         * picked up.
         */
        val HISTORY_DATE_FORMAT: DateTimeFormatter = DateTimeFormatter.ofPattern("MMMM d, yyyy 'at' h:mm a").withZone(ZoneId.systemDefault())
    }

    private fun drawSettings(g: class_332, s: TournamentStatePacket, mx: Int, my: Int) {
        // Settings are not shown for an archive, so the page falls back to the bracket and draws
        // that instead.
        if (s.viewingArchive) { page = Page.BRACKET; drawBracket(g, s, mx, my); return }
        val c = contentRect(); val cardW = minOf(520, c.width - 30)
        val card = Rect((c.x0 + c.x1 - cardW) / 2, c.y0 + 42, (c.x0 + c.x1 + cardW) / 2, c.y1 - 42)
        fillRounded(g, card, argb(176, 0x111923))
        drawCenteredScaled(g, smallCaps("Tournament Settings"), (card.x0 + card.x1) / 2, card.y0 + 18, argb(255, 0xffc94a), 1.20f)
        g.method_51433(field_22793, smallCaps("Bracket visibility"), card.x0 + 22, card.y0 + 57, -1512206, true)
        val description = if (s.publicBracket) "Every DeltaClient player can view the live bracket from any server." else "Only tournament administrators and authorized viewers can see the bracket."
        field_22793.method_1728(class_2561.method_43470(description), card.width - 170).forEachIndexed { i, line -> g.method_51430(field_22793, line, card.x0 + 22, card.y0 + 75 + i * 11, -6642766, false) }
        val toggle = Rect(card.x1 - 132, card.y0 + 55, card.x1 - 22, card.y0 + 80)
        // Action 9 flips the bracket visibility
        drawButton(g, toggle, if (s.publicBracket) "Public" else "Private", if (s.publicBracket) 0x55d96a else 0xe5533c, true, mx, my) { sendAction(9, flag = !s.publicBracket) }
        g.method_51433(field_22793, ellipsize(smallCaps("This can be changed before, during, or after the tournament."), card.width - 44), card.x0 + 22, card.y1 - 28, -6642766, false)
    }

    private fun drawCreate(g: class_332, s: TournamentStatePacket, mx: Int, my: Int) {
        // Non-admins, or anyone viewing an archive, are redirected to registration on the same
        // frame.
        val c = contentRect(); if (!s.admin || s.viewingArchive) { page = Page.REGISTRATION; drawRegistration(g, s, mx, my); return }
        g.method_51433(field_22793, smallCaps("Create a tournament"), c.x0 + 18, c.y0 + 12, argb(255, 0xffc94a), true)
        g.method_51433(field_22793, "Name", c.x0 + 18, c.y0 + 34, -6642766, false)
        val nameFrame = Rect(c.x0 + 14, c.y0 + 43, c.x0 + minOf(356, c.width - 14), c.y0 + 69)
        fillRounded(g, nameFrame, argb(144, 0x060a0f))
        g.method_25294(nameFrame.x0 + 2, nameFrame.y1 - 2, nameFrame.x1 - 2, nameFrame.y1 - 1, argb(170, 0xffc94a))
        nameBox?.method_48229(nameFrame.x0 + 4, nameFrame.y0 + 4); nameBox?.method_25358(nameFrame.width - 8)

        val rulesTop = c.y0 + 83
        g.method_51433(field_22793, smallCaps("Choose a gyms.json ruleset"), c.x0 + 18, rulesTop, -6642766, false)
        val rules = Rect(c.x0 + 14, rulesTop + 14, c.x1 - 14, c.y1 - 47)
        createRulesRect = rules
        fillRounded(g, rules, argb(112, 0x060a0f))
        // Two columns are used only when the rect is at least 560 px wide. The 7 px gap between
        // columns is taken out of the cell width.
        val columns = if (rules.width >= 560) 2 else 1
        val rowHeight = 44; val cellW = (rules.width - 12 - (columns - 1) * 7) / columns
        val rows = ceil(s.ruleOptions.size.toDouble() / columns).toInt()
        // Scrolling is clamped again on every frame, because the list or the rect can shrink
        // between frames. For example, 5 options in 1 column take 220 px, so a 190 px rect gives a
        // max scroll of 40.
        createRulesMaxScroll = maxOf(0, rows * rowHeight - (rules.height - 10)); createRulesScroll = createRulesScroll.coerceIn(0, createRulesMaxScroll)
        g.method_44379(rules.x0, rules.y0, rules.x1, rules.y1)
        s.ruleOptions.forEachIndexed { index, option ->
            val col = index % columns; val row = index / columns; val x = rules.x0 + 6 + col * (cellW + 7); val y = rules.y0 + 5 + row * rowHeight - createRulesScroll; val r = Rect(x, y, x + cellW, y + 38)
            // Cells fully outside the rect are skipped, so they register no click target. Cells
            // that are partly visible still register their whole rect.
            if (r.y1 <= rules.y0 || r.y0 >= rules.y1) return@forEachIndexed
            val selected = selectedRuleId == option.id; val hovered = r.contains(mx, my)
            fillRounded(g, r, argb(if (selected) 160 else if (hovered) 118 else 85, if (selected) 0xffc94a else 0x1a2532))
            g.method_51433(field_22793, smallCaps(ellipsize(option.displayName, cellW - 18)), r.x0 + 8, r.y0 + 7, if (selected) argb(255, 0xffc94a) else -1512206, false)
            val summary = "${option.pokemon.size} Pok\u00e9mon \u00b7 ${option.moves.size} moves \u00b7 ${option.items.size} items"
            g.method_51433(field_22793, ellipsize(summary, cellW - 18), r.x0 + 8, r.y0 + 21, -6642766, false)
            clickTargets += ClickTarget(r, true) { selectedRuleId = option.id; playClick() }
        }
        g.method_44380(); drawScrollbar(g, rules.x1 - 3, rules.y0, rules.y1, createRulesScroll, createRulesMaxScroll)

        val footerX = c.x0 + 14
        if (s.history.isNotEmpty()) {
            drawButton(g, Rect(footerX, c.y1 - 34, footerX + 94, c.y1 - 10), "History", 0xffc94a, true, mx, my) { openPage(Page.HISTORY) }
        }
        val create = Rect(c.x1 - 170, c.y1 - 36, c.x1 - 14, c.y1 - 10)
        // Creating needs a non-blank name and a selected id that still matches a current option. A
        // ruleset the server has dropped makes the button invalid.
        val valid = nameDraft.trim().isNotEmpty() && s.ruleOptions.any { it.id == selectedRuleId }
        drawButton(g, create, "Create Tournament", 0x55d96a, valid, mx, my) { openCreateConfirmation(s) }
        if (!valid && create.contains(mx, my)) pendingTooltip = plainTooltip("Enter a name and select a ruleset.")
    }

    private fun drawHistory(g: class_332, s: TournamentStatePacket, mx: Int, my: Int) {
        val c = contentRect()
        // Action 15 returns from an archived bracket to the current tournament
        if (s.viewingArchive) drawButton(g, Rect(c.x1 - 112, c.y0, c.x1, c.y0 + 22), "Current", 0x55d96a, !actionsBlocked(), mx, my) { sendAction(15) }
        g.method_25300(field_22793, smallCaps("Tournament History (${s.history.size})"), (c.x0 + c.x1) / 2, c.y0 + 7, argb(255, 0xffc94a))
        val frame = Rect(c.x0, c.y0 + 30, c.x1, c.y1); fillRounded(g, frame, argb(168, 0x111923))
        // Newest first, sorted by completion time. The list is sorted again on every frame, and
        // the packet list is left unchanged.
        val history = s.history.sortedByDescending { it.completedAtEpochMillis }
        // When there is no history, the scroll state and rect are cleared, so input handlers using
        // historyRect do nothing.
        if (history.isEmpty()) { historyRect = null; historyScroll = 0; historyMaxScroll = 0; g.method_25300(field_22793, smallCaps("No completed tournaments yet."), (frame.x0 + frame.x1) / 2, frame.y0 + frame.height / 2 - 4, -6642766); return }
        val view = Rect(frame.x0 + 7, frame.y0 + 7, frame.x1 - 7, frame.y1 - 7); historyRect = view
        // Rows are 40 px tall with a 5 px gap, so each entry takes 45 px. For example, 10 entries
        // in a 300 px view give a max scroll of 150, and 0 once the list fits.
        historyMaxScroll = maxOf(0, history.size * 45 - view.height); historyScroll = historyScroll.coerceIn(0, historyMaxScroll)
        g.method_44379(view.x0, view.y0, view.x1, view.y1)
        history.forEachIndexed { index, entry ->
            val y = view.y0 + index * 45 - historyScroll; if (y + 40 <= view.y0 || y >= view.y1) return@forEachIndexed
            // The click area is clipped to the view so a row that is only partly scrolled in
            // cannot be clicked outside the scissor region.
            val row = Rect(view.x0, y, view.x1 - 4, y + 40); val hitRect = Rect(row.x0, maxOf(row.y0, view.y0), row.x1, minOf(row.y1, view.y1))
            val selected = s.viewingArchive && s.tournamentId == entry.tournamentId; val hovered = hitRect.contains(mx, my); val accent = if (selected) 0x55d96a else 0xffc94a
            fillRounded(g, row, argb(if (hovered) 160 else if (selected) 130 else 88, 0x1a2532)); g.method_25294(row.x0 + 1, row.y0 + 2, row.x0 + 4, row.y1 - 2, argb(224, accent))

            val usageButton = if (entry.hasUsageStats) Rect(row.x1 - 45 - 7, row.y0 + 12, row.x1 - 7, row.y0 + 28) else null
            val rightWidth = minOf(168, row.width / 2); val rightX = row.x1 - rightWidth - 8
            val placementRight = if (usageButton != null) usageButton.x0 - 5 else row.x1 - 8
            // The placement text gets at least 24 px even when the Usage button crowds it.
            val placementWidth = (placementRight - rightX).coerceAtLeast(24)

            val name = entry.name.ifBlank { "Tournament" }
            g.method_51433(field_22793, ellipsize(smallCaps(name), rightX - row.x0 - 18), row.x0 + 10, row.y0 + 7, argb(255, accent), false)
            // When the ruleset is no longer among the current options, the raw id is shown
            // instead.
            val option = s.ruleOptions.firstOrNull { it.id == entry.rulesetId }; val ruleName = option?.displayName ?: entry.rulesetId
            val detail = "${historyDate(entry)} \u00b7 $ruleName \u00b7 ${entry.participantCount} entered"
            g.method_51433(field_22793, ellipsize(detail, rightX - row.x0 - 18), row.x0 + 10, row.y0 + 23, -6642766, false)
            val championName = entry.championName.ifBlank { "\u2014" }; g.method_51433(field_22793, ellipsize("1st $championName", placementWidth), rightX, row.y0 + 7, argb(255, 0xffc94a), false)
            val runnerUpName = entry.runnerUpName.ifBlank { "\u2014" }; val thirdPlaceName = entry.thirdPlaceName.ifBlank { "\u2014" }
            val runners = "2nd $runnerUpName \u00b7 3rd $thirdPlaceName"; g.method_51433(field_22793, ellipsize(runners, placementWidth), rightX, row.y0 + 23, -4668980, false)
            // Action 14 loads the archived tournament with the given id
            clickTargets += ClickTarget(hitRect, true) { if (selected) openPage(Page.BRACKET) else sendAction(14, tournamentId = entry.tournamentId) }
            if (hovered) pendingTooltip = historyTooltip(entry, selected)
            // The Usage button is drawn and clickable only when it lies fully inside the view. A
            // partly visible row shows its text but not its button.
            if (usageButton != null && usageButton.y0 >= view.y0 && usageButton.y1 <= view.y1) {
                drawButton(g, usageButton, "Usage", 0x55d96a, !actionsBlocked(), mx, my) { openUsageFromHistory(entry) }
                if (usageButton.contains(mx, my)) pendingTooltip = listOf(
                    class_2561.method_43470("View tournament usage stats").method_54663(0x55d96a),
                    class_2561.method_43470("Available after tournament completion").method_54663(-6642766)
                )
            }
        }
        g.method_44380(); drawScrollbar(g, view.x1 - 3, view.y0, view.y1, historyScroll, historyMaxScroll)
    }

    /**
     * The date is formatted in the system default time zone, for example "March 4, 2024 at 3:05
     * PM".
     */
    private fun historyDate(entry: TournamentHistoryEntry): String = HISTORY_DATE_FORMAT.format(Instant.ofEpochMilli(entry.completedAtEpochMillis))
    private fun historyTooltip(entry: TournamentHistoryEntry, selected: Boolean): List<class_2561> {
        val championName = entry.championName.ifBlank { "\u2014" }; val runnerUpName = entry.runnerUpName.ifBlank { "\u2014" }; val thirdPlaceName = entry.thirdPlaceName.ifBlank { "\u2014" }
        return listOf(
            class_2561.method_43470(if (selected) "Viewing archived bracket" else "Click to view archived bracket").method_54663(if (selected) 0x55d96a else 0xffc94a),
            class_2561.method_43470("1st: $championName").method_54663(0xffc94a), class_2561.method_43470("2nd: $runnerUpName").method_54663(0xb8c1cc), class_2561.method_43470("3rd: $thirdPlaceName").method_54663(0xc7834a)
        )
    }

    private fun openUsageFromHistory(entry: TournamentHistoryEntry) {
        // This guard is repeated here because the method could be called without the button check.
        if (!entry.hasUsageStats) return
        requestUsage(entry.tournamentId, flag = true)
    }

}
