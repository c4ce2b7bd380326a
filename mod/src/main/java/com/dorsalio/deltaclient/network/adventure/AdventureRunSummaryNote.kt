/*
 * Holds a run summary note's name and description as a plain value pair.
 */
package com.dorsalio.deltaclient.network.adventure

data class AdventureRunSummaryNote(
    val name: String,
    val description: String,
)
