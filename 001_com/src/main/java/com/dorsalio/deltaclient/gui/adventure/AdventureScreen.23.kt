/*
 * Draws two tabs of an adventure screen: a best-run summary built from an
 * AdventureMenuStatePacket, and a scrollable run history read from AdventureClientHooks.history.
 * Both render paths check hover while they draw and store the tooltip lines for the hovered
 * element in pendingTooltip. The history tab first builds a HistoryView, which fixes the layout
 * (pinned best entry, label position, list top). The row rectangles and the maximum scroll are
 * then derived from that view. historyScroll is the only state that persists between frames, and
 * each render clamps it to the current list length.
 */
package com.dorsalio.deltaclient.gui.adventure

import com.cobblemon.mod.common.client.render.renderScaledGuiItemIcon
import com.dorsalio.deltaclient.network.adventure.AdventureHistoryEntry
import com.dorsalio.deltaclient.network.adventure.AdventureMenuStatePacket
import com.dorsalio.deltaclient.network.adventure.AdventureTeamMember
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

class AdventureScreen : class_437(null) {

    /**
     * Pixel offset subtracted from every recent-row y. Negative values and values past the end are
     * pulled back into range on each history render.
     */
    private var historyScroll = 0
    /**
     * Written during rendering when an element is hovered. Later hover checks in the same pass
     * overwrite earlier ones.
     */
    private var pendingTooltip: List<class_2561>? = null

    /**
     * Per-frame history layout. listTop is always recentLabelY + 11, leaving room for the "recent"
     * label above the rows.
     */
    private class HistoryView(
        val pinned: AdventureHistoryEntry?,
        val recent: List<AdventureHistoryEntry>,
        val recentLabelY: Int,
        val listTop: Int,
    )

    private fun renderBestRun(g: class_332, s: AdventureMenuStatePacket, mouseX: Int, mouseY: Int) {
        /**
         * A negative bestScore means no attempt exists, so only the centred hint is drawn.
         */
        if (s.bestScore < 0) {
            g.method_25300(field_22793, "No attempts recorded yet — start a run!",
                originX() + 180, originY() + 115 - 4, 0xFF9AA3B2.toInt())
            return
        }
        val left = contentLeft(); val right = contentRight(); val top = contentTop()

        // Score + victory/round panel.
        val head = intArrayOf(left, top, right, top + 28)
        drawPlate(g, head, 0xFFC94A, 0f)
        drawScaled(g, "Score", left + 8, top + 5, 0xFF9AA3B2.toInt(), 0.62f)
        drawScaled(g, "%,d".format(s.bestScore), left + 8, top + 13,
            argb(255, 0xFFC94A), 1.35f)
        /**
         * Shows "Victory" when the best run was won. Otherwise it shows the round the run ended
         * on.
         */
        val right1 = if (s.bestVictory) "Victory" else "Reached Round ${s.bestFinalRound}"
        val rightColor = if (s.bestVictory) argb(255, 0x55D96A) else 0xFF9AA3B2.toInt()
        drawScaled(g, right1, right - 8 - sw(right1, 0.75f), top + 6, rightColor, 0.75f)
        if (s.bestDifficulty.isNotBlank()) {
            val diff = AdventureTheme.difficultyLabel(s.bestDifficulty)
            drawScaled(g, diff.name, right - 8 - sw(diff.name, 0.75f), top + 17,
                argb(255, diff.color), 0.75f)
        }

        // Starter card.
        val starter = intArrayOf(left, top + 28 + 6, left + 170, top + 28 + 6 + 40)
        drawPlate(g, starter, 0x58E8E0, 0f)
        if (s.bestStarterId.isNotBlank()) {
            drawMonPortrait(g, s.bestStarterId, s.bestStarterAspects, starter[0] + 3, starter[1] + 2, 36)
        }
        drawScaled(g, "Starter", starter[0] + 40 + 4, starter[1] + 9, 0xFF9AA3B2.toInt(), 0.62f)
        drawScaled(g, ellipsizeScaled(s.bestStarterName.ifBlank { "Unknown" }, starter[2] - starter[0] - 40 - 8, 0.9f),
            starter[0] + 40 + 4, starter[1] + 20, 0xFFE8ECF2.toInt(), 0.9f)

        // Team of the best attempt.
        val teamTop = top + 80
        drawScaled(g, "Final Team", left, teamTop, 0xFF9AA3B2.toInt(), 0.62f)
        if (s.bestTeam.isEmpty()) {
            drawScaled(g, "Unknown", left, teamTop + 10 + 4, 0xFF9AA3B2.toInt(), 0.62f)
        }
        /**
         * At most six members are shown, in 42-pixel cells on a 46-pixel pitch. For example, the
         * sixth cell starts at left + 230.
         */
        s.bestTeam.take(6).forEachIndexed { i, member ->
            val x = left + i * 46; val y = teamTop + 10
            val r = intArrayOf(x, y, x + 42, y + 42)
            val hovered = hit(r, mouseX, mouseY)
            // Shiny members always get the highlighted cell style and a gold accent, even when not
            // hovered.
            drawCell(g, r, if (member.shiny) 0xFFC94A else 0x58E8E0, hovered || member.shiny)
            drawMonPortrait(g, member.speciesId, member.aspects, r[0] + 1, r[1] + 1, 40)
            if (member.shiny) drawScaled(g, "✦", r[2] - 8, r[1] + 2, argb(255, 0xFFC94A), 0.75f)
            if (member.item.isNotBlank()) {
                iconStack(member.item)?.let {
                    renderScaledGuiItemIcon(it, r[2] - 13, r[3] - 13, 0.75, matrixStack = g.method_51448())
                }
            }
            if (hovered) pendingTooltip = bestTeamTooltip(member)
        }

        // Restrictions + buffs, two columns.
        val statsTop = top + 138
        /**
         * Two equal columns with a 12-pixel gutter. If right - left is 340, each column is 164
         * pixels wide.
         */
        val colW = (right - left - 12) / 2
        drawBestList(g, "Restrictions", s.bestRestrictions.map { it.name to 0xFF5C5C },
            s.bestRestrictions.map { it.description }, left, statsTop, colW, mouseX, mouseY)
        drawBestList(g, "Buffs", s.bestBuffs.map { it.name to buffTierColor(it.tier) },
            s.bestBuffs.map { it.description }, left + colW + 12, statsTop, colW, mouseX, mouseY)
    }

