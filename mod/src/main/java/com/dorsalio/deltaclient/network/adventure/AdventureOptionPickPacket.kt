/*
 * Carries one option-pick popup state as a custom payload: the data class holds the fields, ID
 * names the payload type, and CODEC turns it to and from a buffer. encode writes active,
 * sessionId, title, prompt, the option list and canAct, and decode reads them back in exactly that
 * order, so a new field must go into both at the same position. Each option's fields go through
 * writeOption and readOption, which follow the same order rule.
 */
package com.dorsalio.deltaclient.network.adventure

import com.dorsalio.deltaclient.util.modResource

import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * Payload for the adventure option pick popup: a session's title, prompt and
 * selectable options, plus whether the player may act on them.
 */
data class AdventureOptionPickPacket(
    val active: Boolean,
    val sessionId: Int = 0,
    val title: String = "",
    val prompt: String = "",
    val options: List<AdventureOptionPickOption> = emptyList(),
    val canAct: Boolean = false,
) : class_8710 {

    /**
     * Returns the shared companion ID, so every instance reports the same payload type whatever
     * its contents.
     */
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID: class_8710.class_9154<AdventureOptionPickPacket> =
            class_8710.class_9154(modResource("adventure_option_pick"))

        /** Option value meaning "back". */
        const val VALUE_BACK: Int = -1

        val CODEC: class_9139<class_2540, AdventureOptionPickPacket> =
            object : class_9139<class_2540, AdventureOptionPickPacket> {
                override fun encode(buf: class_2540, packet: AdventureOptionPickPacket) {
                    buf.method_52964(packet.active)
                    buf.method_10804(packet.sessionId)
                    buf.method_10814(packet.title)
                    buf.method_10814(packet.prompt)
                    // The list write calls this lambda once per element; its first argument is
                    // ignored and each option is written through writeOption on the outer buf.
                    buf.method_34062(packet.options) { _, option ->
                        writeOption(buf, option)
                    }
                    buf.method_52964(packet.canAct)
                }

                override fun decode(buf: class_2540): AdventureOptionPickPacket {
                    val active = buf.readBoolean()
                    val sessionId = buf.method_10816()
                    val title = buf.method_19772()
                    val prompt = buf.method_19772()
                    // Reads the list back, building each element with readOption; a mismatch in
                    // the option layout would shift every later read, including canAct.
                    val options = buf.method_34066 { readOption(it) }
                    val canAct = buf.readBoolean()
                    return AdventureOptionPickPacket(
                        active = active,
                        sessionId = sessionId,
                        title = title,
                        prompt = prompt,
                        options = options,
                        canAct = canAct,
                    )
                }
            }

        private fun writeOption(
            buf: class_2540,
            option: AdventureOptionPickOption,
        ) {
            buf.method_10814(option.itemId)
            buf.method_10814(option.name)
            // Each option nests its own string list, so its layout is itemId, name, lines, then
            // disabledReason.
            buf.method_34062(option.lines) { _, line -> buf.method_10814(line) }
            buf.method_10814(option.disabledReason)
        }

        private fun readOption(buf: class_2540): AdventureOptionPickOption =
            AdventureOptionPickOption(
                itemId = buf.method_19772(),
                name = buf.method_19772(),
                lines = buf.method_34066 { it.method_19772() },
                disabledReason = buf.method_19772(),
            )
    }
}
