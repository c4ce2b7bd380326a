/*
 * Keeps an in-memory map from player UUID to movement plate preferences. Any player with no stored
 * entry gets both flags off.
 */
package dev.delta.deltamod.network

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * Per-player omnidirectional/invisible defaults for movement plates.
 */
object MovementPlateDefaults {
    data class Prefs(val omnidirectional: Boolean, val invisible: Boolean)

    private val DEFAULT = Prefs(false, false)
    private val byPlayer = ConcurrentHashMap<UUID, Prefs>()

    fun set(uuid: UUID, prefs: Prefs) {
        byPlayer[uuid] = prefs
    }

    /**
     * A null UUID, or one that was never set or has been removed, yields DEFAULT.
     */
    fun get(uuid: UUID?): Prefs =
        uuid?.let(byPlayer::get) ?: DEFAULT

    fun remove(uuid: UUID) {
        byPlayer.remove(uuid)
    }
}
