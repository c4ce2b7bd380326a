/*
 * Immutable value pairing a species and its aspects with attempt and win counts.
 */
package com.dorsalio.deltaclient.network.adventure

data class AdventureStarterWinRecord(
    val speciesId: String,
    val aspects: List<String>,
    val attempts: Int,
    val wins: Int
)
