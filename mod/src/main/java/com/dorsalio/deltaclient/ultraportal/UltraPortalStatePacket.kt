/*
 * Carries portal state as one JSON string under the ultra_portal_state resource id. Its codec
 * writes that string to the buffer and reads it back, with the same length cap on both sides.
 */
package com.dorsalio.deltaclient.ultraportal

import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

data class UltraPortalStatePacket(val json: String) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID: class_8710.class_9154<UltraPortalStatePacket> = class_8710.class_9154(modResource("ultra_portal_state"))
        /**
         * The same cap of 262,144 is passed to both encode and decode, so writing and reading
         * agree on the longest string allowed.
         */
        const val MAX_LENGTH = 262_144

        val CODEC: class_9139<class_2540, UltraPortalStatePacket> = object : class_9139<class_2540, UltraPortalStatePacket> {
            override fun encode(buffer: class_2540, packet: UltraPortalStatePacket) {
                buffer.method_10788(packet.json, MAX_LENGTH)
            }

            override fun decode(buffer: class_2540): UltraPortalStatePacket =
                UltraPortalStatePacket(buffer.method_10800(MAX_LENGTH))
        }
    }
}
