package com.dorsalio.deltaclient.disguise

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import net.minecraft.class_2960
import net.minecraft.class_310

/**
 * Client-side store of the active disguise for each player.
 */
object DisguiseRepository {
    data class Disguise(
        val speciesId: class_2960,
        val aspects: Set<String>,
        val scale: Float,
    )

    private val disguises = ConcurrentHashMap<UUID, Disguise>()

    @JvmStatic
    fun get(uuid: UUID): Disguise? = disguises[uuid]

    fun set(uuid: UUID, disguise: Disguise) {
        disguises[uuid] = disguise
    }

    fun remove(uuid: UUID) {
        disguises.remove(uuid)
        // Renderer state belongs to the client thread, so evict it there.
        class_310.method_1551().execute { DisguiseRenderer.evict(uuid) }
    }

    fun clear() {
        // The disguise map is cleared right away, while renderer state is cleared later on the
        // client thread.
        disguises.clear()
        class_310.method_1551().execute { DisguiseRenderer.evictAll() }
    }
}
