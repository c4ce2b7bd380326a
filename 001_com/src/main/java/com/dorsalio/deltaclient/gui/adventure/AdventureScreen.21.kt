package com.dorsalio.deltaclient.gui.adventure

import com.dorsalio.deltaclient.network.adventure.AdventureMenuStatePacket
import com.dorsalio.deltaclient.network.adventure.AdventureStarterWinRecord
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_332
import net.minecraft.class_437
import net.minecraft.class_7833

/**
 * The Adventure Mode game screen.
 */
class AdventureScreen : class_437(null) {

    /**
     * The latest menu state; the help tip reads its page, and a null snapshot counts as not being
     * on page 31, so the Starter List help is shown.
     */
    private var snapshot: AdventureMenuStatePacket? = null
    /**
     * Pairs each cell with the same-index rectangle in grid.cellRects, so clickStarterList relies
     * on the two lists lining up one to one.
     */
    private class StarterList(
        val cells: List<StarterListCell>,
        val grid: StarterGrid,
        val capable: Boolean,
    )

    /**
     * Set to the "?" box rectangle whenever that box is drawn hovered, and serves as the anchor
     * the help tip is placed under.
     */
    private var starterListHelpAt: IntArray? = null

    // Per-state tooltip wording — claimed green, unclaimed yellow.
    private enum class BorderStateLabel(val label: String, val rgb: Int) {
        UNCLAIMED("Unclaimed", 0xFFC94A), CLAIMED("Claimed", 0x55D96A),
    }

    /**
     * A joined entry is drawn straight after the previous one, without the 3 px gap that
     * drawStarterListHelpTip adds before every other entry after the first.
     */
    private class HelpEntry(val text: class_2561, val joined: Boolean = false)

    /**
     * Uses the per-border amount from the restrictions, or the caller's fallback when that lookup
     * gives null.
     */
    private fun listBorderAmount(s: AdventureMenuStatePacket, fallback: Long): Long =
        AdventureListBorders.perBorderAmount(s.restrictions) ?: fallback

    /**
     * The rectangle r is left, top, right, bottom; a negative best means no win, so the cell keeps
     * the plain light-blue plate and gets no rings or tint.
     */
    private fun drawStarterListCell(
        g: class_332, cell: StarterListCell, r: IntArray, hovered: Boolean,
        voucherAngle: Float, time: Long, index: Int,
    ) {
        val record = cell.record
        val best = cell.best
        val border = if (best >= 0) AdventureListBorders.color(best) else 0
        val legendary = best == 6

        // Legendary (best 6) always uses the purple hue instead of its border colour; the last
        // argument gives full hover emphasis or none.
        drawPlate(g, r, if (legendary) 0xA070FF else if (best >= 0) border else 0x9DDCFA, if (hovered) 1f else 0f)
        if (best >= 0) {
            val interiorTop = if (legendary) 0xA070FF else border
            // Vertical tint inset 2 px, running from fully transparent at the top to alpha 64
            // (legendary) or 46 at the bottom.
            g.method_25296(r[0] + 2, r[1] + 2, r[2] - 2, r[3] - 2, argb(0, interiorTop), argb(if (legendary) 64 else 46, interiorTop))
            drawRoundedRing(g, r[0], r[1], r[2], r[3], argb(255, border))
            // The inner ring's alpha follows hover first (208), then legendary (156), else 120;
            // legendary also swaps to a pale lilac so the two rings stay apart.
            drawRoundedRing(g, r[0] + 1, r[1] + 1, r[2] - 1, r[3] - 1, argb(if (hovered) 208 else if (legendary) 156 else 120, if (legendary) 0xD6CBE6 else border))
        }

        // Left-anchored portrait or silhouette.
        val mon = 46
        val ioX = r[0] + 9
        val ioY = r[1] + 1
        // Three cases: revealed shows the portrait; unrevealed sprite species get the unknown
        // glyph; any other unrevealed species gets a dark backing and the portrait drawn with the
        // extra 0f argument.
        if (cell.revealed) {
            drawMonPortrait(g, record.speciesId, record.aspects, ioX, ioY, mon)
        } else if (rendersAsSprite(record.speciesId, record.aspects)) {
            drawUnknownGlyph(g, intArrayOf(ioX, ioY, ioX + mon, ioY + mon))
        } else {
            // Backing behind the unrevealed portrait.
            fillRounded(g, r[0] + 3, ioY + 2, r[2] - 3, ioY + 45, argb(255, 0x476C8B))
            drawMonPortrait(g, record.speciesId, record.aspects, ioX, ioY, mon, 0f)
        }
        val label = if (cell.revealed) speciesDisplayName(record.speciesId) else "???"
        drawRosterName(g, r, label, hovered)

        // Drawn after the name so the raised shimmer sits over the finished cell.
        if (legendary) drawNetheriteShimmer(g, r, time, index)

        // Unclaimed voucher badge, with a count when more than one is waiting.
        cell.voucher?.let { id ->
            drawStarterVoucher(g, id, r, voucherAngle)
            // A single waiting voucher shows only the badge; the count appears from 2 up.
            if (cell.unclaimedCount > 1) drawVoucherCount(g, r, cell.unclaimedCount)
        }
    }

