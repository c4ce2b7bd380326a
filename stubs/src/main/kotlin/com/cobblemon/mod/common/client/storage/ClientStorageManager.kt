// Stand-in for Cobblemon's client storage (the player's party and the PCs the client was sent):
// only the members this mod calls.
package com.cobblemon.mod.common.client.storage

import com.cobblemon.mod.common.pokemon.Pokemon
import java.util.UUID

class ClientStorageManager {
    /** The player's party. */
    var party = ClientParty()

    /** The party slot the player has selected. */
    var selectedSlot = 0

    /** The PCs the client knows, by owner id. */
    val pcStores = HashMap<UUID, ClientPC>()
}

/** The party on the client. */
class ClientParty {
    val slots = mutableListOf<Pokemon?>()

    operator fun get(slot: Int): Pokemon? = slots.getOrNull(slot)

    operator fun get(position: com.cobblemon.mod.common.api.storage.party.PartyPosition): Pokemon? = get(position.slot)
}

/** A PC on the client: boxes of Pokémon. */
class ClientPC(val uuid: UUID = UUID.randomUUID()) {
    val boxes = mutableListOf<MutableList<Pokemon?>>()

    operator fun get(position: com.cobblemon.mod.common.api.storage.pc.PCPosition): Pokemon? =
        boxes.getOrNull(position.box)?.getOrNull(position.slot)

    /** The Pokémon with this id, or null. */
    fun findByUUID(uuid: UUID): Pokemon? = boxes.flatten().firstOrNull { it?.uuid == uuid }
}
