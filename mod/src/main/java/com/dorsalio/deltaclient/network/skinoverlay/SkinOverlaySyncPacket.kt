/*
 * Carries a flag and a list of player UUID and overlay id pairs as a network payload, along with
 * the codec that writes it to a buffer and reads it back. Encoding writes the flag and then the
 * list. Decoding must read in that same order, because the buffer holds no field names.
 */
package com.dorsalio.deltaclient.network.skinoverlay

import com.dorsalio.deltaclient.util.modResource
import java.util.UUID
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * Sync of which players render with a skin overlay.
 *
 * An overlay id is a plain string; [isValidId] tells whether one is
 * well-formed.
 */
class SkinOverlaySyncPacket(
    val replaceAll: Boolean,
    val entries: List<Entry>,
) : class_8710 {
    data class Entry(val uuid: UUID, val overlayId: String)

    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID: class_8710.class_9154<SkinOverlaySyncPacket> =
            class_8710.class_9154(modResource("skin_overlay_sync"))

        // A well-formed overlay id: 1 to 64 characters of lowercase letters,
        // digits and underscores.
        private val VALID_ID = Regex("[a-z0-9_]{1,64}")

        /**
         * The regex must match the whole string, so "top_hat_2" passes while "TopHat", an empty
         * string or a 65-character id fails. The codec below does not call this check.
         */
        fun isValidId(id: String): Boolean = VALID_ID.matches(id)

        val CODEC: class_9139<class_2540, SkinOverlaySyncPacket> =
            object : class_9139<class_2540, SkinOverlaySyncPacket> {
                override fun encode(buffer: class_2540, packet: SkinOverlaySyncPacket) {
                    buffer.method_52964(packet.replaceAll)
                    buffer.method_34062(packet.entries) { buf, entry ->
                        buf.method_10797(entry.uuid)
                        buf.method_10814(entry.overlayId)
                    }
                }

                override fun decode(buffer: class_2540): SkinOverlaySyncPacket {
                    val replaceAll = buffer.readBoolean()
                    val entries = buffer.method_34066 { buf ->
                        Entry(buf.method_10790(), buf.method_19772())
                    }
                    return SkinOverlaySyncPacket(replaceAll, entries)
                }
            }
    }
}
