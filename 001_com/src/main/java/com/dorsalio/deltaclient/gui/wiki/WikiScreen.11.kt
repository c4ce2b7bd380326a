/*
 * Shows a wiki screen's Pokemon data panel. Selecting a portrait resets the panel's scroll, drag
 * and open-category state, then requests a research sync. Each frame the panel looks up the
 * species, resolves its form from the portrait's aspects and builds rows. It clamps the scroll,
 * draws only the visible rows inside a scissor, then draws a scrollbar. The scroll offset, content
 * and view heights and scrollbar geometry are shared fields that each render rewrites.
 */
package com.dorsalio.deltaclient.gui.wiki

import com.cobblemon.mod.common.api.gui.blitk
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.pokemon.FormData
import com.cobblemon.mod.common.pokemon.Species
import com.dorsalio.deltaclient.DeltaClient
import com.dorsalio.deltaclient.util.assetResource
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_332
import net.minecraft.class_437

@Suppress("DEPRECATION")
open class WikiScreen : class_437(class_2561.method_43470("Wiki")) {
    private var selectedMon: WikiPortrait? = null

    private var infoScroll = 0
    /**
     * Cleared on every selection, so expanded categories never carry over from one Pokemon to the
     * next.
     */
    private val openMoveCats = java.util.HashSet<String>()
    /**
     * Heights from the last render; the missing-species path sets content to 0 and view to 144.
     */
    private var lastInfoContentHeight = 0
    private var lastInfoViewHeight = 0

    // Info-panel scrollbar, recomputed each frame
    private var infoSbX = 0
    private var infoSbTop = 0
    private var infoSbViewH = 0
    private var infoSbThumbH = 0
    private var infoSbMax = 0
    private var infoScrollDragging = false

    /** A draw/click-able block inside the info panel's scrollable area. */
    protected abstract inner class Row {
        abstract val height: Int

        open val navigationKeys: List<String> = emptyList()

        abstract fun draw(g: class_332, x: Int, y: Int, w: Int, mx: Int, my: Int)

        open fun click(mx: Int, my: Int, x: Int, y: Int, w: Int): Boolean = false
    }

    /**
     * True only when the form holds a different moves object and at least one of its level-up, TM
     * or egg lists differs by equality. A distinct but equal copy gives false.
     */
    private fun hasOwnLearnset(species: Species, form: FormData): Boolean {
        val own = form.moves
        val base = species.moves
        return own !== base && (own.levelUpMoves != base.levelUpMoves || own.tmMoves != base.tmMoves || own.eggMoves != base.eggMoves)
    }

    /**
     * Splits on hyphen, underscore and space after lowercasing and drops empty pieces, so "Mega
     * Y-Form" gives [mega, y, form].
     */
    private fun formNameTokens(name: String): List<String> =
        name.lowercase().split('-', '_', ' ').filter { it.isNotEmpty() }

    private fun selectMon(p: WikiPortrait) {
        selectedMon = p
        infoScroll = 0
        infoScrollDragging = false
        openMoveCats.clear()
        DeltaClient.requestResearchSync()
    }

    private fun renderInfoTitle(g: class_332) {
        val title = "Pokemon Data"
        // Centres the title in a 191-wide span: a title 81 wide starts (191 - 81) / 2 = 55 in.
        drawScaled(g, title, infoPanelX() + (191 - sw(title)) / 2, infoPanelY() + 15, 0xFFFFFFFF.toInt())
    }

    private fun renderInfoPlaceholder(g: class_332) {
        val x = infoPanelX()
        val y = infoPanelY()
        blitk(g.method_51448(), POKEMON_INFO_BACKGROUND, x, y, 207, 191)
        renderInfoTitle(g)
        val prompt = "SELECT A POKEMON"
        drawScaled(
            g,
            prompt,
            x + 22 + (147 - sw(prompt, getFactScale())) / 2,
            y + 104,
            0xFF555555.toInt(),
            getFactScale(),
        )
        // A zero maximum marks the scrollbar as having no range while nothing is selected.
        infoSbMax = 0
    }

