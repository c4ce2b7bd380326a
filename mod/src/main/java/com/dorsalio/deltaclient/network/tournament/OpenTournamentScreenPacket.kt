/*
 * Wraps a single view UUID as a network payload keyed by the "open_tournament_screen" resource;
 * its codec writes only that UUID, and decode reads it back into a new packet.
 */
package com.dorsalio.deltaclient.network.tournament

import com.dorsalio.deltaclient.util.modResource

import java.util.UUID

import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

data class OpenTournamentScreenPacket(
    val viewId: UUID
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        @JvmField
        val ID = class_8710.class_9154<OpenTournamentScreenPacket>(modResource("open_tournament_screen"))

        @JvmField
        val CODEC: class_9139<class_2540, OpenTournamentScreenPacket> = object : class_9139<class_2540, OpenTournamentScreenPacket> {
            override fun encode(buffer: class_2540, packet: OpenTournamentScreenPacket) {
                buffer.method_10797(packet.viewId)
            }

            override fun decode(buffer: class_2540): OpenTournamentScreenPacket {
                val viewId = buffer.method_10790()
                return OpenTournamentScreenPacket(viewId)
            }
        }
    }
}
