package com.dorsalio.deltaclient.games.uno

/**
 * The six standard card kinds.
 */
enum class UnoKind {
    /**
     * UnoCard matching and toString read these names directly, so renaming one changes the card
     * text.
     */
    NUMBER, SKIP, REVERSE, DRAW_TWO, WILD, WILD_DRAW_FOUR;

    /** Wilds ignore the color match: they play on anything, and carry no printed color of their own. */
    val isWild: Boolean get() = this == WILD || this == WILD_DRAW_FOUR

    /** Draw two and wild draw four: the kinds that may be stacked onto a pending penalty. */
    val isDrawKind: Boolean get() = this == DRAW_TWO || this == WILD_DRAW_FOUR
}