    private fun drawNetheriteShimmer(g: class_332, r: IntArray, time: Long, index: Int) {
        val p = g.method_51448()
        // The push must pair with the pop at the end, or the z offset would leak into everything
        // drawn later.
        p.method_22903()
        p.method_46416(0f, 0f, 150f)
        if (PullRevealFx.reducedEffects()) {
            drawRoundedRing(g, r[0] + 1, r[1] + 1, r[2] - 1, r[3] - 1, argb(200, 0xA070FF))
        } else {
            val bounds = intArrayOf(r[0] + 1, r[1] + 1, r[2] - 1, r[3] - 1)
            // Each cell's shimmer is phase-offset by its index.
            val phase = Math.floorMod(time + index * 330L, 2600L)
            PullRevealFx.drawBorderShimmer(g, bounds, phase, 2600L, false) { t ->
                lerpRgb(0xB26DFF, 0xD9BDFF, t)
            }
        }
        p.method_22909()
    }

    /**
     * Interpolates each 8-bit channel on its own and drops any alpha bits; e.g. 0xB26DFF to
     * 0xD9BDFF at t = 0.5 gives red 178 + 39 × 0.5 = 197 (truncated), green 149 and blue 255.
     */
    private fun lerpRgb(from: Int, to: Int, t: Float): Int {
        // Clamping keeps an out-of-range t from overshooting either endpoint colour.
        val k = t.coerceIn(0f, 1f)
        fun ch(shift: Int): Int {
            val a = from shr shift and 0xFF
            val b = to shr shift and 0xFF
            return (a + (b - a) * k).toInt()
        }
        return ch(16) shl 16 or (ch(8) shl 8) or ch(0)
    }

    // Stack count drawn in front of the voucher, near the cell's top right.
    private fun drawVoucherCount(g: class_332, r: IntArray, count: Int) {
        val s = "×$count"
        val p = g.method_51448()
        p.method_22903()
        // z 201 puts the count just in front of the voucher icon at z 200.
        p.method_46416(0f, 0f, 201f)
        // Right-aligned 4 px inside the cell's right edge, using the width at the 0.62 scale.
        drawScaled(g, s, r[2] - 4 - sw(s, 0.62f), r[1] + 22, 0xFFFFFFFF.toInt(), 0.62f)
        p.method_22909()
    }

    // Voucher icon at the cell's top right, tilted by the wiggle angle.
    private fun drawStarterVoucher(g: class_332, texture: class_2960, r: IntArray, angle: Float) {
        val p = g.method_51448()
        p.method_22903()
        // The pivot is 14 px left of the right edge and 12 px below the top; the icon is drawn at
        // -16,-16 with size 32, so it is centred on the pivot and tilts about its own middle.
        p.method_46416((r[2] - 14).toFloat(), (r[1] + 12).toFloat(), 200f)
        if (angle != 0f) p.method_22907(class_7833.field_40718.rotationDegrees(angle))
        drawIconTexture(g, texture, -16, -16, 32)
        p.method_22909()
    }

    // Voucher wiggle angle, phase-staggered per cell index.
    private fun voucherWiggle(time: Long, index: Int): Float =
        dampedShake(time + index * 270L, 1800L, 500L, 7f)

