package com.dorsalio.deltaclient.gui.usagestats

import com.cobblemon.mod.common.api.abilities.Abilities
import com.cobblemon.mod.common.api.moves.MoveTemplate
import com.cobblemon.mod.common.api.moves.Moves
import com.cobblemon.mod.common.api.pokemon.stats.Stats
import com.cobblemon.mod.common.api.types.ElementalTypes
import com.cobblemon.mod.common.pokemon.FormData
import com.cobblemon.mod.common.pokemon.Species
import com.cobblemon.mod.common.util.asTranslated
import com.dorsalio.deltaclient.DeltaClient
import com.dorsalio.deltaclient.pokedex.PokedexData

/**
 * Live filter for the Usage Stats screen.
 *
 * Plain words prefix-match the species name. Property tokens narrow further:
 *  - `hp>=120`, `spe>100`, `atk<=90` … base stat filters — `>`/`<`/`>=`/`<=`/`=`/`==` with a number.
 *  - `ability=drought`, `move=rocktomb`, `type=fire` … ability / learnable move / type, by id or display name.
 * Tokens AND together.
 *
 * Query compilation, learnable-move sets, and filter decisions are memoized per query string.
 */
class UsageStatsSearch {

    private var parsedCache: Parsed? = null
    private var parsedFor: String? = null
    private val matchCache = HashMap<String, Boolean>()
    /** Learnable move ids per `"dexNumber/formName"`. */
    private val learnableCache = HashMap<String, Set<String>>()
    private var learnsetRef: Any? = null
    /** Per-query one-entry cache; autocomplete rebuilds move/ability names otherwise. */
    private var suggestionCache: List<Suggestion> = emptyList()
    private var suggestionsForQuery: String? = null
    private var suggestionsForPage: Any? = null
    var query: String = ""
        private set
    var focused = false
    var suggestionIndex = -1

    fun append(c: Char) {
        if (query.length < MAX_LEN) query += c
    }

    fun backspace() {
        if (query.isNotEmpty()) query = query.dropLast(1)
    }

    /**
     * A query of only spaces or commas compiles to no tokens and counts as not searching, so every
     * row shows.
     */
    fun isSearching(): Boolean = query.isNotBlank() && !parsed().isEmpty

    fun matches(key: String, name: String, species: Species?, form: FormData?): Boolean {
        if (!isSearching()) return true
        val p = parsed()
        // A new tutor learnset makes cached match results and learnable sets stale.
        if (learnsetRef !== PokedexData.tutorLearnset) {
            learnsetRef = PokedexData.tutorLearnset
            matchCache.clear()
            learnableCache.clear()
        }
        return matchCache.getOrPut(key) { p.matches(name, species, form) }
    }

    /** Compiles the query into a name prefix and property filters, cached until the query changes. */
    private fun parsed(): Parsed {
        // One-entry cache keyed on the exact query text; any edit recompiles.
        parsedCache?.let { if (parsedFor == query) return it }
        val abilities = ArrayList<String>()
        val types = ArrayList<String>()
        val moves = ArrayList<String>()
        val stats = ArrayList<Pair<Stats, (Int) -> Boolean>>()
        val nameParts = ArrayList<String>()
        // Glue operators to their operands so "hp >= 100" becomes one token.
        val canonical = query.trim().replace(OPERATOR_SPACING) { it.groupValues[1] }
        val tokens = canonical.split(',', ' ').filter { it.isNotEmpty() }
        var i = 0
        while (i < tokens.size) {
            val token = tokens[i]
            val lower = token.lowercase()
            val property = PROPERTY_TOKEN.find(lower)
            if (property != null) {
                var value = normId(property.groupValues[2])
                if (value.isNotEmpty()) {
                    val key = property.groupValues[1]
                    if ((key == "ability" || key == "move") && !knownFilterId(key, value)) {
                        // Multi-word names: join up to three following plain words until a known id forms.
                        var candidate = value
                        var j = i
                        while (j + 1 < tokens.size && j - i < 3 && isBareSearchWord(tokens[j + 1])) {
                            candidate += normId(tokens[j + 1])
                            j++
                            if (knownFilterId(key, candidate)) {
                                value = candidate
                                i = j
                                break
                            }
                        }
                    }
                    when (key) {
                        "ability" -> abilities.add(value)
                        "move" -> moves.add(value)
                        "type" -> types.add(value)
                    }
                    i++
                    continue
                }
            }
            val statMatch = STAT_TOKEN.find(lower)
            val stat = statMatch?.let { STAT_KEYS[it.groupValues[1]] }
            val target = statMatch?.groupValues?.get(3)?.toIntOrNull()
            // A token like "foo>5" matches STAT_TOKEN but names no stat, so it falls through and
            // becomes part of the name prefix.
            if (statMatch != null && stat != null && target != null) {
                val test: (Int) -> Boolean = when (statMatch.groupValues[2]) {
                    ">" -> { v -> v > target }
                    ">=" -> { v -> v >= target }
                    "<" -> { v -> v < target }
                    "<=" -> { v -> v <= target }
                    else -> { v -> v == target }
                }
                stats.add(stat to test)
                i++
                continue
            }
            nameParts.add(token)
            i++
        }
        val parsed = Parsed(nameParts.joinToString(" "), abilities, types, moves, stats)
        // Move filters rely on the synced tutor learnset.
        if (parsed.moves.isNotEmpty()) DeltaClient.requestResearchSync()
        parsedFor = query
        parsedCache = parsed
        // Match results are keyed only by row key, so they belong to one compiled query and must
        // be dropped whenever the query is recompiled.
        matchCache.clear()
        return parsed
    }

