/*
 * Draws three pages of an adventure menu from an AdventureMenuStatePacket: run statistics, a
 * scrollable grid of per-starter results, and a breakdown of the best run. Each page lays out
 * rectangles as IntArray [left, top, right, bottom] from the content-area helpers and tests the
 * mouse against them with hit. A hovered cell stores its tooltip lines in pendingTooltip rather
 * than drawing them itself. Rendering and clickStats share statsButtonRect, so drawn and clickable
 * button areas match. starterScroll is clamped each frame before the grid draws.
 */
package com.dorsalio.deltaclient.gui.adventure

import com.cobblemon.mod.common.client.render.renderScaledGuiItemIcon
import com.dorsalio.deltaclient.network.adventure.AdventureMenuStatePacket
import com.dorsalio.deltaclient.network.adventure.AdventureStarterWinRecord
import com.dorsalio.deltaclient.skin.DeltaSkins
import com.dorsalio.deltaclient.util.smallCaps
import net.minecraft.class_1068
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437
import net.minecraft.class_8685
import java.util.UUID

class AdventureScreen : class_437(class_2561.method_43470("Adventure")) {

    /**
     * Scroll offset of the starter grid; renderStarterWins clamps it to 0..starterMaxScroll(count)
     * before any cell is placed.
     */
    private var starterScroll = 0
    /**
     * One hover value per STATS_BUTTONS entry, indexed in parallel. Sizing it from the list means
     * a new button gets its slot automatically.
     */
    private val statsHover = FloatArray(STATS_BUTTONS.size)
    /**
     * Starts null; set during rendering by any hovered cell, so when cells overlap the mouse, the
     * last one drawn wins.
     */
    private var pendingTooltip: List<class_2561>? = null

    /** Skin from the player list, then the skin cache, then the default skin for the UUID. */
    private fun skinFor(uuid: UUID): class_8685 =
        field_22787?.method_1562()?.method_2871(uuid)?.method_52810()
            ?: DeltaSkins.resolve(uuid)
            ?: class_1068.method_4648(uuid)

