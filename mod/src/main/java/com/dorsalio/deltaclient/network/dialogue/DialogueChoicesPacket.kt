/*
 * Defines a payload that carries one page of dialogue choices, plus the codec that writes it to
 * and reads it from a buffer. Encoding writes the session id, page index and choose flag, then the
 * waiting text, then an option count followed by each option's label and description. Decoding
 * reads the same fields in the same order, so any change to one side must be made to the other.
 */
package com.dorsalio.deltaclient.network.dialogue

import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2561
import net.minecraft.class_8710
import net.minecraft.class_8824
import net.minecraft.class_9129
import net.minecraft.class_9139

/**
 * A dialogue choice page. `sessionId` + `pageIndex` identify the page.
 */
class DialogueChoicesPacket(
    val sessionId: Int,
    val pageIndex: Int,
    val canChoose: Boolean,
    val waitingText: class_2561 = class_2561.method_43473(),
    val options: List<Option> = emptyList(),
) : class_8710 {
    /**
     * Both the label and the description are always written, so an option built without a
     * description still sends its default text.
     */
    class Option(val label: class_2561, val description: class_2561 = class_2561.method_43473())

    /**
     * Returns the shared companion ID, so every instance reports the same payload type.
     */
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID = class_8710.class_9154<DialogueChoicesPacket>(modResource("dialogue_choices"))
        val CODEC: class_9139<class_9129, DialogueChoicesPacket> = object : class_9139<class_9129, DialogueChoicesPacket> {
            override fun encode(buffer: class_9129, packet: DialogueChoicesPacket) {
                buffer.method_10804(packet.sessionId)
                buffer.method_10804(packet.pageIndex)
                buffer.writeBoolean(packet.canChoose)
                class_8824.field_49666.encode(buffer, packet.waitingText)
                // The count goes ahead of the options so that decode knows how many label and
                // description pairs follow.
                buffer.method_10804(packet.options.size)
                packet.options.forEach { option ->
                    class_8824.field_49666.encode(buffer, option.label)
                    class_8824.field_49666.encode(buffer, option.description)
                }
            }
            override fun decode(buffer: class_9129): DialogueChoicesPacket {
                val sessionId = buffer.method_10816()
                val pageIndex = buffer.method_10816()
                val canChoose = buffer.readBoolean()
                val waitingText = class_8824.field_49666.decode(buffer)
                val optionCount = buffer.method_10816()
                // Initial capacity is capped; the count comes from the wire.
                val options = ArrayList<Option>(optionCount.coerceIn(0, 16))
                // The loop runs optionCount times whatever the capacity cap: a count of 40 gets an
                // initial capacity of 16 and the list grows as needed, while a count of -3 gets
                // capacity 0 and no options, because repeat skips counts of zero or below.
                repeat(optionCount) {
                    options.add(
                        Option(
                            class_8824.field_49666.decode(buffer),
                            class_8824.field_49666.decode(buffer),
                        )
                    )
                }
                return DialogueChoicesPacket(sessionId, pageIndex, canChoose, waitingText, options)
            }
        }

    }
}
