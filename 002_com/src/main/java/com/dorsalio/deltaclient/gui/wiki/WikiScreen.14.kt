/*
 * Holds the row types of a Pokédex-style screen and the predicate its search box builds. Each row
 * reports its pixel height and draws itself at a given position. While drawing, a portrait grid
 * can leave a tooltip and cursor position in screen fields that all rows share. ParsedSearch tests
 * a portrait by name prefix first, then resolves its species and form to check types, abilities,
 * base stats and learnable moves, with move sets cached per form.
 */
package com.dorsalio.deltaclient.gui.wiki

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.api.pokemon.stats.Stats
import com.cobblemon.mod.common.util.asTranslated
import com.dorsalio.deltaclient.network.wiki.WikiBoss
import net.minecraft.class_124
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437
import net.minecraft.class_5481
import kotlin.math.ceil
import kotlin.math.max

class WikiScreen : class_437(class_2561.method_43470("Pokédex")) {

    /**
     * Written by a row's draw when the cursor is over a portrait cell, together with the cursor
     * position below; a later hovered cell in the same pass overwrites it.
     */
    private var pendingTooltip: List<class_2561>? = null
    private var pendingTooltipX = 0
    private var pendingTooltipY = 0

    // Learnable move ids per "dexNumber/formName", filled lazily by the search filter.
    private val searchLearnableCache = HashMap<String, Set<String>>()

    /**
     * A renderable section inside a species entry. Rows know their own pixel height.
     */
    private abstract inner class Row {
        // Keys this row can be navigated to by.
        open val navigationKeys: List<String> get() = emptyList()

        // Vertical space in pixels that draw fills downward from its y argument.
        abstract val height: Int
        abstract fun draw(g: class_332, x: Int, y: Int, w: Int, mouseX: Int, mouseY: Int)

        /** Handles a click inside the row; returns true if it consumed the click. */
        open fun click(mouseX: Int, mouseY: Int, x: Int, y: Int, w: Int): Boolean = false
    }

    /** A run of pre-wrapped lines drawn at one scale. */
    private inner class ParagraphRow(val lines: List<class_5481>, val scale: Float = 0.75f) : Row() {
        /**
         * For example, scale 0.75 gives ceil(6.75) = 7 px per line, so three lines make a 21 px
         * row.
         */
        private val lineH = ceil(9 * scale).toInt()
        override val height = lines.size * lineH
        override fun draw(g: class_332, x: Int, y: Int, w: Int, mouseX: Int, mouseY: Int) {
            lines.forEachIndexed { i, line -> drawScaled(g, line, x, y + i * lineH, 0xFF2A2A2A.toInt(), scale) }
        }
    }

    /** A single indented, dimmed line. */
    private inner class SpawnBiomeRow(val line: class_5481) : Row() {
        /**
         * One dimmed line at a fixed 7 px, shifted 14 px right so it reads as indented.
         */
        override val height = 7
        override fun draw(g: class_332, x: Int, y: Int, w: Int, mouseX: Int, mouseY: Int) {
            drawScaled(g, line, x + 14, y, 0xFF8A8A8A.toInt())
        }
    }

