package com.dorsalio.deltaclient.games.uno

/**
 * One of the 108 physical cards of the standard deck.
 *
 * Identity is the stable [id], from which kind, color and number are derived. Ids `0..99` are the
 * colored cards — four colors × 25, each color block being `0` (the single zero), `1..18` (two of
 * each digit 1..9), `19..20` skip, `21..22` reverse, `23..24` draw two. Ids `100..103` are wilds,
 * `104..107` are wild draw fours. Two cards with the same `(kind, color, number)` but different ids
 * are distinct cards.
 */
data class UnoCard(val id: Int, val kind: UnoKind, val color: UnoColor?, val number: Int = -1) {

    /**
     * Number cards print their digit, colored action cards their kind, wilds only their kind; the
     * id suffix keeps duplicate faces apart.
     */
    override fun toString(): String = when {
        kind == UnoKind.NUMBER -> "${color}_$number#$id"
        color != null -> "${color}_$kind#$id"
        else -> "$kind#$id"
    }

    companion object {
        /** The full deck's card count. */
        const val DECK_SIZE = 108

        /** Cards per color block. */
        private const val PER_COLOR = 25

        /** Every card, built once, indexed by id. */
        val ALL: List<UnoCard> = List(DECK_SIZE) { build(it) }

        /**
         * Throws for an id outside 0..107, the only ids the deck has.
         */
        fun fromId(id: Int): UnoCard = ALL[id]

        /**
         * Ids 100..103 are wilds and 104..107 wild draw fours; below 100, id 57 is color block 2,
         * slot 7, the number 4.
         */
        private fun build(id: Int): UnoCard {
            if (id >= 100) {
                return if (id < 104) UnoCard(id, UnoKind.WILD, null) else UnoCard(id, UnoKind.WILD_DRAW_FOUR, null)
            }
            // Color blocks follow enum order, so reordering UnoColor changes which color every
            // colored id means.
            val color = UnoColor.entries[id / PER_COLOR]
            return when (val slot = id % PER_COLOR) {
                0 -> UnoCard(id, UnoKind.NUMBER, color, 0)
                // Two of each digit: this pair is 1,1/2,2/.../9,9.
                in 1..18 -> UnoCard(id, UnoKind.NUMBER, color, (slot + 1) / 2)
                // Slots 19..24 carry no number, so these cards keep the default -1.
                19, 20 -> UnoCard(id, UnoKind.SKIP, color)
                21, 22 -> UnoCard(id, UnoKind.REVERSE, color)
                else -> UnoCard(id, UnoKind.DRAW_TWO, color)
            }
        }

        /** Whether [card] may be played onto a [top] under [activeColor], ignoring turn order. */
        fun matches(card: UnoCard, activeColor: UnoColor?, top: UnoCard): Boolean = when {
            // Wilds go anywhere, unconditionally.
            card.kind.isWild -> true
            // No active color: anything may be played.
            activeColor == null -> true
            // A card of the active color plays regardless of the top card's kind or number.
            card.color == activeColor -> true
            // Same number across colors (red 5 onto blue 5): a number only matches another number.
            card.kind == UnoKind.NUMBER && top.kind == UnoKind.NUMBER -> card.number == top.number
            // Skip onto skip, reverse onto reverse, draw-two onto draw-two.
            card.kind == top.kind -> true
            else -> false
        }

        /** Whether [card] may be layered onto a live penalty instead of ending it. */
        fun stacksOn(card: UnoCard, activeColor: UnoColor?, top: UnoCard): Boolean =
            card.kind.isDrawKind && matches(card, activeColor, top)
    }
}
