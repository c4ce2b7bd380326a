/*
 * Builds the wiki screen's list of rows from tiers of portraits and filters them through a typed
 * search query. The query is parsed once per distinct string into name words, ability, type and
 * move filters, and stat comparisons. The parse and each portrait's match result are cached, and
 * those caches are cleared when the query text or the tutor learnset object changes. The helpers
 * normalise ids, pick the form that a set of aspects selects, and choose a donor form whose
 * learnset stands in for a form that has none of its own.
 */
package com.dorsalio.deltaclient.gui.wiki

import com.cobblemon.mod.common.api.abilities.Abilities
import com.cobblemon.mod.common.api.moves.MoveTemplate
import com.cobblemon.mod.common.api.moves.Moves
import com.cobblemon.mod.common.api.pokemon.stats.Stats
import com.cobblemon.mod.common.pokemon.FormData
import com.cobblemon.mod.common.pokemon.Species
import com.dorsalio.deltaclient.DeltaClient
import com.dorsalio.deltaclient.pokedex.PokedexData
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

// The wiki viewer: tier lists of portraits, filterable through a search query.
open class WikiScreen : class_437(class_2561.method_43470("Delta Pokédex")) {

    /**
     * A layout unit with a fixed height, drawn at a given position. By default click reports that
     * it did not handle the click.
     */
    protected abstract inner class Row {
        abstract val height: Int
        open val navigationKeys: List<String> = emptyList()
        abstract fun draw(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int)
        open fun click(mouseX: Int, mouseY: Int, x: Int, y: Int, width: Int): Boolean = false
    }

    /**
     * Draws nothing and only takes up vertical space between other rows.
     */
    private inner class GapRow(override val height: Int) : Row() {
        override fun draw(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int) {}
    }

    private var searchQuery = ""
    /**
     * The query text that parsedSearchCache was built from, compared by equality to decide whether
     * to reparse.
     */
    private var parsedSearchFor: String? = null
    private var parsedSearchCache: ParsedSearch? = null
    /**
     * Valid only for the current parse and the current learnset object, because both parsedSearch
     * and matchesSearch clear it.
     */
    private val searchMatchCache = HashMap<WikiPortrait, Boolean>()
    private val searchLearnableCache = HashMap<String, Set<String>>()
    /**
     * Compared by identity with !==, so only replacing the learnset object, not changing it in
     * place, clears the caches.
     */
    private var searchLearnsetRef: Any? = null

    companion object {
        /**
         * Applied after lowercasing, so "Swords Dance" becomes "swordsdance".
         */
        private val NORM_ID = Regex("[^a-z0-9]")
        /**
         * Anchored to the whole token, so "move:surf" or "type=fire" match with the kind in group
         * 1 and the value in group 2.
         */
        private val SEARCH_PROPERTY_TOKEN = Regex("""\A(ability|move|type)[=:]\s*(.+)\z""")
        /**
         * "atk>=100" splits into "atk", ">=" and "100". The lazy first group stops the name from
         * swallowing the operator.
         */
        private val SEARCH_STAT_TOKEN = Regex("""\A(.+?)\s*([<>]=?|=)\s*(\d+)\z""")
        private val SEARCH_OPERATOR_SPACING = Regex("""\s*([<>]=?|=)\s*""")
        /**
         * Only these six short keys count as stats. Any other name before an operator is treated
         * as name text.
         */
        private val SEARCH_STAT_KEYS: Map<String, Stats> = mapOf(
            "hp" to Stats.HP,
            "atk" to Stats.ATTACK,
            "def" to Stats.DEFENCE,
            "spa" to Stats.SPECIAL_ATTACK,
            "spd" to Stats.SPECIAL_DEFENCE,
            "spe" to Stats.SPEED,
        )
    }

    /**
     * When a search is active, a tier is open exactly when some portrait matches, and tierOpen is
     * ignored. The header count shows the filtered size. The key depends on the tier's position in
     * the list.
     */
    private fun addTierRows(rows: ArrayList<Row>, tiers: List<WikiTier>, colW: Int) {
        val searching = isSearching()
        tiers.forEachIndexed { ti, tier ->
            val key = "tier/$ti"
            val mons = if (searching) tier.pokemon.filter { matchesSearch(it) } else tier.pokemon
            val open = if (searching) mons.isNotEmpty() else tierOpen(tier, key)
            val accent = parseColor(tier.color, 0xFF5E9E34.toInt())
            rows.add(TierHeaderRow(key, "${tier.name} (${mons.size})", open, accent))
            if (open) {
                rows.add(GapRow(2))
                rows.add(TierGridRow(mons, key, colW))
            }
            rows.add(GapRow(3))
        }
    }

