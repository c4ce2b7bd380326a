/*
 * Holds the game's two fixed decks of 16 draw cards. Each card carries its effect as a plain
 * `CardAction` value for other code to carry out. A private builder gives ids in order from a base
 * per deck: 0 for Wild Encounter and 100 for Trainer Tips. `buildDeck` checks that each deck ends
 * with exactly 16 cards, so `byId` can find a card again by subtracting the base and indexing the
 * list. An id kept elsewhere keeps pointing at the same card only while the card order inside each
 * builder block stays the same.
 */
package com.dorsalio.deltaclient.gui.tycoon

import com.dorsalio.deltaclient.gui.tycoon.TycoonCards.CardAction.*

/**
 * The 32 draw cards. [action] is pure data. Two decks, Wild Encounter
 * (ids 0..15) and Trainer Tips (ids 100..115), use separate id ranges so [byId]
 * can tell the deck from the id alone.
 */
object TycoonCards {

    // Records which list a card belongs to. `byId` does not read this field; it picks the deck
    // from the id range instead.
    enum class Deck { WILD_ENCOUNTER, TRAINER_TIPS }

    // Sealed, so a `when` expression over a card's action must handle every variant listed here.
    sealed interface CardAction {
        /** Move to [space]. */
        data class AdvanceTo(val space: Int) : CardAction

        /**
         * These carry no target space, so the destination has to be worked out from the trainer's
         * position when the action is applied.
         */
        data object AdvanceToNearestTransport : CardAction
        data object AdvanceToNearestUtility : CardAction

        /**
         * The amount is in ₽, matching the card text; for example, Pay Day carries `Collect(50)`.
         */
        data class Collect(val amount: Int) : CardAction

        /** Pay into the Pokémon Center pot. */
        data class Pay(val amount: Int) : CardAction

        /** Collect [amount] from each other trainer. */
        data class CollectFromEach(val amount: Int) : CardAction

        /** Pay [amount] to each other trainer. */
        data class PayEach(val amount: Int) : CardAction

        /** Repairs: pay [perHouse] per Poké Mart and [perHotel] per Gym. */
        data class Repairs(val perHouse: Int, val perHotel: Int) : CardAction

        /**
         * The distance of three is fixed by the type itself, so there is no field to set.
         */
        data object GoBackThree : CardAction
        data object GoToJail : CardAction
        /**
         * Used by one card in each deck, Teleport and Friendly Guard, whose text tells the trainer
         * to keep the card rather than apply it at once.
         */
        data object GetOutOfJail : CardAction
    }

    // A plain class, not a data class, so two cards are equal only if they are the same instance;
    // `byId` returns the instance stored in the deck list.
    class TycoonCard(
        val id: Int,
        val deck: Deck,
        val title: String,
        val flavor: String,
        val action: CardAction,
    )

    // Line order sets the ids: Gust of Fortune gets 0 and Mart Loan Matures gets 15, so inserting
    // or moving a line changes which card an existing id names. `AdvanceTo` values are board space
    // indices, such as 0 for New Journey and 39 for Indigo Plateau.
    val WILD_ENCOUNTER: List<TycoonCard> = buildDeck(Deck.WILD_ENCOUNTER, 0) {
        card("Gust of Fortune", "A wild Pidgeot sweeps you off your feet and all the way home! Advance to New Journey and collect ₽200.", AdvanceTo(0))
        card("Rapidash Ride", "A wild Rapidash offers you a ride across the region! Gallop to Fuchsia City. If you pass New Journey, collect ₽200.", AdvanceTo(24))
        card("Moonlight Beckons", "A Clefairy waves you toward the mountain. Follow it to Mt. Moon. If you pass New Journey, collect ₽200.", AdvanceTo(11))
        card("Magnetic Pull", "A Magnemite latches onto your Pokégear and drags you along! Advance to the nearest utility. If it's unowned you may buy it; if owned, throw the dice and pay the owner ten times your roll.", AdvanceToNearestUtility)
        card("Growlithe Escort", "A Growlithe herds you firmly toward the nearest transport. If it's owned, pay the owner double the usual fare; if not, you may buy it.", AdvanceToNearestTransport)
        card("Extreme Speed", "An Arcanine blurs past and you grab on! It drops you at the nearest transport. If it's owned, pay the owner double the usual fare; if not, you may buy it.", AdvanceToNearestTransport)
        card("Pay Day!", "Your Meowth uses Pay Day and coins scatter everywhere! Collect ₽50.", Collect(50))
        card("Teleport", "Your Abra owes you one. Keep this card to escape the Rocket Holding Cell — or trade it to another trainer.", GetOutOfJail)
        card("Tunnel Collapse", "A Diglett tunnel gives way beneath you! Go back 3 spaces.", GoBackThree)
        card("Framed!", "Team Rocket pins the Silph Co. heist on you! Go directly to the Rocket Holding Cell. Do not pass New Journey. Do not collect ₽200.", GoToJail)
        /**
         * With this card, a trainer holding 3 Poké Marts and 1 Gym would owe 3 × 25 + 100 = 175.
         */
        card("Tauros Rampage", "A herd of Tauros stampedes through your holdings! Make repairs: pay ₽25 per Poké Mart and ₽100 per Gym into the Pokémon Center pot.", Repairs(perHouse = 25, perHotel = 100))
        card("Speeding Fine", "Officer Jenny clocks your bicycle on Cycling Road. Pay a ₽15 fine into the Pokémon Center pot.", Pay(15))
        card("All Aboard!", "Your ticket is stamped in gold — board the S.S. Anne! If you pass New Journey, collect ₽200.", AdvanceTo(5))
        card("The Champion Calls", "A Dragonite delivers a letter sealed by the Champion. Advance to Indigo Plateau.", AdvanceTo(39))
        card("Chairman Elect", "You are elected chairman of the Gym Leader Association. Pay each trainer ₽50 for their campaign trouble.", PayEach(50))
        card("Mart Loan Matures", "Your Poké Mart building loan matures. Collect ₽150.", Collect(150))
    }

