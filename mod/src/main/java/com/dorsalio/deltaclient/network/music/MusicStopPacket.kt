/*
 * Carries only the fade-out length in ticks for stopping music; CODEC writes it as one integer and
 * decode reads that integer back into a new packet.
 */
package com.dorsalio.deltaclient.network.music

import com.dorsalio.deltaclient.util.modResource

import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Music stop with fade-out. */
class MusicStopPacket(val fadeOutTicks: Int) : class_8710 {

    companion object {
        val ID: class_8710.class_9154<MusicStopPacket> =
            class_8710.class_9154(modResource("music_stop"))

        val CODEC: class_9139<class_2540, MusicStopPacket> = object : class_9139<class_2540, MusicStopPacket> {
            // The tick count goes out in variable-length form, so short fades take fewer bytes.
            override fun encode(buffer: class_2540, packet: MusicStopPacket) { buffer.method_10804(packet.fadeOutTicks) }
            override fun decode(buffer: class_2540): MusicStopPacket = MusicStopPacket(buffer.method_10816())
        }
    }

    override fun method_56479(): class_8710.class_9154<out class_8710> = ID
}
