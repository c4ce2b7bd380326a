// Stand-in for Minecraft's class_5617 (an entity renderer factory): only the members this mod calls.
package net.minecraft;

public interface class_5617<T extends class_1297> {
    /** What a renderer is built with. */
    final class class_5618 {
        /** The layer's parts, baked from the model data registered for it (the cushion). */
        public class_630 method_32167(class_5601 layer) {
            var provider = net.fabricmc.fabric.api.client.rendering.v1.EntityModelLayerRegistry.get(layer);
            return provider != null ? provider.createModelData().method_32109() : new class_5599().method_32072(layer);
        }
    }

    // Added for the thrown Hoopa Ring's renderer: builds the renderer.
    class_897<T> method_32166(class_5618 context);
}
