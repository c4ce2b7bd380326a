/*
 * Defines a custom payload that carries a portal action as one JSON string, together with its
 * identifier and a codec that writes and reads that string.
 */
package com.dorsalio.deltaclient.ultraportal

import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Custom payload carrying a portal action as a JSON string. */
data class UltraPortalActionPacket(
    val json: String
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        const val MAX_LENGTH = 2048
        val ID: class_8710.class_9154<UltraPortalActionPacket> = class_8710.class_9154(modResource("ultra_portal_action"))
        /**
         * Encode and decode both pass MAX_LENGTH, so the string is held to the same 2048 bound
         * when it is written and when it is read.
         */
        val CODEC: class_9139<class_2540, UltraPortalActionPacket> = object : class_9139<class_2540, UltraPortalActionPacket> {
            override fun encode(buffer: class_2540, packet: UltraPortalActionPacket) {
                buffer.method_10788(packet.json, MAX_LENGTH)
            }
            override fun decode(buffer: class_2540): UltraPortalActionPacket =
                UltraPortalActionPacket(buffer.method_10800(MAX_LENGTH))
        }
    }
}