    /** Query grammar compiled to a name prefix and property matchers. */
    private inner class Parsed(
        val namePrefix: String,
        val abilities: List<String>, // normId'd
        val types: List<String>,
        val moves: List<String>,
        val stats: List<Pair<Stats, (Int) -> Boolean>>,
    ) {
        private val hasProperties = abilities.isNotEmpty() || types.isNotEmpty() || moves.isNotEmpty() || stats.isNotEmpty()
        val isEmpty = namePrefix.isEmpty() && !hasProperties

        fun matches(name: String, species: Species?, form: FormData?): Boolean {
            if (namePrefix.isNotEmpty() && !name.startsWith(namePrefix, true)) return false
            if (!hasProperties) return true
            // Property filters need form data; rows without it never match.
            if (species == null || form == null) return false
            if (types.isNotEmpty()) {
                // Both the id and display name are normalised so "type=Fire" and "type=fire" both
                // hit.
                val tk = listOfNotNull(form.primaryType, form.secondaryType)
                    .flatMap { listOf(normId(it.name), normId(it.displayName.string)) }.toSet()
                if (!types.all { it in tk }) return false
            }
            if (abilities.isNotEmpty()) {
                val ak = form.abilities.flatMap { listOf(normId(it.template.name), normId(it.template.displayName.asTranslated().string)) }.toSet()
                if (!abilities.all { it in ak }) return false
            }
            if (stats.isNotEmpty()) {
                // A stat absent from the form's base stats counts as 0, so "hp<10" can match such
                // forms.
                if (!stats.all { (stat, test) -> test(form.baseStats[stat] ?: 0) }) return false
            }
            if (moves.isNotEmpty()) {
                // Keyed by dex number and form name so forms of one species keep separate
                // learnsets; cleared with the tutor learnset in matches.
                val learnable = learnableCache.getOrPut("${species.nationalPokedexNumber}/${form.name}") {
                    buildLearnableSet(species, form)
                }
                if (!moves.all { it in learnable }) return false
            }
            return true
        }
    }

    /** Moves the form learns by any method, matched by name identifier AND display name (both normalised). */
    private fun buildLearnableSet(species: Species, form: FormData): Set<String> {
        val learnable = HashSet<String>()
        fun add(m: MoveTemplate) {
            learnable.add(normId(m.name))
            learnable.add(normId(m.displayName.string))
        }
        form.moves.levelUpMoves.values.flatten().forEach(::add)
        form.moves.tmMoves.forEach(::add)
        form.moves.eggMoves.forEach(::add)
        // Tutor moves come from the synced learnset, keyed by dex number and then form name.
        PokedexData.tutorLearnset[species.nationalPokedexNumber]?.tutorMoves?.get(form.name)?.forEach { numId ->
            Moves.getByNumericalId((numId as Number).toInt())?.let(::add)
        }
        return learnable
    }

    data class Suggestion(val label: String, val insert: String, val replaceFrom: Int)

