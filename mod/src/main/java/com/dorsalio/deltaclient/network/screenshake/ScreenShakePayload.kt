/*
 * Carries a shake intensity and a duration in ticks over the network under the "screen_shake" id;
 * CODEC writes the float and then the integer, and decode must read them back in that same order.
 */
package com.dorsalio.deltaclient.network.screenshake

import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

class ScreenShakePayload(val intensity: Float, val durationTicks: Int) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID: class_8710.class_9154<ScreenShakePayload> = class_8710.class_9154(modResource("screen_shake"))

        val CODEC: class_9139<class_2540, ScreenShakePayload> = object : class_9139<class_2540, ScreenShakePayload> {
            override fun encode(buffer: class_2540, packet: ScreenShakePayload) {
                buffer.method_52941(packet.intensity)
                buffer.method_10804(packet.durationTicks)
            }

            override fun decode(buffer: class_2540): ScreenShakePayload {
                // No range check happens here, so any float and integer that arrive are passed on
                // unchanged.
                val intensity = buffer.readFloat()
                val durationTicks = buffer.method_10816()
                return ScreenShakePayload(intensity, durationTicks)
            }
        }
    }
}
