/*
 * Builds search suggestions for the wiki screen and handles clicks on them. The query is split
 * into tokens at spaces and commas, and the last token decides where completions come from:
 * Cobblemon abilities, moves or elemental types; a multi-word name joined onto an ability= or
 * move= value; or property keys and names from the current section. A clicked row is mapped to a
 * suggestion, which acceptSuggestion splices into the query. Shoulder-effect filtering is cached
 * in shoulderSearch, and sectionIndex is clamped to the range of sections wherever it is read.
 */
package com.dorsalio.deltaclient.gui.wiki

import com.cobblemon.mod.common.api.abilities.Abilities
import com.cobblemon.mod.common.api.moves.Moves
import com.cobblemon.mod.common.api.pokemon.stats.Stats
import com.cobblemon.mod.common.api.types.ElementalTypes
import com.cobblemon.mod.common.util.asTranslated
import net.minecraft.class_437

open class WikiScreen : class_437(bundleText("delta.document.title")) {

    /** Which section's pane is currently shown. */
    private var sectionIndex = 0

    /**
     * The search field's free-text query: a name partial, optionally followed
     * by `key=value` filter tokens.
     */
    private var searchQuery: String = ""

    /** Whether the search field is keyboard-focused; suggestion rows only take clicks while it is. */
    private var searchFocused: Boolean = false

    /**
     * Holds the result of the last matchingShoulderEffects call. It is null until the first call
     * and is replaced when the spoiler list instance or the query changes.
     */
    private var shoulderSearch: ShoulderSearch? = null

