/*
 * Identifies a dialogue page by its session and page index only, with no other data. The codec
 * writes and reads these two integers in order.
 */
package com.dorsalio.deltaclient.network.dialogue

import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * Carries only `sessionId` and `pageIndex` of a dialogue page.
 */
class DialogueFocusPickerPacket(
    val sessionId: Int,
    val pageIndex: Int,
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        /**
         * Unlike the other dialogue payloads, this one builds its identifier directly from a
         * namespace and a path instead of through modResource.
         */
        val ID = class_8710.class_9154<DialogueFocusPickerPacket>(
            class_2960.method_60655("deltaclient", "dialogue_focus_picker"),
        )
        val CODEC: class_9139<class_2540, DialogueFocusPickerPacket> = object : class_9139<class_2540, DialogueFocusPickerPacket> {
            override fun encode(buffer: class_2540, packet: DialogueFocusPickerPacket) {
                buffer.method_10804(packet.sessionId)
                buffer.method_10804(packet.pageIndex)
            }
            // Left-to-right argument evaluation makes the first read the sessionId and the second
            // the pageIndex, matching encode.
            override fun decode(buffer: class_2540) =
                DialogueFocusPickerPacket(buffer.method_10816(), buffer.method_10816())
        }
    }
}