    // A scroll drag takes priority; clicking a claimable cell claims it.
    private fun clickStarterList(s: AdventureMenuStatePacket, mx: Int, my: Int): Boolean {
        // A drag that starts on the scrollbar wins before any cell is hit-tested.
        if (startGridScrollDrag(s, mx, my)) return true
        // Clicks outside the grid's visible band are ignored, so cells scrolled out of view can't
        // be clicked.
        if (my !in gridTop() until contentBottom()) return false
        val list = starterList(s)
        list.cells.forEachIndexed { i, cell ->
            if (!hit(offsetGridRect(list.grid.cellRects[i]), mx, my)) return@forEachIndexed
            // The first cell that is hit settles the outcome: a cell that isn't claimable leaves
            // the click unconsumed.
            if (!cell.claimable) return false
            // A claimable cell always consumes the click, but action 27 with the species is sent
            // only while actions aren't blocked.
            if (!actionsBlocked()) {
                playClick()
                sendAction(27, species = cell.record.speciesId)
            }
            return true
        }
        return false
    }

    // Starter tooltip: name, attempt and win counts, border rows, then the claim hint.
    private fun starterListTooltip(cell: StarterListCell): List<class_2561> {
        val muted = 0x9AA3B2
        val record = cell.record
        val title = class_2561.method_43470(if (cell.revealed) speciesDisplayName(record.speciesId) else "???")
            .method_54663(0xFFFFFF)
        val attempts = class_2561.method_43470("Attempts: ").method_54663(muted)
            .method_10852(class_2561.method_43470(String.format("%,d", record.attempts)).method_54663(0xFFFFFF))
        val wins = class_2561.method_43470("Wins: ").method_54663(muted).method_10852(
            class_2561.method_43470(String.format("%,d", record.wins)).method_54663(if (record.wins > 0) 0x55D96A else 0xFF5C5C)
        )
        val lines = mutableListOf<class_2561>(title, attempts, wins)
        lines += borderLines(cell)
        if (cell.claimable) lines += class_2561.method_43470("\u0E20 ").method_54663(0xFFFFFF)
                .method_10852(class_2561.method_43470("Click to claim!").method_54663(0x41D247))
        return lines
    }

    // Unlock rows: Best win leads (color-coded), then one row per border — "Claimed"/"Unclaimed" once that border's earned, "Win on <Tier>" while locked — each row's name in its border's color.
    private fun borderLines(cell: StarterListCell): List<class_2561> {
        // No border data means no section at all, including no best-win row.
        if (cell.borders == null) return emptyList()  // no border data: omit the section
        val muted = 0x9AA3B2
        val lines = mutableListOf<class_2561>()
        if (cell.best >= 0) lines += class_2561.method_43470("Best win: ").method_54663(muted).method_10852(
            class_2561.method_43470(AdventureTheme.tierName(cell.best)).method_54663(AdventureTheme.tierColor(cell.best)))
        // Every border up to one past the best win, capped at the last border.
        val last = minOf(cell.best + 1, 6)
        (0..last).forEach { i ->
            val state = cell.states[i]
            // The when covers all three states, so each row always gets a status.
            val stateText = when (state) {
                AdventureListBorders.State.CLAIMED -> class_2561.method_43470(BorderStateLabel.CLAIMED.label).method_54663(BorderStateLabel.CLAIMED.rgb)
                AdventureListBorders.State.UNCLAIMED -> class_2561.method_43470(BorderStateLabel.UNCLAIMED.label).method_54663(BorderStateLabel.UNCLAIMED.rgb)
                AdventureListBorders.State.UNEARNED -> class_2561.method_43470("Win on " + AdventureTheme.tierName(i)).method_54663(muted)
            }
            lines += class_2561.method_43470(AdventureListBorders.name(i) + " border")
                .method_54663(AdventureListBorders.textColor(i))
                .method_10852(class_2561.method_43470(": ").method_54663(muted)).method_10852(stateText)
        }
        return lines
    }

    private fun starterListHelpRect(s: AdventureMenuStatePacket): IntArray {
        // The 9×9 box sits 4 px right of the subtitle slot, so its position follows the subtitle's
        // width.
        val x = subtitleX() + subtitleSlotWidth(pageSubtitle(s)) + 4
        val y = originY() + 5
        return intArrayOf(x, y, x + 9, y + 9)
    }

    private fun drawStarterListHelpBox(g: class_332, s: AdventureMenuStatePacket, mouseX: Int, mouseY: Int) {
        val r = starterListHelpRect(s)
        val hovered = hit(r, mouseX, mouseY)
        AdventureTheme.buttonBacking(g, r, hovered)
        // Centres "?" in the 9 px box; e.g. a glyph width of 6 gives (9 − 5) / 2 = 2 px in.
        g.method_51433(field_22793, "?", r[0] + (9 - (field_22793.method_1727("?") - 1)) / 2, r[1] + 1, argb(255, 0xFFC94A), true)
        if (hovered) starterListHelpAt = r
    }

