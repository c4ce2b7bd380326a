/*
 * Defines the closed set of immutable event records for the tycoon game, each naming seats, board
 * spaces and money amounts as plain integers. Because the interface is sealed, a `when` over
 * TycoonEvent can cover every case without an else branch. Money transfers use the negative BANK
 * and POT constants in place of a seat index.
 */
package com.dorsalio.deltaclient.gui.tycoon

/**
 * One thing that happened in the game.
 */
sealed interface TycoonEvent {

    /**
     * As data classes, two events with equal fields are equal and hash alike, so two identical
     * events cannot be told apart by equality alone.
     */
    data class GameStarted(val seatCount: Int, val startSeat: Int) : TycoonEvent
    data class TurnBegan(val seat: Int) : TycoonEvent

    // dice + movement
    data class DiceRolled(val seat: Int, val d1: Int, val d2: Int, val doublesCount: Int) : TycoonEvent
    /** The spaces the token moves through. */
    data class TokenMoved(val seat: Int, val path: List<Int>, val backwards: Boolean = false) : TycoonEvent
    data class PassedGo(val seat: Int, val salary: Int) : TycoonEvent
    data class LandedOn(val seat: Int, val space: Int) : TycoonEvent

    // money
    /** [from]/[to] are seat indices or [BANK]/[POT] sentinels. */
    data class CashMoved(val from: Int, val to: Int, val amount: Int, val reason: CashReason) : TycoonEvent
    data class PotCollected(val seat: Int, val amount: Int) : TycoonEvent

    // property
    data class PropertyOffered(val seat: Int, val space: Int, val price: Int) : TycoonEvent
    data class PropertyBought(val seat: Int, val space: Int, val price: Int) : TycoonEvent
    data class PropertyPassed(val seat: Int, val space: Int) : TycoonEvent
    data class RentCharged(val seat: Int, val owner: Int, val space: Int, val amount: Int) : TycoonEvent
    data class BuildingChanged(val space: Int, val buildings: Int, val built: Boolean) : TycoonEvent
    data class MortgageChanged(val space: Int, val mortgaged: Boolean) : TycoonEvent

    // cards
    data class CardDrawn(val seat: Int, val cardId: Int) : TycoonEvent
    data class JailCardGained(val seat: Int, val deck: TycoonCards.Deck) : TycoonEvent
    data class JailCardSpent(val seat: Int) : TycoonEvent

    // jail
    data class WentToJail(val seat: Int, val reason: JailReason) : TycoonEvent
    data class LeftJail(val seat: Int, val how: JailExit) : TycoonEvent

    // trade
    data class TradeProposed(val offer: TradeOffer, val counterDepth: Int) : TycoonEvent
    data class TradeAccepted(val offer: TradeOffer) : TycoonEvent
    data class TradeDeclined(val offer: TradeOffer) : TycoonEvent

    // debt
    /** [creditor] may be [BANK]. */
    data class DebtEntered(val seat: Int, val creditor: Int, val amount: Int) : TycoonEvent
    data class DebtSettled(val seat: Int) : TycoonEvent
    data class Bankrupted(val seat: Int, val creditor: Int) : TycoonEvent
    data class GameWon(val seat: Int, val turnCount: Int) : TycoonEvent

    /**
     * Each constant's ordinal follows its position here, so inserting a new reason before existing
     * ones shifts the ordinals of those after it.
     */
    enum class CashReason {
        SALARY, PURCHASE, RENT, TAX, CARD, JAIL_FINE, BUILD, SELL, MORTGAGE, UNMORTGAGE, TRADE, DEBT, POT,
    }

    /**
     * JailReason.CARD and JailExit.CARD are constants of separate enums and never compare equal,
     * so each use must name its enum.
     */
    enum class JailReason { THREE_DOUBLES, GO_TO_JAIL_SPACE, CARD }

    /** How the player got out. */
    enum class JailExit { PAID, CARD, DOUBLES, SERVED }

    /**
     * BANK and POT are compile-time constants, inlined where used; both are negative and distinct,
     * so neither matches a seat index of zero or more.
     */
    companion object {
        /** Sentinel "creditor"/"to" seat for payments to the bank. */
        const val BANK = -1

        /** Sentinel "to" seat for money into the pot. */
        const val POT = -2
    }
}
