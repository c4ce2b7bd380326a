/*
 * Holds the client's copy of the wiki search index and ranks its entries against free-text
 * queries. update parses the index JSON, merges in Entralink spawn entries when the Delta config
 * flag is on, and builds one SearchableEntry per entry; clear resets the same state, and both
 * change revision. search normalizes the query, drops stop words and maps synonyms to canonical
 * tokens. It then scores every prepared entry and sorts the matches. The same normalize and token
 * helpers run on both the index and the query, so both sides are compared in the same form.
 */
package com.dorsalio.deltaclient.gui.wiki

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.google.gson.Gson
import com.dorsalio.deltaclient.DeltaClient
import java.text.Normalizer
import kotlin.math.ceil
import kotlin.math.max

object WikiSearchState {
    private val gson = Gson()
    /**
     * Any run of characters other than lowercase letters and digits becomes one space in
     * normalize, which is why it runs after lowercasing.
     */
    private val nonSearchCharacters = Regex("[^a-z0-9]+")
    private val combiningMarks = Regex("\\p{M}+")
    /**
     * Only query tokens are filtered by this set. Entry text keeps its stop words, so they can
     * still sit in candidate token sets.
     */
    private val naturalLanguageStopWords = setOf(
        "a", "an", "the", "how", "do", "does", "did", "doing", "can", "could", "would", "should",
        "i", "me", "my", "we", "our", "you", "your", "to", "for", "of", "on", "in", "at", "is",
        "are", "was", "were", "be", "being", "been", "please", "where", "what", "when", "why",
        "which", "who", "someone", "player", "need", "want", "find", "get", "obtain", "acquire",
        "use", "using", "access", "go", "tell", "show", "about", "wiki", "page", "it", "this",
        "that", "has", "have", "from"
    )
    /**
     * Maps a raw token to its canonical form. This is a single lookup and is not applied again to
     * the result, so every value here should already be canonical.
     */
    private val tokenSynonyms = mapOf(
        "vr" to "viability",
        "viable" to "viability",
        "competitive" to "viability",
        "meta" to "viability",
        "metagame" to "viability",
        "rankings" to "ranking",
        "ranks" to "rank",
        "tiers" to "tier",
        "tierlist" to "tier",
        "tierlists" to "tier",
        "starting" to "start",
        "started" to "start",
        "starts" to "start",
        "begin" to "start",
        "beginning" to "start",
        "begins" to "start",
        "began" to "start",
        "enter" to "start",
        "entering" to "start",
        "entered" to "start",
        "launch" to "start",
        "launching" to "start",
        "launched" to "start",
        "dungeons" to "dungeon",
        "raids" to "raid",
        "shards" to "shard",
        "items" to "item",
        "bosses" to "boss",
        "keys" to "key",
        "tables" to "table",
        "spots" to "spot",
        "mines" to "mine",
        "types" to "type",
        "berries" to "berry",
        "fragments" to "fragment",
        "catalysts" to "catalyst",
        "gyms" to "gym",
        "rewards" to "reward",
        "drops" to "drop",
        "dropped" to "drop",
        "mined" to "mine",
        "mining" to "mine",
        "crafted" to "craft",
        "crafting" to "craft",
        "created" to "craft",
        "creating" to "craft",
        "making" to "craft",
        "made" to "craft",
        "evolved" to "evolve",
        "evolving" to "evolve",
        "evolution" to "evolve",
        "defeated" to "defeat",
        "defeating" to "defeat",
        "beat" to "defeat"
    )
    private val viabilityIntentTokens = setOf("viability", "ranking", "rank", "tier")
    /**
     * Parallel to entries and rebuilt with it. search reads only this list, so the two must be
     * replaced together.
     */
    private var searchableEntries: List<SearchableEntry> = emptyList()

    var version = 0
        private set
    var entries: List<WikiSearchEntry> = emptyList()
        private set
    /**
     * Changes on each successful update and on every clear. It does not change when a parse fails.
     */
    var revision = 0
        private set
    var received = false
        private set

    fun update(indexJson: String) {
        // A malformed document or a null parse result returns here and leaves all state as it was.
        val index = runCatching { gson.fromJson(indexJson, WikiSearchIndex::class.java) }.getOrNull() ?: return
        version = index.version
        entries = mergeClientOnlyEntries(index.entries ?: emptyList())
        // Prepares each entry once per index, so queries reuse the normalized names and token sets
        // instead of recomputing them.
        searchableEntries = entries.map { SearchableEntry(it) }
        received = true
        revision++
    }

