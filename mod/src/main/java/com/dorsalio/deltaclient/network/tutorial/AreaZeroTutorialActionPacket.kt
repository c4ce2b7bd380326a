/*
 * Sends one tutorial action, tagged with the run's UUID, as a payload. The encoder chains the UUID
 * write into the enum write, and the decoder reads them back in the same order.
 */
package com.dorsalio.deltaclient.network.tutorial

import java.util.UUID
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

class AreaZeroTutorialActionPacket(
    val runId: UUID,
    val action: AreaZeroTutorialAction,
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<AreaZeroTutorialActionPacket> = ID

    companion object {
        val ID: class_8710.class_9154<AreaZeroTutorialActionPacket> = class_8710.class_9154(class_2960.method_60654("deltaclient:area_zero_tutorial_action"))
        val CODEC = class_9139.method_56437<class_2540, AreaZeroTutorialActionPacket>(
            { buf, value ->
                buf.method_10797(value.runId).method_10817(value.action)
            },
            { buf ->
                AreaZeroTutorialActionPacket(
                    buf.method_10790(),
                    buf.method_10818(AreaZeroTutorialAction::class.java),
                )
            }
        )
    }
}
