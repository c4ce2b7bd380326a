// Stand-in for Cobblemon's held item manager: only the members this mod calls. Keeps the
// Showdown id each remapped item stands for.
package com.cobblemon.mod.common.pokemon.helditem

import net.minecraft.class_1792

object CobblemonHeldItemManager {
    private val remaps = mutableMapOf<class_1792, String>()

    fun registerRemap(item: class_1792, showdownId: String) {
        remaps[item] = showdownId
    }
}
