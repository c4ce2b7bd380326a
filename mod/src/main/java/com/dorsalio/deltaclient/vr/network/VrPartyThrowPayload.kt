/*
 * Holds one VR party throw as a network payload: a request UUID, a Pokémon UUID, a slot number,
 * and an origin and a velocity of three doubles each. CODEC writes and reads these nine fields by
 * hand in a fixed order. ID ties the type to the deltaclient:vr_party_throw identifier, and
 * method_56479 returns that ID for every instance.
 */
package com.dorsalio.deltaclient.vr.network

import java.util.UUID

import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

data class VrPartyThrowPayload(
    val requestId: UUID,
    val pokemonId: UUID,
    val slot: Int,
    val originX: Double,
    val originY: Double,
    val originZ: Double,
    val velocityX: Double,
    val velocityY: Double,
    val velocityZ: Double
) : class_8710 {
    companion object {
        val ID: class_8710.class_9154<VrPartyThrowPayload> =
            class_8710.class_9154(class_2960.method_60655("deltaclient", "vr_party_throw"))

        /**
         * Decode has no field names to match on, so it must read in the exact order encode writes:
         * both UUIDs, then slot, then origin X, Y, Z, then velocity X, Y, Z.
         */
        val CODEC: class_9139<class_2540, VrPartyThrowPayload> = object : class_9139<class_2540, VrPartyThrowPayload> {
            override fun encode(buffer: class_2540, value: VrPartyThrowPayload) {
                buffer.method_10797(value.requestId)
                buffer.method_10797(value.pokemonId)
                buffer.method_10804(value.slot)
                buffer.method_52940(value.originX)
                buffer.method_52940(value.originY)
                buffer.method_52940(value.originZ)
                buffer.method_52940(value.velocityX)
                buffer.method_52940(value.velocityY)
                buffer.method_52940(value.velocityZ)
            }

            // Adding, removing or reordering a field on only one side shifts every later value.
            override fun decode(buffer: class_2540): VrPartyThrowPayload =
                VrPartyThrowPayload(
                    requestId = buffer.method_10790(),
                    pokemonId = buffer.method_10790(),
                    slot = buffer.method_10816(),
                    originX = buffer.readDouble(),
                    originY = buffer.readDouble(),
                    originZ = buffer.readDouble(),
                    velocityX = buffer.readDouble(),
                    velocityY = buffer.readDouble(),
                    velocityZ = buffer.readDouble()
                )
        }
    }

    override fun method_56479(): class_8710.class_9154<VrPartyThrowPayload> = ID
}
