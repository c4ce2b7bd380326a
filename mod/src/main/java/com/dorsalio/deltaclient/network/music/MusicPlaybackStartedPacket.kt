/*
 * Defines a network payload that carries one track id string. It is identified by the
 * deltaclient:music_playback_started resource and serialized by a hand-written codec that handles
 * only that field.
 */
package com.dorsalio.deltaclient.network.music

import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

class MusicPlaybackStartedPacket(
    val trackId: String
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID: class_8710.class_9154<MusicPlaybackStartedPacket> =
            class_8710.class_9154(class_2960.method_60654("deltaclient:music_playback_started"))

        val CODEC: class_9139<class_2540, MusicPlaybackStartedPacket> =
            object : class_9139<class_2540, MusicPlaybackStartedPacket> {
                // Encode and decode must handle the same fields in the same order, or the reading
                // side would misparse the buffer.
                override fun encode(buffer: class_2540, packet: MusicPlaybackStartedPacket) {
                    buffer.method_10814(packet.trackId)
                }

                override fun decode(buffer: class_2540): MusicPlaybackStartedPacket =
                    MusicPlaybackStartedPacket(buffer.method_19772())
            }
    }
}
