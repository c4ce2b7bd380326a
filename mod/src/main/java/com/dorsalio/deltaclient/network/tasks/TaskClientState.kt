/*
 * Keeps the latest synced task list in one shared object. update stores the list and marks it
 * synced, and clear resets both.
 */
package com.dorsalio.deltaclient.network.tasks

object TaskClientState {

    var tasks: List<SyncedTask> = emptyList()
        private set

    var synced: Boolean = false
        private set

    fun update(tasks: List<SyncedTask>) {
        this.tasks = tasks
        this.synced = true
    }

    fun clear() {
        this.tasks = emptyList()
        this.synced = false
    }
}
