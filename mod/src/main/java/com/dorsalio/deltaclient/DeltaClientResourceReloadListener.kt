/*
 * Hooks into resource reloading through Fabric's synchronous listener. Each reload first queues a
 * clear of the tint textures onto the client's executor, then rebuilds Bedrock models and
 * animations from the new resource manager, drops the tail-chain and face-UV caches, and finally
 * reloads texture animations.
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

/**
 * Reloads the Bedrock models, animations and texture animations whenever Minecraft
 * reloads its resources, and drops the caches derived from them.
 */
class DeltaClientResourceReloadListener internal constructor() : SimpleSynchronousResourceReloadListener {

    override fun getFabricId(): class_2960 = modResource("resources")

    override fun method_14491(resourceManager: class_3300) {
        // Tint textures are cleared on the client thread.
        class_310.method_1551().execute { AetherArmorTintTextures.clear() }
        BedrockModelRepository.reload(resourceManager)
        BedrockAnimationRepository.loadAnimations(resourceManager)
        TailChainModels.invalidate()
        FaceUvPatcher.invalidate()
        BedrockTextureAnimationsRepository.loadTextureAnimations(resourceManager)
    }
}
