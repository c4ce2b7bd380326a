// Stand-in for Cobblemon's BattleInitializePacket: only the members this mod calls. The mod reads no
// field of an active battle Pokémon, so the stand-in DTO carries none and takes no bytes.
package com.cobblemon.mod.common.net.messages.client.battle

import com.cobblemon.mod.common.api.battles.model.actor.ActorType
import com.cobblemon.mod.common.battles.BattleFormat
import java.util.UUID
import net.minecraft.class_5250
import net.minecraft.class_9129

class BattleInitializePacket(
    val battleId: UUID = UUID.randomUUID(),
    val battleFormat: BattleFormat = BattleFormat.GEN_9_SINGLES,
    @JvmField val side1: BattleSideDTO = BattleSideDTO(emptyList()),
    @JvmField val side2: BattleSideDTO = BattleSideDTO(emptyList()),
) {
    /** One side of the battle as the server sends it. */
    class BattleSideDTO(val actors: List<BattleActorDTO>)

    class BattleActorDTO(val uuid: UUID, val showdownId: String, val displayName: class_5250, val type: ActorType)

    class ActiveBattlePokemonDTO {
        fun saveToBuffer(buffer: class_9129): class_9129 = buffer

        companion object {
            fun loadFromBuffer(buffer: class_9129): ActiveBattlePokemonDTO = ActiveBattlePokemonDTO()
        }
    }
}
