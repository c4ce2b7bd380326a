/*
 * A packet type with no fields that signals opening the summer screen. Its codec writes no bytes
 * and decode builds a fresh instance, so only the ID from modResource("open_summer_screen")
 * identifies it; method_56479 returns that ID.
 */
package com.dorsalio.deltaclient.network.summer

import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

class OpenSummerScreenPacket : class_8710 {

    companion object {
        val ID: class_8710.class_9154<OpenSummerScreenPacket> =
            class_8710.class_9154(modResource("open_summer_screen"))

        val CODEC: class_9139<class_2540, OpenSummerScreenPacket> = object : class_9139<class_2540, OpenSummerScreenPacket> {
            override fun encode(buffer: class_2540, packet: OpenSummerScreenPacket) {}
            override fun decode(buffer: class_2540): OpenSummerScreenPacket = OpenSummerScreenPacket()
        }
    }

    override fun method_56479(): class_8710.class_9154<out class_8710> = ID
}
