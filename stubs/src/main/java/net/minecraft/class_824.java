// Stand-in for Minecraft's class_824 (the block entity render dispatcher): only the members this mod
// calls. It draws a block entity through the renderer registered for its type.
package net.minecraft;

import net.fabricmc.fabric.api.client.rendering.v1.BlockEntityRendererRegistry;

public class class_824 {
    /** Draws the block entity with its type's renderer, if one is registered. */
    @SuppressWarnings("unchecked")
    public <E extends class_2586> void method_23077(E blockEntity, class_4587 matrices, class_4597 vertexConsumers, int light, int overlay) {
        class_5614<E> factory = (class_5614<E>) BlockEntityRendererRegistry.get(blockEntity.method_11017());
        if (factory == null) return;
        factory.create(new class_5614.class_5615()).method_3569(blockEntity, 0f, matrices, vertexConsumers, light, overlay);
    }
}
