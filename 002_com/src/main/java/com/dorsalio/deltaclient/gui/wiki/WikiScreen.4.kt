package com.dorsalio.deltaclient.gui.wiki

import com.cobblemon.mod.common.api.abilities.Abilities
import com.cobblemon.mod.common.api.moves.Moves
import com.cobblemon.mod.common.api.pokemon.stats.Stats
import com.cobblemon.mod.common.api.types.ElementalTypes
import com.cobblemon.mod.common.util.asTranslated
import net.minecraft.class_332
import net.minecraft.class_437
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.text.Regex

class WikiScreen : class_437(null) {

    /** Selected section index. */
    private var sectionIndex = 0

    /** Current carousel image per section index. */
    private val mediaIndices = HashMap<Int, Int>()

    private var searchQuery = ""
    private var searchFocused = false

    /** Modal image viewer, or null when closed. */
    private var lightbox: Lightbox? = null

    private var imgAdvanceAt = 0L
    private var imgFadePrev = -1
    private var imgFadeStart = 0L

    // --- media carousel ------------------------------------------------------

    /** Auto-advance a section's carousel; transitions fade. */
    private fun advanceCarousel(imgs: List<WikiMedia>) {
        // Nothing advances while the lightbox is open, so the image behind it stays put.
        if (imgs.size <= 1 || lightbox != null) return
        val now = System.currentTimeMillis()
        // The first call only starts the clock, so a section shows its first image for a full 4.5
        // s before the carousel moves.
        if (imgAdvanceAt == 0L) {
            imgAdvanceAt = now + 4500
            return
        }
        if (now >= imgAdvanceAt) {
            // The stored index is clamped because a section's list may be shorter than an index
            // saved earlier.
            val cur = (mediaIndices[sectionIndex] ?: 0).coerceIn(0, imgs.size - 1)
            imgFadePrev = cur
            imgFadeStart = now
            mediaIndices[sectionIndex] = (cur + 1) % imgs.size
            imgAdvanceAt = now + 4500
        }
    }

    /** Pause auto-advance for a while. */
    private fun pauseCarousel() {
        // A 10 s pause is longer than the normal 4.5 s step, giving time to look at an image after
        // picking it by hand.
        imgAdvanceAt = System.currentTimeMillis() + 10_000
        // -1 means no previous image, so a manual change shows no fade.
        imgFadePrev = -1 // no fade-in
    }

    // --- drawing helpers ----------------------------------------------------------

    /** 1px border rect. */
    private fun drawBorder(g: class_332, x1: Int, y1: Int, x2: Int, y2: Int, color: Int) {
        g.method_25294(x1, y1, x2, y1 + 1, color)
        g.method_25294(x1, y2 - 1, x2, y2, color)
        g.method_25294(x1, y1, x1 + 1, y2, color)
        g.method_25294(x2 - 1, y1, x2, y2, color)
    }

    /** Scissor to a layout-space rect, converted by [layoutScale]. */
    private fun enableLayoutScissor(g: class_332, x1: Int, y1: Int, x2: Int, y2: Int) {
        val s = layoutScale()
        // Start edges are floored and end edges ceiled, so the scaled scissor never cuts a pixel
        // off the layout rectangle.
        g.method_44379(
            floor(x1 * s).toInt(), floor(y1 * s).toInt(),
            ceil(x2 * s).toInt(), ceil(y2 * s).toInt(),
        )
    }

    private fun cornerBrackets(g: class_332, x1: Int, y1: Int, x2: Int, y2: Int, color: Int) {
        val l = 6
        val t = 2
        g.method_25294(x1, y1, x1 + l, y1 + t, color)
        g.method_25294(x1, y1, x1 + t, y1 + l, color)
        g.method_25294(x2 - l, y1, x2, y1 + t, color)
        g.method_25294(x2 - t, y1, x2, y1 + l, color)
        g.method_25294(x1, y2 - t, x1 + l, y2, color)
        g.method_25294(x1, y2 - l, x1 + t, y2, color)
        g.method_25294(x2 - l, y2 - t, x2, y2, color)
        g.method_25294(x2 - t, y2 - l, x2, y2, color)
    }

    /**
     * Y where text content starts: below the section top and title, plus room for the search box
     * if the section has one.
     */
    private fun textContentTop(rect: IntArray, section: WikiSection): Int =
        rect[1] + 4 + 14 + (if (sectionHasSearch(section)) 15 else 0)

    private fun sectionHasSearch(section: WikiSection) =
        !section.tiers.isNullOrEmpty()

