/*
 * Pairs a task identifier with its ordered list of synced objectives.
 */
package com.dorsalio.deltaclient.network.tasks

data class SyncedTask(
    val taskId: String,
    val objectives: List<SyncedObjective>
)
