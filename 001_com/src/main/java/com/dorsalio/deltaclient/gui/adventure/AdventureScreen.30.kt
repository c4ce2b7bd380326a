/*
 * Renders an adventure menu screen with two pages: a mode select page and a restriction picker
 * page, both drawn from the latest menu-state snapshot. Clicking a mode sends a navigate request.
 * A Duos click also starts a two-second timer, and the next render shows a toast if nothing has
 * cleared it by then. The picker builds difficulty rules either from the difficulty packet or from
 * the snapshot's restriction tokens, then lays them out as rows that are cached for each rules
 * object. It draws a header, a clipped scrolling list, a band and a play button. Any hovered
 * element stores its lines in pendingTooltip. On page 22, a player who is not the duo leader sees
 * the leader's picks read-only.
 */
package com.dorsalio.deltaclient.gui.adventure

import com.dorsalio.deltaclient.network.adventure.AdventureDifficultyRestriction
import com.dorsalio.deltaclient.network.adventure.AdventureMenuStatePacket
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

class AdventureScreen : class_437(null) {
    /**
     * Pages 10 and 22 are the picker pages. While this is null, applyDifficulty does nothing.
     */
    private var snapshot: AdventureMenuStatePacket? = null

    private var toastText = ""
    /**
     * Set to 2 when a Duos request times out.
     */
    private var toastKind = 0
    /**
     * Holds the now() value taken when the toast was raised.
     */
    private var toastShownAt = 0L

    /**
     * Pixel offset into the picker rows. Each render clamps it to 0..playMaxScroll.
     */
    private var playScroll = 0

    /**
     * Stores the chosen option's value just before navigate(10, token) is sent for a non-Duos
     * mode.
     */
    private var pendingModeValue = 0

    /**
     * Holds the player's own picks. Insertion order is kept and duplicates are dropped.
     * cascadeSelection replaces the contents in place.
     */
    private val selectedRestrictions = LinkedHashSet<String>()

    // Each cache is keyed to the object it was built from.
    private var pickerRulesFor: Any? = null
    private var pickerRulesCache: AdventureDifficultyRules? = null
    private var pickerRowsFor: AdventureDifficultyRules? = null
    private var pickerRowsCache: List<PickerRow>? = null

    /**
     * 0 means no Duos request is waiting. Any other value is the time the request was sent.
     */
    private var duosNavSentAt = 0L

    /**
     * Later hovered elements overwrite earlier ones, so within renderPlay the play button's
     * tooltip beats a row's tooltip.
     */
    private var pendingTooltip: List<class_2561>? = null

    /**
     * A null restriction marks a tier header row. top is measured from the start of the list
     * content, not from the screen.
     */
    private class PickerRow(val top: Int, val height: Int, val tier: Int,
                            val restriction: AdventureDifficultyRestriction?)

    private fun renderModeSelect(g: class_332, mouseX: Int, mouseY: Int) {
        // A Duos click that got no answer within 2s: tell the player instead of swallowing the click.
        if (duosNavSentAt > 0L && now() - duosNavSentAt >= 2000L) {
            duosNavSentAt = 0L
            toastText = "Duos isn't available on this server yet."
            toastKind = 2
            toastShownAt = now()
        }
        ModeSelectLayout.OPTIONS.forEachIndexed { idx, opt ->
            val r = modeOptionRect(idx)
            val hovered = hit(r, mouseX, mouseY)

            drawPlate(g, r, opt.accent, if (hovered) 1f else 0f)

            drawScaled(g, opt.name, r[0] + 10, r[1] + 7, argb(255, opt.accent), 1.1f)

            // The summary is right-aligned 14px in from the plate's right edge.
            g.method_51433(field_22793, opt.summary,
                r[2] - 14 - field_22793.method_1727(opt.summary), r[1] + 9, 0xFF9AA3B2.toInt(), true)

            // The first tooltip line is skipped here because it only serves as the hover title.
            opt.tooltip.drop(1).forEachIndexed { i, line ->
                drawScaled(g, line, r[0] + 10, r[1] + ModeSelectLayout.lineTop(i), 0xFF9AA3B2.toInt(), 0.7f)
            }

            drawChevron(g, r[2] - 12, (r[1] + r[3]) / 2 + 8, hovered)

            // The first tooltip line is the title (white), the rest are body lines.
            if (hovered) pendingTooltip = opt.tooltip.mapIndexed { i, line ->
                class_2561.method_43470(line).method_54663(if (i == 0) 0xFFFFFF else 0x9AA3B2)
            }
        }
    }

