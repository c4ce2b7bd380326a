/*
 * Shows a data panel for one selected Pokémon portrait and filters portraits with a typed search
 * query. The query is parsed once per distinct text into name text plus ability, move, type and
 * stat filters. Each portrait's match result is cached until the query changes or the tutor
 * learnset object is replaced. Selecting a portrait resets the panel's scroll state and requests a
 * research sync. The panel draws scrollable rows inside a clipped body, clamps the scroll offset
 * and stores the scrollbar geometry in fields.
 */
package com.dorsalio.deltaclient.gui.wiki

import com.cobblemon.mod.common.api.abilities.Abilities
import com.cobblemon.mod.common.api.gui.blitk
import com.cobblemon.mod.common.api.moves.MoveTemplate
import com.cobblemon.mod.common.api.moves.Moves
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.api.pokemon.stats.Stats
import com.cobblemon.mod.common.pokemon.FormData
import com.cobblemon.mod.common.pokemon.Species
import com.dorsalio.deltaclient.DeltaClient
import com.dorsalio.deltaclient.pokedex.PokedexData
import com.dorsalio.deltaclient.util.assetResource
import net.minecraft.class_2960
import net.minecraft.class_332
import net.minecraft.class_437

class WikiScreen : class_437(null) {

    companion object {
        private val pokemonInfoBackground: class_2960 =
            assetResource("textures/gui/wiki/pokemon_data.png")

        /**
         * Used after lowercasing, so it strips everything except ASCII letters and digits, e.g.
         * "Mr. Mime" becomes "mrmime".
         */
        private val NORM_ID = Regex("[^a-z0-9]")

        /**
         * Matches "ability:levitate" as key "ability" and value "levitate"; it also matches
         * "hp:80", so parsedSearch checks the key against the stat keywords first.
         */
        private val SEARCH_PROPERTY_TOKEN = Regex("^([a-z]+):(.*)$")
        /**
         * "atk>=100" gives key "atk", operator ">=" and number 100; any operator other than >, >=,
         * < or <= is tested as equality.
         */
        private val SEARCH_STAT_TOKEN = Regex("^([a-z]+)\\s*([:<>=!]{1,2})\\s*(\\d+)$")
        /**
         * Removes whitespace around <, > and : so "atk > 90" stays one token when the query is
         * split on spaces.
         */
        private val SEARCH_OPERATOR_SPACING = Regex("\\s*([<>:])\\s*")
        /** Accepted stat keywords for search. Unknown stats are kept as search text. */
        private val SEARCH_STAT_KEYS = mapOf(
            "hp" to Stats.HP, "health" to Stats.HP,
            "attack" to Stats.ATTACK, "atk" to Stats.ATTACK,
            "defence" to Stats.DEFENCE, "defense" to Stats.DEFENCE, "def" to Stats.DEFENCE,
            "specialattack" to Stats.SPECIAL_ATTACK, "spatk" to Stats.SPECIAL_ATTACK, "spa" to Stats.SPECIAL_ATTACK,
            "specialdefence" to Stats.SPECIAL_DEFENCE, "spdef" to Stats.SPECIAL_DEFENCE, "spd" to Stats.SPECIAL_DEFENCE,
            "speed" to Stats.SPEED, "spe" to Stats.SPEED,
        )
    }

    /**
     * Null means the placeholder panel is drawn instead of data.
     */
    private var selectedMon: WikiPortrait? = null
    private var infoScroll = 0
    private val openMoveCats = HashSet<String>()

    // Info-panel layout from the last rendered frame.
    private var lastInfoContentHeight = 0
    /**
     * The scrollbar fields are set while rendering; infoSbMax of 0 means no scrollbar is shown.
     */
    private var lastInfoViewHeight = 0
    private var infoSbX = 0
    private var infoSbTop = 0
    private var infoSbViewH = 0
    private var infoSbThumbH = 0
    private var infoSbMax = 0
    private var infoScrollDragging = false

    /** Search text; besides plain name text it supports ability:/move:/type: and stat filters. */
    private var searchQuery: String = ""
    /**
     * Parsed `searchQuery`, cached and only recomputed when the query text changes.
     */
    private var parsedSearchCache: ParsedSearch? = null
    /**
     * The query text the cached parse was built from; it is compared by equality, not identity.
     */
    private var parsedSearchFor: String? = null

