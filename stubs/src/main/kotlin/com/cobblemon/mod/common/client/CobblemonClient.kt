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
}
