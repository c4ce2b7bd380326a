/*
 * Rebuilds the client's Bedrock model, animation and texture-animation data from a fresh resource
 * manager each time resources reload, and clears two other caches in between.
 */
package com.dorsalio.deltaclient

import com.dorsalio.deltaclient.bedrock.BedrockAnimationRepository
import com.dorsalio.deltaclient.bedrock.BedrockModelRepository
import com.dorsalio.deltaclient.bedrock.BedrockTextureAnimationsRepository
import com.dorsalio.deltaclient.bedrock.FaceUvPatcher
import com.dorsalio.deltaclient.cosmetic.physics.TailChainModels
import com.dorsalio.deltaclient.util.modResource

import net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener
import net.minecraft.class_2960
import net.minecraft.class_3300

// Reloads the Bedrock models, animations and texture animations and clears the derived caches on resource reload.
class DeltaClientResourceReloadListener internal constructor() : SimpleSynchronousResourceReloadListener {
    /**
     * Fabric identifies this listener by this id, built by modResource from "resources".
     */
    override fun getFabricId(): class_2960 = modResource("resources")

    /**
     * Fabric calls this synchronously on each reload. Models load first, then animations, then the
     * caches are cleared, and texture animations load last.
     */
    override fun method_14491(resourceManager: class_3300) {
        BedrockModelRepository.reload(resourceManager)
        BedrockAnimationRepository.loadAnimations(resourceManager)
        TailChainModels.invalidate()
        FaceUvPatcher.invalidate()
        BedrockTextureAnimationsRepository.loadTextureAnimations(resourceManager)
    }
}