    fun clear() {
        version = 0
        entries = emptyList()
        searchableEntries = emptyList()
        received = false
        revision++
    }

    /**
     * Returns an empty list for a query that normalizes to nothing or has only stop words, for
     * example "how do I", whose tokens are all stop words.
     */
    fun search(query: String, limit: Int = Int.MAX_VALUE): List<WikiSearchEntry> {
        val q = normalize(query)
        if (q.isEmpty()) return emptyList()
        val tokens = queryTokens(q)
        if (tokens.isEmpty()) return emptyList()
        val intentPhrase = tokens.joinToString(" ") { it.canonical }
        // Checks the raw query, stop words included, so "vr" or "viable" counts as viability
        // intent.
        val demoteViability = !hasViabilityIntent(query)

        // Viability demotion is compared first. Without viability intent, a viability page that
        // scores 0 still sorts after every other match. distinctBy then keeps the best-ranked
        // entry per id, or per kind plus normalized name when the id is blank.
        return searchableEntries
            .mapNotNull { searchable ->
                searchable.score(q, intentPhrase, tokens)?.let { RankedEntry(searchable.entry, it) }
            }
            .sortedWith(
                compareBy<RankedEntry> { if (demoteViability && isViabilityPageResult(it.entry)) 1 else 0 }
                    .thenBy { it.score }
                    .thenBy { kindRank(it.entry.kind) }
                    .thenBy { it.entry.name.length }
                    .thenBy { it.entry.name.lowercase() }
            )
            .map { it.entry }
            .distinctBy { it.id.ifBlank { "${it.kind}:${normalize(it.name)}" } }
            .take(limit)
    }

    /**
     * The shoulder-effect spoilers whose title holds every word of the query, compared in
     * normalized form; a blank query keeps them all. WikiScreen's shoulder-effect search calls it.
     */
    fun filterShoulderEffects(spoilers: List<WikiSpoiler>, query: String): List<WikiSpoiler> {
        val words = rawTokens(query)
        if (words.isEmpty()) return spoilers
        // Each word must appear as a substring of the normalized title, so "fire" also matches
        // "campfire". Stop words are not removed here.
        return spoilers.filter { spoiler -> normalize(spoiler.title).let { title -> words.all { it in title } } }
    }

    /**
     * The index entry for a recipe ingredient that a loot pool drops: same icon item and data,
     * with at least one loot-pool reference. Null when the index has none.
     */
    fun lootEntryFor(item: WikiItem): WikiSearchEntry? = entries.firstOrNull { entry ->
        entry.iconItem == item.item && entry.iconData == item.data && entry.references.orEmpty().any { it.isLootPool }
    }

    /**
     * A "viab" prefix catches spellings that are not in the synonym map, such as "viabilities".
     */
    fun hasViabilityIntent(query: String): Boolean = rawTokens(query).any { token ->
        token.startsWith("viab") || canonicalToken(token) in viabilityIntentTokens
    }

    private fun isViabilityPageResult(entry: WikiSearchEntry): Boolean {
        // Only "page" entries are demoted, compared without regard to case. The id prefix check
        // below is case-sensitive.
        if (!"page".equals(entry.kind, ignoreCase = true)) return false
        if (entry.id.startsWith("page:viability")) return true
        return (entry.references ?: emptyList()).any(::isViabilityReference)
    }

    private fun isViabilityReference(reference: WikiSearchReference): Boolean =
        reference.pageId.equals("viability", ignoreCase = true) ||
            reference.pageTitle.contains("viability", ignoreCase = true)

    /**
     * Breaks ties between equal scores: pokemon before item, then every other kind.
     */
    private fun kindRank(kind: String): Int = when (kind.lowercase()) {
        "pokemon" -> 0
        "item" -> 1
        else -> 2
    }

    /**
     * NFD splits accented letters so their marks can be stripped. For example, "Pokémon
     * Tier-List!" becomes "pokemon tier-list!" and then "pokemon tier list".
     */
    private fun normalize(value: String): String = nonSearchCharacters
        .replace(combiningMarks.replace(Normalizer.normalize(value, Normalizer.Form.NFD), "").lowercase(), " ")
        .trim()

    private fun rawTokens(value: String): List<String> = normalize(value)
        .split(' ')
        .filter { it.isNotBlank() }

