package com.dorsalio.deltaclient.gui.tycoon

import kotlin.random.Random

/**
 * A tycoon opponent personality. Decisions are functions of ([TycoonGame], seat, rng):
 * the AI picks an action, the caller executes it.
 */
interface TycoonAi {
    val id: String

    /** Picks the action for [seat] at the current decision point. */
    fun decide(game: TycoonGame, seat: Int, rng: Random): TycoonAction

    /** How long the AI appears to think before acting. */
    fun thinkTimeMs(game: TycoonGame, rng: Random): Long = rng.nextLong(500, 1100)

    companion object {
        /**
         * Rough worth of a deed to [seat]: list price, boosted for progress towards its set,
         * for blocking rivals one short of the set and for transports already held, less
         * the unmortgage cost if it is mortgaged.
         */
        fun deedValue(game: TycoonGame, space: Int, seat: Int): Int {
            val def = TycoonBoard.space(space)
            var value = def.price
            val group = def.group?.let { TycoonBoard.GROUPS.getValue(it) }
            if (group != null) {
                // The deed being valued is excluded, so mine counts only the other members of its
                // set.
                val mine = group.count { it != space && game.owner[it] == seat }
                // Completing a set is worth triple the price; partial progress adds half.
                if (mine == group.size - 1) {
                    value = def.price * 3
                } else if (mine > 0) {
                    value += def.price / 2
                }
                // Denial value: a rival one short of the set would complete it with this deed.
                for (seat2 in 0 until game.seatCount) {
                    if (seat2 == seat || !game.players[seat2].alive) continue
                    val theirs = group.count { it != space && game.owner[it] == seat2 }
                    if (theirs == group.size - 1) value += def.price
                }
            }
            if (def.kind == TycoonBoard.Kind.TRANSPORT) {
                val mine = TycoonBoard.TRANSPORTS.count { it != space && game.owner[it] == seat }
                // Each transport already held adds 50; holding two others of the set makes this
                // one worth price plus 100.
                value += 50 * mine
            }
            if (game.mortgaged[space]) value -= def.unmortgageCost
            return value
        }

        /** Total eventually-raisable cash on her holdings — the real "can she pay" figure. */
        fun liquidity(game: TycoonGame, seat: Int): Int {
            var total = game.players[seat].cash
            for (space in TycoonBoard.DEEDS) {
                // Mortgaged deeds add nothing more; they have already been turned into cash.
                if (game.owner[space] != seat || game.mortgaged[space]) continue
                total += TycoonBoard.space(space).mortgageValue
                // Buildings count at half their cost, capped at four per deed.
                total += TycoonBoard.space(space).houseCost / 2 * game.buildings[space].coerceAtMost(4)
            }
            return total
        }

        /** Highest current rent among unmortgaged deeds held by other seats. */
        fun dangerRent(game: TycoonGame, seat: Int): Int =
            TycoonBoard.DEEDS.filter { game.owner[it] >= 0 && game.owner[it] != seat && !game.mortgaged[it] }
                .maxOfOrNull { game.rentFor(it) } ?: 0

        /** Net value of an offer to us: what we get minus what we give, in deedValue terms. */
        fun offerValueFor(game: TycoonGame, offer: TradeOffer, seat: Int): Int {
            // Any seat other than the recipient reads the offer from the sender's side.
            val incoming = seat == offer.to
            val mine = if (incoming) offer.giveProperties else offer.takeProperties
            val yours = if (incoming) offer.takeProperties else offer.giveProperties
            val myCash = if (incoming) offer.giveCash else offer.takeCash
            val yourCash = if (incoming) offer.takeCash else offer.giveCash
            val myCards = if (incoming) offer.giveJailCards else offer.takeJailCards
            val yourCards = if (incoming) offer.takeJailCards else offer.giveJailCards
            // Each jail card is counted as 40 cash.
            var net = myCash - yourCash + (myCards - yourCards) * 40
            for (space in mine) net += deedValue(game, space, seat)
            for (space in yours) net -= deedValue(game, space, seat)
            return net
        }

        /**
         * "Are we one property away?" Builds an offer for the missing deed of a set we
         * otherwise own, or null if there is none worth asking for.
         */
        fun buildCompletionOffer(game: TycoonGame, seat: Int, generosity: Float, rng: Random): TradeOffer? {
            val targets = TycoonBoard.GROUPS.filter { (group, spaces) -> group != null &&
                spaces.count { game.owner[it] == seat } == spaces.size - 1
            }.mapNotNull { (_, spaces) ->
                spaces.firstOrNull { game.owner[it] != seat }?.let { missing ->
                    val holder = game.owner[missing]
                    // Deeds held by the bank, by a dead seat or carrying buildings are never
                    // requested.
                    if (holder >= 0 && holder != seat && game.players[holder].alive &&
                        game.buildings[missing] <= 0) missing to holder else null
                }
            }
            if (targets.isEmpty()) return null
            val (space, holder) = targets.random(rng)
            // generosity scales the holder's own valuation of the deed, so values above 1 overpay.
            val theirPrice = (deedValue(game, space, holder) * generosity).toInt()
            // Sweeten with a lone deed of ours from a group they already hold part of; cash covers the rest.
            val give = TycoonBoard.DEEDS.firstOrNull { candidate ->
                game.owner[candidate] == seat && game.buildings[candidate] == 0 &&
                    TycoonBoard.space(candidate).group != TycoonBoard.space(space).group &&
                    TycoonBoard.space(candidate).group?.let { g ->
                        TycoonBoard.GROUPS.getValue(g).let { set ->
                            set.count { game.owner[it] == holder } > 0 &&
                                set.count { game.owner[it] == seat } == 1 // won't breach our own set
                        }
                    } == true
            }
            val sweetener = if (give != null) deedValue(game, give, holder) else 0
            // Cash is never negative and never more than we hold; a sweetener worth the whole
            // price leaves zero cash.
            val cash = (theirPrice - sweetener).coerceAtLeast(0).coerceAtMost(game.players[seat].cash)
            // An offer that gives nothing is dropped.
            if (cash == 0 && give == null) return null
            return TradeOffer(seat, holder, listOfNotNull(give), cash, takeProperties = listOf(space))
        }
    }
}
