/*
 * Carries what the stereo screen needs: the stereo entity's id, the track now playing, the
 * manually chosen track, and the list of tracks with their unlock state. Either track id may be
 * absent. CODEC writes these in a fixed order, and decode reads them back in that order, building
 * one StereoTrackEntry per list item.
 */
package com.dorsalio.deltaclient.network.music

import com.dorsalio.deltaclient.util.modResource

import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Opens the stereo GUI, listing its tracks. */
class OpenStereoScreenPacket(
    val stereoEntityId:  Int,
    val nowPlayingTrackId: String?,
    val manualTrackId:   String?,
    val tracks:          List<StereoTrackEntry>,
) : class_8710 {

    companion object {
        val ID: class_8710.class_9154<OpenStereoScreenPacket> =
            class_8710.class_9154(modResource("open_stereo_screen"))

        val CODEC: class_9139<class_2540, OpenStereoScreenPacket> = object : class_9139<class_2540, OpenStereoScreenPacket> {
            override fun encode(buffer: class_2540, packet: OpenStereoScreenPacket) {
                buffer.method_10804(packet.stereoEntityId)
                // Each optional id goes out as a presence flag, followed by the string only when
                // it is present. With nowPlayingTrackId null and manualTrackId "a", the stream
                // runs false, then true, then "a".
                buffer.method_52964(packet.nowPlayingTrackId != null)
                packet.nowPlayingTrackId?.let { buffer.method_10814(it) }
                buffer.method_52964(packet.manualTrackId != null)
                packet.manualTrackId?.let { buffer.method_10814(it) }
                // The list is written with its size first, then each track's five fields in the
                // order that decode passes them to StereoTrackEntry.
                buffer.method_34062(packet.tracks) { b, t ->
                    b.method_10814(t.trackId)
                    b.method_10814(t.displayName)
                    b.method_52964(t.unlocked)
                    b.method_10814(t.unlockHint)
                    b.method_10814(t.artist)
                }
            }
            override fun decode(buffer: class_2540): OpenStereoScreenPacket {
                val entityId = buffer.method_10816()
                // The flag must be read first; reading a string when the flag is false would
                // consume the next field.
                val current  = if (buffer.readBoolean()) buffer.method_19772() else null
                val manual   = if (buffer.readBoolean()) buffer.method_19772() else null
                val tracks   = buffer.method_34066 { b ->
                    StereoTrackEntry(b.method_19772(), b.method_19772(), b.readBoolean(), b.method_19772(), b.method_19772())
                }
                return OpenStereoScreenPacket(entityId, current, manual, tracks)
            }
        }
    }

    override fun method_56479(): class_8710.class_9154<out class_8710> = ID
}
