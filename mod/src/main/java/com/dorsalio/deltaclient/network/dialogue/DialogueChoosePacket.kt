/*
 * Sends the reply for a dialogue page: the chosen option index, tagged with the session and page
 * it answers. The codec writes and reads the three integers in a fixed order.
 */
package com.dorsalio.deltaclient.network.dialogue

import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/** The answer `index` for page `pageIndex`, or [CANCEL]. */
class DialogueChoosePacket(
    val sessionId: Int,
    val pageIndex: Int,
    val index: Int,
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        /**
         * Sentinel index for dismissing the page instead of picking an option; the codec does not
         * treat it specially.
         */
        const val CANCEL = -1

        val ID = class_8710.class_9154<DialogueChoosePacket>(modResource("dialogue_choose"))
        val CODEC: class_9139<class_2540, DialogueChoosePacket> = object : class_9139<class_2540, DialogueChoosePacket> {
            override fun encode(buffer: class_2540, packet: DialogueChoosePacket) {
                buffer.method_10804(packet.sessionId)
                buffer.method_10804(packet.pageIndex)
                buffer.method_10804(packet.index)
            }
            // Arguments are evaluated left to right, so the three reads fill sessionId, pageIndex
            // and index in the same order they were written.
            override fun decode(buffer: class_2540) =
                DialogueChoosePacket(buffer.method_10816(), buffer.method_10816(), buffer.method_10816())
        }
    }
}
