/*
 * Renders gem chest block entities with the stock chest renderer, but gives it a wrapping model
 * context. GemChestModelContext builds its base from the real context's getters and passes every
 * layer request on to that context. It then changes the returned part before the renderer sees it.
 */
package dev.delta.deltamod.client

import dev.delta.deltamod.blockentity.GemChestBlockEntity
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_5601
import net.minecraft.class_5614
import net.minecraft.class_630
import net.minecraft.class_826

/**
 * Chest renderer for gem chests. Its models are baked through a context that wraps the
 * real one and scales the chest's bottom part after baking.
 */
@Environment(EnvType.CLIENT)
class GemChestRenderer(context: class_5614.class_5615) :
    class_826<GemChestBlockEntity>(GemChestModelContext(context)) {

    private class GemChestModelContext(
        private val context: class_5614.class_5615,
    ) : class_5614.class_5615(
        context.method_32139(),
        context.method_32141(),
        context.method_43335(),
        context.method_43334(),
        context.method_32142(),
        context.method_32143(),
    ) {
        /**
         * The part from the real context is changed in place and returned as is. field_37939 is
         * set to 0.9 on every layer requested through this context, not only on chest layers.
         */
        override fun method_32140(layer: class_5601): class_630 {
            val part = context.method_32140(layer)

            // Every layer baked through here is expected to have a "bottom" child.
            part.method_32086("bottom").field_37939 = 0.9f

            return part
        }
    }
}