    /** Search box. While focused, text is tail-clipped so the caret stays visible. */
    private fun renderSearchBox(g: class_332, x: Int, y: Int, width: Int) {
        val h = 12
        g.method_25294(x, y, x + width, y + h, 0xFFFFFFFF.toInt())
        drawBorder(g, x, y, x + width, y + h, if (searchFocused) -10576332 else -7697782)
        val text = when {
            searchQuery.isEmpty() -> "Search…"
            searchFocused -> tailClip(searchQuery, width - 8) // end of the typed text + caret
            else -> ellipsize(searchQuery, width - 8)         // unfocused: keep the start
        }
        val color = if (searchQuery.isEmpty()) -7697782 else -14013910
        drawScaled(g, text, x + 4, y + 3, color)
        // Dividing by 500 ms makes the caret blink, shown for 500 ms and hidden for 500 ms.
        if (searchFocused && (System.currentTimeMillis() / 500) % 2 == 0L) {
            // With an empty query the caret sits at the left edge rather than after the "Search…"
            // placeholder.
            val cx = x + 4 + if (searchQuery.isEmpty()) 0 else sw(text)
            g.method_25294(cx, y + 2, cx + 1, y + h - 2, -14013910)
        }
    }

    /** Clip keeping the *end* of the string (where the caret sits): drops leading chars. */
    private fun tailClip(text: String, maxWidth: Int): String {
        if (sw(text) <= maxWidth) return text
        var t = text
        // Characters are dropped from the front one at a time until the ellipsis plus the rest
        // fits; if nothing fits, only the ellipsis is left.
        while (t.isNotEmpty() && sw("…$t") > maxWidth) t = t.drop(1)
        return "…$t"
    }

    // --- search autocomplete --------------------------------------------------------
    //
    // As you type it suggests filter keys, values for `type=`/`ability=`/`move=` (from the loaded
    // registries), and names from the current tier.

    private var searchSuggestionCache: List<SearchSuggestion> = emptyList()
    private var searchSuggestionsFor: String? = null
    private var suggestionIndex = -1

    /** Lazily computed; recomputed only when the section or query changes. */
    private fun searchSuggestions(): List<SearchSuggestion> {
        // The key holds both section and query, so switching section with the same text still
        // rebuilds the list, and any rebuild clears the highlighted suggestion.
        val key = "$sectionIndex/$searchQuery"
        if (searchSuggestionsFor != key) {
            searchSuggestionCache = buildSearchSuggestions()
            searchSuggestionsFor = key
            suggestionIndex = -1
        }
        return searchSuggestionCache
    }

