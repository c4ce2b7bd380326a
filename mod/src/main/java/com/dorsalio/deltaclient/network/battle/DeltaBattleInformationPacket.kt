/*
 * Carries one battle's field state over the network: the battle UUID plus a
 * DeltaBattleInformationDTO with the turn number, the weather, terrain and room effects, and the
 * effects on each of the two sides. encode writes these parts in a fixed sequence, and the
 * companion decode rebuilds the packet by reading them back in that same sequence. Every
 * FieldEffect goes through the shared encodeFieldEffect and decodeFieldEffect pair.
 */
package com.dorsalio.deltaclient.network.battle

import com.cobblemon.mod.common.api.net.NetworkPacket
import com.cobblemon.mod.common.util.cobblemonResource
import com.cobblemon.mod.common.util.readString
import com.cobblemon.mod.common.util.writeString
import java.util.UUID
import net.minecraft.class_9129

class DeltaBattleInformationPacket(
    val battle: UUID,
    val informationDTO: DeltaBattleInformationDTO
) : NetworkPacket<DeltaBattleInformationPacket> {

    companion object {
        /**
         * The id property below returns this value, so every instance reports the same identifier.
         */
        val ID = cobblemonResource("delta_battle_information")
        fun decode(buffer: class_9129): DeltaBattleInformationPacket {
            // Kotlin evaluates named arguments in the order they are written, so this order
            // decides what is read. It must stay battle, turn, weather, terrain, room, side1,
            // side2 to mirror encode.
            return DeltaBattleInformationPacket(
                battle = buffer.method_10790(),
                informationDTO = DeltaBattleInformationDTO(
                    turn = buffer.readInt(),
                    weather = buffer.method_43827 { decodeFieldEffect(buffer) },
                    terrain = buffer.method_43827 { decodeFieldEffect(buffer) },
                    room = buffer.method_43827 { decodeFieldEffect(buffer) },
                    side1SidedEffects = buffer.method_34066 { decodeFieldEffect(buffer) },
                    side2SidedEffects = buffer.method_34066 { decodeFieldEffect(buffer) }
                )
            )
        }

        /**
         * Writes id, turnStarted and durationTurns in this order, which decodeFieldEffect reads
         * back one for one.
         */
        private fun encodeFieldEffect(buffer: class_9129, fieldEffect: FieldEffect) {
            buffer.writeString(fieldEffect.id)
            buffer.method_53002(fieldEffect.turnStarted)
            buffer.method_53002(fieldEffect.durationTurns)
        }

        private fun decodeFieldEffect(buffer: class_9129): FieldEffect {
            return FieldEffect(
                id = buffer.readString(),
                turnStarted = buffer.readInt(),
                durationTurns = buffer.readInt()
            )
        }
    }

    override val id = ID
    override fun encode(buffer: class_9129) {
        buffer.method_10797(battle)
        buffer.method_53002(informationDTO.turn)
        // The three single effects use method_43826 and the two side lists use method_34062.
        // decode pairs these with method_43827 and method_34066, so changing the helper for a
        // field here needs the matching change there.
        buffer.method_43826(informationDTO.weather) { _, value -> encodeFieldEffect(buffer, value) }
        buffer.method_43826(informationDTO.terrain) { _, value -> encodeFieldEffect(buffer, value) }
        buffer.method_43826(informationDTO.room) { _, value -> encodeFieldEffect(buffer, value) }
        buffer.method_34062(informationDTO.side1SidedEffects) { _, value -> encodeFieldEffect(buffer, value) }
        buffer.method_34062(informationDTO.side2SidedEffects) { _, value -> encodeFieldEffect(buffer, value) }
    }
}