    /**
     * Autocomplete entries for the trailing token of [searchQuery]: values for a
     * `key=` token, a multi-word ability or move name typed after such a token,
     * matching property keys and names from the current section; at most six.
     */
    private fun buildSearchSuggestions(): List<SearchSuggestion> {
        val q = searchQuery
        // With no space or comma, both lastIndexOf calls give -1, so tokenStart is 0. Example: for
        // "type=fire, abil" the comma is at 9 and the space at 10, so tokenStart is 11 and partial
        // is "abil".
        val tokenStart = maxOf(q.lastIndexOf(' '), q.lastIndexOf(',')) + 1
        val partial = q.substring(tokenStart)
        val lower = partial.lowercase()
        val eq = partial.indexOf('=')
        if (eq >= 0) {
            val key = lower.substring(0, eq)
            val valueNorm = normId(partial.substring(eq + 1))
            // Only the ability, move and type keys have value lists. Any other key, such as size=
            // or gen=, returns no suggestions through the else branch. Each candidate is a pair of
            // display name and id.
            val candidates = when (key) {
                "ability" -> Abilities.all().map { it.displayName.asTranslated().string to it.name }
                "move" -> Moves.all().map { it.displayName.string to it.name }
                "type" -> ElementalTypes.all().map { it.displayName.string to it.name }
                else -> return emptyList()
            }
            // An empty value keeps every candidate. A candidate matches on its display name or its
            // id, and duplicate ids are dropped. The insert rewrites the whole token as key=id
            // plus a trailing space, so the next keystroke starts a new token.
            return candidates
                .filter { (name, id) ->
                    valueNorm.isEmpty() || normId(name).startsWith(valueNorm) || normId(id).startsWith(valueNorm)
                }
                .distinctBy { it.second }
                .sortedBy { it.first.lowercase() }
                .take(6)
                .map { (name, id) -> SearchSuggestion(name, "$key=$id ", tokenStart) }
        }
        // A stat comparison token gets no suggestions at all.
        if (SEARCH_STAT_TOKEN.find(lower)?.groupValues?.get(1) in SEARCH_STAT_KEYS) return emptyList()
        // Up to three bare words after an ability=/move= token may be the rest
        // of a multi-word name: join them onto the value and complete the
        // whole name, replacing from the property token.
        val (nameStart, namePartial) = trailingNameRun(q)
        if (namePartial.isNotEmpty()) {
            val runWords = namePartial.split(' ').filter { it.isNotEmpty() }
            // This is null when the run starts at index 0, so a run with no token before it never
            // takes the joined-name path.
            val propertyStart = precedingTokenStart(q, nameStart)
            val property = propertyStart?.let { q.substring(it, nameStart).trimEnd(' ', ',') }
            val prop = property?.let { SEARCH_PROPERTY_TOKEN.find(it.lowercase()) }
            val key = prop?.groupValues?.get(1).orEmpty()
            // Example: for "ability=water ab" the run is "ab" with nameStart 14.
            // precedingTokenStart skips the space at 13 and walks back to 0, giving the property
            // token "ability=water".
            if (prop != null && propertyStart != null && key in setOf("ability", "move")
                && runWords.size <= 3
            ) {
                val base = normId(prop.groupValues[2])
                // A value that already names a known ability or move is left alone.
                if (base.isNotEmpty() && !knownFilterId(key, base)) {
                    // The run words are normalized and joined with no separator onto the value.
                    // The prefix test therefore compares against the normId forms of names and
                    // ids.
                    val joined = base + runWords.joinToString("") { normId(it) }
                    val candidates = if (key == "ability") {
                        Abilities.all().map { it.displayName.asTranslated().string to it.name }
                    } else {
                        Moves.all().map { it.displayName.string to it.name }
                    }
                    val hits = candidates
                        .filter { (name, id) -> normId(name).startsWith(joined) || normId(id).startsWith(joined) }
                        .distinctBy { it.second }
                        .sortedBy { it.first.lowercase() }
                        .take(6)
                        .map { (name, id) -> SearchSuggestion(name, "$key=$id ", propertyStart) }
                    if (hits.isNotEmpty()) return hits
                    // Nothing matches: fall through to the generic suggestions.
                }
            }
        }
        // An empty partial, as when the query ends in a space or comma, matches all five keys,
        // because every string starts with "".
        val out = ArrayList<SearchSuggestion>()
        SUGGESTION_KEYS.filter { it.startsWith(lower) }
            .forEach { out.add(SearchSuggestion("$it=", "$it=", tokenStart)) }
        // Name completions come after the property keys: names from the
        // current section that start with the partial and are longer than it.
        if (namePartial.isNotEmpty()) {
            // take(6 - out.size) fills only the slots left after the key suggestions. Each name
            // replaces from nameStart, so a multi-word run is replaced as a whole.
            currentTierNames()
                .filter { it.startsWith(namePartial, ignoreCase = true) && !it.equals(namePartial, ignoreCase = true) }
                .distinct()
                .sorted()
                .take(6 - out.size)
                .forEach { out.add(SearchSuggestion(it, "$it ", nameStart)) }
        }
        return out.take(6)
    }

    /**
     * Start index of the token before [before], skipping spaces and commas;
     * null when nothing precedes it.
     */
    private fun precedingTokenStart(q: String, before: Int): Int? {
        // Example: for q = "type=fire, ab" and before = 11, e moves back past the space at 10 and
        // the comma at 9 to 9. s then walks back to 0, which is returned.
        var e = before
        while (e > 0 && (q[e - 1] == ' ' || q[e - 1] == ',')) e -= 1
        if (e == 0) return null
        var s = e
        while (s > 0 && q[s - 1] != ' ' && q[s - 1] != ',') s -= 1
        return s
    }

    /**
     * The run of bare words at the end of [q] and the index it starts at. The
     * walk back stops at a comma, a `key=value` token or a word that isn't a
     * bare search word.
     */
    private fun trailingNameRun(q: String): Pair<Int, String> {
        // If no bare word is found, start stays at q.length and the returned name is empty.
        var start = q.length
        var e = q.length
        while (true) {
            var end = e
            while (end > 0 && q[end - 1] == ' ') end -= 1
            // A comma right before the run ends it, so names never join across a comma.
            if (end == 0 || q[end - 1] == ',') break
            var s = end
            while (s > 0 && q[s - 1] != ' ' && q[s - 1] != ',') s -= 1
            val token = q.substring(s, end)
            if (token.contains('=') || !isBareSearchWord(token)) break
            start = s
            if (s == 0) break
            e = s
        }
        // Trailing spaces are trimmed from the name but not from the start index. For "ab " the
        // result is (0, "ab").
        return start to q.substring(start).trimEnd()
    }

