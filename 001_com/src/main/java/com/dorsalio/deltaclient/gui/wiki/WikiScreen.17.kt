/*
 * Lays out a Cobblemon wiki page as rows, filters Pokémon portraits against a parsed search, and
 * draws portrait galleries as grids. Each row reports its height and draws itself at panel
 * coordinates. The portrait grid stores a hovered tooltip and the mouse position in screen state
 * while it draws. A search first checks the name prefix. It then resolves the species and form,
 * and only after that tests types, abilities, base stats and learnable moves, with move sets
 * cached per species and learnset form.
 */
package com.dorsalio.deltaclient.gui.wiki

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.api.pokemon.stats.Stats
import com.cobblemon.mod.common.util.asTranslated
import com.dorsalio.deltaclient.network.wiki.WikiBoss
import kotlin.math.ceil
import kotlin.math.max
import net.minecraft.class_124
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

open class WikiScreen : class_437(class_2561.method_43473()) {
    /**
     * Mouse position captured alongside pendingTooltip whenever a portrait is hovered during
     * drawing.
     */
    private var pendingTooltipX: Int = 0
    private var pendingTooltipY: Int = 0

    /** A row of the wiki page. */
    protected abstract inner class Row {
        abstract val height: Int
        /** Draw at the given panel-coordinate x/y. */
        abstract fun draw(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int)
        /** Returns true if the click was handled. */
        open fun click(mouseX: Int, mouseY: Int, x: Int, y: Int, width: Int): Boolean = false
        /** Keys under which this row can be found; empty by default. */
        open val navigationKeys: List<String> = emptyList()
    }

    // ── Search: parsed filters and the per-form learnable move cache ──

    private val searchLearnableCache = HashMap<String, Set<String>>()

    /** A parsed search: a name prefix plus optional ability, type, move and base stat filters. */
    private inner class ParsedSearch(
        val namePrefix: String,
        val abilities: List<String>,
        val types: List<String>,
        val moves: List<String>,
        val stats: List<Pair<Stats, (Int) -> Boolean>>
    ) {
        // True when any non-name filter is present, which lets matches skip the species lookup for
        // name-only searches.
        private val hasProperties = abilities.isNotEmpty() || types.isNotEmpty() || moves.isNotEmpty() || stats.isNotEmpty()
        val isEmpty: Boolean = namePrefix.isEmpty() && !hasProperties

        fun matches(p: WikiPortrait): Boolean {
            if (namePrefix.isNotEmpty()) {
                // Match against the nickname, or the species display name if it has none.
                val name = p.name.ifEmpty { displayNameFor(p.species) }
                // Case-insensitive prefix test, so "pik" matches "Pikachu".
                if (!name.startsWith(namePrefix, ignoreCase = true)) return false
            }
            if (!hasProperties) return true
            // An unknown species fails every property filter rather than passing them.
            val species = PokemonSpecies.getByName(normId(p.species)) ?: return false
            // The form is resolved from the aspects, so a regional form's own types, abilities and
            // stats are tested.
            val form = resolveForm(species, p.aspects.toSet())
            if (types.isNotEmpty()) {
                // Both the internal name and the display name are normalised, so a filter written
                // either way matches.
                val formTypes = listOfNotNull(form.primaryType, form.secondaryType)
                    .flatMap { listOf(normId(it.name), normId(it.displayName.string)) }
                    .toSet()
                // Filters combine with AND, so two type filters require a form that has both
                // types.
                if (!types.all { it in formTypes }) return false
            }
            if (abilities.isNotEmpty()) {
                val formAbilities = form.abilities
                    .flatMap { listOf(normId(it.template.name), normId(it.template.displayName.asTranslated().string)) }
                    .toSet()
                if (!abilities.all { it in formAbilities }) return false
            }
            if (stats.isNotEmpty()) {
                // A missing stat counts as 0, so a test such as "at least 100" fails for it.
                if (!stats.all { (stat, test) -> test(form.baseStats[stat] ?: 0) }) return false
            }
            if (moves.isNotEmpty()) {
                val learnset = learnsetForm(species, form)
                // Keyed by Pokédex number and learnset form name, so each set is built once and
                // reused across searches.
                val learnable = searchLearnableCache.getOrPut("${species.nationalPokedexNumber}/${learnset.name}") {
                    buildLearnableSet(species, learnset)
                }
                if (!moves.all { it in learnable }) return false
            }
            return true
        }
    }

    /** A portrait gallery, drawn as a compact auto-fitting grid. */
    private inner class PortraitGridRow(val portraits: List<WikiPortrait>, val colW: Int) : Row() {
        /**
         * Lets the row be found by nickname or species, with blank nicknames dropped.
         */
        override val navigationKeys: List<String> = portraits.flatMap { listOf(it.name, it.species) }.filter { it.isNotBlank() }
        private val tile = portraitTile
        /**
         * Name strip height is the 8 px text scaled by factScale, plus 2 px padding.
         */
        private val nameH = ceil(8 * factScale).toInt() + 2
        private val cellH = tile + nameH
        /**
         * At least one per row so narrow columns still lay out; for example, colW 100 with tile 32
         * gives 3 per row.
         */
        private val perRow = max(1, colW / tile)
        /**
         * Ceiling division: 7 portraits at 3 per row give 3 rows of cellH. An empty list reserves
         * one line for "None".
         */
        override val height: Int = if (portraits.isEmpty()) lineH
            else ((portraits.size + perRow - 1) / perRow) * cellH

        override fun draw(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int) {
            if (portraits.isEmpty()) {
                drawScaled(g, "None", x + 4, y, 0xFF8A8A8A.toInt())
                return
            }
            portraits.forEachIndexed { i, p ->
                val px = x + (i % perRow) * tile
                val py = y + (i / perRow) * cellH
                // Scales grow with tile / 32, so a 32 px tile uses 2.5 and 2.0. Each portrait is
                // keyed by its index.
                renderBossPortrait(g, WikiBoss(p.species, p.aspects), px, py, tile, "shrine/$i", 2.5f * tile / 32.0f, 2.0f * tile / 32.0f)
                // Always show the nickname (or the species name if it has none).
                val nick = ellipsizeScaled(if (p.name.isEmpty()) p.species else p.name, tile - 2, factScale)
                // Centres the name horizontally under the portrait, starting just above the tile's
                // bottom edge.
                drawScaled(g, nick, px + (tile - sw(nick, factScale)) / 2, py + tile - 1, 0xFF555555.toInt(), factScale)
                // The hover area covers both the tile and the name strip beneath it.
                if (mouseX in px..(px + tile) && mouseY in py..(py + cellH)) {
                    val header = listOf(class_2561.method_43470(if (p.name.isEmpty()) p.species else p.name)
                        .method_27692(class_124.field_1068))
                    val lines = p.tooltip.map {
                        class_2561.method_43470(it).method_27692(class_124.field_1080)
                    }
                    // Each hovered portrait overwrites the pending tooltip, so the last match in
                    // draw order wins.
                    pendingTooltip = header + lines
                    pendingTooltipX = mouseX; pendingTooltipY = mouseY
                }
            }
        }
    }

    protected data class SearchSuggestion(val label: String, val insert: String, val replaceFrom: Int)
    private data class ShoulderSearch(val source: List<WikiSpoiler>, val query: String, val results: List<WikiSpoiler>)
}
