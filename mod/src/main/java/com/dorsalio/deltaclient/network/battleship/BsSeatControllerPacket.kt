/*
 * Tells the client who now controls one seat of a Battleship match and converts that notice to and
 * from a buffer. CODEC writes the match id, the seat and the AI flag, then an optional bot id
 * behind a presence flag, and decode reads the same sequence back.
 */
package com.dorsalio.deltaclient.network.battleship

import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139
import java.util.UUID

/**
 * Server -> client: the controller for a Battleship seat changed.
 */
class BsSeatControllerPacket(
    val matchId: UUID,
    val seat: Int,
    val aiControlled: Boolean,
    val botId: String?,
) : class_8710 {
    /**
     * Returns the shared ID for this packet type.
     */
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID: class_8710.class_9154<BsSeatControllerPacket> =
            class_8710.class_9154(modResource("bs_seat_controller"))

        val CODEC: class_9139<class_2540, BsSeatControllerPacket> = object : class_9139<class_2540, BsSeatControllerPacket> {
            override fun encode(buffer: class_2540, packet: BsSeatControllerPacket) {
                buffer.method_10797(packet.matchId)
                buffer.method_10804(packet.seat)
                // aiControlled and botId are written separately, so the codec does not tie a bot
                // id to the flag being true.
                buffer.method_52964(packet.aiControlled)
                // Presence flag, then the bot id only when there is one
                buffer.method_52964(packet.botId != null)
                // When botId is null, only the false flag is sent, and decode turns it back into
                // null.
                packet.botId?.let { buffer.method_10814(it) }
            }

            override fun decode(buffer: class_2540): BsSeatControllerPacket = BsSeatControllerPacket(
                matchId = buffer.method_10790(),
                seat = buffer.method_10816(),
                aiControlled = buffer.readBoolean(),
                botId = if (buffer.readBoolean()) buffer.method_19772() else null,
            )
        }
    }
}