    /**
     * Duplicates collapse on the canonical form, so "raids raid" yields one token. This keeps a
     * repeated word from raising the required match count.
     */
    private fun queryTokens(value: String): List<QueryToken> = meaningfulTokens(value)
        .map { QueryToken(canonicalToken(it), tokenForms(it)) }
        .distinctBy { it.canonical }

    private fun canonicalPhrase(value: String): String = meaningfulTokens(value)
        .joinToString(" ") { canonicalToken(it) }

    // Drops stop words, but keeps a trailing "i" when other content is present
    private fun meaningfulTokens(value: String): List<String> {
        val raw = rawTokens(value)
        // If every token is a stop word, the trailing "i" goes too. For "mega evolve i", the "i"
        // is last and content is present, so it is kept.
        val hasContent = raw.any { it !in naturalLanguageStopWords }
        return raw.filterIndexed { index, token ->
            token !in naturalLanguageStopWords || (token == "i" && index == raw.lastIndex && hasContent)
        }
    }

    /**
     * For example, "raids" gives {raids, raid} and "raid" gives {raid}. Matching either form
     * counts for the token.
     */
    private fun tokenForms(token: String): Set<String> = linkedSetOf(token, canonicalToken(token))
        .filter { it.isNotBlank() }
        .toSet()

    /**
     * Unlike queryTokens, this keeps stop words and duplicates, because it builds a lookup set for
     * entry text.
     */
    private fun expandedTokens(value: String): Set<String> = rawTokens(value)
        .flatMap { tokenForms(it) }
        .toSet()

    private fun canonicalToken(token: String): String = tokenSynonyms[token] ?: token

    // Quality per token: 0 exact, 1 prefix, 2 substring; lower is better
    private fun matchQuality(query: List<QueryToken>, candidateTokens: Set<String>): TokenMatch {
        var matched = 0
        var quality = 0
        query.forEach { queryToken ->
            val termQuality = when {
                queryToken.forms.any { it in candidateTokens } -> 0
                // Prefix matching needs a form of at least 2 characters and substring matching
                // needs at least 3, so one-letter forms match only exactly. For example, "drag"
                // against {dragonite} scores 1.
                queryToken.forms.any { form -> form.length >= 2 && candidateTokens.any { it.startsWith(form) } } -> 1
                queryToken.forms.any { form -> form.length >= 3 && candidateTokens.any { it.contains(form) } } -> 2
                else -> null
            }
            if (termQuality != null) {
                matched++
                quality += termQuality
            }
        }
        // Quality is summed over matched tokens, so with more tokens it can pass 5. Three
        // substring hits give 10 + 6 = 16, which sorts after a full alias match at 15.
        return TokenMatch(matched, quality)
    }

    // Adds Entralink spawn information to the Pokémon entries, creating entries where none exist
    private fun mergeClientOnlyEntries(serverEntries: List<WikiSearchEntry>): MutableList<WikiSearchEntry> {
        val out = serverEntries.toMutableList()
        // Entralink data is merged only when the Delta config flag is on. Otherwise the server
        // list is returned unchanged.
        if (!DeltaClient.config.isDelta) return out
        val info = WikiSpawnData.get("entralink") ?: return out

        info.types.forEach { (type, pokemon) ->
            pokemon.forEach { (speciesId, biomes) ->
                val key = normalize(speciesId).replace(" ", "")
                // When the species lookup fails, "mr_mime" falls back to "Mr mime": underscores
                // become spaces and only the first character is uppercased.
                val display = PokemonSpecies.getByName(key)?.translatedName?.string
                    ?: speciesId.replace('_', ' ').replaceFirstChar { it.uppercase() }
                val ctx = buildString {
                    append(type.replaceFirstChar { it.uppercase() }); append(" type")
                    if (biomes.isNotEmpty()) { append("; "); append(biomes.joinToString(", ")) }
                }
                val ref = WikiSearchReference("entralink", "Entralink", "Spawn Information", ctx, target = WikiSearchTarget(5, sectionId = "spawnInfo", path = listOf(type, speciesId), anchor = display))

                // Merges only into pokemon entries that have no aspects, so entries with aspects
                // never receive Entralink references.
                val existingIdx = out.indexOfFirst {
                    it.kind.equals("pokemon", true) &&
                        normalize(it.species ?: it.name).replace(" ", "") == key &&
                        (it.aspects ?: emptyList()).isEmpty()
                }
                if (existingIdx >= 0) {
                    val prev = out[existingIdx]
                    // A reference with the same page and context is not added twice. A species
                    // listed under two types still gets two references, because the type is part
                    // of the context.
                    if ((prev.references ?: emptyList()).none { it.pageId == ref.pageId && it.context == ref.context }) {
                        out[existingIdx] = prev.copy(
                            aliases = ((prev.aliases ?: emptyList()) + speciesId).distinct(),
                            searchText = listOf(prev.searchText, ctx, biomes.joinToString(" "))
                                .filter { it.isNotBlank() }
                                .joinToString(" "),
                            references = (prev.references ?: emptyList()) + ref
                        )
                    }
                } else {
                    // Later types for the same species find this new entry through the search
                    // above, because its species equals speciesId and it has no aspects.
                    out += WikiSearchEntry(
                        id = "pokemon:$key",
                        kind = "pokemon",
                        name = display,
                        aliases = listOf(speciesId),
                        searchText = "$ctx ${biomes.joinToString(" ")}",
                        species = speciesId,
                        references = listOf(ref)
                    )
                }
            }
        }
        return out
    }

