/*
 * Keeps the latest per-biome encounter timers, keyed by biome id, and counts each down locally
 * from when the list arrived. Later entries with the same biome id replace earlier ones.
 */
package com.dorsalio.deltaclient.gui.nuzlocke

import com.dorsalio.deltaclient.network.nuzlocke.NuzlockeEncounterEntry

class NuzlockeEncounterState {
    private var receivedAt = 0L
    private var entries: Map<String, NuzlockeEncounterEntry> = emptyMap()

    fun update(next: List<NuzlockeEncounterEntry>, now: Long) {
        receivedAt = now
        entries = next.associateBy(NuzlockeEncounterEntry::biomeId)
    }

    fun clear() {
        receivedAt = 0L
        entries = emptyMap()
    }

    /**
     * For example, an entry with 5000 ms left, queried 1200 ms after update, gives 3800. Unknown
     * biomes and expired timers give 0.
     */
    fun remainingMillis(biomeId: String, now: Long): Long {
        val entry = entries[biomeId] ?: return 0L
        val elapsed = (now - receivedAt).coerceAtLeast(0L)
        return (entry.remainingMillis.coerceAtLeast(0L) - elapsed).coerceAtLeast(0L)
    }

    fun activeTimers(excludingBiomeId: String): List<NuzlockeEncounterEntry> =
        entries.values
            .filter { it.biomeId != excludingBiomeId && (it.state == 0 || it.state == 1) }
            .sortedWith(compareBy(NuzlockeEncounterEntry::remainingMillis, NuzlockeEncounterEntry::biomeId))

    companion object {
        fun timerLabel(millis: Long): String {
            // Partial seconds round up, so 61001 ms shows 1:02 and 0 shows 0:00.
            val seconds = (millis.coerceAtLeast(0L) / 1000L) + if (millis > 0L && millis % 1000L != 0L) 1L else 0L
            return "${seconds / 60L}:${(seconds % 60L).toInt().toString().padStart(2, '0')}"
        }
    }
}
