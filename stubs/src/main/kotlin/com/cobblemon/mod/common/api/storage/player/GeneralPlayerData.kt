// Stand-in for Cobblemon's general player data: only the members this mod calls.
package com.cobblemon.mod.common.api.storage.player

import java.util.UUID
import net.minecraft.class_2960

class GeneralPlayerData(val uuid: UUID) {
    /** The key items the player holds. */
    val keyItems: MutableSet<class_2960> = mutableSetOf()
}
