/*
 * Defines an empty payload under the "wordle_open" ID, where the arrival of the message is the
 * whole signal. CODEC writes and reads no bytes, and decode returns a new instance each time.
 */
package com.dorsalio.deltaclient.network.wordle

import com.dorsalio.deltaclient.util.modResource

import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

class WordleOpenPacket : class_8710 {

    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID: class_8710.class_9154<WordleOpenPacket> =
            class_8710.class_9154(modResource("wordle_open"))

        val CODEC: class_9139<class_2540, WordleOpenPacket> =
            object : class_9139<class_2540, WordleOpenPacket> {
                override fun decode(buffer: class_2540): WordleOpenPacket = WordleOpenPacket()
                // Writes nothing, matching decode, which reads nothing.
                override fun encode(buffer: class_2540, packet: WordleOpenPacket) = Unit
            }
    }
}
