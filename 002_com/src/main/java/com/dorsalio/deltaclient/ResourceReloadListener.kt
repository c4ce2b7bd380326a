/*
 * Hooks a synchronous resource-reload step that refreshes the bedrock model, animation and
 * texture-animation repositories from the new resource manager, in that order.
 */
package com.dorsalio.deltaclient

import com.dorsalio.deltaclient.bedrock.BedrockAnimationRepository
import com.dorsalio.deltaclient.bedrock.BedrockModelRepository
import com.dorsalio.deltaclient.bedrock.BedrockTextureAnimationsRepository
import com.dorsalio.deltaclient.util.modResource

import net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener
import net.minecraft.class_2960
import net.minecraft.class_3300

class ResourceReloadListener : SimpleSynchronousResourceReloadListener {
    override fun getFabricId(): class_2960 = modResource("resources")

    /**
     * An exception from an earlier repository load skips the loads after it.
     */
    override fun method_14491(resourceManager: class_3300) {
        BedrockModelRepository.reload(resourceManager)
        BedrockAnimationRepository.loadAnimations(resourceManager)
        BedrockTextureAnimationsRepository.loadTextureAnimations(resourceManager)
    }
}