    // Base 100 gives ids 100 to 115, so Free Flight Home is 100 and An Inheritance is 115.
    val TRAINER_TIPS: List<TycoonCard> = buildDeck(Deck.TRAINER_TIPS, 100) {
        card("Free Flight Home", "Nurse Joy books you a complimentary Fly home. Advance to New Journey and collect ₽200.", AdvanceTo(0))
        card("PokéBank Error", "The PokéBank misplaces a decimal point in your favor! Collect ₽200.", Collect(200))
        card("Snorlax Incident", "Your Snorlax sat on your bike. And your tent. And you. Pay ₽50 in medical fees into the Pokémon Center pot.", Pay(50))
        card("Silph Dividends", "Your Silph Co. shares pay out. Collect ₽50.", Collect(50))
        card("Friendly Guard", "The Wartortle on cell duty owes you a favor. Keep this card to escape the Rocket Holding Cell — or trade it to another trainer.", GetOutOfJail)
        card("Hot Merchandise", "You're caught holding a suspiciously warm Master Ball. Go directly to the Rocket Holding Cell. Do not pass New Journey. Do not collect ₽200.", GoToJail)
        card("Holiday Fund", "Your holiday fund matures just in time. Collect ₽100.", Collect(100))
        card("Fee Refund", "The League refunds part of your Pokédex registration. Collect ₽20.", Collect(20))
        card("Happy Birthday!", "It's your birthday! Every trainer at the table chips in ₽10.", CollectFromEach(10))
        card("Policy Matures", "Your Pikachu's life insurance policy matures. Collect ₽100.", Collect(100))
        card("Voltorb Accident", "Someone poked the Voltorb. Pay ₽100 in hospital fees into the Pokémon Center pot.", Pay(100))
        card("Tuition Due", "Trainer School tuition is due. Pay ₽50 into the Pokémon Center pot.", Pay(50))
        card("Consultancy Fee", "A Youngster pays handsomely for your type-matchup advice. Collect ₽25.", Collect(25))
        card("Onix Roadworks", "An Onix dug straight through main street! You are assessed: pay ₽40 per Poké Mart and ₽115 per Gym into the Pokémon Center pot.", Repairs(perHouse = 40, perHotel = 115))
        card("Contest Runner-Up", "Your Jigglypuff takes second prize at the Contest Hall. Collect ₽10.", Collect(10))
        card("An Inheritance", "Your uncle leaves you his prized Magikarp... and ₽100. Collect ₽100.", Collect(100))
    }

    // Any id of 100 or more goes to Trainer Tips; for example, 103 becomes index 3, Silph
    // Dividends. Ids from 16 to 99, ids above 115 and negative ids fall outside the lists and
    // throw `IndexOutOfBoundsException`.
    fun byId(id: Int): TycoonCard = if (id >= 100) TRAINER_TIPS[id - 100] else WILD_ENCOUNTER[id]

    // --- Builder ---

    private class DeckBuilder(val deck: Deck, val baseId: Int) {
        /**
         * Its current size is always the offset for the next card added.
         */
        val cards = ArrayList<TycoonCard>()
        fun card(title: String, flavor: String, action: CardAction) {
            // The id is computed before the card is appended, so the first card gets `baseId + 0`.
            cards += TycoonCard(baseId + cards.size, deck, title, flavor, action)
        }
    }

    // `apply` runs the body with the builder as its receiver, so the bare `card(...)` calls inside
    // each deck block add to this builder.
    private fun buildDeck(deck: Deck, baseId: Int, body: DeckBuilder.() -> Unit): List<TycoonCard> {
        val builder = DeckBuilder(deck, baseId).apply(body)
        // Throws `IllegalStateException` while `TycoonCards` is initialising if either deck has a
        // card count other than 16, so a miscounted deck fails the first time the object is used.
        check(builder.cards.size == 16) { "${deck.name} must have 16 cards" }
        // Returns the builder's `ArrayList` itself, exposed as a read-only `List`.
        return builder.cards
    }
}
