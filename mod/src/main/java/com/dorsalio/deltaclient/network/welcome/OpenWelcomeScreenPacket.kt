/*
 * Carries a single first-join flag for the welcome screen, using a hand-written codec that writes
 * and reads that one boolean.
 */
package com.dorsalio.deltaclient.network.welcome

import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Opens the welcome screen. */
class OpenWelcomeScreenPacket(
    val firstJoin: Boolean
) : class_8710 {
    /**
     * Returns the shared ID, so the payload is matched under the open_welcome_screen resource
     * built by modResource.
     */
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID
    companion object {
        val ID: class_8710.class_9154<OpenWelcomeScreenPacket> =
            class_8710.class_9154(modResource("open_welcome_screen"))
        val CODEC: class_9139<class_2540, OpenWelcomeScreenPacket> =
            object : class_9139<class_2540, OpenWelcomeScreenPacket> {
                // Encode and decode each handle exactly one boolean, so the wire form is that
                // single value with nothing before or after it.
                override fun encode(buffer: class_2540, packet: OpenWelcomeScreenPacket) {
                    buffer.method_52964(packet.firstJoin)
                }
                override fun decode(buffer: class_2540): OpenWelcomeScreenPacket =
                    OpenWelcomeScreenPacket(buffer.readBoolean())
            }
    }
}
