/*
 * Decides an AI player's buys, build buffer, trade terms and think time; only the buy check reads
 * the game's cash and ownership, while the others return fixed or random values.
 */
package com.dorsalio.deltaclient.gui.tycoon

import kotlin.random.Random

class TycoonMorrigan : TycoonPersonality() {
    override val id = "morrigan"

    override fun wantsToBuy(game: TycoonGame, seat: Int, space: Int, rng: Random): Boolean {
        val def = TycoonBoard.space(space)
        val cash = game.players[seat].cash
        // Buys only if at least 100 cash remains, so a 200 price needs 300 cash.
        if (cash < def.price + 100) return false

        val group = def.group ?: return true
        val groupSpaces = TycoonBoard.GROUPS.getValue(group)

        val opponentActive = (0 until game.seatCount).any { s ->
            s != seat && groupSpaces.count { game.owner[it] == s } > 0
        }
        // Skips a group nobody owns yet unless cash exceeds 600.
        if (!opponentActive && groupSpaces.none { game.owner[it] == seat } && cash <= 600) return false
        return true
    }

    override fun buildBuffer(game: TycoonGame, seat: Int): Int = 150

    override fun acceptThreshold(game: TycoonGame, seat: Int): Int = 120

    override fun tradeGenerosity(rng: Random): Float = 0.75f + rng.nextFloat() * 0.15f

    override fun tradeAppetite(): Float = 0.6f

    /**
     * Waits 600 to 1399 ms, since the upper bound is exclusive.
     */
    override fun thinkTimeMs(game: TycoonGame, rng: Random): Long = rng.nextLong(600L, 1400L)
}