    /** Display names of every entry in the current section's tiers. */
    protected open fun currentTierNames(): List<String> {
        val sectionList = sections
        if (sectionList.isEmpty()) return emptyList()
        // coerceIn keeps an out-of-range index within bounds if the section list shrinks.
        val section = sectionList[sectionIndex.coerceIn(0, sectionList.lastIndex)]
        return (section.tiers ?: emptyList()).flatMap { tier ->
            tier.pokemon.map { entry ->
                entry.name.ifEmpty { displayNameFor(entry.species) }
            }
        }
    }

    /**
     * Accept a suggestion: splice its text over the query from
     * [SearchSuggestion.replaceFrom], ignoring results longer than 64 characters.
     */
    protected fun acceptSuggestion(s: SearchSuggestion) {
        // Text before replaceFrom is kept, and everything from that index on is replaced by the
        // insert.
        val next = searchQuery.take(s.replaceFrom) + s.insert
        // Only the trimmed length is checked, so a trailing space alone never causes a rejection.
        // take(64) then cuts that space if it runs past 64 characters.
        if (next.trimEnd().length > 64) return
        searchQuery = next.take(64)
    }

    /**
     * The spoilers the current query selects, cached for the last spoiler list
     * (by identity) and query.
     */
    private fun matchingShoulderEffects(spoilers: List<WikiSpoiler>): List<WikiSpoiler> {
        // Matching uses the list's identity (===), so a rebuilt but equal list still triggers a
        // new filter.
        shoulderSearch?.takeIf { it.source === spoilers && it.query == searchQuery }?.let { return it.results }
        return WikiSearchState.filterShoulderEffects(spoilers, searchQuery).also {
            shoulderSearch = ShoulderSearch(spoilers, searchQuery, it)
        }
    }

    // --- Input ---------------------------------------------------------------

    /**
     * Handles a click on a search suggestion row while the search field is
     * focused; returns false when no row was under the cursor.
     */
    private fun handleSuggestionClick(mx: Int, my: Int): Boolean {
        if (!searchFocused) return false
        val sectionList = sections
        if (sectionList.isEmpty()) return false
        val section = sectionList[sectionIndex.coerceIn(0, sectionList.lastIndex)]
        if (!sectionHasSearch(section)) return false
        val suggestions = searchSuggestions()
        if (suggestions.isEmpty()) return false
        val tx = textRect(section)
        // The list's vertical position comes from tx[1]: listTop is tx[1] + 30, and each row is 10
        // pixels tall. Example: with tx[1] = 40 and my = 85, listTop is 70 and the index is 1.
        val topY = tx[1] + 4 + 14
        val listTop = topY + 15 - 3
        // Horizontally, the click must fall between tx[0] + 4 and tx[2] - 4.
        if (mx < tx[0] + 4 || mx > tx[2] - 4) return false
        // Clicks below the last row fall through, so they are not taken as a suggestion.
        if (my < listTop || my >= listTop + suggestions.size * 10) return false
        val index = ((my - listTop) / 10).coerceIn(0, suggestions.lastIndex)
        acceptSuggestion(suggestions[index])
        playClick()
        return true
    }

    companion object {
        /** Property keys offered as completions for a bare token. */
        private val SUGGESTION_KEYS = listOf("ability", "type", "move", "size", "gen")
        // A `key=value` property token; group 1 is the key, group 2 the value.
        private val SEARCH_PROPERTY_TOKEN = Regex("(ability|move|type)=([a-z0-9+_\\x27.%\\[\\]-]*)")
        // A stat key followed by a comparison operator and a digit; group 1 is the key.
        private val SEARCH_STAT_TOKEN = Regex("(?:^|[\\s,;/])(?!base_)(spe|hp)(?:[<>]=?|!=)[0-9]")
        /**
         * Only the key set is used here, as a membership test that suppresses suggestions for hp
         * and spe comparisons.
         */
        private val SEARCH_STAT_KEYS = mapOf(
            "hp" to Stats.HP, "spe" to Stats.SPEED,
        )
    }
}
