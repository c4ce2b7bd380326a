// Stand-in for Minecraft's class_5614 (makes a block entity renderer from a context): only the members this mod calls.
package net.minecraft;

@FunctionalInterface
public interface class_5614<T extends class_2586> {
    class_827<T> create(class_5615 context);

    /** What a block entity renderer is made with. */
    class class_5615 {
        private class_776 blockRenderDispatcher = new class_776();

        public class_776 method_32141() {
            return blockRenderDispatcher;
        }

        // Added for gem chests, shelves: the context's other parts, and layers baked through it.
        private class_824 blockEntityRenderDispatcher = new class_824();
        private class_918 itemRenderer = new class_918();
        private class_898 entityRenderDispatcher;
        private class_5599 entityModels = new class_5599();
        private class_327 textRenderer;

        public class_5615() {
        }

        public class_5615(class_824 blockEntityRenderDispatcher, class_776 blockRenderDispatcher, class_918 itemRenderer,
                          class_898 entityRenderDispatcher, class_5599 entityModels, class_327 textRenderer) {
            this.blockEntityRenderDispatcher = blockEntityRenderDispatcher;
            this.blockRenderDispatcher = blockRenderDispatcher;
            this.itemRenderer = itemRenderer;
            this.entityRenderDispatcher = entityRenderDispatcher;
            this.entityModels = entityModels;
            this.textRenderer = textRenderer;
        }

        public class_824 method_32139() {
            return blockEntityRenderDispatcher;
        }

        public class_918 method_43335() {
            return itemRenderer;
        }

        public class_898 method_43334() {
            return entityRenderDispatcher;
        }

        public class_5599 method_32142() {
            return entityModels;
        }

        public class_327 method_32143() {
            return textRenderer;
        }

        /** The layer's parts: baked from the model data registered for it, else the loaded entity models' tree. */
        public class_630 method_32140(class_5601 layer) {
            var provider = net.fabricmc.fabric.api.client.rendering.v1.EntityModelLayerRegistry.get(layer);
            return provider != null ? provider.createModelData().method_32109() : entityModels.method_32072(layer);
        }
    }
}