    /**
     * Draws five label/value rows on the left, a wins-per-tier panel to their right, and the two
     * navigation buttons below that panel.
     */
    private fun renderStats(g: class_332, s: AdventureMenuStatePacket, mouseX: Int, mouseY: Int, dt: Float) {
        val tier = tierIndexFor(s.statsHighestTier)
        // A blank name falls back to a fixed label; otherwise the smallCaps name is followed by "
        // ×" and the count, so a count of 7 ends in " ×7".
        val mostUsed = if (s.statsMostUsedStarter.isBlank()) "\u0274\u1d0f\u0274\u1d07 \u028f\u1d07\u1d1b"
        else smallCaps(s.statsMostUsedStarter) + " \u00d7" + s.statsMostUsedStarterCount
        // Each row is label, value text and colour; "%,d" groups digits, so 12345 shows as
        // "12,345" in a comma locale.
        val rows = listOf(
            Triple(
                "\u0280\u1d1c\u0274s \u1d00\u1d1b\u1d1b\u1d07\u1d0d\u1d18\u1d1b\u1d07\u1d05",
                "%,d".format(s.statsRunsAttempted), -1512206
            ),
            Triple(
                "\u0280\u1d1c\u0274s \u1d04\u1d0f\u1d0d\u1d18\u029f\u1d07\u1d1b\u1d07\u1d05",
                "%,d".format(s.statsRunsCompleted), argb(255, 5626218)
            ),
            Triple(
                "\u029c\u026a\u0262\u029c\u1d07s\u1d1b \u1d05\u026a\u0493\u0493\u026a\u1d04\u1d1c\u029f\u1d1b\u028f \u1d04\u029f\u1d07\u1d00\u0280\u1d07\u1d05",
                AdventureTheme.tierName(tier), argb(255, AdventureTheme.tierColor(tier))
            ),
            Triple(
                "\u029c\u026a\u0262\u029cs\u1d04\u1d0f\u0280\u1d07",
                "%,d".format(s.statsHighscore), argb(255, 16763210)
            ),
            Triple(
                "\u1d0d\u1d0fs\u1d1b \u1d1cs\u1d07\u1d05 s\u1d1b\u1d00\u0280\u1d1b\u1d07\u0280",
                mostUsed, argb(255, 5826784)
            )
        )
        // Rows are 26 px tall on a 32 px pitch and 192 px wide; row 2, for example, spans
        // contentTop()+64 to contentTop()+90.
        rows.forEachIndexed { i, (label, value, color) ->
            val y = contentTop() + i * 32
            val r = intArrayOf(contentLeft(), y, contentLeft() + 192, y + 26)
            drawPlate(g, r, 16763210, 0f)
            drawScaled(g, label, r[0] + 8, y + 10, -6642766, 0.75f)
            // The value may use the plate width minus 20 px of padding and the scaled label width;
            // ellipsize shortens it, and it is then right-aligned 8 px from the plate's right
            // edge.
            val fit = ellipsize(value, r[2] - r[0] - 20 - sw(label, 0.75f))
            g.method_51433(field_22793, fit, r[2] - 8 - field_22793.method_1727(fit), y + 9, color, true)
        }

        // The panel sits 8 px right of the 192 px rows and is 96 px tall.
        val panel = statsWinsPanelRect()
        drawPlate(g, panel, 16763210, 0f)
        drawScaled(
            g, "\u1d21\u026a\u0274s \u0299\u028f \u1d05\u026a\u0493\u0493\u026a\u1d04\u1d1c\u029f\u1d1b\u028f",
            panel[0] + 8, panel[1] + 6, -6642766, 0.62f
        )
        // Always four tier rows on a 19 px pitch; getOrElse yields 0 when the packet carries fewer
        // entries, so a short list cannot throw.
        for (i in 0 until 4) {
            val wins = s.statsWins.getOrElse(i) { 0 }
            val y = panel[1] + 18 + i * 19
            drawScaled(g, AdventureTheme.tierName(i), panel[0] + 8, y, argb(255, AdventureTheme.tierColor(i)), 0.75f)
            val text = "%,d".format(wins)
            g.method_51433(
                field_22793, text, panel[2] - 8 - field_22793.method_1727(text), y - 1,
                if (wins > 0) -1 else -6642766, true
            )
        }

        // Hover progress is advanced before the plate is drawn, so this frame already uses the
        // updated value.
        STATS_BUTTONS.forEachIndexed { i, (label, accent) ->
            val r = statsButtonRect(i)
            val hovered = hit(r, mouseX, mouseY)
            advanceHover(statsHover, i, hovered, dt)
            drawPlate(g, r, accent, statsHover[i])
            drawCenteredScaled(g, label, (r[0] + r[2]) / 2, r[1] + 7, if (hovered) -1 else -1512206, 0.75f)
        }
    }

    private fun statsWinsPanelRect(): IntArray =
        intArrayOf(contentLeft() + 192 + 8, contentTop(), contentRight(), contentTop() + 96)

    /** Buttons stack upward from the bottom of the content area. */
    private fun statsButtonRect(index: Int): IntArray {
        val x0 = contentLeft() + 192 + 8
        // Index 0 gives y0 = bottom − 46, ending at bottom − 26; index 1 gives y0 = bottom − 20,
        // ending at bottom, leaving a 6 px gap.
        val y0 = contentBottom() - (2 - index) * 20 - (1 - index) * 6
        return intArrayOf(x0, y0, contentRight(), y0 + 20)
    }

    /**
     * Returns true only when a button consumed the click; button 0 navigates to 13 and button 1 to
     * 14.
     */
    private fun clickStats(mx: Int, my: Int): Boolean {
        if (hit(statsButtonRect(0), mx, my)) {
            navigate(13)
            return true
        }
        if (hit(statsButtonRect(1), mx, my)) {
            navigate(14)
            return true
        }
        return false
    }

    /**
     * Case-insensitive; "HARD" gives 2, while blank or unrecognised text gives 0.
     */
    private fun tierIndexFor(raw: String): Int = when (raw.lowercase()) {
        "medium" -> 1
        "hard" -> 2
        "extreme" -> 3
        else -> 0
    }

