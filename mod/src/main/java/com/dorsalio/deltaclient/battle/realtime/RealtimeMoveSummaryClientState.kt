package com.dorsalio.deltaclient.battle.realtime

import com.dorsalio.deltaclient.network.battle.realtime.RealtimeMoveSummaryEntry
import com.dorsalio.deltaclient.network.battle.realtime.RealtimeMoveSummaryPacket
import java.util.Locale
import java.util.UUID
import kotlin.jvm.JvmStatic

/**
 * Client-side cache for Realtime Battle move summaries.
 *
 * Stores the most recent [RealtimeMoveSummaryPacket] and exposes lookups by Pokémon and
 * move id. Entries are only kept while the packet marks them as permitted.
 */
object RealtimeMoveSummaryClientState {

    private var moves: Map<MoveKey, RealtimeMoveSummaryEntry> = emptyMap()
    var permitted: Boolean = false
        private set

    fun apply(packet: RealtimeMoveSummaryPacket) {
        permitted = packet.permitted
        // A non-permitted packet wipes cached entries rather than only hiding them.
        moves = if (permitted) {
            // Keys use the normalized id, so "Thunder Bolt" and "thunderbolt" match; later entries
            // with an equal key replace earlier ones.
            packet.moves.associateBy { MoveKey(it.pokemonId, normalize(it.moveId)) }
        } else {
            emptyMap()
        }
    }

    /** Returns the move summary for a Pokémon's move, or null when unknown / not permitted. */
    @JvmStatic
    operator fun get(pokemonId: UUID, moveId: String): RealtimeMoveSummaryEntry? {
        // Checked again although apply already empties the map, so lookups stay null whenever
        // permission is off.
        if (!permitted) return null
        return moves[MoveKey(pokemonId, normalize(moveId))]
    }

    @JvmStatic
    fun clear() {
        permitted = false
        moves = emptyMap()
    }

    /** Lowercases the id and strips everything but letters and digits. */
    private fun normalize(moveId: String): String =
        moveId.lowercase(Locale.ROOT).replace(Regex("[^a-z0-9]"), "")

    /**
     * Data class equality makes this usable as a map key on both fields.
     */
    private data class MoveKey(val pokemonId: UUID, val moveId: String)
}
