/*
 * Reloads the Bedrock-format models, animations and texture animations from the resource manager
 * each time resources reload, and resets the caches built from them. Fabric calls method_14491
 * synchronously. The tint-texture clear is queued to run later on the client thread, while every
 * other step runs at once in the order written.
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

class BedrockResourceReloadListener : SimpleSynchronousResourceReloadListener {

    /**
     * Fabric identifies this listener by this id, built from the mod's namespace through
     * modResource.
     */
    override fun getFabricId(): class_2960 = modResource("resources")

    override fun method_14491(resourceManager: class_3300) {
        // Tint textures are cleared on the client thread
        class_310.method_1551().execute {
            AetherArmorTintTextures.clear()
        }
        BedrockModelRepository.reload(resourceManager)
        BedrockAnimationRepository.loadAnimations(resourceManager)
        // The tail-chain and face-UV caches are reset only after the models and animations have
        // been reloaded.
        TailChainModels.invalidate()
        FaceUvPatcher.invalidate()
        BedrockTextureAnimationsRepository.loadTextureAnimations(resourceManager)
    }
}
