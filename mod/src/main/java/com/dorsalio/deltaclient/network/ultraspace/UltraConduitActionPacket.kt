/*
 * Carries one requested action for a conduit session as a custom payload with a fixed ID. Its
 * codec writes all eight fields in a fixed order and rebuilds the packet by reading them back in
 * that same order. The action field holds one of the integer codes defined in the companion.
 */
package com.dorsalio.deltaclient.network.ultraspace

import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * Only sessionId and action are required. The unused fields still go on the wire, because encode
 * always writes all eight.
 */
data class UltraConduitActionPacket(
    val sessionId: Int,
    val action: Int,
    val target: String = "",
    val enabled: Boolean = false,
    val expectedLevel: Int = -1,
    val expectedCost: Long = -1,
    val expectedCurrency: String = "",
    val extenderPos: Long = 0,
) : class_8710 {
    /**
     * Every instance reports the single companion ID, whatever its field values.
     */
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID: class_8710.class_9154<UltraConduitActionPacket> =
            class_8710.class_9154(modResource("ultra_conduit_action"))

        /**
         * These are the codes for the action field. The ACTION_ names below repeat these exact
         * values, so CLOSE and ACTION_CLOSE both mean 0.
         */
        const val CLOSE = 0
        const val REFRESH = 1
        const val UPGRADE = 2
        const val SET_UTILITY = 3
        const val LINK_EXTENDER = 4
        const val RESCAN = 5
        const val UNLINK_EXTENDER = 6

        const val ACTION_CLOSE = 0
        const val ACTION_REFRESH = 1
        const val ACTION_UPGRADE = 2
        const val ACTION_SET_UTILITY = 3
        const val ACTION_LINK_EXTENDER = 4
        const val ACTION_RESCAN = 5
        const val ACTION_UNLINK_EXTENDER = 6

        val CODEC: class_9139<class_2540, UltraConduitActionPacket> = object : class_9139<class_2540, UltraConduitActionPacket> {
            // This sequence is the wire format: sessionId, action, target, enabled, expectedLevel,
            // expectedCost, expectedCurrency, extenderPos. Decode must read the fields in exactly
            // this order, or every later field is misread.
            override fun encode(buffer: class_2540, value: UltraConduitActionPacket) {
                buffer.method_10804(value.sessionId)
                buffer.method_10804(value.action)
                // Both strings use the limit 96 on write and on read, so the two sides agree on
                // the bound.
                buffer.method_10788(value.target, 96)
                buffer.method_52964(value.enabled)
                buffer.method_10804(value.expectedLevel)
                buffer.method_52974(value.expectedCost)
                buffer.method_10788(value.expectedCurrency, 96)
                buffer.method_52974(value.extenderPos)
            }

            // The packet is built from positional arguments, so their order must mirror encode.
            // Swapping the two Long reads would still compile but would decode the wrong values.
            override fun decode(buffer: class_2540): UltraConduitActionPacket {
                return UltraConduitActionPacket(
                    buffer.method_10816(),
                    buffer.method_10816(),
                    buffer.method_10800(96),
                    buffer.readBoolean(),
                    buffer.method_10816(),
                    buffer.readLong(),
                    buffer.method_10800(96),
                    buffer.readLong(),
                )
            }
        }
    }
}
