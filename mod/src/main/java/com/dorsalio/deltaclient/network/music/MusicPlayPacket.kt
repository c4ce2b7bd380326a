/*
 * Carries a background music change: the sound and track to play, the fade-out and fade-in lengths
 * in ticks, and the volume. CODEC writes the five fields in constructor order, and decode reads
 * them back in that same order.
 */
package com.dorsalio.deltaclient.network.music

import com.dorsalio.deltaclient.util.modResource

import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Background music change with fade-out and fade-in. */
class MusicPlayPacket(
    val soundId:      String,
    val trackId:      String,
    val fadeOutTicks: Int,
    val fadeInTicks:  Int,
    val volume:       Float,
) : class_8710 {

    companion object {
        val ID: class_8710.class_9154<MusicPlayPacket> =
            class_8710.class_9154(modResource("music_play"))

        val CODEC: class_9139<class_2540, MusicPlayPacket> = object : class_9139<class_2540, MusicPlayPacket> {
            override fun encode(buffer: class_2540, packet: MusicPlayPacket) {
                buffer.method_10814(packet.soundId)
                buffer.method_10814(packet.trackId)
                buffer.method_10804(packet.fadeOutTicks)
                buffer.method_10804(packet.fadeInTicks)
                buffer.method_52941(packet.volume)
            }
            // Reads must mirror encode exactly: the two strings, then the two tick counts, then
            // the float. Because both strings share one type, swapping soundId and trackId on one
            // side would still decode without error, but with the values exchanged.
            override fun decode(buffer: class_2540): MusicPlayPacket = MusicPlayPacket(
                buffer.method_19772(),
                buffer.method_19772(),
                buffer.method_10816(),
                buffer.method_10816(),
                buffer.readFloat(),
            )
        }
    }

    override fun method_56479(): class_8710.class_9154<out class_8710> = ID
}
