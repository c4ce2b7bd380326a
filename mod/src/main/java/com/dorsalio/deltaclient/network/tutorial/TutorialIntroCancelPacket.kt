/*
 * Carries a tutorial intro session ID and a skipped flag under the tutorial_intro_cancel ID built
 * by modResource. Its hand-written CODEC writes the UUID and then the flag, and reads them back in
 * that same order.
 */
package com.dorsalio.deltaclient.network.tutorial

import com.dorsalio.deltaclient.util.modResource
import java.util.UUID
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * This is a plain class, not a data class, so two packets with equal fields are not equal under
 * ==.
 */
class TutorialIntroCancelPacket(
    val sessionId: UUID,
    val skipped: Boolean,
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID: class_8710.class_9154<TutorialIntroCancelPacket> =
            class_8710.class_9154(modResource("tutorial_intro_cancel"))

        val CODEC: class_9139<class_2540, TutorialIntroCancelPacket> = object : class_9139<class_2540, TutorialIntroCancelPacket> {
            override fun encode(buf: class_2540, value: TutorialIntroCancelPacket) {
                buf.method_10797(value.sessionId)
                buf.method_52964(value.skipped)
            }

            override fun decode(buf: class_2540): TutorialIntroCancelPacket = TutorialIntroCancelPacket(
                sessionId = buf.method_10790(),
                skipped = buf.readBoolean(),
            )
        }
    }
}
