/*
 * Links Academy items to the Trinkets mod. init registers the Mega Bracelet and Tera Orb as
 * trinkets, and their equip state is mirrored into the player's Cobblemon key item set. Two
 * helpers search a player's equipped trinkets for a poke bag: isEquipped checks whether a given
 * stack is worn, and openEquipped opens the first worn AcademyPokeBagItem. The key item tracking
 * only works for items registered in init.
 */
package com.dorsalio.deltaclient.academy.compat

import com.cobblemon.mod.common.Cobblemon
import com.cobblemon.mod.common.api.storage.player.PlayerInstancedDataStoreTypes
import com.dorsalio.deltaclient.academy.items.AcademyItems
import com.dorsalio.deltaclient.academy.items.AcademyPokeBagItem
import dev.emi.trinkets.api.SlotReference
import dev.emi.trinkets.api.Trinket
import dev.emi.trinkets.api.TrinketsApi
import net.minecraft.class_1309
import net.minecraft.class_1657
import net.minecraft.class_1799
import net.minecraft.class_2960
import net.minecraft.class_3222

/**
 * Trinkets integration for Academy: registers the key-item trinkets and gives access to
 * a poke bag worn in a trinket slot.
 */
object AcademyTrinketBags {

    fun init() {
        TrinketsApi.registerTrinket(AcademyItems.MEGA_BRACELET, KeyItemTrinket("key_stone"))
        TrinketsApi.registerTrinket(AcademyItems.TERA_ORB, KeyItemTrinket("tera_orb"))
    }

    fun isEquipped(player: class_1657, bag: class_1799): Boolean {
        val component = TrinketsApi.getTrinketComponent(player).orElse(null) ?: return false
        // The === check compares identity, so an equal copy of the bag does not count. A player
        // with no trinket component or no equipped list gets false.
        return component.allEquipped?.any { it.method_15441() === bag } ?: false
    }

    fun openEquipped(player: class_3222) {
        val component = TrinketsApi.getTrinketComponent(player).orElse(null) ?: return
        // Only the first bag found is opened. If no bag is worn, the method returns without doing
        // anything.
        val inPocket = component.allEquipped
            ?.firstOrNull { it.method_15441().method_7909() is AcademyPokeBagItem }
            ?: return
        val stack = inPocket.method_15441() ?: return
        (stack.method_7909() as AcademyPokeBagItem).open(player, stack)
    }

    // -------------------------------------------------------------------------

    /**
     * Keeps Cobblemon's `keyItems` set in step with the trinket's equipped state, so the
     * key item counts while it is worn.
     */
    private class KeyItemTrinket(path: String) : Trinket {
        /**
         * The path is joined to the cobblemon namespace, giving the id stored in keyItems.
         */
        private val keyItem = class_2960.method_60655("cobblemon", path)

        override fun onEquip(stack: class_1799, slot: SlotReference, entity: class_1309) =
            updateKeyItem(entity, equip = true)

        override fun onUnequip(stack: class_1799, slot: SlotReference, entity: class_1309) =
            updateKeyItem(entity, equip = false)

        private fun updateKeyItem(entity: class_1309, equip: Boolean) {
            // Entities that are not class_3222 are ignored, since the player data lookup needs
            // one.
            val player = entity as? class_3222 ?: return
            val generalData = Cobblemon.playerDataManager.getGenericData(player)
            if (equip) {
                // The membership check stops the id from being added twice when it is equipped
                // again.
                if (keyItem !in generalData.keyItems) generalData.keyItems.add(keyItem)
            } else {
                generalData.keyItems.remove(keyItem)
            }
            // The general data is saved after every equip and every unequip, even when nothing
            // changed.
            Cobblemon.playerDataManager.saveSingle(generalData, PlayerInstancedDataStoreTypes.GENERAL)
        }
    }
}
