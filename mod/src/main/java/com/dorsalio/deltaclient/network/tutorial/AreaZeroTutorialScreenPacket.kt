/*
 * Sends one tutorial screen value, tagged with the run's UUID, as a payload. Its layout matches
 * the action packet: the UUID comes first and the enum follows, written in one chained call.
 */
package com.dorsalio.deltaclient.network.tutorial

import java.util.UUID
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

class AreaZeroTutorialScreenPacket(
    val runId: UUID,
    val screen: AreaZeroTutorialScreen,
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<AreaZeroTutorialScreenPacket> = ID

    companion object {
        val ID: class_8710.class_9154<AreaZeroTutorialScreenPacket> = class_8710.class_9154(class_2960.method_60654("deltaclient:area_zero_tutorial_screen"))
        val CODEC = class_9139.method_56437<class_2540, AreaZeroTutorialScreenPacket>(
            { buf, value ->
                buf.method_10797(value.runId).method_10817(value.screen)
            },
            { buf ->
                AreaZeroTutorialScreenPacket(
                    buf.method_10790(),
                    buf.method_10818(AreaZeroTutorialScreen::class.java),
                )
            }
        )
    }
}
