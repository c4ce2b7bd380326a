/*
 * Refreshes the mod's resource caches on every resource reload, reading everything from the given
 * resource manager. The tint texture clear is queued through execute, models and animations reload
 * directly, and the tail chain and face-UV caches are dropped before texture animations load.
 */
package com.dorsalio.deltaclient

import com.dorsalio.deltaclient.bedrock.AetherArmorTintTextures
import com.dorsalio.deltaclient.bedrock.BedrockAnimationRepository
import com.dorsalio.deltaclient.bedrock.BedrockModelRepository
import com.dorsalio.deltaclient.bedrock.BedrockTextureAnimationsRepository
import com.dorsalio.deltaclient.bedrock.FaceUvPatcher
import com.dorsalio.deltaclient.cosmetic.physics.TailChainModels
import com.dorsalio.deltaclient.util.modResource

import net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_3300

class DeltaClientResourceReloadListener : SimpleSynchronousResourceReloadListener {
    /**
     * Fabric knows this listener by the id that modResource builds.
     */
    override fun getFabricId(): class_2960 = modResource("resources")

    /**
     * Runs synchronously for each reload. Because the tint clear is only queued, it may run after
     * the reloads below.
     */
    override fun method_14491(resourceManager: class_3300) {
        // Clear the tint texture cache on the client thread.
        class_310.method_1551().execute { AetherArmorTintTextures.clear() }

        // Models and animations
        BedrockModelRepository.reload(resourceManager)
        BedrockAnimationRepository.loadAnimations(resourceManager)

        // Drop cached tail chain and face-UV state, then reload texture animations.
        TailChainModels.invalidate()
        FaceUvPatcher.invalidate()
        // Texture animations load after both invalidations, so those caches are already empty when
        // the new data arrives.
        BedrockTextureAnimationsRepository.loadTextureAnimations(resourceManager)
    }
}