    /** Completions for the token being typed, cached per query and page; the caller supplies visible species names. */
    fun suggestions(page: Any?, pageNames: () -> List<String>): List<Suggestion> {
        /**
         * The page is compared by identity, so a new page object rebuilds suggestions even with
         * the same query; rebuilding also resets the highlighted index.
         */
        if (suggestionsForQuery == query && suggestionsForPage === page) return suggestionCache
        suggestionCache = buildSuggestions(pageNames)
        suggestionsForQuery = query; suggestionsForPage = page; suggestionIndex = -1
        return suggestionCache
    }

    /** Replaces the typed token with the suggestion, unless the result would exceed [MAX_LEN]. */
    fun accept(s: Suggestion) {
        val next = query.take(s.replaceFrom) + s.insert
        // The length check ignores the trailing space each insert carries, so a value that exactly
        // fills MAX_LEN is accepted and the space is cut by take.
        if (next.trimEnd().length <= MAX_LEN) query = next.take(MAX_LEN)
    }

    private fun buildSuggestions(pageNames: () -> List<String>): List<Suggestion> {
        val q = query
        // -1 from both lookups gives 0, so a query with no separator completes from its start.
        val tokenStart = maxOf(q.lastIndexOf(' '), q.lastIndexOf(',')) + 1
        val partial = q.substring(tokenStart)
        val lower = partial.lowercase()
        val eq = partial.indexOf('=')
        // Value position: ability/move/type ids plus their display names, deduplicated by id.
        if (eq >= 0) {
            val key = lower.substring(0, eq)
            val valueNorm = normId(partial.substring(eq + 1))
            val values = when (key) {
                "ability" -> Abilities.all().map { it.displayName.asTranslated().string to it.name }
                "move" -> Moves.all().map { it.displayName.string to it.name }
                "type" -> ElementalTypes.all().map { it.displayName.string to it.name }
                else -> return emptyList()
            }
            return values
                .filter { (display, id) ->
                    valueNorm.isEmpty() || normId(display).startsWith(valueNorm) || normId(id).startsWith(valueNorm)
                }
                .distinctBy { it.second }
                .sortedBy { it.first }
                .take(SUGGESTION_MAX)
                .map { (display, id) -> Suggestion(display, "$key=$id ", tokenStart) }
        }
        // A complete stat filter on a known stat has nothing to complete.
        if (STAT_TOKEN.find(lower)?.groupValues?.get(1)?.let(STAT_KEYS::get) != null) return emptyList()
        // Name continuation: plain words after an unresolved `ability=` or `move=` token may continue a
        // multi-word name (see [parsed]); complete that value instead of offering property keys.
        val (nameStart, namePartial) = trailingNameRun(q)
        if (namePartial.isNotEmpty()) {
            val runWords = namePartial.split(' ').filter { it.isNotEmpty() }
            val prevStart = precedingTokenStart(q, nameStart)
            val prevToken = if (prevStart != null) q.substring(prevStart, nameStart).trimEnd(' ', ',') else null
            val prop = prevToken?.let { PROPERTY_TOKEN.find(it.lowercase()) }
            if (prop != null && prevStart != null) {
                val key = prop.groupValues[1]
                // Mirrors the parser's limit of three joined words, so offered completions are
                // ones parsed() would also resolve.
                if ((key == "ability" || key == "move") && runWords.size <= 3) {
                    val base = normId(prop.groupValues[2])
                    if (base.isNotEmpty() && !knownFilterId(key, base)) {
                        val joined = base + runWords.joinToString("") { normId(it) }
                        val values = if (key == "ability") Abilities.all().map { it.displayName.asTranslated().string to it.name }
                            else Moves.all().map { it.displayName.string to it.name }
                        val completions = values
                            .filter { (display, id) -> normId(display).startsWith(joined) || normId(id).startsWith(joined) }
                            .distinctBy { it.second }
                            .sortedBy { it.first }
                            .take(SUGGESTION_MAX)
                            .map { (display, id) -> Suggestion(display, "$key=$id ", prevStart) }
                        if (completions.isNotEmpty()) return completions
                    }
                }
            }
        }
        // Key position: property keys for the token in progress, then species names for the name search.
        val keys = SUGGESTION_KEYS.filter { it.startsWith(lower) }.map { Suggestion("$it=", "$it=", tokenStart) }
        if (namePartial.isEmpty()) return keys
        return (keys + pageNames().distinct().sorted()
            .filter { it.startsWith(namePartial, true) && !it.equals(namePartial, true) }
            .take(SUGGESTION_MAX - keys.size)
            .map { Suggestion(it, "$it ", nameStart) }).take(SUGGESTION_MAX)
    }

