package com.dorsalio.deltaclient.gui.tycoon

import kotlin.random.Random

/**
 * Configurable personality base - the same bot, parameterised by how eager it is to
 * build, how hard it protects a cash buffer, and how readily it trades.
 */
abstract class TycoonPersonality : TycoonAi {

    /** Cash to keep in reserve while building. */
    protected abstract fun buildBuffer(game: TycoonGame, seat: Int): Int

    /** Minimum net value an offered trade must have for it to be accepted. */
    protected abstract fun acceptThreshold(game: TycoonGame, seat: Int): Int

    /** 0..1 - how often, given the chance, to spend a turn proposing trades. */
    protected open fun tradeAppetite(): Float = 0.5f

    /** Generosity passed on when building an offer to complete a set. */
    protected abstract fun tradeGenerosity(rng: Random): Float

    protected abstract fun wantsToBuy(game: TycoonGame, seat: Int, space: Int, rng: Random): Boolean

    /**
     * Keyed on turnCount so a MANAGE step after PRE_ROLL in the same turn cannot propose again;
     * shared across every seat this instance plays.
     */
    private var lastTradeTurn = -1

    override fun decide(game: TycoonGame, seat: Int, rng: Random): TycoonAction {
        val me = game.players[seat]
        return when (game.phase) {
            TycoonGame.Phase.TRADE_PENDING -> {
                val offer = game.pendingTrade ?: return TycoonAction.DeclineTrade
                val value = TycoonAi.offerValueFor(game, offer, seat)
                if (value >= acceptThreshold(game, seat)) TycoonAction.AcceptTrade
                else if (game.tradeCounterDepth == 0) {
                    // Not happy - counter once by asking for more cash instead of refusing outright.
                    val needed = acceptThreshold(game, seat) - value + 25
                    // Mirrors the incoming offer back to its sender, adding the shortfall plus 25
                    // to the cash asked, capped at what the proposer holds. E.g. threshold 50,
                    // value 10 asks 65 more.
                    val counter = offer.inverted().copy(
                        takeCash = (offer.inverted().takeCash + needed)
                            .coerceAtMost(game.players[offer.from].cash),
                    )
                    // Only counter if it would be acceptable and asks for more than was offered.
                    val counterValue = TycoonAi.offerValueFor(game, counter, seat)
                    // The cash cap can leave the counter still below threshold; it is also dropped
                    // unless it asks for more cash than was offered.
                    if (counterValue >= acceptThreshold(game, seat) && counter.takeCash > offer.giveCash)
                        TycoonAction.ProposeTrade(counter)
                    else TycoonAction.DeclineTrade
                } else TycoonAction.DeclineTrade
            }

            TycoonGame.Phase.AWAIT_BUY -> {
                val space = game.pendingPurchase
                if (TycoonAction.Buy in game.legalActions(seat) && wantsToBuy(game, seat, space, rng))
                    TycoonAction.Buy else TycoonAction.Pass
            }

            // When nothing can be sold or mortgaged, bankruptcy is the only remaining action.
            TycoonGame.Phase.DEBT -> {
                // Shed the cheapest-to-sell buildings first, then cheap deeds.
                game.legalActions(seat).filterIsInstance<TycoonAction.SellBuilding>()
                    .minByOrNull { TycoonBoard.space(it.space).houseCost }
                    ?: game.legalActions(seat).filterIsInstance<TycoonAction.Mortgage>()
                        .minByOrNull { TycoonAi.deedValue(game, it.space, seat) }
                    ?: TycoonAction.DeclareBankruptcy
            }

            TycoonGame.Phase.PRE_ROLL, TycoonGame.Phase.MANAGE -> {
                // Jail choices are only made before rolling; returning null falls through to
                // building and rolling.
                if (me.jailed && game.phase == TycoonGame.Phase.PRE_ROLL) {
                    jailChoice(game, seat)?.let { return it }
                }
                // Building or unmortgaging returns first, so trades and rolling wait until no
                // improvement fits the buffer.
                improve(game, seat, rng)?.let { return it }
                if (game.phase == TycoonGame.Phase.MANAGE || game.phase == TycoonGame.Phase.PRE_ROLL) {
                    // At most one trade proposal per turn.
                    if (game.turnCount != lastTradeTurn && rng.nextFloat() < tradeAppetite()) {
                        // Recorded before building the offer, so a turn with no viable offer still
                        // uses up the proposal.
                        lastTradeTurn = game.turnCount
                        val offer = TycoonAi.buildCompletionOffer(game, seat, tradeGenerosity(rng), rng)
                        // An offer paying more cash than this seat holds is never proposed.
                        if (offer != null && offer.giveCash <= me.cash) return TycoonAction.ProposeTrade(offer)
                    }
                }
                if (game.phase == TycoonGame.Phase.PRE_ROLL) TycoonAction.Roll else TycoonAction.EndTurn
            }

            // Nothing is left to decide once the game is over.
            TycoonGame.Phase.GAME_OVER -> TycoonAction.EndTurn
        }
    }

    private fun jailChoice(game: TycoonGame, seat: Int): TycoonAction? {
        val danger = TycoonAi.dangerRent(game, seat)
        val others = game.legalActions(seat)
        // Stay in jail while the board is dangerous; otherwise get out immediately.
        if (danger > 100) return null
        // A jail card is spent before paying the fine.
        if (TycoonAction.UseJailCard in others) return TycoonAction.UseJailCard
        if (TycoonAction.PayJailFine in others) return TycoonAction.PayJailFine
        return null
    }

    private fun improve(game: TycoonGame, seat: Int, rng: Random): TycoonAction? {
        val buffer = buildBuffer(game, seat)
        val me = game.players[seat]
        val cash = me.cash
        val legal = game.legalActions(seat)
        // Build the most expensive affordable house, else unmortgage the most valuable deed,
        // in both cases keeping the cash buffer.
        legal.filterIsInstance<TycoonAction.Build>()
            .filter { cash - TycoonBoard.space(it.space).houseCost >= buffer }
            .maxByOrNull { TycoonBoard.space(it.space).houseCost }?.let { return it }
        // Unmortgaging is only considered when no house build keeps the buffer.
        legal.filterIsInstance<TycoonAction.Unmortgage>()
            .filter { cash - TycoonBoard.space(it.space).unmortgageCost >= buffer }
            .maxByOrNull { TycoonAi.deedValue(game, it.space, seat) }?.let { return it }
        return null
    }
}
