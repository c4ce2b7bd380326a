/*
 * Renders epoch milliseconds as US-English timestamps in the fixed America/Los_Angeles zone,
 * whatever the JVM's default locale or zone.
 */
package com.dorsalio.deltaclient.gui.nuzlocke

import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

object FaintedArchiveTime {
    /**
     * DateTimeFormatter is immutable and thread-safe, so one shared instance serves every call.
     */
    private val formatter = DateTimeFormatter.ofPattern(
        "MMM d, uuuu 'at' h:mm:ss a z",
        Locale.US
    ).withZone(ZoneId.of("America/Los_Angeles"))

    fun format(epochMillis: Long): String =
        formatter.format(Instant.ofEpochMilli(epochMillis))
}