    /**
     * Returns true whenever a plate is hit, even when actions are blocked, so the click never
     * reaches anything else.
     */
    private fun clickModeSelect(mx: Int, my: Int): Boolean {
        ModeSelectLayout.OPTIONS.forEachIndexed { idx, opt ->
            val r = modeOptionRect(idx)
            if (hit(r, mx, my)) {
                if (actionsBlocked()) return true
                if (opt.duos) {
                    duosNavSentAt = now()
                    navigate(21)
                } else {
                    pendingModeValue = opt.value
                    navigate(10, opt.token)
                }
                return true
            }
        }
        return false
    }

    /**
     * A missing duos member entry also counts as read-only, because a null leader is not true.
     */
    private fun pickerReadOnly(): Boolean =
        snapshot?.page == 22 && duosMe()?.leader != true

    /**
     * In read-only mode this returns the leader's selection from the duos state, which is empty
     * when that state is null.
     */
    private fun pickerSelection(): Set<String> =
        if (pickerReadOnly()) AdventureClientHooks.duosState?.selectedRestrictions.orEmpty().toSet()
        else selectedRestrictions

    /** The packet when the server sent one, otherwise rules built from the token snapshot. Cached per source. */
    private fun pickerRules(s: AdventureMenuStatePacket): AdventureDifficultyRules {
        // The cache is keyed by identity: the packet when one exists, otherwise the snapshot. A
        // new object of either kind triggers a rebuild.
        val pkt = AdventureClientHooks.difficulty
        val key = pkt ?: s
        pickerRulesCache?.let { if (pickerRulesFor === key) return it }
        // Without a packet, the rules have no tier list, and each snapshot restriction gets the
        // fixed values 1 and 0. That makes the layout ungrouped and the header count-only.
        val rules = pkt?.let(::AdventureDifficultyRules) ?: AdventureDifficultyRules(emptyList(),
            s.restrictions.map { AdventureDifficultyRestriction(it.token, it.name, it.description, 1, 0) })
        pickerRulesFor = key
        pickerRulesCache = rules
        return rules
    }

    /** The unlocked tier from the difficulty packet, 6 when none was sent. */
    private fun pickerUnlocked(): Int = AdventureClientHooks.difficulty?.unlockedTier ?: 6

    private fun pickerTierName(rules: AdventureDifficultyRules, tier: Int): String =
        rules.tier(tier)?.name ?: AdventureTheme.tierName(tier)

    /** Row layout of the picker: a header per tier when tiers are known, then that tier's restrictions.
     *  Cached per rules object. */
    private fun pickerRows(rules: AdventureDifficultyRules): List<PickerRow> {
        // An identity match returns the same list, so scrolling and hit tests use the exact rows
        // that were drawn.
        pickerRowsCache?.let { if (pickerRowsFor === rules) return it }
        val rows = ArrayList<PickerRow>()
        var top = 0
        val grouped = rules.tiers.isNotEmpty()
        // A restriction whose tier is not in restrictionTiers never gets a row.
        for (tier in rules.restrictionTiers) {
            if (grouped) {
                // Worked example for grouped tiers. A header sits at 0 and the next top is 15. Two
                // rows sit at 15 and 41, leaving 67. The next tier adds a 4px gap, so its header
                // sits at 71 and its row at 86, for a content height of 110.
                if (rows.isNotEmpty()) top += 4
                rows.add(PickerRow(top, 13, tier, null))
                top += 15
            }
            for (r in rules.restrictions) {
                if (r.tier != tier) continue
                rows.add(PickerRow(top, 24, tier, r))
                // Rows step by 26 but are 24 tall, which leaves a 2px gap where pickerRowAt
                // returns null.
                top += 26
            }
        }
        pickerRowsFor = rules
        pickerRowsCache = rows
        return rows
    }

    /**
     * This is the bottom edge of the last row, or 0 when there are no rows.
     */
    private fun pickerContentHeight(rows: List<PickerRow>): Int =
        rows.lastOrNull()?.let { it.top + it.height } ?: 0

