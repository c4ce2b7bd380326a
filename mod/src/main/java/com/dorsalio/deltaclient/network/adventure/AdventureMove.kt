/*
 * Plain value holder for a move's identifier, type and integer stats.
 */
package com.dorsalio.deltaclient.network.adventure

data class AdventureMove(
    val id: String,
    val type: String,
    val category: Int,
    val pp: Int,
    val power: Int,
    val accuracy: Int
)