    private data class QueryToken(val canonical: String, val forms: Set<String>)

    private data class TokenMatch(val matched: Int, val quality: Int)

    private data class RankedEntry(val entry: WikiSearchEntry, val score: Int)

    /**
     * The defaults derive every comparison form from the entry at construction. searchText folds
     * in the name, aliases, entry text and the non-null reference fields, so allTokens also covers
     * the name and aliases.
     */
    private data class SearchableEntry(
        val entry: WikiSearchEntry,
        val name: String = normalize(entry.name),
        val aliases: List<String> = (entry.aliases ?: emptyList()).map { normalize(it) },
        val searchText: String = buildString {
            append(entry.name)
            append(' ')
            append((entry.aliases ?: emptyList()).joinToString(" "))
            append(' ')
            append(entry.searchText)
            append(' ')
            append((entry.references ?: emptyList()).joinToString(" ") { reference ->
                listOf(reference.pageTitle, reference.sectionTitle, reference.context, reference.pool, reference.target?.anchor)
                    .joinToString(" ") { it ?: "" }
            })
        },
        val canonicalName: String = canonicalPhrase(entry.name),
        val canonicalAliases: List<String> = (entry.aliases ?: emptyList()).map { canonicalPhrase(it) },
        val nameTokens: Set<String> = expandedTokens(entry.name),
        val aliasTokens: Set<String> = (entry.aliases ?: emptyList()).flatMap { expandedTokens(it) }.toSet(),
        val allTokens: Set<String> = expandedTokens(searchText)
    ) {
        // Lower scores rank higher; null means the entry does not match
        fun score(query: String, intentPhrase: String, queryTokens: List<QueryToken>): Int? {
            // Score tiers: 0–3 for a whole-query equality on the name or aliases, 10+ when every
            // token is in the name, 15+ for the aliases, 20–21 for a prefix of the full query, and
            // 30+ when every token is in the full text. Partial matches score 60+.
            return when {
                name == query -> 0
                aliases.any { it == query } -> 1
                // Compares canonical phrases, which allows for synonyms and stop words that exact
                // text would miss.
                canonicalName == intentPhrase -> 2
                canonicalAliases.any { it == intentPhrase } -> 3
                else -> {
                    val nameMatch = matchQuality(queryTokens, nameTokens)
                    when {
                        nameMatch.matched == queryTokens.size -> 10 + nameMatch.quality
                        else -> {
                            val aliasMatch = matchQuality(queryTokens, aliasTokens)
                            when {
                                aliasMatch.matched == queryTokens.size -> 15 + aliasMatch.quality
                                name.startsWith(query) -> 20
                                aliases.any { it.startsWith(query) } -> 21
                                else -> {
                                    val match = matchQuality(queryTokens, allTokens)
                                    when {
                                        match.matched == queryTokens.size -> 30 + match.quality
                                        else -> {
                                            // Up to two tokens must all match. Above that the rule
                                            // is ceil(60%) with a floor of 2: 3 tokens need 2, 4
                                            // need 3, and 5 need 3.
                                            val requiredMatches = when {
                                                queryTokens.size <= 2 -> queryTokens.size
                                                else -> max(2, ceil(queryTokens.size * 0.6).toInt())
                                            }
                                            if (match.matched >= requiredMatches) {
                                                // Each unmatched token costs 10. For example, 5
                                                // tokens with 3 matched at total quality 2 score 60
                                                // + 20 + 2 = 82.
                                                60 + (queryTokens.size - match.matched) * 10 + match.quality
                                            } else {
                                                null
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