    private fun pickerRowAt(rows: List<PickerRow>, my: Int): PickerRow? {
        // Converts the screen Y into list content coordinates by adding the scroll offset.
        val y = my - playListRect()[1] + playScroll
        return rows.firstOrNull { y in it.top until (it.top + it.height) }
    }

    /**
     * Read-only mode shifts everything down 12px to make room for the notice line.
     */
    private fun pickTop(): Int = contentTop() + if (pickerReadOnly()) 12 else 0

    private fun pickHeaderRect() = intArrayOf(contentLeft(), pickTop(), contentRight(), pickTop() + 36)

    /**
     * The list starts 4px below the header and stops above the 22px play-button strip plus a 3px
     * margin.
     */
    private fun playListRect() = intArrayOf(
        contentLeft(), pickHeaderRect()[3] + 4, contentRight(), contentBottom() - 22 - 3)

    private fun playMaxScroll(s: AdventureMenuStatePacket): Int {
        val rules = pickerRules(s)
        // Example: content of 110 in an 80px list gives a maximum scroll of 30. Content that fits
        // gives 0.
        return (pickerContentHeight(pickerRows(rules)) - (playListRect()[3] - playListRect()[1])).coerceAtLeast(0)
    }

    private fun playButtonRect() = intArrayOf(
        contentRight() - 64, contentBottom() - 22 + 1, contentRight(), contentBottom() - 22 + 21)

    /** Replaces the selection with what [AdventureDifficultyRules.cascade] keeps for the unlocked tier. */
    private fun cascadeSelection(rules: AdventureDifficultyRules, unlocked: Int) {
        val kept = rules.cascade(selectedRestrictions, unlocked)
        if (kept.size != selectedRestrictions.size) {
            selectedRestrictions.clear()
            selectedRestrictions.addAll(kept)
        }
    }

    /** Re-applies the unlock cap to the own selection while a picker page is open. */
    fun applyDifficulty() {
        val s = snapshot ?: return
        // Other pages have no picker, so there is nothing to cap.
        if (s.page != 10 && s.page != 22) return
        // A read-only picker shows the leader's selection; there is nothing of our own to trim.
        if (pickerReadOnly()) return
        cascadeSelection(pickerRules(s), pickerUnlocked())
    }

    private fun renderPlay(g: class_332, s: AdventureMenuStatePacket, mouseX: Int, mouseY: Int) {
        val rules = pickerRules(s)
        val rows = pickerRows(rules)
        val list = playListRect()
        val maxScroll = playMaxScroll(s)
        // Re-clamping here is needed because a new rules object can shrink the content below the
        // old scroll offset.
        playScroll = playScroll.coerceIn(0, maxScroll)
        // The row edge leaves space for the scrollbar at the right of the list.
        val rowRight = list[2] - 5 - 4
        val readOnly = pickerReadOnly()
        val selection = pickerSelection()
        val unlocked = pickerUnlocked()

        if (readOnly) {
            val notice = "Read-only   ${duosLeaderName()} is choosing the restrictions"
            drawCenteredScaled(g, ellipsizeScaled(notice, contentRight() - contentLeft(), 0.75f),
                (contentLeft() + contentRight()) / 2, contentTop() + 1, argb(255, 0xB58CFF), 0.75f)
        }

        drawPickerHeader(g, rules, selection, unlocked, mouseX, mouseY)

        if (rows.isEmpty()) {
            g.method_25300(field_22793, "No restrictions available.", (list[0] + list[2]) / 2,
                (list[1] + list[3]) / 2 - 4, 0xFF9AA3B2.toInt())
        }

        // Rows scrolled outside the clip area stay hit-testable, so hover is limited to the
        // visible list band.
        val inList = mouseY >= list[1] && mouseY < list[3]
        var hoveredRow: PickerRow? = null
        // Clip the rows to the list area.
        g.method_44379(list[0], list[1], list[2], list[3])
        for (row in rows) {
            val top = list[1] + row.top - playScroll
            // Rows fully above or below the list are skipped. The scissor trims any that are only
            // partly visible.
            if (top + row.height < list[1] || top > list[3]) continue
            val r = intArrayOf(list[0], top, rowRight, top + row.height)
            val hovered = inList && hit(r, mouseX, mouseY)
            if (hovered) hoveredRow = row
            val restriction = row.restriction
            if (restriction == null) {
                drawPickerGroup(g, rules, row.tier, r, selection, unlocked)
                continue
            }
            // Hover highlighting is suppressed in read-only mode because those rows cannot be
            // toggled.
            drawPickerRow(g, rules, restriction, r, selection, unlocked, hovered && !readOnly)
        }
        // The scissor is popped before the scrollbar and band are drawn, so those are not clipped.
        g.method_44380()
        drawPlayScrollbar(g, list, maxScroll)

        // Tier header rows get the group tooltip; restriction rows get their own tooltip.
        hoveredRow?.let { row ->
            pendingTooltip = row.restriction?.let { pickerRowTooltip(rules, it, selection, unlocked, readOnly) }
                ?: pickerGroupTooltip(rules, row.tier, selection, unlocked)
        }

        drawPickerBand(g, rules, selection, unlocked, mouseX, mouseY)

        val pr = playButtonRect()
        val hovered = hit(pr, mouseX, mouseY)
        // Page 22 is the duo lobby picker, so the label depends on both the page and read-only
        // mode.
        val label = if (readOnly) "Waiting" else if (s.page == 22) "Start" else "Play"
        drawActionButton(g, pr, label, hovered, !readOnly)
        if (readOnly && hovered) {
            pendingTooltip = listOf(class_2561.method_43470("${duosLeaderName()} starts the run.")
                .method_54663(0xB58CFF))
        }
    }