    private fun bestTeamTooltip(member: AdventureTeamMember): List<class_2561> {
        val lines = ArrayList<class_2561>()
        // Lines are ordered as species name, then the shiny marker, then the held item. The last
        // two appear only when they apply.
        lines.add(class_2561.method_43470(speciesDisplayName(member.speciesId)).method_54663(0xFFFFFF))
        if (member.shiny) lines.add(class_2561.method_43470("✦ Shiny").method_54663(0xFFC94A))
        if (member.item.isNotBlank()) {
            lines.add(class_2561.method_43470("Item: ${itemDisplayName(member.item)}").method_54663(0x58E8E0))
        }
        return lines
    }

    private fun drawBestList(
        g: class_332, header: String,
        entries: List<Pair<String, Int>>, descriptions: List<String>,
        x: Int, top: Int, width: Int, mouseX: Int, mouseY: Int,
    ) {
        drawScaled(g, header, x, top, 0xFF9AA3B2.toInt(), 0.62f)
        if (entries.isEmpty()) {
            drawScaled(g, "None", x, top + 10, 0xFF9AA3B2.toInt(), 0.62f)
            return
        }
        // Only four names are listed inline, each 8 pixels apart. Any further entries are
        // summarised in a "+N more" line.
        val shown = 4
        entries.take(shown).forEachIndexed { i, (name, color) ->
            drawScaled(g, ellipsizeScaled(name, width, 0.62f), x, top + 10 + i * 8,
                argb(255, color), 0.62f)
        }
        if (entries.size > shown) {
            drawScaled(g, "+${entries.size - shown} more", x, top + 10 + shown * 8,
                0xFF9AA3B2.toInt(), 0.62f)
        }
        // Hovering the list shows every entry with its description.
        val r = intArrayOf(x, top, x + width, top + 10 + minOf(entries.size, 1 + shown) * 8)
        if (hit(r, mouseX, mouseY)) {
            // The tooltip lists every entry, not just the four drawn. A missing description
            // becomes an empty string after the dash.
            pendingTooltip = entries.mapIndexed { i, (name, color) ->
                class_2561.method_43470(name).method_54663(color)
                    .method_10852(class_2561.method_43470(" — ${descriptions.getOrNull(i) ?: ""}")
                        .method_54663(0x9AA3B2))
            }
        }
    }

