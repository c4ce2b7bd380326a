/*
 * Issues increasing request ids within one random session and admits only the newest reply;
 * timeout and close end the wait, and close makes later begin calls throw.
 */
package com.dorsalio.deltaclient.gui.nuzlocke

import java.util.UUID

class FaintedArchiveRequests(
    val sessionId: UUID = UUID.randomUUID()
) {
    var latestRequestId = 0L
        private set

    var pending = false
        private set

    private var closed = false

    fun begin(): Long {
        check(!closed)
        pending = true
        latestRequestId += 1
        return latestRequestId
    }

    fun accept(sessionId: UUID, requestId: Long): Boolean {
        // A stale reply is refused even when its session matches: after begin returns 2, a reply
        // with id 1 fails.
        if (closed || !pending || this.sessionId != sessionId || latestRequestId != requestId) {
            return false
        }
        pending = false
        return true
    }

    fun timeout() {
        pending = false
    }

    fun close() {
        closed = true
        pending = false
    }
}
