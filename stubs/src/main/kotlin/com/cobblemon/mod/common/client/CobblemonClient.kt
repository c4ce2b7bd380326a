// Stand-in for Cobblemon's CobblemonClient (its client side): only the members this mod calls. It
// holds the battle the client is in, which the host or a test sets.
package com.cobblemon.mod.common.client

import com.cobblemon.mod.common.client.battle.ClientBattle
import com.cobblemon.mod.common.client.storage.ClientStorageManager
import com.cobblemon.mod.common.pokemon.Pokemon
import java.util.UUID

object CobblemonClient {
    /** The battle the client is in, or null. */
    var battle: ClientBattle? = null

    /** The client's own Pokémon by uuid, which the host fills; Pokémon updates find theirs here. */
    val pokemon = mutableMapOf<UUID, Pokemon>()

    /** The party and PCs the client knows. */
    val storage = ClientStorageManager()

    /** Cobblemon's own battle HUD. */
    val battleOverlay = com.cobblemon.mod.common.client.gui.battle.BattleOverlay()

    /** The PC box the player last looked at. */
    var lastPcBoxViewed = 0

    /** Draws the battle HUD under the chat. */
    fun beforeChatRender(context: net.minecraft.class_332, partialDeltaTicks: Float) {
        battleOverlay.method_1753(context, net.minecraft.class_310.method_1551().method_60646())
    }

    fun endBattle() {
        battleOverlay.lastKnownBattle = battle?.battleId
        battle = null
    }

    fun onLogout() {
        battle = null
        battleOverlay.onLogout()
    }
}
