/*
 * Defines a payload that carries a round number and a selected index, along with its codec. The
 * round number is written first and the index second, and decode reads them back in that same
 * order.
 */
package com.dorsalio.deltaclient.network.smeargleslash

import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Client → server: "I selected [index] in round [roundNumber]". */
class SlashPickPacket(val roundNumber: Int, val index: Int) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID: class_8710.class_9154<SlashPickPacket> =
            class_8710.class_9154(modResource("smeargle_slash_pick"))

        val CODEC: class_9139<class_2540, SlashPickPacket> =
            object : class_9139<class_2540, SlashPickPacket> {
                override fun encode(buffer: class_2540, packet: SlashPickPacket) {
                    buffer.method_10804(packet.roundNumber)
                    buffer.method_52997(packet.index)
                }

                // The index is read back with readByte, which yields a signed byte that is widened
                // here to Int. For example, a stored byte of 3 gives index 3.
                override fun decode(buffer: class_2540): SlashPickPacket =
                    SlashPickPacket(buffer.method_10816(), buffer.readByte().toInt())
            }
    }
}
