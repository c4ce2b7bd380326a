/*
 * Defines a closed set of immutable event values for a candy board, covering swaps, cleared waves,
 * specials, combos, jelly, ingredients, stars and the level result; since the interface is sealed,
 * a when over CandyEvent can be exhaustive without an else branch.
 */
package com.dorsalio.deltaclient.gui.candy

sealed interface CandyEvent {
    data class SwapDone(val a: Int, val b: Int) : CandyEvent
    data class SwapFailed(val a: Int, val b: Int) : CandyEvent
    data class WaveCleared(val count: Int, val chain: Int, val points: Int, val cells: List<Int>) : CandyEvent

    /**
     * color is nullable, and orderIndex defaults to 0 when a creator omits it.
     */
    data class SpecialCreated(
        val kind: CandyBoard.Special,
        val index: Int,
        val color: CandyBoard.CandyColor?,
        val orderIndex: Int = 0,
    ) : CandyEvent

    data class SpecialActivated(
        val kind: CandyBoard.Special,
        val index: Int,
        val orderIndex: Int = 0,
    ) : CandyEvent

    data class ComboFired(val kindA: CandyBoard.Special, val kindB: CandyBoard.Special, val index: Int, val tier: Int) : CandyEvent
    data class JellyCleared(val index: Int, val remaining: Int) : CandyEvent
    data class IngredientSpawned(val col: Int) : CandyEvent
    data class IngredientExited(val index: Int, val remaining: Int) : CandyEvent
    data class ComboTier(val tier: Int, val chain: Int) : CandyEvent
    data class StarReached(val star: Int) : CandyEvent
    /**
     * This data object is a single shared instance with no payload, and its toString prints just
     * its name.
     */
    data object BoardShuffled : CandyEvent
    data class BonusMoveFired(val movesRemaining: Int, val index: Int) : CandyEvent
    data class LevelWon(val score: Int, val stars: Int) : CandyEvent
    data class LevelLost(val score: Int) : CandyEvent
}
