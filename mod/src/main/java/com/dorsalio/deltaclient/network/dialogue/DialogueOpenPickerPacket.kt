/*
 * Asks for the dialogue picker of a session to open at a given page, sending both integers through
 * a hand-written codec.
 */
package com.dorsalio.deltaclient.network.dialogue

import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

class DialogueOpenPickerPacket(
    val sessionId: Int,
    val pageIndex: Int
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID = class_8710.class_9154<DialogueOpenPickerPacket>(
            class_2960.method_60655("deltaclient", "dialogue_open_picker")
        )

        val CODEC: class_9139<class_2540, DialogueOpenPickerPacket> = object : class_9139<class_2540, DialogueOpenPickerPacket> {
            override fun encode(buf: class_2540, value: DialogueOpenPickerPacket) {
                buf.method_10804(value.sessionId)
                buf.method_10804(value.pageIndex)
            }
            // Kotlin evaluates constructor arguments left to right, so the first read fills
            // sessionId and the second fills pageIndex, matching the order in encode.
            override fun decode(buf: class_2540) =
                DialogueOpenPickerPacket(buf.method_10816(), buf.method_10816())
        }
    }
}
