/*
 * Carries the client's choice on one tutorial-menu row: the session it belongs to, an action code
 * from the ACTION_ constants and the tutorial id. It is registered under ID and serialised by
 * CODEC.
 */
package com.dorsalio.deltaclient.network.tutorial

import com.dorsalio.deltaclient.util.modResource
import java.util.UUID
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Client response to one tutorial-menu row. */
class TutorialMenuActionPacket(
    val sessionId: UUID,
    val action: Int,
    val tutorialId: String,
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        const val ACTION_START: Int = 0
        const val ACTION_CLOSE: Int = 1
        const val ACTION_REPLAY_INTRO: Int = 2

        val ID = class_8710.class_9154<TutorialMenuActionPacket>("tutorial_menu_action".modResource())

        val CODEC: class_9139<class_2540, TutorialMenuActionPacket> = object : class_9139<class_2540, TutorialMenuActionPacket> {
            override fun encode(buffer: class_2540, packet: TutorialMenuActionPacket) {
                buffer.method_10797(packet.sessionId)
                buffer.method_10804(packet.action)
                buffer.method_10788(packet.tutorialId, 64)
            }

            // Reads the fields in the same order encode writes them, with the same 64 bound on the
            // tutorial id, so the two sides must change together.
            override fun decode(buffer: class_2540): TutorialMenuActionPacket =
                TutorialMenuActionPacket(buffer.method_10790(), buffer.method_10816(), buffer.method_10800(64))
        }
    }
}
