/*
 * Tracks at most one pending focus request, keyed by session and page packed into one Long.
 * opened() consumes the request, and request() ignores a page that has already been opened.
 */
package com.dorsalio.deltaclient.gui.dialoguehud

internal class DialogueFocusTracker {
    private var requested: Long? = null
    private var opened: Long? = null

    fun request(sessionId: Int, pageIndex: Int) {
        val key = key(sessionId, pageIndex)
        if (opened != key) requested = key
    }

    fun pending(sessionId: Int, pageIndex: Int): Boolean = requested == key(sessionId, pageIndex)

    fun opened(sessionId: Int, pageIndex: Int) {
        val key = key(sessionId, pageIndex)
        opened = key
        if (requested == key) requested = null
    }

    fun clear() {
        requested = null
        opened = null
    }

    /**
     * Session 2, page 5 packs to 0x2_0000_0005. The mask stops a negative page from sign-extending
     * over the session bits.
     */
    private fun key(sessionId: Int, pageIndex: Int): Long =
        (sessionId.toLong() shl 32) or (pageIndex.toLong() and 0xFFFF_FFFFL)
}
