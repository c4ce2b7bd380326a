/*
 * Defines a payload that carries no fields: its codec writes nothing and decoding just builds a
 * new instance, so only the payload's identity, the ID from modResource, conveys the message.
 */
package com.dorsalio.deltaclient.network.radar

import com.dorsalio.deltaclient.util.modResource

import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * S2C: Server tells the client to open the Poke Radar screen.
 */
class OpenPokeRadarScreenPacket : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID: class_8710.class_9154<OpenPokeRadarScreenPacket> =
            class_8710.class_9154(modResource("open_poke_radar_screen"))

        val CODEC: class_9139<class_2540, OpenPokeRadarScreenPacket> =
            object : class_9139<class_2540, OpenPokeRadarScreenPacket> {
                // Nothing is read, matching the empty encode below, so adding a field means
                // changing both together.
                override fun decode(buffer: class_2540) = OpenPokeRadarScreenPacket()
                override fun encode(buffer: class_2540, packet: OpenPokeRadarScreenPacket) {}
            }
    }
}
