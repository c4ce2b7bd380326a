/*
 * Carries a dialogue session number, a resource identifier and a set of aspect strings as a custom
 * payload. Its codec writes the three fields to a buffer and reads them back in the same order.
 */
package com.dorsalio.deltaclient.network.dialogue

import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

class DialogueNpcPortraitPacket(
    val sessionId: Int,
    val identifier: class_2960,
    val aspects: Set<String>,
) : class_8710 {

    override fun method_56479(): class_8710.class_9154<DialogueNpcPortraitPacket> = ID

    companion object {
        val ID:    class_8710.class_9154<DialogueNpcPortraitPacket> =
            class_8710.class_9154(class_2960.method_60654("deltaclient:dialogue_npc_portrait"))

        val CODEC: class_9139<class_2540, DialogueNpcPortraitPacket> =
            object : class_9139<class_2540, DialogueNpcPortraitPacket> {
                override fun encode(buf: class_2540, value: DialogueNpcPortraitPacket) {
                    buf.method_10804(value.sessionId)
                    buf.method_10812(value.identifier)
                    // Each aspect is written by the per-element lambda, so the order on the wire
                    // is whatever order the set iterates in.
                    buf.method_34062(value.aspects) { b, s -> b.method_10814(s) }
                }

                override fun decode(buf: class_2540): DialogueNpcPortraitPacket {
                    val sessionId  = buf.method_10816()
                    val identifier = buf.method_10810()
                    // The strings are read back as a list and then turned into a set, so repeated
                    // strings collapse into one entry.
                    val aspects    = buf.method_34066 { it.method_19772() }.toSet()
                    return DialogueNpcPortraitPacket(sessionId, identifier, aspects)
                }
            }
    }
}
