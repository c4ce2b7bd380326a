/*
 * Reports tutorial reward progress for a session: how many steps are completed, how many are
 * required, and a status code from the constants below. CODEC writes the UUID and then the three
 * integers in field order, and decode reads them back the same way.
 */
package com.dorsalio.deltaclient.network.tutorial

import com.dorsalio.deltaclient.util.modResource
import java.util.UUID
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

class TutorialMenuRewardPacket(
    val sessionId: UUID,
    val completed: Int,
    val required: Int,
    val status: Int,
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        /**
         * Status is copied through the codec as given, with no link to the counts; for example
         * completed 3, required 5 and status READY decode unchanged.
         */
        const val LOCKED = 0
        const val READY = 1
        const val CLAIMED = 2
        const val UNAVAILABLE = 3

        val ID: class_8710.class_9154<TutorialMenuRewardPacket> =
            class_8710.class_9154(modResource("tutorial_menu_reward"))

        val CODEC: class_9139<class_2540, TutorialMenuRewardPacket> =
            object : class_9139<class_2540, TutorialMenuRewardPacket> {
                override fun encode(buffer: class_2540, packet: TutorialMenuRewardPacket) {
                    buffer.method_10797(packet.sessionId)
                    buffer.method_10804(packet.completed)
                    buffer.method_10804(packet.required)
                    buffer.method_10804(packet.status)
                }

                override fun decode(buffer: class_2540): TutorialMenuRewardPacket =
                    TutorialMenuRewardPacket(
                        buffer.method_10790(),
                        buffer.method_10816(),
                        buffer.method_10816(),
                        buffer.method_10816(),
                    )
            }
    }
}