    /**
     * Whole-query match per portrait. Cleared when the query changes and when the tutor learnset
     * data changes identity, so newly-synced data is picked up.
     */
    private val searchMatchCache = HashMap<WikiPortrait, Boolean>()

    /** Cached learnable move sets, dropped together with the match cache. */
    private val searchLearnableCache = HashMap<String, Set<String>>()

    /** Drops the match cache when the learnset data identity changes (data arriving/replacing). */
    private var searchLearnsetRef: Any? = null
    /**
     * A vertical slice of the info panel: heights are summed for the scrollable content height,
     * and draw receives a y already shifted by the scroll offset.
     */
    private abstract inner class Row {
        abstract val height: Int
        open val navigationKeys: List<String> = emptyList()
        abstract fun draw(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int)
        open fun click(mouseX: Int, mouseY: Int, x: Int, y: Int, width: Int): Boolean = false
    }

    /** Whole-query match for a portrait, cached per query. */
    private fun matchesSearch(p: WikiPortrait): Boolean {
        if (!isSearching()) return true
        val parsed = parsedSearch()
        // Drop stale results when the tutor learnset data changes.
        if (searchLearnsetRef !== PokedexData.tutorLearnset) {
            searchLearnsetRef = PokedexData.tutorLearnset
            searchMatchCache.clear()
            searchLearnableCache.clear()
        }
        // The full parsed match runs at most once per portrait until a cache is cleared.
        return searchMatchCache.getOrPut(p) { parsed.matches(p) }
    }

    /**
     * Blank queries, and queries that yield no name text or filters, count as not searching, so
     * every portrait matches.
     */
    private fun isSearching() = searchQuery.isNotBlank() && !parsedSearch().isEmpty

    private fun parsedSearch(): ParsedSearch {
        // Returns the cached parse only when it was built for exactly the current text.
        parsedSearchCache?.takeIf { parsedSearchFor == searchQuery }?.let { return it }

        val abilities = ArrayList<String>()
        val types = ArrayList<String>()
        val moves = ArrayList<String>()
        val stats = ArrayList<Pair<Stats, (Int) -> Boolean>>()
        val nameParts = ArrayList<String>()
        val canonical = SEARCH_OPERATOR_SPACING.replace(searchQuery.trim()) { it.groupValues[1] }
        // "ability:swift swim, atk>90" splits into "ability:swift", "swim" and "atk>90"; the empty
        // strings left by ", " are dropped.
        val tokens = canonical.split(',', ' ').filter(String::isNotEmpty)
        var i = 0
        while (i < tokens.size) {
            val token = tokens[i]
            val t = token.lowercase()
            val tok = SEARCH_PROPERTY_TOKEN.find(t)
            // Property tokens with a stat key, such as "hp:80", are left for stat parsing below.
            if (tok != null && SEARCH_STAT_KEYS[tok.groupValues[1]] == null) {
                var value = normId(tok.groupValues[2])
                // An empty value, as in "type:", falls through and ends up as name text.
                if (value.isNotEmpty()) {
                    val key = tok.groupValues[1]
                    // Ability/move names can contain spaces: append up to three following bare words
                    // and take the joined id only once it matches a known registry id.
                    if ((key == "ability" || key == "move") && !knownFilterId(key, value)) {
                        // "move:swords dance": "swords" is not a known move, so "swordsdance" is
                        // tried; if it is known, value takes it and i jumps past "dance". If no
                        // join is known, the first word is kept and the rest stay separate tokens.
                        var candidate = value
                        var end = i
                        while (end + 1 < tokens.size && end - i < 3 && isBareSearchWord(tokens[end + 1])) {
                            candidate += normId(tokens[end + 1].lowercase())
                            end++
                            if (knownFilterId(key, candidate)) {
                                value = candidate
                                i = end
                                break
                            }
                        }
                    }
                    // Type values are not checked against any registry, and a property key other
                    // than these three is consumed without adding a filter.
                    when (key) {
                        "ability" -> abilities += value
                        "move" -> moves += value
                        "type" -> types += value
                    }
                    // Advances past the property token and any words joined onto it.
                    i++
                    continue
                }
            }

            val statMatch = SEARCH_STAT_TOKEN.find(t)
            val stat = statMatch?.let { m -> SEARCH_STAT_KEYS[m.groupValues[1]] }
            // Digit runs too large for an Int give null, so such tokens become name text.
            val target = statMatch?.groupValues?.get(3)?.toIntOrNull()
            if (statMatch != null && stat != null && target != null) {
                val test: (Int) -> Boolean = when (statMatch.groupValues[2]) {
                    ">" -> { v -> v > target }
                    ">=" -> { v -> v >= target }
                    "<" -> { v -> v < target }
                    "<=" -> { v -> v <= target }
                    else -> { v -> v == target }
                }
                stats += stat to test
            } else nameParts += token
            i++
        }
        // Name text keeps its original case and is rejoined with single spaces.
        val parsed = ParsedSearch(nameParts.joinToString(" "), abilities, types, moves, stats)
        // Move filters request a research sync; when the tutor learnset reference changes
        // afterwards, matchesSearch clears the stale results.
        if (parsed.moves.isNotEmpty()) DeltaClient.requestResearchSync()
        parsedSearchCache = parsed
        parsedSearchFor = searchQuery
        // Runs only when a new parse is built, since a cache hit returns earlier.
        searchMatchCache.clear() // a new query invalidates every cached whole-query match
        return parsed
    }

