/*
 * Carries one URL string under the id deltaclient:prompt_url. CODEC encodes by calling write and
 * decodes through the buffer constructor, so those two must handle exactly the same single string
 * in the same way. method_56479 returns ID for routing.
 */
package com.dorsalio.deltaclient.network

import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

class PromptURLPacket(
    val url: String
) : class_8710 {

    // Constructor for reading from network
    constructor(buffer: class_2540) : this(
        buffer.method_19772()
    )

    fun write(buffer: class_2540) {
        buffer.method_10814(url)
    }

    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID = class_8710.class_9154<PromptURLPacket>(
            class_2960.method_60654("deltaclient:prompt_url")
        )

        val CODEC = object : class_9139<class_2540, PromptURLPacket> {
            override fun encode(buffer: class_2540, packet: PromptURLPacket) {
                packet.write(buffer)
            }

            override fun decode(buffer: class_2540): PromptURLPacket {
                return PromptURLPacket(buffer)
            }
        }
    }
}
