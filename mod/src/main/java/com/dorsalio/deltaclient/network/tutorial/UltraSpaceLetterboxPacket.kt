/*
 * Toggles the ultra space tutorial letterbox with one flag sent under a fixed identifier; CODEC
 * writes the flag as a single boolean and decode reads it back.
 */
package com.dorsalio.deltaclient.network.tutorial

import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

class UltraSpaceLetterboxPacket(val active: Boolean) : class_8710 {
    override fun method_56479(): class_8710.class_9154<UltraSpaceLetterboxPacket> = ID

    companion object {
        val ID: class_8710.class_9154<UltraSpaceLetterboxPacket> =
            class_8710.class_9154(class_2960.method_60654(
                "deltaclient:ultra_space_tutorial_letterbox"))

        val CODEC: class_9139<class_2540, UltraSpaceLetterboxPacket> =
            object : class_9139<class_2540, UltraSpaceLetterboxPacket> {
                // Encode and decode are a matched pair over exactly one boolean, so the decoded
                // active always equals the value that was sent.
                override fun encode(buffer: class_2540, packet: UltraSpaceLetterboxPacket) { buffer.method_52964(packet.active) }
                override fun decode(buffer: class_2540): UltraSpaceLetterboxPacket = UltraSpaceLetterboxPacket(buffer.readBoolean())
            }
    }
}
