/*
 * Describes one PC box of candidate Pokémon for a session as a network payload, with a
 * hand-written codec. The codec writes fields in a fixed order: session id, revision, box count,
 * box, up to 30 candidates, then a message of up to 512 characters. Decode reads them back in that
 * order and then rejects a box outside the count or any candidate outside that box or slot range.
 */
package com.dorsalio.deltaclient.network.gts

import com.dorsalio.deltaclient.util.modResource

import java.util.UUID

import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

data class GtsPcStatePacket(
    val sessionId: UUID,
    val revision: Long,
    val boxCount: Int,
    val box: Int,
    val candidates: List<GtsPcPokemonData>,
    val message: String,
) : class_8710 {
    /**
     * Returns the shared ID, so every instance reports the same payload type.
     */
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        @JvmField
        val ID: class_8710.class_9154<GtsPcStatePacket> =
            class_8710.class_9154(modResource("gts_pc_state_v5"))

        /**
         * Encode and decode mirror each other field by field, so changing the order or a limit on
         * one side only breaks the format.
         */
        @JvmField
        val CODEC: class_9139<class_2540, GtsPcStatePacket> = object : class_9139<class_2540, GtsPcStatePacket> {
            override fun encode(buffer: class_2540, packet: GtsPcStatePacket) {
                buffer.method_10797(packet.sessionId)
                buffer.method_52974(packet.revision)
                // Failing here stops the sender from emitting a count that the decoder would
                // refuse.
                require(packet.boxCount >= 0) { "boxCount must be non-negative" }
                buffer.method_10804(packet.boxCount)
                // A count of zero skips the upper bound, so box 0 with count 0 passes, while a
                // count of 5 allows boxes 0 to 4.
                require(packet.box >= 0 && (packet.boxCount == 0 || packet.box < packet.boxCount)) { "box must be in range" }
                buffer.method_10804(packet.box)
                // The cap of 30 matches the 30 slots that decode accepts per box.
                GtsWire.writeList(buffer, packet.candidates, 30, "candidates") { candidate ->
                    buffer.method_10797(candidate.pokemonId)
                    buffer.method_10804(candidate.box)
                    buffer.method_10804(candidate.slot)
                    GtsStatePacket.writePokemon(buffer, candidate.pokemon)
                }
                GtsWire.writeUtf(buffer, packet.message, 512, "message")
            }

            // Named arguments are evaluated top to bottom, which keeps the reads in the same order
            // as the writes.
            override fun decode(buffer: class_2540): GtsPcStatePacket {
                val packet = GtsPcStatePacket(
                    sessionId = buffer.method_10790(),
                    revision = buffer.readLong(),
                    boxCount = buffer.method_10816().also { require(it >= 0) { "boxCount must be non-negative" } },
                    box = buffer.method_10816().also { require(it >= 0) { "box must be non-negative" } },
                    candidates = GtsWire.readList(buffer, 30, "candidates") {
                        GtsPcPokemonData(
                            pokemonId = buffer.method_10790(),
                            box = buffer.method_10816(),
                            slot = buffer.method_10816(),
                            pokemon = GtsStatePacket.readPokemon(buffer),
                        )
                    },
                    message = buffer.method_10800(512),
                )
                // These checks wait until everything is read because they need box, count and
                // candidates together.
                require(packet.boxCount == 0 || packet.box < packet.boxCount) { "box must be in range" }
                // Every candidate must sit in the transmitted box, in a slot from 0 to 29.
                require(packet.candidates.all { it.box == packet.box && it.slot in 0 until 30 }) {
                    "candidate must belong to the transmitted PC box"
                }
                return packet
            }
        }
    }
}
