/*
 * Names, by entity id, which stereo to stop; CODEC writes that single integer and decode reads it
 * back into a new packet.
 */
package com.dorsalio.deltaclient.network.music

import com.dorsalio.deltaclient.util.modResource

import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Stop the stereo. */
class StereoStopPacket(val stereoEntityId: Int) : class_8710 {

    companion object {
        val ID: class_8710.class_9154<StereoStopPacket> =
            class_8710.class_9154(modResource("stereo_stop"))

        val CODEC: class_9139<class_2540, StereoStopPacket> = object : class_9139<class_2540, StereoStopPacket> {
            override fun encode(buffer: class_2540, packet: StereoStopPacket) { buffer.method_10804(packet.stereoEntityId) }
            override fun decode(buffer: class_2540): StereoStopPacket = StereoStopPacket(buffer.method_10816())
        }
    }

    /**
     * Each instance reports the shared companion ID rather than building its own.
     */
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID
}
