/*
 * Carries a capture throw request between client and server. It holds a request UUID, a slot
 * number, the identifier of the item expected there, and three origin and three velocity
 * components. CODEC writes and reads these fields in one fixed order, sending the item identifier
 * as a length-capped string. ID binds the payload to the deltaclient:vr_capture_throw channel.
 */
package com.dorsalio.deltaclient.vr.network

import java.util.UUID
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

data class VrCaptureThrowPayload(
    val requestId: UUID,
    val slot: Int,
    val expectedItem: class_2960,
    val originX: Double,
    val originY: Double,
    val originZ: Double,
    val velocityX: Double,
    val velocityY: Double,
    val velocityZ: Double,
) : class_8710 {
    /**
     * Returns the shared ID, which links this payload to its channel.
     */
    override fun method_56479(): class_8710.class_9154<VrCaptureThrowPayload> = ID

    companion object {
        val ID: class_8710.class_9154<VrCaptureThrowPayload> =
            class_8710.class_9154(class_2960.method_60655("deltaclient", "vr_capture_throw"))
        /**
         * Limit in characters on the item identifier string, applied on both write and read.
         */
        private const val MAX_ITEM_ID_LENGTH = 256

        val CODEC: class_9139<class_2540, VrCaptureThrowPayload> = object : class_9139<class_2540, VrCaptureThrowPayload> {
            // The field order here must match decode exactly, because the buffer carries no field
            // names. Moving one write shifts every later value.
            override fun encode(buffer: class_2540, value: VrCaptureThrowPayload) {
                buffer.method_10797(value.requestId)
                // The slot is written as a variable-length int and read back with the matching
                // variable-length read.
                buffer.method_10804(value.slot)
                buffer.method_10788(value.expectedItem.toString(), MAX_ITEM_ID_LENGTH)
                buffer.method_52940(value.originX)
                buffer.method_52940(value.originY)
                buffer.method_52940(value.originZ)
                buffer.method_52940(value.velocityX)
                buffer.method_52940(value.velocityY)
                buffer.method_52940(value.velocityZ)
            }

            override fun decode(buffer: class_2540): VrCaptureThrowPayload = VrCaptureThrowPayload(
                requestId = buffer.method_10790(),
                slot = buffer.method_10816(),
                expectedItem = class_2960.method_60654(buffer.method_10800(MAX_ITEM_ID_LENGTH)),
                originX = buffer.readDouble(),
                originY = buffer.readDouble(),
                originZ = buffer.readDouble(),
                velocityX = buffer.readDouble(),
                velocityY = buffer.readDouble(),
                velocityZ = buffer.readDouble(),
            )
        }
    }
}
