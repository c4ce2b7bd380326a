package com.dorsalio.deltaclient.gui.tycoon

import kotlin.random.Random

/**
 * A cautious personality: keeps a cash buffer sized to the worst rent she faces and
 * trades fairly generously.
 */
class TycoonBlanche : TycoonPersonality() {
    override val id: String = "blanche"

    override fun wantsToBuy(game: TycoonGame, seat: Int, space: Int, rng: Random): Boolean {
        val def = TycoonBoard.space(space)
        val value = TycoonAi.deedValue(game, space, seat)
        // The buffer is half the worst rent, kept between 50 and 250; a worst rent of 300 gives
        // 150.
        val buffer = buildBuffer(game, seat)
        // Always keeps half the buffer; keeps all of it unless the deed is worth more than its price.
        return game.players[seat].cash - def.price >= buffer / 2 &&
            (value > def.price || game.players[seat].cash - def.price >= buffer)
    }

    override fun buildBuffer(game: TycoonGame, seat: Int): Int =
        (TycoonAi.dangerRent(game, seat) / 2).coerceIn(50, 250)

    /**
     * Any offer with non-negative net value clears this threshold.
     */
    override fun acceptThreshold(game: TycoonGame, seat: Int): Int = 0
    /**
     * Generosity falls in 0.95 to 1.10 of the holder's valuation.
     */
    override fun tradeGenerosity(rng: Random) = 0.95f + rng.nextFloat() * 0.15f
    override fun tradeAppetite(): Float = 0.75f
    // Thinks longer than the default personality.
    override fun thinkTimeMs(game: TycoonGame, rng: Random): Long = rng.nextLong(800, 1700)
}
