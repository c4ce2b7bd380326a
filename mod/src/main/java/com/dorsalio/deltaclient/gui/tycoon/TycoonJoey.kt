/*
 * Supplies the settings for one computer-player personality: a 90% chance to buy, a build buffer
 * of 50, a tolerant trade-acceptance threshold and randomised trade terms.
 */
package com.dorsalio.deltaclient.gui.tycoon

import kotlin.random.Random

/**
 * The greenhorn. Buys enthusiastically and overpays in trades.
 */
class TycoonJoey : TycoonPersonality() {

    override val id = "joey"

    override fun wantsToBuy(game: TycoonGame, seat: Int, space: Int, rng: Random) =
        rng.nextFloat() < 0.90f

    override fun buildBuffer(game: TycoonGame, seat: Int) = 50

    override fun acceptThreshold(game: TycoonGame, seat: Int) = -60

    /**
     * Gives a factor from 1.20 up to, but not including, 1.50.
     */
    override fun tradeGenerosity(rng: Random) = 1.20f + rng.nextFloat() * 0.30f

    override fun tradeAppetite() = 0.25f

    /**
     * The delay is drawn from 400 inclusive to 1000 exclusive milliseconds.
     */
    override fun thinkTimeMs(game: TycoonGame, rng: Random) = rng.nextLong(400, 1000)
}
