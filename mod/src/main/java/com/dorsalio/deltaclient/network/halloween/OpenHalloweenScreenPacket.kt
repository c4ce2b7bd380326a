/*
 * Packet naming which page of the Halloween screen to open, defaulting to "main" when none is
 * given. It carries a single string.
 */
package com.dorsalio.deltaclient.network.halloween

import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Asks to open the Halloween screen on the given page. */
class OpenHalloweenScreenPacket(val page: String = "main") : class_8710 {

    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID = class_8710.class_9154<OpenHalloweenScreenPacket>(modResource("open_halloween_screen"))

        val CODEC: class_9139<class_2540, OpenHalloweenScreenPacket> = object : class_9139<class_2540, OpenHalloweenScreenPacket> {
            override fun encode(buffer: class_2540, packet: OpenHalloweenScreenPacket) {
                // This 32 must stay equal to the one decode passes, so both sides handle the page
                // string the same way.
                buffer.method_10788(packet.page, 32)
            }

            override fun decode(buffer: class_2540) =
                OpenHalloweenScreenPacket(buffer.method_10800(32))
        }
    }
}
