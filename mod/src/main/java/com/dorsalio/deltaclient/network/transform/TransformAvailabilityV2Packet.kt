/*
 * Reports, for one Pokemon entity identified by UUID, whether transformation is enabled and the
 * megaEvolution flag. CODEC encodes the UUID followed by two booleans.
 */
package com.dorsalio.deltaclient.network.transform

import java.util.UUID
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

data class TransformAvailabilityV2Packet(
    val pokemonEntity: UUID,
    val enabled: Boolean,
    val megaEvolution: Boolean
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<TransformAvailabilityV2Packet> = ID
    companion object {
        /**
         * Unlike the tutorial packets, which parse a single "namespace:path" string, this ID is
         * built from separate namespace and path arguments.
         */
        val ID: class_8710.class_9154<TransformAvailabilityV2Packet> = class_8710.class_9154(class_2960.method_60655("deltaclient", "transform_availability_v2"))
        val CODEC: class_9139<class_2540, TransformAvailabilityV2Packet> = class_9139.method_56437(
            { buf, value ->
                buf.method_10797(value.pokemonEntity)
                buf.method_52964(value.enabled)
                // The decoder reads the two booleans back in the same order, so swapping these
                // writes would swap the flags on arrival.
                buf.method_52964(value.megaEvolution)
            },
            { buf ->
                TransformAvailabilityV2Packet(
                    buf.method_10790(),
                    buf.readBoolean(),
                    buf.readBoolean()
                )
            }
        )
    }
}
