// Stand-in for Cobblemon's BattleInitializePacket: only the members this mod calls. The mod reads no
// field of an active battle Pokémon, so the stand-in DTO carries none and takes no bytes.
package com.cobblemon.mod.common.net.messages.client.battle

import net.minecraft.class_9129

class BattleInitializePacket {
    class ActiveBattlePokemonDTO {
        fun saveToBuffer(buffer: class_9129): class_9129 = buffer

        companion object {
            fun loadFromBuffer(buffer: class_9129): ActiveBattlePokemonDTO = ActiveBattlePokemonDTO()
        }
    }
}
