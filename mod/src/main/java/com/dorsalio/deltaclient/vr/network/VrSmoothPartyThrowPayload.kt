/*
 * Wraps one VrPartyThrowPayload under a separate identifier, deltaclient:vr_party_throw_v2, so the
 * same launch data can be registered as its own payload type.
 */
package com.dorsalio.deltaclient.vr.network

import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139
import net.minecraft.class_2960

data class VrSmoothPartyThrowPayload(val launch: VrPartyThrowPayload) : class_8710 {
    companion object {
        val ID: class_8710.class_9154<VrSmoothPartyThrowPayload> =
            class_8710.class_9154(class_2960.method_60655("deltaclient", "vr_party_throw_v2"))

        /**
         * Adds no bytes of its own and hands both directions to VrPartyThrowPayload.CODEC, so both
         * payloads share one byte layout and differ only by ID.
         */
        val CODEC: class_9139<class_2540, VrSmoothPartyThrowPayload> = object : class_9139<class_2540, VrSmoothPartyThrowPayload> {
            override fun encode(buffer: class_2540, value: VrSmoothPartyThrowPayload) {
                VrPartyThrowPayload.CODEC.encode(buffer, value.launch)
            }

            override fun decode(buffer: class_2540): VrSmoothPartyThrowPayload =
                VrSmoothPartyThrowPayload(VrPartyThrowPayload.CODEC.decode(buffer))
        }
    }

    override fun method_56479(): class_8710.class_9154<VrSmoothPartyThrowPayload> = ID
}