    private fun renderInfoPanel(g: class_332, p: WikiPortrait, mx: Int, my: Int) {
        val x = infoPanelX()
        val y = infoPanelY()
        blitk(g.method_51448(), POKEMON_INFO_BACKGROUND, x, y, 207, 191)
        renderInfoTitle(g)

        val species = PokemonSpecies.getByName(normId(p.species))
        val title = p.name.ifEmpty { species?.translatedName?.string ?: p.species }

        // close (x) button
        val close = infoCloseRect()
        // Both ranges are half-open, so the right and bottom edges of the rectangle are outside
        // it.
        val overClose = mx in close[0]..<close[2] && my in close[1]..<close[3]
        if (overClose) g.method_25294(close[0], close[1], close[2], close[3], 0x33FFFFFF)
        drawScaled(g, "x", close[0] + 3, close[1] + 2, 0xFFFFFFFF.toInt())

        drawSectionHeader(g, x + 22, y + 31, 147, title)

        if (species == null) {
            infoSbMax = 0
            lastInfoContentHeight = 0
            lastInfoViewHeight = 144
            drawScaled(g, "Pokemon data unavailable.", x + 22, y + 46 + 4, 0xFF555555.toInt())
            return
        }

        val form = resolveForm(species, p.aspects.toSet())
        val bRect = infoBodyRect()
        val bx0 = bRect[0]
        val by0 = bRect[1]
        val bx1 = bRect[2]
        val by1 = bRect[3]
        val bw = bx1 - bx0 - 2
        val rows = buildInfoRows(species, form, bw)
        val contentH = rows.sumOf { it.height }
        lastInfoContentHeight = contentH
        lastInfoViewHeight = by1 - by0
        val maxScroll = maxOf(0, contentH - (by1 - by0))
        // Re-clamped every frame because the row list, and so its height, can change between
        // frames.
        infoScroll = infoScroll.coerceIn(0, maxScroll)

        enableLayoutScissor(g,bx0, by0, bx1, by1)
        val over = mx in bx0..<bx1 && my in by0..<by1
        // Int.MIN_VALUE keeps rows from reacting to a pointer that lies outside the clipped body.
        val rmx = if (over) mx else Int.MIN_VALUE
        val rmy = if (over) my else Int.MIN_VALUE
        var cy = by0 - infoScroll
        for (row in rows) {
            // Rows entirely above or below the body are skipped, but their heights still advance
            // cy.
            if (cy + row.height >= by0 && cy <= by1) {
                row.draw(g, bx0, cy, bw, rmx, rmy)
            }
            cy += row.height
        }
        disableLayoutScissor(g)

        infoSbMax = maxScroll
        if (maxScroll > 0) {
            val sbX = x + 166
            val viewH = by1 - by0
            // The thumb is scaled to the visible share with a 12-pixel minimum. Viewing 144 of 288
            // gives 144 * 144 / 288 = 72.
            val thumbH = maxOf(12, viewH * viewH / contentH)
            // With the same numbers the maximum scroll is 144, so at scroll 72 the thumb sits (144
            // - 72) * 72 / 144 = 36 below the top.
            val thumbY = by0 + (viewH - thumbH) * infoScroll / maxScroll
            g.method_25294(sbX, by0, sbX + 3, by1, 0xFFC7B994.toInt())
            g.method_25294(sbX, thumbY, sbX + 3, thumbY + thumbH, 0xFF5E9E34.toInt())
            // These geometry fields are written only when the content overflows, so otherwise they
            // keep their last values.
            infoSbX = sbX
            infoSbTop = by0
            infoSbViewH = viewH
            infoSbThumbH = thumbH
        }
    }

    companion object {
        private val POKEMON_INFO_BACKGROUND: class_2960 = assetResource("textures/gui/wiki/pokemon_data.png")
    }
}
