/*
 * Carries a conduit session's state update: active and open flags, a session id, a revision number
 * and an optional UI snapshot. Its codec writes the scalar fields in order, then a presence
 * boolean that decides whether ConduitUiCodec encodes or decodes a snapshot.
 */
package com.dorsalio.deltaclient.network.ultraspace

import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * Only active and sessionId are required. Otherwise revision is 0, open is false and there is no
 * snapshot.
 */
data class UltraConduitStatePacket(
    val active: Boolean,
    val sessionId: Int,
    val revision: Int = 0,
    val open: Boolean = false,
    val state: ConduitUiSnapshot? = null,
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID: class_8710.class_9154<UltraConduitStatePacket> =
            class_8710.class_9154(modResource("ultra_conduit_state"))

        /**
         * Encode and decode must keep the same order: active, sessionId, revision, open, presence
         * flag, then the snapshot.
         */
        val CODEC: class_9139<class_2540, UltraConduitStatePacket> = object : class_9139<class_2540, UltraConduitStatePacket> {
            override fun encode(buffer: class_2540, value: UltraConduitStatePacket) {
                buffer.method_52964(value.active)
                buffer.method_10804(value.sessionId)
                buffer.method_10804(value.revision)
                buffer.method_52964(value.open)
                // Presence flag, followed by the snapshot only when present
                buffer.method_52964(value.state != null)
                value.state?.let { ConduitUiCodec.encode(buffer, it) }
            }

            override fun decode(buffer: class_2540): UltraConduitStatePacket {
                // The last argument reads the presence flag first. When it is false the result is
                // null and nothing more is read, so a missing state costs a single boolean on the
                // wire.
                return UltraConduitStatePacket(
                    buffer.readBoolean(),
                    buffer.method_10816(),
                    buffer.method_10816(),
                    buffer.readBoolean(),
                    if (buffer.readBoolean()) ConduitUiCodec.decode(buffer) else null,
                )
            }
        }
    }
}
