/*
 * A signal packet with no fields, where receiving it is the whole message. Its codec writes no
 * bytes and decode always returns a new empty instance, so only the ID tells it apart from other
 * payloads.
 */
package com.dorsalio.deltaclient.network.christmas

import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

class OpenChristmasScreenPacket : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID: class_8710.class_9154<OpenChristmasScreenPacket> = class_8710.class_9154(modResource("open_christmas_screen"))
        val CODEC: class_9139<class_2540, OpenChristmasScreenPacket> = object : class_9139<class_2540, OpenChristmasScreenPacket> {
            override fun encode(buf: class_2540, packet: OpenChristmasScreenPacket) = Unit
            override fun decode(buf: class_2540): OpenChristmasScreenPacket = OpenChristmasScreenPacket()
        }
    }
}