    // Starter List help: the silhouette and border keys, then one key per border.
    private fun starterListHelpLines(): List<HelpEntry> =
        buildList {
            // The two general keys come first; both are unjoined, so each gets a gap before it.
            add(HelpEntry(helpEntry("Silhouette", "never tried. Attempt a run with it to reveal it.", 0xFFFFFF)))
            add(HelpEntry(helpEntry("Borders", "a win with it earns its difficulty's border and every one below it.", 0xFFFFFF)))
            addAll(borderHelpLines())
        }

    // One key per border; every key after the first is joined, with no gap before it.
    private fun borderHelpLines(): List<HelpEntry> =
        (0..6).map { i ->
            HelpEntry(
                helpEntry(AdventureListBorders.name(i), "win on ${AdventureTheme.tierName(i)}.", AdventureListBorders.textColor(i)),
                joined = i > 0,
            )
        }

    // Key hue and label, muted description.
    private fun helpEntry(label: String, text: String, rgb: Int): class_2561 =
        class_2561.method_43470("$label:").method_54663(rgb).method_10852(class_2561.method_43470(" $text").method_54663(0x9AA3B2))

    // Help tip for the Starter List or Pokémon List page, kept inside the panel.
    private fun drawStarterListHelpTip(g: class_332, anchor: IntArray) {
        val pokemonList = snapshot?.page == 31
        val title = if (pokemonList) "Pokémon List" else "Starter List"
        val help = if (pokemonList) pokemonListHelpLines() else starterListHelpLines()
        // Wrap the key lines to one width — the widest joined line, or a fixed base when none join — so the wraps line up into a column while the tip still hugs its content.
        val wrapW = help.filter(HelpEntry::joined).maxOfOrNull { field_22793.method_27525(it.text) }?.coerceIn(176, contentRight() - contentLeft() - 12) ?: 176
        // Wrap each entry once; the draw pass reuses it.
        val wrapped = help.map { field_22793.method_1728(it.text, wrapW) }
        val pad = 6
        val lineH = field_22793.field_2000 + 2
        // 6 px padding on each side of the widest of the title and the wrapped lines.
        val w = maxOf(field_22793.method_1727(title), wrapped.flatten().maxOfOrNull { field_22793.method_30880(it) } ?: 0) + 12
        // Must match the draw pass below; e.g. for the starter help with every entry on one line
        // and a line height of 11, the height is 6 + 11 + 9 × 11 + 2 × 3 + 3 = 125.
        val h = pad + lineH + wrapped.sumOf { it.size } * lineH +
            help.drop(1).count { !it.joined } * 3 + 3
        // Below the "?", clamped to stay inside the panel.
        val x0 = minOf(anchor[0] - 4, originX() + 360 - 4 - w).coerceAtLeast(originX() + 4)
        // The same clamping vertically, keeping the tip inside the 230-tall panel.
        val y0 = minOf(anchor[3] + 3, originY() + 230 - 2 - h).coerceAtLeast(originY() + 2)
        val p = g.method_51448()
        p.method_22903()
        // z 400 lifts the tip above cells, vouchers and counts.
        p.method_46416(0f, 0f, 400f)
        fillRounded(g, x0, y0, x0 + w, y0 + h, HELP_TIP_BASE)
        // Accent keyline along the top.
        g.method_25294(x0 + 1, y0 + 1, x0 + w - 1, y0 + 2, argb(176, 0xFFC94A))
        var y = y0 + pad - 1
        g.method_51433(field_22793, title, x0 + 6, y, argb(255, 0xFFC94A), false)
        y += lineH
        wrapped.forEachIndexed { i, entry ->
            if (i > 0 && !help[i].joined) y += 3
            entry.forEach { line -> g.method_51430(field_22793, line, x0 + 6, y, 0xFF9AA3B2.toInt(), false); y += lineH }
        }
        p.method_22909()
    }

    companion object {
        /**
         * The tip's backing colour is the theme's dark tone.
         */
        private val HELP_TIP_BASE: Int = AdventureTheme.DARK
    }

}
