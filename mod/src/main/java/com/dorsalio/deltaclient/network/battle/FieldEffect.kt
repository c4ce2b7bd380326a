/*
 * Holds an effect id, its start turn and a duration that defaults to zero turns.
 */
package com.dorsalio.deltaclient.network.battle

data class FieldEffect(
    val id: String,
    val turnStarted: Int,
    val durationTurns: Int = 0
)
