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

    /** A party of empty slots. */
    constructor()
    constructor(uuid: UUID, slots: Int) {
        repeat(slots) { this.slots.add(null) }
    }

    operator fun get(slot: Int): Pokemon? = slots.getOrNull(slot)

    operator fun get(position: com.cobblemon.mod.common.api.storage.party.PartyPosition): Pokemon? = get(position.slot)
}

/** A PC on the client: boxes of Pokémon. */
class ClientPC(val uuid: UUID = UUID.randomUUID()) {
    val boxes = mutableListOf<MutableList<Pokemon?>>()

    /** A PC of empty 30-slot boxes. */
    constructor(uuid: UUID, boxes: Int) : this(uuid) {
        repeat(boxes) { this.boxes.add(ClientBox()) }
    }

    /** Puts a Pokémon in a slot. */
    operator fun set(position: com.cobblemon.mod.common.api.storage.pc.PCPosition, pokemon: Pokemon?) {
        boxes[position.box][position.slot] = pokemon
    }

    operator fun get(position: com.cobblemon.mod.common.api.storage.pc.PCPosition): Pokemon? =
        boxes.getOrNull(position.box)?.getOrNull(position.slot)

    /** The Pokémon with this id, or null. */
    fun findByUUID(uuid: UUID): Pokemon? = boxes.flatten().firstOrNull { it?.uuid == uuid }
}

/** A box of a client PC: its slots. */
class ClientBox(val slots: MutableList<Pokemon?> = MutableList(30) { null }) : MutableList<Pokemon?> by slots
