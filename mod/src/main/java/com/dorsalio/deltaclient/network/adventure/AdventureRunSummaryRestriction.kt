/*
 * Holds one run restriction entry from the summary packet's restrictions list.
 */
package com.dorsalio.deltaclient.network.adventure

data class AdventureRunSummaryRestriction(
    val token: String,
    val name: String,
    val description: String,
    val disabled: Boolean
)
