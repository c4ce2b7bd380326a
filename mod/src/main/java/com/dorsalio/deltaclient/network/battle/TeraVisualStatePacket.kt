/*
 * Carries a tera type string for one entity as a network payload, naming the entity by its int id
 * and UUID along with a Pokémon UUID. The payload reports the companion's ID. CODEC writes the
 * four fields in declaration order and rebuilds the packet by reading them back in that same
 * order.
 */
package com.dorsalio.deltaclient.network.battle

import com.dorsalio.deltaclient.util.modResource
import java.util.UUID
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

data class TeraVisualStatePacket(
    val entityId: Int,
    val entityUUID: UUID,
    val pokemonUUID: UUID,
    val teraType: String
) : class_8710 {

    override fun method_56479(): class_8710.class_9154<TeraVisualStatePacket> = ID

    companion object {
        val ID: class_8710.class_9154<TeraVisualStatePacket> = class_8710.class_9154(modResource("tera_visual_state"))

        val CODEC: class_9139<class_2540, TeraVisualStatePacket> = object : class_9139<class_2540, TeraVisualStatePacket> {
            override fun encode(buffer: class_2540, packet: TeraVisualStatePacket) {
                buffer.method_53002(packet.entityId)
                buffer.method_10797(packet.entityUUID)
                buffer.method_10797(packet.pokemonUUID)
                buffer.method_10814(packet.teraType)
            }

            // Reads the fields in encode's order. Both UUID reads return the same type, so
            // swapping them would silently exchange entityUUID and pokemonUUID.
            override fun decode(buffer: class_2540): TeraVisualStatePacket {
                return TeraVisualStatePacket(
                    buffer.readInt(),
                    buffer.method_10790(),
                    buffer.method_10790(),
                    buffer.method_19772()
                )
            }
        }
    }
}