    /**
     * Any key other than ability or move counts as known, so only those two try word joining.
     */
    private fun knownFilterId(key: String, value: String): Boolean =
        when (key) { "ability" -> Abilities.get(value) != null; "move" -> Moves.getByName(value) != null; else -> true }

    /**
     * A word can be joined onto a name only if it is neither a property token nor a recognized
     * stat filter; "atk>90" stops joining, "foo>3" does not.
     */
    private fun isBareSearchWord(token: String): Boolean {
        val lower = token.lowercase()
        if (SEARCH_PROPERTY_TOKEN.containsMatchIn(lower)) return false
        val stat = SEARCH_STAT_TOKEN.find(lower)
        return stat == null || SEARCH_STAT_KEYS[stat.groupValues[1]] == null
    }

    /** The moves a form can learn: level-up, TM, egg and tutor moves. */
    private fun buildLearnableSet(species: Species, form: FormData): Set<String> {
        // Names go through normId so they compare directly with normalized move filter values.
        val learnable = hashSetOf<String>()
        fun add(move: MoveTemplate) {
            learnable += normId(move.name)
        }
        form.moves.levelUpMoves.values.flatten().forEach { add(it) }
        form.moves.tmMoves.forEach { add(it) }
        form.moves.eggMoves.forEach { add(it) }
        // Tutor moves are keyed by national dex number and then by form name; a missing entry adds
        // nothing, and ids with no resolvable move are skipped.
        PokedexData.tutorLearnset[species.nationalPokedexNumber]?.tutorMoves?.get(form.name)?.forEach { id ->
            Moves.getByNumericalId(id.toInt())?.let { add(it) }
        }
        return learnable
    }

    private fun normId(species: String): String = species.lowercase().replace(NORM_ID, "")

    /**
     * Picks the form whose aspects are all present in [aspects], preferring the one with the most
     * aspects; forms without aspects never match. Falls back to the standard form.
     */
    private fun resolveForm(species: Species, aspects: Set<String>): FormData =
        species.forms.filter { it.aspects.isNotEmpty() && aspects.containsAll(it.aspects) }.maxByOrNull { it.aspects.size }
            ?: species.standardForm