    private fun renderStarterWins(g: class_332, s: AdventureMenuStatePacket, mouseX: Int, mouseY: Int) {
        // Clamping here pulls back a scroll value that was set against a longer list.
        starterScroll = starterScroll.coerceIn(0, starterMaxScroll(s.starterWins.size))
        val top = contentTop()
        val bottom = contentBottom()
        // This call and method_44380 bracket the loop, clipping drawing to the content rectangle
        // so partly scrolled cells are cut at its edges.
        g.method_44379(contentLeft(), top, contentRight(), bottom)
        s.starterWins.forEachIndexed { i, record ->
            val r = starterCellRect(i)
            // Cells wholly above or below the content area are skipped; partly visible ones are
            // drawn and clipped.
            if (r[3] < top || r[1] > bottom) return@forEachIndexed
            // Hovering also requires the mouse inside the visible band, so a clipped-off part of a
            // cell cannot raise a tooltip.
            val hovered = hit(r, mouseX, mouseY) && mouseY in top until bottom
            // The accent depends only on whether the starter has at least one win.
            val accent = if (record.wins > 0) 5626218 else 15029052
            g.method_25294(r[0], r[1], r[2], r[3], argb(102, 0))
            drawBorder(g, r, argb(if (hovered) 255 else 200, accent))
            drawMonPortrait(g, record.speciesId, record.aspects, r[0] + 9, r[1] + 1, 46)
            val name = ellipsizeScaled(smallCaps(speciesDisplayName(record.speciesId)), 60, 0.62f)
            drawCenteredScaled(g, name, (r[0] + r[2]) / 2, r[3] - 8, if (hovered) -1 else -6642766, 0.62f)
            if (hovered) pendingTooltip = starterWinTooltip(record)
        }
        g.method_44380()
        // The scrollbar is drawn after the clip is released.
        drawVerticalScrollbar(g, contentRight() - 3, top, bottom, starterScroll, starterMaxScroll(s.starterWins.size))
    }

    /**
     * Three lines: name, attempts, and completed runs, coloured by whether any run was won.
     */
    private fun starterWinTooltip(record: AdventureStarterWinRecord): List<class_2561> = listOf(
        class_2561.method_43470(speciesDisplayName(record.speciesId)).method_54663(16777215),
        class_2561.method_43470("Attempts: ${record.attempts}").method_54663(16763210),
        class_2561.method_43470("Completed Runs: ${record.wins}")
            .method_54663(if (record.wins > 0) 5626218 else 16735324)
    )

