/*
 * Sends a tutorial menu action for a session: the session UUID, an action code and a tutorial id
 * string. The action code is meant to be one of the ACTION_ constants, and CODEC writes the UUID,
 * then the action, then the string, reading them back in the same order.
 */
package com.dorsalio.deltaclient.network.tutorial

import com.dorsalio.deltaclient.util.modResource
import java.util.UUID
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

class TutorialMenuActionPacket(
    val sessionId: UUID,
    val action: Int,
    val tutorialId: String,
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        /**
         * Action codes travel as plain integers, and decode does not check them against 0 to 3, so
         * a receiver must handle any other value itself.
         */
        const val ACTION_START = 0
        const val ACTION_CLOSE = 1
        const val ACTION_REPLAY_INTRO = 2
        const val ACTION_CLAIM_REWARD = 3

        val ID: class_8710.class_9154<TutorialMenuActionPacket> =
            class_8710.class_9154(modResource("tutorial_menu_action"))

        val CODEC: class_9139<class_2540, TutorialMenuActionPacket> =
            object : class_9139<class_2540, TutorialMenuActionPacket> {
                override fun encode(buffer: class_2540, packet: TutorialMenuActionPacket) {
                    buffer.method_10797(packet.sessionId)
                    buffer.method_10804(packet.action)
                    buffer.method_10814(packet.tutorialId)
                }

                override fun decode(buffer: class_2540): TutorialMenuActionPacket =
                    TutorialMenuActionPacket(
                        buffer.method_10790(),
                        buffer.method_10816(),
                        buffer.method_19772(),
                    )
            }
    }
}
