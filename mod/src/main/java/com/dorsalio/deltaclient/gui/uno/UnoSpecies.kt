package com.dorsalio.deltaclient.gui.uno

import com.dorsalio.deltaclient.games.uno.UnoCard
import com.dorsalio.deltaclient.games.uno.UnoColor
import com.dorsalio.deltaclient.games.uno.UnoKind
import kotlin.random.Random

/**
 * Maps each Uno colour to a [UnoTheme]: a bright/dark hue pair, an emblem, a particle style and
 * the Pokémon species drawn on that colour's cards. [applyThemes] picks the themes for a match.
 */
object UnoSpecies {

    /**
     * All available themes, in stable order. Each holds its ten number species plus its action
     * species; wild cards draw from the separate [WILDS]/[WILD_DRAW_FOURS] pools.
     */
    val THEMES: List<UnoTheme> = listOf(
        UnoTheme(
            "Fire", 0xE5533C, 0xB23425, EmblemGlyph.FLAME, FxStyle.EMBERS,
            numbers = listOf(
                "vulpix", "charmander", "growlithe", "torchic", "ponyta",
                "magmar", "flareon", "arcanine", "typhlosion", "charizard",
            ),
            skip = "torkoal", reverse = "darumaka", drawTwo = "houndour",
        ),
        UnoTheme(
            "Water", 0x3C8CE5, 0x2560A8, EmblemGlyph.DROPLET, FxStyle.DROPLETS,
            numbers = listOf(
                "marill", "squirtle", "totodile", "mudkip", "psyduck",
                "poliwhirl", "vaporeon", "lapras", "blastoise", "gyarados",
            ),
            skip = "slowpoke", reverse = "poliwag", drawTwo = "carvanha",
        ),
        UnoTheme(
            "Grass", 0x55D96A, 0x2F9C48, EmblemGlyph.LEAF, FxStyle.LEAVES,
            numbers = listOf(
                "oddish", "bulbasaur", "chikorita", "treecko", "shroomish",
                "bellossom", "leafeon", "sceptile", "meganium", "venusaur",
            ),
            skip = "tangela", reverse = "hoppip", drawTwo = "cacnea",
        ),
        UnoTheme(
            "Electric", 0xFFD64A, 0xD9A423, EmblemGlyph.BOLT, FxStyle.SPARKS,
            numbers = listOf(
                "pichu", "pikachu", "mareep", "electrike", "magnemite",
                "voltorb", "jolteon", "electabuzz", "ampharos", "raichu",
            ),
            skip = "electrode", reverse = "rotom", drawTwo = "elekid",
        ),
        UnoTheme(
            "Psychic", 0xE570A6, 0xA8477A, EmblemGlyph.EYE, FxStyle.SPARKS,
            numbers = listOf(
                "abra", "ralts", "natu", "spoink", "drowzee",
                "kirlia", "xatu", "espeon", "hypno", "alakazam",
            ),
            skip = "wobbuffet", reverse = "girafarig", drawTwo = "meditite",
        ),
        UnoTheme(
            "Ghost", 0xBE7CDE, 0x7A4A9E, EmblemGlyph.WISP, FxStyle.LEAVES,
            numbers = listOf(
                "gastly", "shuppet", "duskull", "misdreavus", "haunter",
                "sableye", "banette", "dusclops", "mismagius", "dusknoir",
            ),
            skip = "shedinja", reverse = "spiritomb", drawTwo = "drifloon",
        ),
        UnoTheme(
            "Ice", 0x6FD4E8, 0x3B93B0, EmblemGlyph.CRYSTAL, FxStyle.DROPLETS,
            numbers = listOf(
                "swinub", "snorunt", "spheal", "seel", "sneasel",
                "dewgong", "piloswine", "sealeo", "glalie", "walrein",
            ),
            skip = "cloyster", reverse = "delibird", drawTwo = "smoochum",
        ),
        UnoTheme(
            "Fighting", 0xD98A45, 0x9E6430, EmblemGlyph.IMPACT, FxStyle.EMBERS,
            numbers = listOf(
                "tyrogue", "machop", "mankey", "makuhita", "machoke",
                "primeape", "hitmonlee", "hitmonchan", "hariyama", "machamp",
            ),
            skip = "hitmontop", reverse = "heracross", drawTwo = "breloom",
        ),
    )

    /** Default assignment: each colour takes the theme at its ordinal. */
    private val CLASSIC: Map<UnoColor, UnoTheme> = UnoColor.entries.associateWith { THEMES[it.ordinal] }

    /** The theme assigned to each colour for the current match. Set by [applyThemes]. */
    var active: Map<UnoColor, UnoTheme> = CLASSIC
        /**
         * Reassigned only by applyThemes, together with both palettes, so the three maps stay in
         * step.
         */
        private set

    /** Bright hue per colour from the active themes. Re-mapped by [applyThemes]. */
    var PALETTE: Map<UnoColor, Int> = CLASSIC.mapValues { it.value.bright }
        /**
         * Kept as a separate map so callers get a hue without looking up the theme first.
         */
        private set

    /** Dark hue per colour from the active themes. Re-mapped by [applyThemes]. */
    var PALETTE_DARK: Map<UnoColor, Int> = CLASSIC.mapValues { it.value.dark }
        private set

    /** Species for wild cards, picked by card id. */
    val WILDS: List<String> = listOf("ditto", "kecleon", "mew", "smeargle")
    /**
     * Same length as WILDS so far, but speciesFor uses each list's own size, so the two may
     * differ.
     */
    val WILD_DRAW_FOURS: List<String> = listOf("mewtwo", "dragonite", "tyranitar", "gengar")

    /** Panel colour for wild cards. */
    const val WILD_PANEL = 0x1A1D24

    /**
     * Picks the themes for this match from [seed]; the same seed always gives the same themes.
     */
    fun applyThemes(seed: Long) {
        // Random(seed) is deterministic, so equal seeds shuffle alike. shuffled returns a copy,
        // leaving THEMES in its stable order. take needs at least as many themes as colours, or
        // picks[ordinal] below goes out of range.
        val picks = THEMES.shuffled(Random(seed xor 0x7E3EDL)).take(UnoColor.entries.size)
        // Each colour gets the pick at its ordinal, so no two colours share a theme.
        active = UnoColor.entries.associateWith { picks[it.ordinal] }
        PALETTE = active.mapValues { it.value.bright }
        PALETTE_DARK = active.mapValues { it.value.dark }
    }

    /** The active theme for [color] (its Pokémon set + hue). */
    fun themeFor(color: UnoColor): UnoTheme = active.getValue(color)

    /** The species (sprite id) drawn for [card] under the active themes. */
    fun speciesFor(card: UnoCard): String = when (card.kind) {
        // The number indexes the ten species, so it must be 0 to 9. Coloured kinds must have a
        // non-null colour, or !! throws.
        UnoKind.NUMBER -> themeFor(card.color!!).numbers[card.number]
        UnoKind.SKIP -> themeFor(card.color!!).skip
        UnoKind.REVERSE -> themeFor(card.color!!).reverse
        UnoKind.DRAW_TWO -> themeFor(card.color!!).drawTwo
        // Kotlin's % keeps the sign of the id, so a negative id gives a negative index and throws.
        // With 4 species, ids 1 and 5 both give "kecleon".
        UnoKind.WILD -> WILDS[card.id % WILDS.size]
        UnoKind.WILD_DRAW_FOUR -> WILD_DRAW_FOURS[card.id % WILD_DRAW_FOURS.size]
    }
}
