package com.dorsalio.deltaclient.gui.tycoon

/**
 * A player-to-player trade proposal. [from] and [to] are seat indices; "give"
 * is what [from] offers and "take" is what [from] wants in return.
 */
data class TradeOffer(
    val from: Int,
    val to: Int,
    val giveProperties: List<Int> = emptyList(),
    val giveCash: Int = 0,
    val giveJailCards: Int = 0,
    val takeProperties: List<Int> = emptyList(),
    val takeCash: Int = 0,
    val takeJailCards: Int = 0,
) {
    /**
     * True when no properties, cash or jail cards move either way; a nonzero cash or card count on
     * either side makes the offer non-empty.
     */
    val isEmpty: Boolean
        get() = giveProperties.isEmpty() && takeProperties.isEmpty() &&
            giveCash == 0 && takeCash == 0 && giveJailCards == 0 && takeJailCards == 0

    /** The same offer viewed by the other party. */
    fun inverted(): TradeOffer = TradeOffer(
        from = to,
        to = from,
        giveProperties = takeProperties,
        giveCash = takeCash,
        giveJailCards = takeJailCards,
        takeProperties = giveProperties,
        takeCash = giveCash,
        takeJailCards = giveJailCards,
    )
}
