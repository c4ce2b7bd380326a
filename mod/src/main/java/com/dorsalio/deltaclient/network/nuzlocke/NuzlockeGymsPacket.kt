/*
 * Carries a list of gym markers in one of two wire formats chosen by includesLevels: ID with CODEC
 * adds a level to each marker, and LEGACY_ID with LEGACY_CODEC leaves it out. Both codecs write
 * the marker count, then each marker's type, world id and three coordinates in the same order the
 * decoder reads them. A decoded packet keeps its codec's flag, so sending it again uses the id it
 * came in with.
 */
package com.dorsalio.deltaclient.network.nuzlocke

import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

data class NuzlockeGymsPacket(
    val gyms: List<NuzlockeGymMarker>,
    private val includesLevels: Boolean = true,
) : class_8710 {
    /**
     * The id must match the codec in use: v2 goes with CODEC and v1 with LEGACY_CODEC.
     */
    override fun method_56479(): class_8710.class_9154<NuzlockeGymsPacket> = if (includesLevels) ID else LEGACY_ID

    companion object {
        val ID: class_8710.class_9154<NuzlockeGymsPacket> = class_8710.class_9154(
            class_2960.method_60654("deltaclient:nuzlocke_gyms_v2")
        )

        val LEGACY_ID: class_8710.class_9154<NuzlockeGymsPacket> = class_8710.class_9154(
            class_2960.method_60654("deltaclient:nuzlocke_gyms_v1")
        )

        val CODEC: class_9139<class_2540, NuzlockeGymsPacket> = codec(includesLevels = true)

        val LEGACY_CODEC: class_9139<class_2540, NuzlockeGymsPacket> = codec(includesLevels = false)

        private fun codec(includesLevels: Boolean): class_9139<class_2540, NuzlockeGymsPacket> =
            class_9139.method_56437(
                { buf: class_2540, packet: NuzlockeGymsPacket ->
                    require(packet.gyms.size <= 256) { "Too many gym markers" }
                    // The count goes first so the decoder knows how many markers to read, and the
                    // check above stops the encoder at 256, the same limit the decoder enforces.
                    buf.method_10804(packet.gyms.size)
                    packet.gyms.forEach { gym ->
                        buf.method_10788(gym.gymType, 64)
                        buf.method_10788(gym.worldId, 256)
                        buf.method_52940(gym.x)
                        buf.method_52940(gym.y)
                        buf.method_52940(gym.z)
                        // Only the v2 format has this field, and decoding turns 0 or any lower
                        // value back into null, so a level of 0 does not come back as 0.
                        if (includesLevels) {
                            // A missing level is sent as 0
                            buf.method_10804(gym.level ?: 0)
                        }
                    }
                },
                { buf: class_2540 ->
                    val size = buf.method_10816()
                    // Rejects a negative or oversized count before the list is built, so a count
                    // of 300 fails here.
                    require(size in 0..256) { "Invalid gym marker count" }
                    NuzlockeGymsPacket(List(size) {
                        NuzlockeGymMarker(
                            gymType = buf.method_10800(64),
                            worldId = buf.method_10800(256),
                            x = buf.readDouble(),
                            y = buf.readDouble(),
                            z = buf.readDouble(),
                            level = if (includesLevels) buf.method_10816().takeIf { level -> level > 0 } else null,
                        )
                    }, includesLevels)
                }
            )
    }
}