    /**
     * Clearing the drag flag keeps a drag begun on the old panel from moving the new one.
     */
    private fun selectMon(p: WikiPortrait) {
        selectedMon = p
        infoScroll = 0
        infoScrollDragging = false
        openMoveCats.clear()
        DeltaClient.requestResearchSync()
    }
    /**
     * Centred over a 191-pixel width starting at the panel's left edge.
     */
    private fun renderInfoTitle(g: class_332) {
        val title = "Pokemon Data"
        drawScaled(
            g,
            title,
            infoPanelX() + (191 - sw(title)) / 2,
            infoPanelY() + 15,
            -1
        )
    }
    private fun renderInfoPlaceholder(g: class_332) {
        val x = infoPanelX(); val y = infoPanelY()
        blitk(g.method_51448(), pokemonInfoBackground, x, y, 207, 191)
        renderInfoTitle(g)
        val empty = "SELECT A POKÉMON"
        // Centred in the 147-pixel column that starts 22 pixels in, measured at 0.62 scale.
        drawScaled(g, empty, x + 22 + (147 - sw(empty, 0.62f)) / 2, y + 104, 0xFF555555.toInt(), 0.62f)
        // No scrollbar while empty
        infoSbMax = 0
    }
    private fun renderInfoPanel(g: class_332, p: WikiPortrait, mouseX: Int, mouseY: Int) {
        val x = infoPanelX(); val y = infoPanelY()
        blitk(g.method_51448(), pokemonInfoBackground, x, y, 207, 191)
        renderInfoTitle(g)

        // A name that normalizes to no known species leads to the "unavailable" branch below.
        val species = PokemonSpecies.getByName(normId(p.species))
        // The title prefers the portrait's own name, then the translated species name, then the
        // raw species string.
        val sectionTitle = p.name.ifEmpty { species?.translatedName?.string ?: p.species }
        val close = infoCloseRect()
        // The close rectangle holds left, top, right and bottom, with right and bottom excluded
        // from the hover test.
        if (mouseX in close[0] until close[2] && mouseY in close[1] until close[3])
            g.method_25294(close[0], close[1], close[2], close[3], 0x33FFFFFF.toInt())
        drawScaled(g, "x", close[0] + 3, close[1] + 2, -1)
        drawSectionHeader(g, x + 22, y + 31, 147, sectionTitle)
        // Resets the content height and sets a fixed 144-pixel view height so scroll logic sees
        // nothing to scroll.
        if (species == null) {
            infoSbMax = 0
            lastInfoContentHeight = 0
            lastInfoViewHeight = 144
            drawScaled(g, "Pokemon data unavailable.", x + 22, y + 46 + 4, 0xFF555555.toInt())
            return
        }
        val form = resolveForm(species, p.aspects.toSet())

        val body = infoBodyRect()
        val bodyL = body[0]; val bodyT = body[1]; val bodyR = body[2]; val bodyB = body[3]
        // The row width leaves 2 pixels of the body unused on the right.
        val colW = bodyR - bodyL - 2
        val rows = buildInfoRows(species, form, colW)
        val contentH = rows.sumOf { it.height }
        lastInfoContentHeight = contentH
        lastInfoViewHeight = bodyB - bodyT
        // With 300 pixels of content and a 144-pixel view, maxScroll is 156; the stored offset is
        // clamped into 0..156, which also covers content that shrank since the last frame.
        val maxScroll = maxOf(0, contentH - (bodyB - bodyT))
        infoScroll = infoScroll.coerceIn(0, maxScroll)

        // Rows are clipped to the body; method_44380 below removes the clip before the scrollbar
        // is drawn.
        enableLayoutScissor(g, bodyL, bodyT, bodyR, bodyB)
        var rowY = bodyT - infoScroll
        // A pointer outside the body is replaced with Int.MIN_VALUE so rows scrolled out of view
        // cannot react to it.
        val rowMouseX = if (mouseX in bodyL until bodyR && mouseY in bodyT until bodyB) mouseX else Int.MIN_VALUE
        val rowMouseY = if (mouseX in bodyL until bodyR && mouseY in bodyT until bodyB) mouseY else Int.MIN_VALUE
        // Only rows that overlap the view are drawn, but every row advances rowY so later rows
        // stay in place.
        rows.forEach { row ->
            if (rowY + row.height >= bodyT && rowY <= bodyB) row.draw(g, bodyL, rowY, colW, rowMouseX, rowMouseY)
            rowY += row.height
        }
        g.method_44380()

        infoSbMax = maxScroll
        if (maxScroll > 0) {
            val sbX = x + 166
            val viewH = bodyB - bodyT
            // Thumb height is the view's share of the content, at least 12 pixels: 144 * 144 / 300
            // = 69. At scroll 78 of 156 the thumb sits (144 - 69) * 78 / 156 = 37 pixels below the
            // top.
            val thumbH = maxOf(12, viewH * viewH / contentH)
            val thumbY = bodyT + (viewH - thumbH) * infoScroll / maxScroll
            g.method_25294(sbX, bodyT, sbX + 3, bodyB, 0xFFC7B994.toInt())
            g.method_25294(sbX, thumbY, sbX + 3, thumbY + thumbH, 0xFF5E9E34.toInt())
            // These fields are written only while a scrollbar is shown, but infoSbMax above is set
            // on every frame.
            infoSbX = sbX; infoSbTop = bodyT; infoSbViewH = viewH; infoSbThumbH = thumbH
        }
    }
}
