/*
 * Carries one seat's controller state for an Uno match as a custom payload: the match, the seat
 * index, whether an AI drives the seat, and an optional bot id. The companion's ID names the
 * payload type, and CODEC turns it to and from a buffer. encode and decode must visit the fields
 * in the same order, because the stream carries no field names.
 */
package com.dorsalio.deltaclient.network.uno

import com.dorsalio.deltaclient.util.modResource
import java.util.UUID
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * Per-seat controller update for an Uno match: whether [seat] is AI-controlled
 * and, if present, the [botId] driving it.
 */
class UnoSeatControllerPacket(
    val matchId: UUID,
    val seat: Int,
    val aiControlled: Boolean,
    val botId: String?,
) : class_8710 {

    /**
     * Returns the shared companion ID, so every instance reports the same payload type.
     */
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID: class_8710.class_9154<UnoSeatControllerPacket> =
            class_8710.class_9154(modResource("uno_seat_controller"))

        val CODEC: class_9139<class_2540, UnoSeatControllerPacket> = object : class_9139<class_2540, UnoSeatControllerPacket> {
            override fun encode(buffer: class_2540, packet: UnoSeatControllerPacket) {
                buffer.method_10797(packet.matchId)
                buffer.method_10804(packet.seat)
                buffer.method_52964(packet.aiControlled)
                // A presence flag goes before the optional botId, and decode reads it to decide
                // whether a string follows, so a null botId costs only one boolean.
                buffer.method_52964(packet.botId != null)
                packet.botId?.let { buffer.method_10814(it) }
            }

            override fun decode(buffer: class_2540): UnoSeatControllerPacket {
                val matchId = buffer.method_10790()
                val seat = buffer.method_10816()
                val aiControlled = buffer.readBoolean()
                val botId = if (buffer.readBoolean()) buffer.method_19772() else null
                return UnoSeatControllerPacket(matchId, seat, aiControlled, botId)
            }
        }
    }
}