    private fun matchesSearch(p: WikiPortrait): Boolean {
        if (!isSearching()) return true
        val parsed = parsedSearch()
        val learnsetData = PokedexData.tutorLearnset
        // A new learnset object clears both caches, since move matches may depend on tutor data.
        // parsedSearch has already run by this point, so the query has been reparsed first if it
        // changed.
        if (searchLearnsetRef !== learnsetData) {
            searchLearnsetRef = learnsetData
            searchMatchCache.clear()
            searchLearnableCache.clear()
        }
        return searchMatchCache.getOrPut(p) { parsed.matches(p) }
    }

    /**
     * A blank query, or one that parses to an empty search, shows every tier unfiltered.
     */
    private fun isSearching(): Boolean =
        searchQuery.isNotBlank() && !parsedSearch().isEmpty()

    private fun parsedSearch(): ParsedSearch {
        val cached = parsedSearchCache
        if (cached != null && parsedSearchFor == searchQuery) return cached

        val ab = mutableListOf<String>()
        val ty = mutableListOf<String>()
        val mv = mutableListOf<String>()
        val st = mutableListOf<Pair<Stats, (Int) -> Boolean>>()
        val nameParts = mutableListOf<String>()

        // Drop the spaces around comparison operators so "atk > 100" becomes one token
        val canonical = SEARCH_OPERATOR_SPACING.replace(searchQuery.trim()) { it.groupValues[1] }
        // Splits on commas and spaces and drops empty pieces, so "ability:levitate,,type:ghost"
        // gives two tokens.
        val tokens = canonical.split(',', ' ').filter { it.isNotEmpty() }
        var i = 0
        while (i < tokens.size) {
            val tk = tokens[i]
            val lower = tk.lowercase()
            val prop = SEARCH_PROPERTY_TOKEN.find(lower)
            if (prop != null) {
                // If normalising leaves nothing, as with "type:-", the token falls through to the
                // stat check and then becomes name text.
                var token = normId(prop.groupValues[2])
                if (token.isNotEmpty()) {
                    val kind = prop.groupValues[1]
                    // Multi-word names: join up to three following bare words, kept only once they form a known id
                    if ((kind == "ability" || kind == "move") && !knownFilterId(kind, token)) {
                        var candidate = token
                        var j = i
                        var found = false
                        // Looks at most three following bare words ahead and stops at the first
                        // joined id the registry knows. For example, "move:swords dance" tries
                        // "swordsdance". If nothing is found, the extra words are left to be
                        // parsed as names.
                        while (j + 1 < tokens.size && j - i < 3 && isBareSearchWord(tokens[j + 1])) {
                            candidate += normId(tokens[j + 1].lowercase())
                            j++
                            if (knownFilterId(kind, candidate)) {
                                found = true
                                break
                            }
                        }
                        if (found) {
                            token = candidate
                            // Moves i onto the last joined word, so the i++ below skips every word
                            // that was consumed.
                            i = j
                        }
                    }
                    when (kind) {
                        "ability" -> ab += token
                        "type" -> ty += token
                        "move" -> mv += token
                    }
                    i++
                    continue
                }
            }
            val sf = SEARCH_STAT_TOKEN.find(lower)
            val stat = sf?.let { SEARCH_STAT_KEYS[it.groupValues[1]] }
            val n = sf?.groupValues?.get(3)?.toIntOrNull()
            // If the stat key is unknown or the number does not fit in an Int, the whole
            // original-case token becomes name text. For example, "foo>3" ends up as a name word.
            if (sf != null && stat != null && n != null) {
                // Only ">", ">=", "<" and "<=" are named here, so "=" falls to else and tests
                // equality.
                val test: (Int) -> Boolean = when (sf.groupValues[2]) {
                    ">" -> { v -> v > n }
                    ">=" -> { v -> v >= n }
                    "<" -> { v -> v < n }
                    "<=" -> { v -> v <= n }
                    else -> { v -> v == n }
                }
                st += stat to test
            } else nameParts += tk
            i++
        }
        val nm = nameParts.joinToString(" ")

        val parsed = ParsedSearch(nm, ab, ty, mv, st)
        // Runs once per distinct query text, because later calls return the cached parse.
        if (parsed.moves.isNotEmpty()) DeltaClient.requestResearchSync()
        parsedSearchFor = searchQuery
        parsedSearchCache = parsed
        // Stored match results belong to the previous parse.
        searchMatchCache.clear()
        return parsed
    }

