/*
 * Carries a dialogue's display state in one payload: whether it is active, its session, speaker,
 * entity, text and page position. The codec writes the seven fields in declaration order, and
 * decode reads them back in exactly that order, so a new field must go in the same place in both.
 * The defaults let a state be built from `active` alone, leaving empty text, entity -1 and page
 * counts of 0.
 */
package com.dorsalio.deltaclient.network.dialogue

import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2561
import net.minecraft.class_8824
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

class DialogueStatePacket(
    val active: Boolean,
    val sessionId: Int = 0,
    val speakerName: class_2561 = class_2561.method_43473(),
    val entityId: Int = -1,
    val text: class_2561 = class_2561.method_43473(),
    val pageIndex: Int = 0,
    val pageCount: Int = 0,
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID
    companion object {
        val ID: class_8710.class_9154<DialogueStatePacket> =
            class_8710.class_9154(modResource("dialogue_state"))
        val CODEC: class_9139<class_9129, DialogueStatePacket> = object : class_9139<class_9129, DialogueStatePacket> {
            override fun encode(buffer: class_9129, packet: DialogueStatePacket) {
                buffer.method_52964(packet.active)
                buffer.method_10804(packet.sessionId)
                class_8824.field_49666.encode(buffer, packet.speakerName)
                // `entityId` is written with a different int call from its neighbours, and decode
                // pairs it with `readInt`. Swapping either side for the call used by the other int
                // fields shifts every field read after it.
                buffer.method_53002(packet.entityId)
                class_8824.field_49666.encode(buffer, packet.text)
                buffer.method_10804(packet.pageIndex)
                buffer.method_10804(packet.pageCount)
            }
            override fun decode(buffer: class_9129): DialogueStatePacket =
                DialogueStatePacket(
                    active = buffer.readBoolean(),
                    sessionId = buffer.method_10816(),
                    speakerName = class_8824.field_49666.decode(buffer),
                    entityId = buffer.readInt(),
                    text = class_8824.field_49666.decode(buffer),
                    pageIndex = buffer.method_10816(),
                    pageCount = buffer.method_10816(),
                )
        }
    }
}
