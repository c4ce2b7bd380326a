/*
 * Defines a payload holding a single session id, with its type id and a codec that writes that id
 * on encode and reads it back on decode.
 */
package com.dorsalio.deltaclient.network.dialogue

import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

class DialogueAdvancePacket(val sessionId: Int) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID
    companion object {
        val ID: class_8710.class_9154<DialogueAdvancePacket> =
            class_8710.class_9154(modResource("dialogue_advance"))
        val CODEC: class_9139<class_2540, DialogueAdvancePacket> = object : class_9139<class_2540, DialogueAdvancePacket> {
            // This write and the read in decode form a matched pair, and changing one without the
            // other rebuilds the wrong session id on the receiving side.
            override fun encode(buffer: class_2540, packet: DialogueAdvancePacket) { buffer.method_10804(packet.sessionId) }
            override fun decode(buffer: class_2540): DialogueAdvancePacket = DialogueAdvancePacket(buffer.method_10816())
        }
    }
}
