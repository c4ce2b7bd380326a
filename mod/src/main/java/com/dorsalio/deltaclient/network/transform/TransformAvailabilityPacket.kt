/*
 * Carries an entity UUID and an on/off flag as a payload under the transform_availability ID in
 * the deltaclient namespace. CODEC writes the UUID and then the flag, and reads them back in that
 * same order, so both sides must agree on field order.
 */
package com.dorsalio.deltaclient.network.transform

import java.util.UUID
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

data class TransformAvailabilityPacket(
    val pokemonEntity: UUID,
    val enabled: Boolean,
) : class_8710 {

    override fun method_56479(): class_8710.class_9154<TransformAvailabilityPacket> = ID

    companion object {
        val ID: class_8710.class_9154<TransformAvailabilityPacket> =
            class_8710.class_9154(class_2960.method_60655("deltaclient", "transform_availability"))

        val CODEC: class_9139<class_2540, TransformAvailabilityPacket> = class_9139.method_56437(
            { buffer, packet ->
                buffer.method_10797(packet.pokemonEntity)
                // Written after the UUID, and decode reads it second to match.
                buffer.method_52964(packet.enabled)
            },
            { buffer ->
                TransformAvailabilityPacket(
                    pokemonEntity = buffer.method_10790(),
                    enabled = buffer.readBoolean(),
                )
            },
        )
    }
}
