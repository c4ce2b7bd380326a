/*
 * Holds one objective's description together with its current and target progress counts.
 */
package com.dorsalio.deltaclient.network.tasks

data class SyncedObjective(
    val description: String,
    val current: Int,
    val target: Int
)
