/*
 * Carries a client's VR party request to the server: the request, Pokémon and slot, an action code
 * from the ARM, CANCEL and THROW constants, the hand, and a look vector. Decode reads the fields
 * in exactly the order encode writes them, so any change must be made on both sides together.
 */
package com.dorsalio.deltaclient.vr.network

import java.util.UUID
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/** VR party action sent from the client to the server. */
data class VrPartyActionPayload(
    val requestId: UUID,
    val pokemonId: UUID,
    val slot: Int,
    val action: Int,
    val offHand: Boolean = false,
    val lookX: Double = 0.0,
    val lookY: Double = 0.0,
    val lookZ: Double = 0.0,
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<VrPartyActionPayload> = ID

    companion object {
        const val ARM = 0
        const val CANCEL = 1
        const val THROW = 2
        const val HOLD_TICKS = 300

        val ID = class_8710.class_9154<VrPartyActionPayload>(
            class_2960.method_60655("deltaclient", "vr_party_action"),
        )

        val CODEC: class_9139<class_2540, VrPartyActionPayload> =
            object : class_9139<class_2540, VrPartyActionPayload> {
                // Fields with defaults are still written every time, so the wire layout never
                // depends on which arguments a caller supplied.
                override fun encode(buf: class_2540, value: VrPartyActionPayload) {
                    buf.method_10797(value.requestId)
                    buf.method_10797(value.pokemonId)
                    buf.method_10804(value.slot)
                    // The action is read back as an unsigned byte, so only codes 0 to 255 survive
                    // the round trip; ARM, CANCEL and THROW are 0, 1 and 2.
                    buf.method_52997(value.action)
                    buf.method_52964(value.offHand)
                    buf.method_52940(value.lookX)
                    buf.method_52940(value.lookY)
                    buf.method_52940(value.lookZ)
                }

                override fun decode(buf: class_2540): VrPartyActionPayload =
                    VrPartyActionPayload(
                        buf.method_10790(),
                        buf.method_10790(),
                        buf.method_10816(),
                        buf.readUnsignedByte().toInt(),
                        buf.readBoolean(),
                        buf.readDouble(),
                        buf.readDouble(),
                        buf.readDouble(),
                    )
            }
    }
}