    private fun buffTierColor(tier: Int): Int = when (tier) {
        // Tier 1 and tier 2 have their own colours. Any other tier, including 0 or negatives,
        // falls back to the green default.
        1 -> 0x7EC8FA
        2 -> 0xE07EFF
        else -> 0x90EE90
    }

    // --- History tab --------------------------------------------------------

    private fun historyView(): HistoryView {
        val entries = AdventureClientHooks.history?.entries ?: emptyList()
        // An entry is pinned only when the first history entry has its best flag set. A best entry
        // further down the list stays among the recent rows.
        val pinned = entries.firstOrNull()?.takeIf { it.best }
        val recent = if (pinned != null) entries.drop(1) else entries
        // With a pinned entry, the recent label sits 5 pixels under the pinned rectangle, at
        // contentTop + 11 + 26 + 5 = contentTop + 42. The list then starts at contentTop + 53.
        val recentLabelY = if (pinned != null) historyPinnedRect()[3] + 5 else contentTop()
        return HistoryView(pinned, recent, recentLabelY, recentLabelY + 11)
    }

    private fun historyPinnedRect(): IntArray {
        val y = contentTop() + 11
        return intArrayOf(contentLeft(), y, contentRight(), y + 26)
    }

    private fun historyRowRect(view: HistoryView, index: Int): IntArray {
        // Rows are 26 pixels tall on a 29-pixel pitch. For example, index 2 with historyScroll 10
        // starts at listTop + 58 - 10 = listTop + 48.
        val y = view.listTop + index * 29 - historyScroll
        return intArrayOf(contentLeft(), y, contentRight(), y + 26)
    }

    private fun historyMaxScroll(view: HistoryView): Int {
        // Total list height leaves out the 3-pixel gap after the last row. For example, 5 rows
        // make 142. With 100 visible pixels the maximum scroll is 42, and if everything fits it is
        // 0.
        val total = view.recent.size * 29 - 3
        return maxOf(0, total - (contentBottom() - view.listTop))
    }

    private fun renderHistory(g: class_332, mouseX: Int, mouseY: Int) {
        val view = historyView()
        if (view.pinned == null && view.recent.isEmpty()) {
            g.method_25300(field_22793, "No runs yet — start one from Play!",
                originX() + 180, (contentTop() + contentBottom()) / 2 - 4,
                0xFF9AA3B2.toInt())
            return
        }
        view.pinned?.let {
            drawScaled(g, HIST_BEST_LABEL, contentLeft() + 2, contentTop() + 1, argb(255, 0xFFC94A), 0.75f)
            val r = historyPinnedRect()
            drawHistoryRow(g, it, r, hit(r, mouseX, mouseY), pinned = true, index = -1, mouseX, mouseY)
        }
        drawScaled(g, HIST_RECENT_LABEL, contentLeft() + 2, view.recentLabelY + 1, 0xFF9AA3B2.toInt(), 0.75f)
        val top = view.listTop
        val bottom = contentBottom()
        if (view.recent.isEmpty()) {
            drawScaled(g, HIST_NO_RECENT_TEXT, contentLeft() + 2, top + 2, 0xFF9AA3B2.toInt(), 0.62f)
            return
        }
        val maxScroll = historyMaxScroll(view)
        // Clamping each frame keeps the scroll valid after the history shrinks or the layout
        // moves.
        historyScroll = historyScroll.coerceIn(0, maxScroll)
        // Outside the visible band the row hover check gets -1 instead of the real y. This way the
        // pointer over the labels or below the list does not count as over a row scrolled there.
        val rowMouseY = if (mouseY in top until bottom) mouseY else -1
        // This call is paired with the one after the loop, and together they bracket only the row
        // drawing between top and bottom.
        g.method_44379(contentLeft(), top, contentRight(), bottom)
        view.recent.forEachIndexed { i, entry ->
            val r = historyRowRect(view, i)
            // Skips rows lying entirely above or below the visible band. A row that overlaps the
            // band is still drawn.
            if (r[3] < top || r[1] > bottom) return@forEachIndexed
            drawHistoryRow(g, entry, r, hit(r, mouseX, rowMouseY), pinned = false, index = i,
                mouseX, rowMouseY)
        }
        g.method_44380()
        // The scrollbar is drawn after the bracket is closed, using the already clamped scroll and
        // maximum.
        drawVerticalScrollbar(g, gridBarX(), top, bottom, historyScroll, maxScroll)
    }
}
