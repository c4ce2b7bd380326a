// Stand-in for Cobblemon's client storage (the player's party and the PCs the client was sent):
// only the members this mod calls.
package com.cobblemon.mod.common.client.storage

import com.cobblemon.mod.common.pokemon.Pokemon
import java.util.UUID

class ClientStorageManager {
    /** The player's party. */
    var party = ClientParty()

    /** The PCs the client knows, by owner id. */
    val pcStores = HashMap<UUID, ClientPC>()
}

/** The party on the client. */
class ClientParty {
    val slots = mutableListOf<Pokemon?>()
}

/** A PC on the client: boxes of Pokémon. */
class ClientPC {
    val boxes = mutableListOf<MutableList<Pokemon?>>()

    /** The Pokémon with this id, or null. */
    fun findByUUID(uuid: UUID): Pokemon? = boxes.flatten().firstOrNull { it?.uuid == uuid }
}
