// Stand-in for Cobblemon's PokemonStoreManager (the server's Pokémon storage): only the members this
// mod calls. It keeps one party per player.
package com.cobblemon.mod.common.api.storage

import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore
import java.util.UUID
import net.minecraft.class_3222

class PokemonStoreManager {
    private val parties = mutableMapOf<UUID, PlayerPartyStore>()

    /** The player's party; an empty one the first time. */
    fun getParty(player: class_3222): PlayerPartyStore =
        parties.getOrPut(player.method_5667()) { PlayerPartyStore(player.method_5667()) }
}
