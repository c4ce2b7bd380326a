/*
 * Has the same wire layout as the cancel packet, a session UUID followed by a skipped flag, but is
 * registered under the tutorial_intro_finished ID. The receiver therefore tells the two apart by
 * ID, not by content.
 */
package com.dorsalio.deltaclient.network.tutorial

import com.dorsalio.deltaclient.util.modResource
import java.util.UUID
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

class TutorialIntroFinishedPacket(
    val sessionId: UUID,
    val skipped: Boolean,
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID: class_8710.class_9154<TutorialIntroFinishedPacket> =
            class_8710.class_9154(modResource("tutorial_intro_finished"))

        val CODEC: class_9139<class_2540, TutorialIntroFinishedPacket> = object : class_9139<class_2540, TutorialIntroFinishedPacket> {
            override fun encode(buf: class_2540, value: TutorialIntroFinishedPacket) {
                buf.method_10797(value.sessionId)
                buf.method_52964(value.skipped)
            }

            // Reads the UUID before the boolean, and swapping the order on either side would
            // misread the bytes.
            override fun decode(buf: class_2540): TutorialIntroFinishedPacket = TutorialIntroFinishedPacket(
                sessionId = buf.method_10790(),
                skipped = buf.readBoolean(),
            )
        }
    }
}
