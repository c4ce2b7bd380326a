/*
 * Carries a single entity UUID as a payload under the transform_request ID in the deltaclient
 * namespace, and CODEC writes and reads only that UUID. Because it is a data class, two requests
 * with the same UUID compare equal.
 */
package com.dorsalio.deltaclient.network.transform

import java.util.UUID
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

data class TransformRequestPacket(
    val pokemonEntity: UUID,
) : class_8710 {

    override fun method_56479(): class_8710.class_9154<TransformRequestPacket> = ID

    companion object {
        val ID: class_8710.class_9154<TransformRequestPacket> =
            class_8710.class_9154(class_2960.method_60655("deltaclient", "transform_request"))

        /**
         * Encode and decode each touch one field, so the wire form is just the UUID.
         */
        val CODEC: class_9139<class_2540, TransformRequestPacket> = class_9139.method_56437(
            { buffer, packet ->
                buffer.method_10797(packet.pokemonEntity)
            },
            { buffer ->
                TransformRequestPacket(
                    pokemonEntity = buffer.method_10790(),
                )
            },
        )
    }
}
