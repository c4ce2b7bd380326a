/*
 * Describes a network message holding a position, an integer colour and an add flag, registered
 * under the identifier delta:exit_beam. The hand-written CODEC serialises those three values in
 * one fixed sequence and rebuilds the payload from them.
 */
package dev.delta.deltamod.network

import net.minecraft.class_2338
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

class ExitBeamPayload(
    val pos: class_2338,
    val color: Int,
    val add: Boolean,
) : class_8710 {

    override fun method_56479(): class_8710.class_9154<out class_8710> = TYPE

    companion object {
        val TYPE: class_8710.class_9154<ExitBeamPayload> =
            class_8710.class_9154(class_2960.method_60655("delta", "exit_beam"))

        val CODEC: class_9139<class_2540, ExitBeamPayload> = object : class_9139<class_2540, ExitBeamPayload> {
            override fun encode(buffer: class_2540, payload: ExitBeamPayload) {
                buffer.method_10807(payload.pos)
                buffer.method_53002(payload.color)
                buffer.method_52964(payload.add)
            }

            // Reads in exactly the order encode writes them: pos, color, add. Changing the order
            // on only one side would misalign every field after the change.
            override fun decode(buffer: class_2540): ExitBeamPayload =
                ExitBeamPayload(
                    pos = buffer.method_10811(),
                    color = buffer.readInt(),
                    add = buffer.readBoolean(),
                )
        }
    }
}
