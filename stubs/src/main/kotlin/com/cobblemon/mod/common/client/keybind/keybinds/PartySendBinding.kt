// Stand-in for Cobblemon's PartySendBinding (the key that sends out a party Pokémon or toggles the
// battle screen): only the members this mod calls or its mixin hooks.
package com.cobblemon.mod.common.client.keybind.keybinds

import com.cobblemon.mod.common.client.CobblemonClient
import com.cobblemon.mod.common.client.battle.ClientBattle
import com.cobblemon.mod.common.client.gui.battle.BattleGUI
import net.minecraft.class_304
import net.minecraft.class_310
import net.minecraft.class_3675

object PartySendBinding : class_304("key.cobblemon.throwpartypokemon", class_3675.class_307.field_1668, 82, "category.cobblemon") {
    var wasDown = false
    var canApplyChange = true

    /** The binding acts while a player is in a world and no screen is open. */
    fun canAction(): Boolean {
        val client = class_310.method_1551()
        return client.field_1724 != null && client.field_1755 == null
    }

    /** Releasing the key toggles the battle screen when the client is in a battle. */
    fun onRelease() {
        wasDown = false
        canApplyChange = true
        val battle = CobblemonClient.battle ?: return
        toggleBattleScreen(battle)
    }

    fun toggleBattleScreen(battle: ClientBattle) {
        battle.minimised = !battle.minimised
        if (!battle.minimised) class_310.method_1551().method_1507(BattleGUI())
    }
}
