/*
 * Keeps the latest spawn bucket list: update drops hidden buckets, orders the rest by rarity, then
 * fires onUpdate.
 */
package com.dorsalio.deltaclient.network.spawninfo

object SpawnInfoState {
    var buckets: List<BucketSpawnInfo> = emptyList()
        private set

    var onUpdate: (() -> Unit)? = null

    private val ORDER = listOf("common", "uncommon", "rare", "ultra-rare")

    /**
     * Bucket names dropped from incoming updates (matched case-insensitively).
     */
    private val HIDDEN = setOf("npc")

    fun update(incoming: List<BucketSpawnInfo>) {
        val filtered = incoming.filter { it.bucket.lowercase() !in HIDDEN }
        // Names missing from ORDER, matched case-sensitively, sort last in their incoming order
        // since sortedBy is stable.
        buckets = filtered.sortedBy {
            val i = ORDER.indexOf(it.bucket)
            if (i < 0) Int.MAX_VALUE else i
        }
        onUpdate?.invoke()
    }

    fun clear() {
        buckets = emptyList()
    }
}
