/*
 * Carries one entity's UUID and a pastured flag as a payload under the mod resource
 * "pasture_map_entity".
 */
package com.dorsalio.deltaclient.network.map

import com.dorsalio.deltaclient.util.modResource
import java.util.UUID
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

data class PastureMapEntityPacket(
    val entityUuid: UUID,
    val pastured: Boolean,
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID: class_8710.class_9154<PastureMapEntityPacket> =
            class_8710.class_9154(modResource("pasture_map_entity"))

        val CODEC: class_9139<class_2540, PastureMapEntityPacket> = object : class_9139<class_2540, PastureMapEntityPacket> {
            // The UUID is written before the flag, and decode reads them in that same order, so
            // changing the order on one side breaks the other.
            override fun encode(buffer: class_2540, packet: PastureMapEntityPacket) {
                buffer.method_10797(packet.entityUuid)
                buffer.method_52964(packet.pastured)
            }

            override fun decode(buffer: class_2540): PastureMapEntityPacket =
                PastureMapEntityPacket(buffer.method_10790(), buffer.readBoolean())
        }
    }
}
