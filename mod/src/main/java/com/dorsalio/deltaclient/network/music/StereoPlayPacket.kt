/*
 * Names a track and the stereo entity that should play it. CODEC writes the track id string
 * followed by the entity id, and decode reads them back in that order into a new packet.
 */
package com.dorsalio.deltaclient.network.music

import com.dorsalio.deltaclient.util.modResource

import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Play a specific track at this stereo entity. */
class StereoPlayPacket(val trackId: String, val stereoEntityId: Int) : class_8710 {

    companion object {
        val ID: class_8710.class_9154<StereoPlayPacket> =
            class_8710.class_9154(modResource("stereo_play"))

        val CODEC: class_9139<class_2540, StereoPlayPacket> = object : class_9139<class_2540, StereoPlayPacket> {
            override fun encode(buffer: class_2540, packet: StereoPlayPacket) {
                // Both writes share one line; keep their order matched to decode's
                // string-then-integer reads.
                buffer.method_10814(packet.trackId); buffer.method_10804(packet.stereoEntityId)
            }
            override fun decode(buffer: class_2540): StereoPlayPacket =
                StereoPlayPacket(buffer.method_19772(), buffer.method_10816())
        }
    }

    override fun method_56479(): class_8710.class_9154<out class_8710> = ID
}
