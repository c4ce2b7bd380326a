/*
 * Makes sure that only the newest page request's deep link is applied. Call beginRequest before
 * loading a page, then consumeResponse when its data arrives. Once a newer request begins, any
 * earlier one still pending is stale. Every method is synchronized on the object.
 */
package com.dorsalio.deltaclient.gui.wiki

import java.util.HashMap

object WikiNavigationState {
    private data class PendingRequest(
        val sequence: Long,
        val deepLink: WikiDeepLink?,
    )

    private val pendingByPageId = HashMap<String, PendingRequest>()
    private var latestSequence: Long = 0L

    @Synchronized
    fun beginRequest(pageId: String, deepLink: WikiDeepLink?) {
        latestSequence += 1
        // The stored deep link is a copy that carries this pageId.
        pendingByPageId[key(pageId)] = PendingRequest(latestSequence, deepLink?.copy(pageId = pageId))
    }

    @Synchronized
    fun isStaleResponse(pageId: String): Boolean {
        val pending = pendingByPageId[key(pageId)] ?: return false
        return pending.sequence != latestSequence
    }

    @Synchronized
    fun consumeResponse(pageId: String): WikiDeepLink? {
        val pending = pendingByPageId.remove(key(pageId)) ?: return null
        // A stale entry is still removed, but it yields no deep link.
        return if (pending.sequence == latestSequence) pending.deepLink else null
    }

    @Synchronized
    fun clear() {
        pendingByPageId.clear()
        latestSequence = 0L
    }

    /**
     * Page ids that differ only in case or surrounding whitespace share one entry.
     */
    private fun key(pageId: String): String = pageId.trim().lowercase()
}
