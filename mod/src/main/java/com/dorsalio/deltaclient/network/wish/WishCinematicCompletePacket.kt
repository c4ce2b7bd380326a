/*
 * Defines a payload with no fields under the "c2s_wish_cinematic_complete" ID, so the message
 * carries meaning only through its type. CODEC writes nothing, and decode builds a fresh instance
 * without reading, so both sides agree on a body of zero bytes.
 */
package com.dorsalio.deltaclient.network.wish

import com.dorsalio.deltaclient.util.modResource

import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

class WishCinematicCompletePacket : class_8710 {

    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID: class_8710.class_9154<WishCinematicCompletePacket> =
            class_8710.class_9154(modResource("c2s_wish_cinematic_complete"))

        val CODEC: class_9139<class_2540, WishCinematicCompletePacket> =
            object : class_9139<class_2540, WishCinematicCompletePacket> {
                override fun decode(buffer: class_2540): WishCinematicCompletePacket =
                    WishCinematicCompletePacket()

                // Writes no bytes, matching decode, which reads none; adding a field to the packet
                // means changing both methods together.
                override fun encode(buffer: class_2540, packet: WishCinematicCompletePacket) = Unit
            }
    }
}
