/*
 * Carries a fishing session's context as one custom payload: the session and entity it concerns, a
 * 3D anchor point, a horizontal forward direction and two float distances. The companion CODEC
 * turns an instance into buffer bytes and back, and method_56479 returns the companion ID built
 * with modResource. encode and decode walk the ten fields in one fixed order, so any change to one
 * must be mirrored in the other.
 */
package com.dorsalio.deltaclient.network.fishing

import com.dorsalio.deltaclient.util.modResource
import java.util.UUID
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

class FishingVrContextPacket(
    val sessionId: UUID,
    val entityId: Int,
    val entityUuid: UUID,
    val anchorX: Double,
    val anchorY: Double,
    val anchorZ: Double,
    val forwardX: Float,
    val forwardZ: Float,
    val sideRadius: Float,
    val reelDistance: Float
) : class_8710 {
    companion object {
        val ID: class_8710.class_9154<FishingVrContextPacket> =
            class_8710.class_9154(modResource("fishing_vr_context_v1"))

        val CODEC: class_9139<class_2540, FishingVrContextPacket> =
            object : class_9139<class_2540, FishingVrContextPacket> {
                override fun encode(
                    out: class_2540,
                    value: FishingVrContextPacket
                ) {
                    // This write order is the wire format: decode reads positionally in exactly
                    // this sequence, so adding or reordering a write without the matching read
                    // shifts every later value.
                    out.method_10797(value.sessionId)
                    out.method_10804(value.entityId)
                    out.method_10797(value.entityUuid)
                    // The anchor goes out as three doubles, read back with readDouble, while the
                    // four values after it are read with readFloat; using the wrong width would
                    // misalign every later field.
                    out.method_52940(value.anchorX)
                    out.method_52940(value.anchorY)
                    out.method_52940(value.anchorZ)
                    out.method_52941(value.forwardX)
                    out.method_52941(value.forwardZ)
                    out.method_52941(value.sideRadius)
                    out.method_52941(value.reelDistance)
                }

                override fun decode(input: class_2540): FishingVrContextPacket =
                    FishingVrContextPacket(
                        input.method_10790(),
                        input.method_10816(),
                        input.method_10790(),
                        input.readDouble(),
                        input.readDouble(),
                        input.readDouble(),
                        input.readFloat(),
                        input.readFloat(),
                        input.readFloat(),
                        input.readFloat()
                    )
            }
    }

    override fun method_56479(): class_8710.class_9154<out class_8710> = ID
}
