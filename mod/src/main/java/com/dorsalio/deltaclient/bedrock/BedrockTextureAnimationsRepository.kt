/*
 * Loads the texture animations (`models/bedrock/texture_animations/<path>.json`: a list of frame
 * textures, frames per second and whether it loops) on every resource reload and keeps each as a
 * texture supplier by `<namespace>:<path>`. The supplier picks the frame for the state's
 * animation clock; a texture animation that doesn't loop stays on its last frame.
 */
package com.dorsalio.deltaclient.bedrock

import com.cobblemon.mod.common.client.render.ModelTextureSupplier
import com.dorsalio.deltaclient.DeltaClient
import net.minecraft.class_2960
import net.minecraft.class_3300

/** The texture animations loaded from the resources, by id. */
object BedrockTextureAnimationsRepository {
    private const val DIRECTORY = "models/bedrock/texture_animations"

    private var textureAnimations = HashMap<class_2960, ModelTextureSupplier>()

    /** Replaces every texture animation with those found in [resourceManager]. */
    fun loadTextureAnimations(resourceManager: class_3300) {
        val loaded = HashMap<class_2960, ModelTextureSupplier>()
        resourceManager.forEachBedrockJson(DIRECTORY, ".json", "texture animation") { id, json ->
            val frames = json.getAsJsonArray("frames").map { class_2960.method_60654(it.asString) }
            val fps = json["fps"]?.asFloat ?: 1F
            val loop = json["loop"]?.asBoolean ?: true
            loaded[id] = ModelTextureSupplier { state ->
                val frame = (state.animationSeconds * fps).toInt()
                frames[if (loop) frame % frames.size else minOf(frame, frames.size - 1)]
            }
        }
        textureAnimations = loaded
        DeltaClient.logger.info("Loaded ${textureAnimations.size} texture animations")
    }

    /** The texture animation with this id, or `null` (also for a `null` id). */
    fun getTextureAnimation(id: class_2960?): ModelTextureSupplier? = id?.let { textureAnimations[it] }
}
