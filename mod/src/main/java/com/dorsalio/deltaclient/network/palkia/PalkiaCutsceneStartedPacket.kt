/*
 * Defines an empty payload used purely as a signal: the codec moves no bytes, so only its id tells
 * it apart from other payloads.
 */
package com.dorsalio.deltaclient.network.palkia

import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

class PalkiaCutsceneStartedPacket : class_8710 {

    override fun method_56479(): class_8710.class_9154<out class_8710> =
        ID

    companion object {
        val ID: class_8710.class_9154<PalkiaCutsceneStartedPacket> =
            class_8710.class_9154(modResource("c2s_palkia_cutscene_started"))

        val CODEC: class_9139<class_2540, PalkiaCutsceneStartedPacket> =
            object : class_9139<class_2540, PalkiaCutsceneStartedPacket> {
                // Writing nothing keeps the payload zero-length; decode mirrors that by returning
                // a fresh instance without touching the buffer.
                override fun encode(buffer: class_2540, packet: PalkiaCutsceneStartedPacket) {}
                override fun decode(buffer: class_2540): PalkiaCutsceneStartedPacket =
                    PalkiaCutsceneStartedPacket()
            }
    }
}
