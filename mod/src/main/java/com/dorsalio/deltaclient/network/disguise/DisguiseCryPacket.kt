/*
 * Defines a signal with no fields, so its type id alone carries the meaning. Encode writes
 * nothing, and decode returns a new instance without reading.
 */
package com.dorsalio.deltaclient.network.disguise

import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Client → server. Carries no payload. */
class DisguiseCryPacket : class_8710 {

    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID: class_8710.class_9154<DisguiseCryPacket> =
            class_8710.class_9154(modResource("c2s_disguise_cry"))

        val CODEC: class_9139<class_2540, DisguiseCryPacket> = object : class_9139<class_2540, DisguiseCryPacket> {
            override fun encode(buffer: class_2540, packet: DisguiseCryPacket) {} // no payload
            // Decode reads no bytes, matching the empty encode above, and builds a new instance on
            // each call.
            override fun decode(buffer: class_2540): DisguiseCryPacket = DisguiseCryPacket()
        }
    }
}
