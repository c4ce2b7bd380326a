/*
 * Signals that a session's tutorial intro has started and carries only the session id. Its codec
 * is therefore built by uuidCodec from the constructor and the sessionId getter.
 */
package com.dorsalio.deltaclient.network.tutorial

import com.dorsalio.deltaclient.util.modResource
import java.util.UUID
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Signals that the tutorial intro of a session has started. */
class TutorialIntroStartedPacket(val sessionId: UUID) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID = class_8710.class_9154<TutorialIntroStartedPacket>(
            modResource("tutorial_intro_started")
        )

        val CODEC: class_9139<class_2540, TutorialIntroStartedPacket> =
            uuidCodec(::TutorialIntroStartedPacket, TutorialIntroStartedPacket::sessionId)
    }
}
