/*
 * Sends the encounter list as the current biome id, a loaded flag and up to 4096 entries. Each
 * entry is written as biome id, state, remaining millis, species id and ball id. The entry count
 * goes before the entries, so decode knows how many to read. Both directions cap that count, and
 * every string shares the 256 limit.
 */
package com.dorsalio.deltaclient.network.nuzlocke

import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

data class NuzlockeEncountersPacket(
    val currentBiomeId: String,
    val loaded: Boolean,
    val entries: List<NuzlockeEncounterEntry>,
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<NuzlockeEncountersPacket> = ID

    companion object {
        private const val MAX_ID_LENGTH = 256
        private const val MAX_ENTRIES = 4096

        @JvmField
        val ID: class_8710.class_9154<NuzlockeEncountersPacket> =
            class_8710.class_9154<NuzlockeEncountersPacket>(modResource("nuzlocke_encounters_v1"))

        @JvmField
        val CODEC: class_9139<class_2540, NuzlockeEncountersPacket> = object : class_9139<class_2540, NuzlockeEncountersPacket> {
            override fun encode(buffer: class_2540, packet: NuzlockeEncountersPacket) {
                // This runs before any byte is written, so an oversized list throws without
                // leaving a partial packet in the buffer.
                require(packet.entries.size <= MAX_ENTRIES) { "Too many nuzlocke encounter entries" }
                buffer.method_10788(packet.currentBiomeId, MAX_ID_LENGTH)
                buffer.method_52964(packet.loaded)
                buffer.method_10804(packet.entries.size)
                packet.entries.forEach { entry ->
                    buffer.method_10788(entry.biomeId, MAX_ID_LENGTH)
                    buffer.method_10804(entry.state)
                    buffer.method_52974(entry.remainingMillis)
                    buffer.method_10788(entry.speciesId, MAX_ID_LENGTH)
                    buffer.method_10788(entry.ballId, MAX_ID_LENGTH)
                }
            }

            override fun decode(buffer: class_2540): NuzlockeEncountersPacket {
                val currentBiomeId = buffer.method_10800(MAX_ID_LENGTH)
                val loaded = buffer.readBoolean()
                val entryCount = buffer.method_10816()
                // The count comes from the peer, so it is bounded before it sizes the list. For
                // example, a count of 5000 or -1 fails here instead of allocating memory or
                // looping.
                require(entryCount in 0..MAX_ENTRIES) {
                    "Invalid nuzlocke encounter entry count: $entryCount"
                }
                val entries = ArrayList<NuzlockeEncounterEntry>(entryCount)
                repeat(entryCount) {
                    // Named arguments are evaluated in the order written, matching encode. All
                    // five fields are read here, so the empty-string defaults never apply.
                    entries += NuzlockeEncounterEntry(
                        biomeId = buffer.method_10800(MAX_ID_LENGTH),
                        state = buffer.method_10816(),
                        remainingMillis = buffer.readLong(),
                        speciesId = buffer.method_10800(MAX_ID_LENGTH),
                        ballId = buffer.method_10800(MAX_ID_LENGTH),
                    )
                }
                return NuzlockeEncountersPacket(currentBiomeId, loaded, entries)
            }
        }
    }
}