    private fun renderBestRun(g: class_332, s: AdventureMenuStatePacket, mouseX: Int, mouseY: Int) {
        // A negative bestScore means no best run exists; a centred message is shown and nothing
        // else on the page is drawn.
        if (s.bestScore < 0) {
            g.method_25300(
                field_22793,
                "\u0274\u1d0f \u1d00\u1d1b\u1d1b\u1d07\u1d0d\u1d18\u1d1bs \u0280\u1d07\u1d04\u1d0f\u0280\u1d05\u1d07\u1d05 \u028f\u1d07\u1d1b \u2014 s\u1d1b\u1d00\u0280\u1d1b \u1d00 \u0280\u1d1c\u0274!",
                originX() + 180, originY() + 115 - 4, -6642766
            )
            return
        }
        val left = contentLeft()
        val right = contentRight()
        val top = contentTop()

        val header = intArrayOf(left, top, right, top + 28)
        drawPlate(g, header, 16763210, 0f)
        drawScaled(g, "s\u1d04\u1d0f\u0280\u1d07", left + 8, top + 5, -6642766, 0.62f)
        drawScaled(g, "%,d".format(s.bestScore), left + 8, top + 13, argb(255, 16763210), 1.35f)
        // A loss shows the final round out of 40; round 17, for example, reads "Reached Round
        // 17/40" before smallCaps.
        val outcome = smallCaps(if (s.bestVictory) "Victory" else "Reached Round ${s.bestFinalRound}/40")
        val outcomeColor = if (s.bestVictory) argb(255, 5626218) else -6642766
        // Right-aligned by subtracting the scaled width from the inset right edge.
        drawScaled(g, outcome, right - 8 - sw(outcome, 0.75f), top + 6, outcomeColor, 0.75f)
        // The difficulty line appears only when the packet supplies one.
        if (s.bestDifficulty.isNotBlank()) {
            val tier = tierIndexFor(s.bestDifficulty)
            val tierText = AdventureTheme.tierName(tier)
            drawScaled(
                g, tierText, right - 8 - sw(tierText, 0.75f), top + 17,
                argb(255, AdventureTheme.tierColor(tier)), 0.75f
            )
        }

        // The starter plate sits 6 px below the 28 px header and is 170×40. The 36 px portrait
        // fills the left 40 px, so text starts at +44.
        val starterR = intArrayOf(left, top + 28 + 6, left + 170, top + 28 + 6 + 40)
        drawPlate(g, starterR, 5826784, 0f)
        if (s.bestStarterId.isNotBlank()) {
            drawMonPortrait(g, s.bestStarterId, s.bestStarterAspects, starterR[0] + 3, starterR[1] + 2, 36)
        }
        drawScaled(g, "s\u1d1b\u1d00\u0280\u1d1b\u1d07\u0280", starterR[0] + 40 + 4, starterR[1] + 9, -6642766, 0.62f)
        val starterName = smallCaps(s.bestStarterName.ifBlank { "Unknown" })
        drawScaled(
            g, ellipsizeScaled(starterName, starterR[2] - starterR[0] - 40 - 8, 0.9f),
            starterR[0] + 40 + 4, starterR[1] + 20, -1512206, 0.9f
        )

        drawScaled(g, "\u0493\u026a\u0274\u1d00\u029f \u1d1b\u1d07\u1d00\u1d0d", left, top + 80, -6642766, 0.62f)
        if (s.bestTeam.isEmpty()) {
            drawScaled(g, "\u1d1c\u0274\u1d0b\u0274\u1d0f\u1d21\u0274", left, top + 90 + 4, -6642766, 0.62f)
        }
        // At most six members, each in a 42 px cell on a 46 px pitch, so the row ends at left +
        // 272.
        s.bestTeam.take(6).forEachIndexed { i, member ->
            val x = left + i * 46
            val r = intArrayOf(x, top + 90, x + 42, top + 90 + 42)
            val hovered = hit(r, mouseX, mouseY)
            // Shiny members are always highlighted; others only when hovered.
            drawCell(g, r, if (member.shiny) 16763210 else 5826784, hovered || member.shiny)
            drawMonPortrait(g, member.speciesId, member.aspects, r[0] + 1, r[1] + 1, 40)
            if (member.shiny) {
                drawScaled(g, "\u2726", r[2] - 8, r[1] + 2, argb(255, 16763210), 0.75f)
            }
            // An item icon is drawn at 0.75 scale in the cell's bottom-right corner, only when the
            // id is non-blank and iconStack resolves it.
            member.item.takeIf { it.isNotBlank() }?.let { itemId ->
                iconStack(itemId)?.let { stack ->
                    renderScaledGuiItemIcon(stack, r[2] - 13, r[3] - 13, 0.75, matrixStack = g.method_51448())
                }
            }
            if (hovered) pendingTooltip = bestTeamTooltip(member)
        }

        val listTop = top + 138
        // Two equal columns with a 12 px gutter; a 372 px content width gives colW 180, with the
        // second column at left + 192.
        val colW = (right - left - 12) / 2
        // Names and descriptions are mapped from the same list, so their indexes line up;
        // restriction names share one colour, while buff names take buffTierColor of their tier.
        drawBestList(
            g, "\u0280\u1d07s\u1d1b\u0280\u026a\u1d04\u1d1b\u026a\u1d0f\u0274s",
            s.bestRestrictions.map { it.name to 16735324 },
            s.bestRestrictions.map { it.description },
            left, listTop, colW, mouseX, mouseY
        )
        drawBestList(
            g, "\u0299\u1d1c\u0493\u0493s",
            s.bestBuffs.map { it.name to buffTierColor(it.tier) },
            s.bestBuffs.map { it.description },
            left + colW + 12, listTop, colW, mouseX, mouseY
        )
    }

    companion object {
        /** Label and accent colour of each button on the stats page. */
        private val STATS_BUTTONS: List<Pair<String, Int>> = listOf(
            "s\u1d1b\u1d00\u0280\u1d1b\u1d07\u0280 \u1d21\u026a\u0274s" to 5826784,
            "\u0299\u1d07s\u1d1b \u0280\u1d1c\u0274" to 16763210
        )
    }
}
