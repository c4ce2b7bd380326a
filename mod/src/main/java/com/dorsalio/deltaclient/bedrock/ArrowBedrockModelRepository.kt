package com.dorsalio.deltaclient.bedrock

import net.minecraft.class_2487

/**
 * The Bedrock model data the server sent for each arrow entity, by entity id, until the entity
 * leaves the world or the session ends.
 */
object ArrowBedrockModelRepository {
    private val models = HashMap<Int, class_2487>()

    fun put(entityId: Int, data: class_2487) {
        models[entityId] = data
    }

    fun get(entityId: Int): class_2487? = models[entityId]

    fun remove(entityId: Int) {
        models.remove(entityId)
    }

    fun clear() = models.clear()
}