    /** Start index of the token ending just before [before] (skipping commas and spaces), or null. */
    private fun precedingTokenStart(q: String, before: Int): Int? {
        var e = before
        // Returns null when only separators precede before, e.g. for the first token.
        while (e > 0 && (q[e - 1] == ' ' || q[e - 1] == ',')) e--
        if (e == 0) return null
        var s = e
        while (s > 0 && q[s - 1] != ' ' && q[s - 1] != ',') s--
        return s
    }

    /** Trailing run of plain (`=`-free, non-stat-token) words and spaces: start index and trimmed text. */
    private fun trailingNameRun(q: String): Pair<Int, String> {
        var start = q.length; var i = q.length
        while (true) {
            var end = i; while (end > 0 && q[end - 1] == ' ') end--
            if (end == 0 || q[end - 1] == ',') break
            var s = end; while (s > 0 && q[s - 1] != ' ' && q[s - 1] != ',') s--
            val token = q.substring(s, end)
            if ('=' in token || !isBareSearchWord(token)) break
            start = s
            // Stops at index 0, where q[s - 1] would be out of range.
            if (s == 0) break
            i = s
        }
        // Example: for "move=rock tomb" the run starts at 10 and the text is "tomb".
        return start to q.substring(start).trimEnd()
    }

    /** Whether [value] is a registered ability or move id; other keys always count as known. */
    private fun knownFilterId(key: String, value: String): Boolean = when {
        key == "ability" -> Abilities.get(value) != null
        key == "move" -> Moves.getByName(value) != null
        else -> true
    }

    /** A plain word: neither a property token nor a stat filter on a known stat. */
    private fun isBareSearchWord(token: String): Boolean {
        val lower = token.lowercase()
        // A stat-looking token on an unknown stat still counts as a plain word.
        return !PROPERTY_TOKEN.containsMatchIn(lower) && STAT_TOKEN.find(lower)?.groupValues?.get(1)?.let(STAT_KEYS::get) == null
    }

    companion object {
        const val MAX_LEN = 64
        const val SUGGESTION_MAX = 6
        private val NORM_ID = Regex("[^a-z0-9]")
        private val SUGGESTION_KEYS = listOf("ability", "type", "move")
        /**
         * The anchors require the whole token to be a property; the key must be lowercase, which
         * callers ensure by lowercasing first.
         */
        private val PROPERTY_TOKEN = Regex("^(ability|type|move)=(.+)$")
        private val STAT_TOKEN = Regex("^([a-z]+)(>=|<=|==|=|>|<)(\\d+)$")
        /**
         * "==" is listed before "=" so it is glued as one operator rather than split.
         */
        private val OPERATOR_SPACING = Regex("\\s*(>=|<=|==|>|<|=)\\s*")

        private val STAT_KEYS: Map<String, Stats> = mapOf(
            "hp" to Stats.HP,
            "atk" to Stats.ATTACK, "attack" to Stats.ATTACK,
            "def" to Stats.DEFENCE, "defense" to Stats.DEFENCE, "defence" to Stats.DEFENCE,
            "spa" to Stats.SPECIAL_ATTACK, "spatk" to Stats.SPECIAL_ATTACK,
            "spattack" to Stats.SPECIAL_ATTACK, "specialattack" to Stats.SPECIAL_ATTACK,
            "spd" to Stats.SPECIAL_DEFENCE, "spdef" to Stats.SPECIAL_DEFENCE,
            "spdefense" to Stats.SPECIAL_DEFENCE, "specialdefense" to Stats.SPECIAL_DEFENCE,
            "specialdefence" to Stats.SPECIAL_DEFENCE,
            "spe" to Stats.SPEED, "speed" to Stats.SPEED,
        )

        /** Lowercases and strips everything but letters and digits. */
        fun normId(s: String): String = s.lowercase().replace(NORM_ID, "")
    }
}
