/*
 * Carries a target UUID and a shiny flag under the "s2c_wish_cinematic" ID. CODEC writes the UUID
 * and then the Boolean, and decode reads them back in that same order, so the byte layout only
 * holds while encode and decode stay in step.
 */
package com.dorsalio.deltaclient.network.wish

import com.dorsalio.deltaclient.util.modResource

import java.util.UUID

import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

class WishCinematicPacket(
    val target: UUID,
    val shiny: Boolean,
) : class_8710 {

    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID: class_8710.class_9154<WishCinematicPacket> =
            class_8710.class_9154(modResource("s2c_wish_cinematic"))

        val CODEC: class_9139<class_2540, WishCinematicPacket> =
            object : class_9139<class_2540, WishCinematicPacket> {
                // Kotlin evaluates constructor arguments left to right, so the UUID is read before
                // the Boolean, mirroring the write order in encode.
                override fun decode(buffer: class_2540): WishCinematicPacket =
                    WishCinematicPacket(buffer.method_10790(), buffer.readBoolean())

                override fun encode(buffer: class_2540, packet: WishCinematicPacket) {
                    buffer.method_10797(packet.target)
                    buffer.method_52964(packet.shiny)
                }
            }
    }
}