    /** A grid of boss portraits with name labels and hover tooltips. */
    private inner class PortraitGridRow(val portraits: List<WikiPortrait>, val colW: Int) : Row() {
        /**
         * Both the display name and the species are navigation keys and blanks are dropped, so an
         * unnamed portrait is reachable by species alone.
         */
        override val navigationKeys = portraits.flatMap { listOf(it.name, it.species) }.filter { it.isNotBlank() }
        private val tile = 32
        private val nameH = 7
        private val cellH = tile + nameH
        /**
         * At least one column even when colW is under 32, which keeps the division and modulo
         * below off zero.
         */
        private val perRow = max(1, colW / tile)
        /**
         * Ceiling division over whole cells: 5 portraits at colW 100 give perRow 3, 2 rows and 78
         * px. An empty grid keeps 7 px for its "None" line.
         */
        override val height = if (portraits.isEmpty()) 7 else (portraits.size + perRow - 1) / perRow * cellH

        override fun draw(g: class_332, x: Int, y: Int, w: Int, mouseX: Int, mouseY: Int) {
            if (portraits.isEmpty()) { drawScaled(g, "None", x + 4, y, 0xFF8A8A8A.toInt()); return }
            portraits.forEachIndexed { i, p ->
                val cx = x + (i % perRow) * tile
                val cy = y + (i / perRow) * cellH
                renderBossPortrait(g, WikiBoss(p.species, p.aspects), cx, cy, tile, "shrine/$i")
                val label = p.name.ifEmpty { p.species }
                val name = ellipsizeScaled(label, tile - 2, 0.62f)
                // The label is cut to fit tile - 2 px and centred under the tile by its scaled
                // width.
                drawScaled(g, name, cx + (tile - sw(name, 0.62f)) / 2, cy + tile - 1, 0xFF555555.toInt(), 0.62f)
                // The hit box covers the tile and the name strip below it.
                if (mouseX in cx..(cx + tile) && mouseY in cy..(cy + cellH)) {
                    val tip = mutableListOf<class_2561>(class_2561.method_43470(label).method_27692(class_124.field_1068))
                    // The tooltip's first line is the label and the portrait's own tooltip lines
                    // follow it in a second style.
                    pendingTooltip = tip + p.tooltip.map { class_2561.method_43470(it).method_27692(class_124.field_1080) }
                    pendingTooltipX = mouseX
                    pendingTooltipY = mouseY
                }
            }
        }
    }

    // ── Parsed search predicate ─────────────────────────────────

    private inner class ParsedSearch(
        val namePrefix: String,
        val abilities: List<String>,
        val types: List<String>,
        val moves: List<String>,
        val stats: List<Pair<Stats, (Int) -> Boolean>>,
    ) {
        private val hasProperties =
            abilities.isNotEmpty() || types.isNotEmpty() || moves.isNotEmpty() || stats.isNotEmpty()
        /**
         * Empty only when there is no name prefix and no property filter at all.
         */
        val isEmpty = namePrefix.isEmpty() && !hasProperties

        fun matches(p: WikiPortrait): Boolean {
            if (namePrefix.isNotEmpty()) {
                // Portraits with an empty name are matched by their species' display name.
                val n = p.name.ifEmpty { displayNameFor(p.species) }
                if (!n.startsWith(namePrefix, ignoreCase = true)) return false
            }
            if (!hasProperties) return true
            // A species that cannot be resolved fails any property filter, yet still passes a
            // name-only query because of the early return above.
            val species = PokemonSpecies.getByName(normId(p.species)) ?: return false
            val form = resolveForm(species, p.aspects.toSet())

            if (types.isNotEmpty()) {
                // A type counts whether given as its id or its display name, both normalised, and
                // every requested type must be present.
                val tset = listOfNotNull(form.primaryType, form.secondaryType)
                    .flatMap { listOf(normId(it.name), normId(it.displayName.string)) }.toSet()
                if (!types.all { it in tset }) return false
            }
            if (abilities.isNotEmpty()) {
                val aset = form.abilities
                    .flatMap { listOf(normId(it.template.name), normId(it.template.displayName.asTranslated().string)) }
                    .toSet()
                if (!abilities.all { it in aset }) return false
            }
            if (stats.isNotEmpty()) {
                // A stat missing from the form's base stats is tested as 0.
                if (!stats.all { (stat, pred) -> pred(form.baseStats[stat] ?: 0) }) return false
            }
            if (moves.isNotEmpty()) {
                // The key joins dex number and form name so each form builds its learnable set
                // once and keeps its own entry.
                val set = searchLearnableCache.getOrPut("${species.nationalPokedexNumber}/${form.name}") {
                    buildLearnableSet(species, form)
                }
                if (!moves.all { it in set }) return false
            }
            return true
        }
    }

    /** Autocomplete candidate for the search box: [label] is shown, [insert] replaces the text from [replaceFrom]. */
    private data class SearchSuggestion(val label: String, val insert: String, val replaceFrom: Int)

}