    private fun buildSearchSuggestions(): List<SearchSuggestion> {
        val q = searchQuery
        // The token being completed starts after the last space or comma; with no separator
        // lastSep is -1, so the whole query is the token.
        val lastSep = maxOf(q.lastIndexOf(' '), q.lastIndexOf(','))
        val tokenStart = lastSep + 1
        val token = q.substring(tokenStart)
        val tokenLower = token.lowercase()
        val eq = token.indexOf('=')

        // After `key=`: suggest that filter's values.
        if (eq >= 0) {
            val key = tokenLower.substring(0, eq)
            val valueNorm = normId(token.substring(eq + 1))
            val values = when (key) {
                "type" -> ElementalTypes.all().map { it.displayName.string to it.name }
                "ability" -> Abilities.all().map { it.displayName.asTranslated().string to it.name }
                "move" -> Moves.all().map { it.displayName.string to it.name }
                else -> return emptyList()
            }
            // An empty value after `key=` lists the first six values by display name; distinctBy
            // on the id drops repeats from the registry.
            return values
                .filter { valueNorm.isEmpty() || normId(it.first).startsWith(valueNorm) || normId(it.second).startsWith(valueNorm) }
                .distinctBy { it.second }
                .sortedBy { it.first }
                .take(6)
                .map { SearchSuggestion(it.first, "$key=${it.second} ", tokenStart) }
        }
        // A stat filter? Stop suggesting.
        if (SEARCH_STAT_TOKEN.find(tokenLower)?.groupValues?.get(1)?.let { SEARCH_STAT_KEYS[it] } != null) return emptyList()

        // Mid-way through a trailing ability/move *name* (no `=`)? Suggest completing it. Handles
        // multi-word names like "soul heart" (suggested whole → replaces the full run) and a second
        // word already typed (e.g. "soul he" → suggests "soul heart", replacing those two words).
        val (runStart, runPartial) = trailingNameRun(q)
        if (runPartial.isNotEmpty()) {
            val words = runPartial.split(' ').filter { it.isNotEmpty() }
            val precStart = precedingTokenStart(q, runStart)
            val precToken = precStart?.let { q.substring(it, runStart).trimEnd(' ', ',') }
            val propMatch = precToken?.lowercase()?.let { SEARCH_PROPERTY_TOKEN.find(it) }
            val pKey = propMatch?.groupValues?.get(1)
            if (propMatch != null && pKey != null && (pKey == "ability" || pKey == "move") && precStart != null && words.size <= 3) {
                val basePrefix = normId(propMatch.groupValues[2])
                // A prefix that is already a full known id means the filter is finished, so the
                // trailing words are left to other suggestions.
                if (basePrefix.isNotEmpty() && !knownFilterId(pKey, basePrefix)) {
                    // Words are joined with no spaces, e.g. "ability=soul" plus "he" gives
                    // "soulhe", which matches the id or display name "Soul Heart" once both are
                    // normalised the same way.
                    val agg = basePrefix + words.joinToString("") { normId(it) } // no-space, e.g. "soulheart"
                    val values = if (pKey == "ability")
                        Abilities.all().map { it.displayName.asTranslated().string to it.name }
                    else
                        Moves.all().map { it.displayName.string to it.name }
                    val hits = values
                        .filter { (disp, id) -> normId(disp).startsWith(agg) || normId(id).startsWith(agg) }
                        .distinctBy { it.second }
                        .sortedBy { it.first }
                        .take(6)
                        .map { SearchSuggestion(it.first, "$pKey=${it.second} ", precStart) }
                    if (hits.isNotEmpty()) return hits
                }
            }
        }

        val out = ArrayList<SearchSuggestion>()
        // An empty token matches every key, so all three filter keys are offered right after a
        // separator.
        for (k in SUGGESTION_KEYS) if (k.startsWith(tokenLower)) out.add(SearchSuggestion("$k=", "$k=", tokenStart))
        // Names from the current tier.
        if (runPartial.isNotEmpty()) {
            val names = currentTierNames().filter { it.startsWith(runPartial, ignoreCase = true) && !it.equals(runPartial, ignoreCase = true) }
            // Name suggestions only fill the slots the filter keys left, keeping six as the total;
            // a name equal to the typed run is skipped because choosing it would change nothing.
            for (n in names.distinct().sorted().take(6 - out.size)) {
                out.add(SearchSuggestion(n, "$n ", runStart))
            }
        }
        return out.take(6)
    }

    /**
     * Start index of the token before [before] (space/comma delimited, skipping separators),
     * or null if there is none.
     */
    private fun precedingTokenStart(q: String, before: Int): Int? {
        var e = before
        // Trailing separators are skipped first, so "ability=soul , he" still finds
        // "ability=soul".
        while (e > 0 && (q[e - 1] == ' ' || q[e - 1] == ',')) e--
        if (e == 0) return null
        var s = e
        while (s > 0 && q[s - 1] != ' ' && q[s - 1] != ',') s--
        return s
    }

    companion object {
        /** Filter keys offered as autocomplete suggestions. */
        private val SUGGESTION_KEYS = listOf("type", "ability", "move")

        /** Matches a `key=value` filter token; group 1 is the key, group 2 the value. */
        private val SEARCH_PROPERTY_TOKEN = Regex("^(type|ability|move|name|search)=(.*)$", RegexOption.IGNORE_CASE)
        /**
         * Group 1 is looked up in SEARCH_STAT_KEYS, so "sp.atk" and "sp.def" only match there with
         * the dot; "spatk" without it is a separate key, and forms like "sp atk" match no key.
         */
        private val SEARCH_STAT_TOKEN = Regex("^(hp|atk|attack|def|defense|spa|sp\\.?atk|spatk|spd|sp\\.?def|spdef|speed|spe)(<=|>=|=|<|>)([0-9]+)$")
        private val SEARCH_STAT_KEYS = mapOf(
            "hp" to Stats.HP,
            "atk" to Stats.ATTACK, "attack" to Stats.ATTACK,
            "def" to Stats.DEFENCE, "defense" to Stats.DEFENCE,
            "spa" to Stats.SPECIAL_ATTACK, "spatk" to Stats.SPECIAL_ATTACK, "sp.atk" to Stats.SPECIAL_ATTACK,
            "spd" to Stats.SPECIAL_DEFENCE, "spdef" to Stats.SPECIAL_DEFENCE, "sp.def" to Stats.SPECIAL_DEFENCE,
            "speed" to Stats.SPEED, "spe" to Stats.SPEED,
        )
    }

}
