package com.dorsalio.deltaclient.skin

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

import net.minecraft.class_8685

/**
 * Resolved skin state, keyed by player UUID. Each skin is referenced by its hash
 * together with its model.
 */
object SkinRepository {
    /**
     * Concurrent map so skin updates and lookups may run on different threads.
     */
    private val refs = ConcurrentHashMap<UUID, SkinRef>()

    data class SkinRef(val hash: String, val model: class_8685.class_7920)

    /**
     * The slim flag picks the first model constant, otherwise the second; a later put for the same
     * UUID replaces the earlier entry.
     */
    fun put(uuid: UUID, hash: String, slim: Boolean) {
        refs[uuid] = SkinRef(
            hash,
            if (slim) class_8685.class_7920.field_41122 else class_8685.class_7920.field_41123
        )
    }

    /**
     * Null when no skin was stored for this UUID.
     */
    fun get(uuid: UUID): SkinRef? = refs[uuid]

    fun remove(uuid: UUID) { refs.remove(uuid) }

    fun clear() { refs.clear() }
}
