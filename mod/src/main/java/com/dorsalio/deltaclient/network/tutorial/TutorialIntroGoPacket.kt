/*
 * Carries only a tutorial intro session UUID under the tutorial_intro_go ID.
 */
package com.dorsalio.deltaclient.network.tutorial

import com.dorsalio.deltaclient.util.modResource
import java.util.UUID
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

class TutorialIntroGoPacket(
    val sessionId: UUID,
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID: class_8710.class_9154<TutorialIntroGoPacket> =
            class_8710.class_9154(modResource("tutorial_intro_go"))

        /**
         * CODEC is built by uuidCodec from the constructor and the sessionId accessor, since the
         * session ID is the packet's only field.
         */
        val CODEC: class_9139<class_2540, TutorialIntroGoPacket> =
            uuidCodec(::TutorialIntroGoPacket, TutorialIntroGoPacket::sessionId)
    }
}
