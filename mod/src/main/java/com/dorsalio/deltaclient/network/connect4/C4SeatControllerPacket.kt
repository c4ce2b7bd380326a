/*
 * Reports which controller drives one seat of a connect4 match: whether a bot controls it and,
 * optionally, that bot's id. Encode writes the match id, the seat and the AI flag, then a presence
 * flag, followed by the bot id only when that flag is set. Decode reads the same sequence.
 */
package com.dorsalio.deltaclient.network.connect4

import com.dorsalio.deltaclient.util.modResource
import java.util.UUID
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * Who controls a seat in a connect4 match.
 *
 * [aiControlled] is true when a bot drives the seat; [botId] names that bot
 * and may be null.
 */
class C4SeatControllerPacket(
    val matchId: UUID,
    val seat: Int,
    val aiControlled: Boolean,
    val botId: String?,
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID: class_8710.class_9154<C4SeatControllerPacket> = class_8710.class_9154(modResource("c4_seat_controller"))
        val CODEC: class_9139<class_2540, C4SeatControllerPacket> = object : class_9139<class_2540, C4SeatControllerPacket> {
            override fun encode(buffer: class_2540, packet: C4SeatControllerPacket) {
                buffer.method_10797(packet.matchId)
                buffer.method_10804(packet.seat)
                // aiControlled and the botId presence flag are encoded independently, so a packet
                // can carry a bot id while aiControlled is false.
                buffer.method_52964(packet.aiControlled)
                // This flag tells decode whether a string follows. For example, a null botId
                // writes only false, and decode then yields null without reading a string.
                buffer.method_52964(packet.botId != null)
                packet.botId?.let { buffer.method_10814(it) }
            }

            override fun decode(buffer: class_2540) = C4SeatControllerPacket(
                matchId = buffer.method_10790(),
                seat = buffer.method_10816(),
                aiControlled = buffer.readBoolean(),
                botId = if (buffer.readBoolean()) buffer.method_19772() else null,
            )
        }
    }
}
