/*
 * Carries two block positions as a custom network payload under the id
 * delta:set_teleport_pad_dest. CODEC encodes both with the block-position stream codec and decodes
 * them by position into the constructor, so the getter pairs must stay in the constructor's
 * parameter order.
 */
package dev.delta.deltamod.network

import io.netty.buffer.ByteBuf
import net.minecraft.class_2338
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * Links the pad at [padPos] to the pad at [destPos]: written as padPos, then destPos.
 */
class SetTeleportPadDestPayload(val padPos: class_2338, val destPos: class_2338) : class_8710 {
    /**
     * Returns the shared companion TYPE, so each instance reports the same payload id.
     */
    override fun method_56479(): class_8710.class_9154<SetTeleportPadDestPayload> = TYPE

    companion object {
        val TYPE: class_8710.class_9154<SetTeleportPadDestPayload> =
            class_8710.class_9154(class_2960.method_60655("delta", "set_teleport_pad_dest"))

        val CODEC: class_9139<ByteBuf, SetTeleportPadDestPayload> =
            class_9139.method_56435(
                class_2338.field_48404, SetTeleportPadDestPayload::padPos,
                class_2338.field_48404, SetTeleportPadDestPayload::destPos,
                ::SetTeleportPadDestPayload,
            )
    }
}
