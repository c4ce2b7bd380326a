package com.dorsalio.deltaclient.network.adventure

/**
 * One move row of the move-pick screen; known marks a move the Pokémon already has.
 */
data class AdventureMovePickMove(
    val id: String,
    val name: String,
    val type: String,
    val category: Int,
    val pp: Int,
    val power: Int,
    val accuracy: Int,
    val known: Boolean,
)