    private fun drawPickerHeader(g: class_332, rules: AdventureDifficultyRules, selection: Set<String>,
                                 unlocked: Int, mouseX: Int, mouseY: Int) {
        val r = pickHeaderRect()
        val left = r[0] + 8
        val right = r[2] - 8
        // Without tiers there is nothing to rate, so only count the known picks.
        if (rules.tiers.isEmpty()) {
            drawPlate(g, r)
            val count = "Restrictions picked: ${selection.count { rules.restriction(it) != null }}"
            drawScaled(g, count, left, (r[1] + r[3]) / 2 - 3, 0xFFE8ECF2.toInt(), 0.85f)
            return
        }
        // raw rates the picks without a cap, while official applies the unlocked tier. The plate
        // colour and name follow official.
        val raw = rules.rawTier(selection)
        val official = rules.officialTier(selection, unlocked)
        val tierRgb = AdventureTheme.tierColor(official)
        drawPlate(g, r, tierRgb)

        val name = pickerTierName(rules, official)
        drawScaled(g, name, left, r[1] + 4, argb(255, tierRgb), 1f)
        // x moves right past each drawn piece, so the cap hint starts after the bonus text.
        var x = left + sw(name, 1f) + 8
        val bonus = "+${rules.scoreBonusPercent(official)}% score"
        drawScaled(g, bonus, x, r[1] + 5, argb(255, 0xFFC94A), 0.75f)
        x += sw(bonus, 0.75f) + 8

        val dpValue = rules.dpOf(selection).toString()
        val unitW = sw(" DP", 0.75f)
        // The DP value and its unit are right-aligned together against the header's inner right
        // edge.
        val dpLeft = right - unitW - sw(dpValue, 0.75f)
        drawScaled(g, dpValue, dpLeft, r[1] + 5, 0xFFE8ECF2.toInt(), 0.75f)
        drawScaled(g, " DP", right - unitW, r[1] + 5, 0xFF9AA3B2.toInt(), 0.75f)

        // The picks rate above the unlocked tier: show the cap hint in the space between bonus and DP.
        if (raw > unlocked) {
            val hint = pickerCapHint(rules, unlocked)
            // The hint is drawn only when more than 24px remain between the bonus text and the DP
            // value, ellipsized to fit that space.
            val room = dpLeft - 8 - x
            if (room > 24) {
                drawScaled(g, ellipsizeScaled(hint, room, 0.62f), x, r[1] + 6, 0xFF9AA3B2.toInt(), 0.62f)
            }
        }

        // The DP bar fills a 7px strip near the bottom of the 36px header.
        drawPickerDpBar(g, rules, selection, unlocked, raw, left, right, r[1] + 19, r[1] + 26)
        if (hit(r, mouseX, mouseY)) {
            pendingTooltip = pickerHeaderTooltip(rules, selection, unlocked, raw, official)
        }
    }

}
