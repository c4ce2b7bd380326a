/*
 * Defines a payload with no fields, whose arrival alone is the message; its codec writes nothing
 * and reads nothing.
 */
package com.dorsalio.deltaclient.network.palkia

import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

class PalkiaCutsceneCancelPacket : class_8710 {

    override fun method_56479(): class_8710.class_9154<out class_8710> =
        ID

    companion object {
        val ID: class_8710.class_9154<PalkiaCutsceneCancelPacket> =
            class_8710.class_9154(modResource("s2c_palkia_cutscene_cancel"))

        val CODEC: class_9139<class_2540, PalkiaCutsceneCancelPacket> =
            object : class_9139<class_2540, PalkiaCutsceneCancelPacket> {
                // With nothing written, decode consumes no bytes and just builds a new instance
                // each time one arrives.
                override fun encode(buffer: class_2540, packet: PalkiaCutsceneCancelPacket) {}
                override fun decode(buffer: class_2540): PalkiaCutsceneCancelPacket =
                    PalkiaCutsceneCancelPacket()
            }
    }
}
