/*
 * Tells the receiver to switch the animation flag named by a class_2960 id on or off. decode reads
 * the id first and then the enabled boolean, and the packet's ID is built from
 * "animation_flag_update".
 */
package com.dorsalio.deltaclient.network.items

import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

class AnimationFlagUpdatePacket(
    val flag: class_2960,
    val enabled: Boolean
) : class_8710 {

    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID = class_8710.class_9154<AnimationFlagUpdatePacket>(modResource("animation_flag_update"))

        val CODEC = object : class_9139<class_2540, AnimationFlagUpdatePacket> {
            override fun encode(buf: class_2540, packet: AnimationFlagUpdatePacket) {}

            override fun decode(buf: class_2540) = AnimationFlagUpdatePacket(
                buf.method_10810(),
                buf.readBoolean()
            )
        }
    }
}
