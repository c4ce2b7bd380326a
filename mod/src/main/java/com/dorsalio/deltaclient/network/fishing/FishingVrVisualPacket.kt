/*
 * Sends a small per-session fishing visual update made of a session UUID, an Int sequence and two
 * floats named side and out. The CODEC writes the four fields and decode reads them back in the
 * same order, and method_56479 returns the companion ID.
 */
package com.dorsalio.deltaclient.network.fishing

import com.dorsalio.deltaclient.util.modResource
import java.util.UUID
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

class FishingVrVisualPacket(
    val sessionId: UUID,
    val sequence: Int,
    val side: Float,
    val out: Float
) : class_8710 {
    companion object {
        val ID: class_8710.class_9154<FishingVrVisualPacket> =
            class_8710.class_9154(modResource("fishing_vr_visual_v1"))

        val CODEC: class_9139<class_2540, FishingVrVisualPacket> =
            object : class_9139<class_2540, FishingVrVisualPacket> {
                override fun encode(
                    out: class_2540,
                    value: FishingVrVisualPacket
                ) {
                    out.method_10797(value.sessionId)
                    out.method_10804(value.sequence)
                    out.method_52941(value.side)
                    // The payload property is also called out, like encode's buffer parameter;
                    // here value.out is the float being written and the bare out receiver is the
                    // buffer.
                    out.method_52941(value.out)
                }

                override fun decode(input: class_2540): FishingVrVisualPacket =
                    FishingVrVisualPacket(
                        input.method_10790(),
                        input.method_10816(),
                        input.readFloat(),
                        input.readFloat()
                    )
            }
    }

    override fun method_56479(): class_8710.class_9154<out class_8710> = ID
}
