/*
 * Carries, from server to client, which ball a player holds for a given request and Pokémon, and
 * in which hand. The codec writes the three UUIDs, then a presence flag with the optional ball
 * identifier, then the hand flag, and decode reads them back in that same order.
 */
package com.dorsalio.deltaclient.vr.network

import java.util.UUID
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Loaded ball for a player's VR party throw, sent from the server to the client. */
data class VrHeldBallPayload(
    val playerId: UUID,
    val requestId: UUID,
    val pokemonId: UUID,
    val ballId: class_2960?,
    val offHand: Boolean,
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<VrHeldBallPayload> = ID

    companion object {
        val ID = class_8710.class_9154<VrHeldBallPayload>(
            class_2960.method_60655("deltaclient", "vr_held_ball"),
        )

        val CODEC: class_9139<class_2540, VrHeldBallPayload> =
            object : class_9139<class_2540, VrHeldBallPayload> {
                override fun encode(buf: class_2540, value: VrHeldBallPayload) {
                    buf.method_10797(value.playerId)
                    buf.method_10797(value.requestId)
                    buf.method_10797(value.pokemonId)
                    // The flag means a null ball takes no further bytes: a null ballId writes only
                    // false, and decode then reads false, yields null and goes straight on to
                    // offHand.
                    buf.method_52964(value.ballId != null)
                    value.ballId?.let(buf::method_10812)
                    buf.method_52964(value.offHand)
                }

                override fun decode(buf: class_2540): VrHeldBallPayload =
                    VrHeldBallPayload(
                        buf.method_10790(),
                        buf.method_10790(),
                        buf.method_10790(),
                        if (buf.readBoolean()) buf.method_10810() else null,
                        buf.readBoolean(),
                    )
            }
    }
}
