// Stand-in for Minecraft's class_5617 (an entity renderer factory): only the members this mod calls.
package net.minecraft;

public interface class_5617<T extends class_1297> {
    /** What a renderer is built with. */
    final class class_5618 {
        /** The layer's parts, baked from the model data registered for it (issue 22: the cushion). */
        public class_630 method_32167(class_5601 layer) {
            var provider = net.fabricmc.fabric.api.client.rendering.v1.EntityModelLayerRegistry.get(layer);
            return provider != null ? provider.createModelData().method_32109() : new class_5599().method_32072(layer);
        }
    }

    /** Makes the renderer. */
    class_897<T> create(class_5618 context);
}
