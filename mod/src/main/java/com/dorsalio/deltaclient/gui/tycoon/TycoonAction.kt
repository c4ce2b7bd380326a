/*
 * Lists the verbs a seat can submit, as a sealed set so that a `when` over them can be exhaustive.
 * Verbs without arguments are singleton objects, and the others carry a space number or a
 * `TradeOffer`.
 */
package com.dorsalio.deltaclient.gui.tycoon

/** Every verb the seated client can submit. */
sealed interface TycoonAction {
    data object Roll : TycoonAction
    data object Buy : TycoonAction
    data object Pass : TycoonAction
    data class Build(val space: Int) : TycoonAction
    data class SellBuilding(val space: Int) : TycoonAction
    data class Mortgage(val space: Int) : TycoonAction
    data class Unmortgage(val space: Int) : TycoonAction
    /**
     * The offer names its own `from` and `to` seats.
     */
    data class ProposeTrade(val offer: TradeOffer) : TycoonAction
    data object AcceptTrade : TycoonAction
    data object DeclineTrade : TycoonAction
    data object PayJailFine : TycoonAction
    data object UseJailCard : TycoonAction
    data object EndTurn : TycoonAction
    data object DeclareBankruptcy : TycoonAction
}
