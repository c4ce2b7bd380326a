/*
 * Defines a custom network payload that carries an entity id and an NBT compound under the fixed
 * channel id "delta:arrow_bedrock_model". The codec writes the id and then the compound, and
 * decode reads them back in that same order.
 */
package com.dorsalio.deltaclient.network.arrow

import net.minecraft.class_2487
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

class ArrowBedrockModelPayload(
    val entityId: Int,
    val data: class_2487,
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID: class_8710.class_9154<ArrowBedrockModelPayload> = class_8710.class_9154<ArrowBedrockModelPayload>(
            class_2960.method_60654("delta:arrow_bedrock_model"),
        )

        val CODEC: class_9139<class_2540, ArrowBedrockModelPayload> = object : class_9139<class_2540, ArrowBedrockModelPayload> {
            override fun encode(buffer: class_2540, packet: ArrowBedrockModelPayload) {
                // The write order must match decode, because the reader takes the id first and
                // then the compound.
                buffer.method_10804(packet.entityId)
                buffer.method_10794(packet.data)
            }

            override fun decode(buffer: class_2540): ArrowBedrockModelPayload {
                val id = buffer.method_10816()
                // Missing NBT falls back to an empty compound
                val data = buffer.method_10798() ?: class_2487()
                return ArrowBedrockModelPayload(id, data)
            }
        }
    }
}
