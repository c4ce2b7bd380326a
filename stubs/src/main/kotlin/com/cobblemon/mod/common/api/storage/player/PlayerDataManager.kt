// Stand-in for Cobblemon's player data manager: only the members this mod calls. Keeps each
// player's general data; saving writes nothing.
package com.cobblemon.mod.common.api.storage.player

import java.util.UUID
import net.minecraft.class_3222

class PlayerDataManager {
    private val generalData = mutableMapOf<UUID, GeneralPlayerData>()

    fun getGenericData(player: class_3222): GeneralPlayerData =
        generalData.getOrPut(player.method_5667()) { GeneralPlayerData(player.method_5667()) }

    fun saveSingle(data: GeneralPlayerData, type: String) {
    }
}