    /**
     * Type values, and any other kind, are accepted without a lookup.
     */
    private fun knownFilterId(key: String, value: String): Boolean = when (key) {
        "ability" -> Abilities.get(value) != null
        "move" -> Moves.getByName(value) != null
        else -> true
    }

    private fun isBareSearchWord(token: String): Boolean {
        val lower = token.lowercase()
        if (SEARCH_PROPERTY_TOKEN.containsMatchIn(lower)) return false
        val sf = SEARCH_STAT_TOKEN.find(lower)
        // A stat-shaped token with an unknown key, such as "foo>5", still counts as a bare word
        // and can be joined into a name.
        return sf == null || SEARCH_STAT_KEYS[sf.groupValues[1]] == null
    }

    /**
     * Collects normalised names from the level-up, TM and egg moves, plus tutor moves found by
     * national dex number and form name. Tutor ids that Moves cannot resolve are skipped, and
     * duplicates collapse in the set.
     */
    private fun buildLearnableSet(species: Species, form: FormData): Set<String> {
        val learnable = HashSet<String>()
        fun add(move: MoveTemplate) {
            learnable.add(normId(move.name))
        }
        form.moves.levelUpMoves.values.flatten().forEach { add(it) }
        form.moves.tmMoves.forEach { add(it) }
        form.moves.eggMoves.forEach { add(it) }
        val tl = PokedexData.tutorLearnset[species.nationalPokedexNumber]?.tutorMoves?.get(form.name)
        tl?.forEach { id -> Moves.getByNumericalId(id)?.let { add(it) } }
        return learnable
    }

    protected fun normId(species: String): String = species.lowercase().replace(NORM_ID, "")

    /**
     * For example, aspects {"alolan","shiny"} pick a form whose aspects are ["alolan"]. On equal
     * aspect counts, maxByOrNull keeps the earlier form.
     */
    protected fun resolveForm(species: Species, aspects: Set<String>): FormData =
        species.forms
            .filter { it.aspects.isNotEmpty() && it.aspects.all { a -> a in aspects } }
            .maxByOrNull { it.aspects.size }
            ?: species.standardForm

    private fun learnsetForm(species: Species, form: FormData): FormData {
        if (hasOwnLearnset(species, form)) return form

        val donors = species.forms.filter { it !== form && hasOwnLearnset(species, it) }
        // The donor's aspects must be non-empty and a strict subset of this form's aspects. The
        // donor with the most aspects wins.
        donors.filter { it.aspects.isNotEmpty() && it.aspects.size < form.aspects.size && form.aspects.containsAll(it.aspects) }
            .maxByOrNull { it.aspects.size }?.let { return it }

        // Otherwise pick the donor whose name tokens are the largest subset of this form's, the rest naming another form
        val displayForm = formNameTokens(form.name)
        val speciesForms = species.forms.map { formNameTokens(it.name).toSet() }.toSet()
        var best: FormData? = null
        var bestSize = 0
        var bestPos = Int.MAX_VALUE
        for (form2 in donors) {
            val donorName = formNameTokens(form2.name)
            if (donorName.isEmpty() || donorName.size >= displayForm.size || !displayForm.containsAll(donorName)) continue
            // The tokens left over must themselves be some form's full name tokens. For example, a
            // display form [a, b] with donor [a] needs a form named [b].
            if ((displayForm - donorName.toSet()).toSet() !in speciesForms) continue
            // The earliest position of any donor token in the display name. Among donors of equal
            // size, the one with the smaller position wins.
            val pos = donorName.minOf { displayForm.indexOf(it) }
            if (donorName.size > bestSize || (donorName.size == bestSize && pos < bestPos)) {
                best = form2
                bestSize = donorName.size
                bestPos = pos
            }
        }

        // With no suitable donor, the form keeps its own, possibly empty, learnset.
        return best ?: form
    }

}
