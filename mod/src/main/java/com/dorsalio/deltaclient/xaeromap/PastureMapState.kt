package com.dorsalio.deltaclient.xaeromap

import java.util.UUID

/**
 * Client store of the Pokémon the server reports as pastured, fed by PastureMapEntityPacket.
 * The minimap radar hides these entities; the set is emptied on join and disconnect.
 */
object PastureMapState {

    private val pastured = HashSet<UUID>()

    /** Marks [entityUuid] as pastured, or drops it when it has left the pasture. */
    fun update(entityUuid: UUID, pastured: Boolean) {
        if (pastured) this.pastured.add(entityUuid) else this.pastured.remove(entityUuid)
    }

    /** True for an entity the server reported as pastured. */
    @JvmStatic
    fun shouldHide(entityUuid: UUID): Boolean = entityUuid in pastured

    fun clear() {
        pastured.clear()
    }
}
