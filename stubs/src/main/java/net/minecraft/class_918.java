// Stand-in for Minecraft's class_918 (the item renderer): only the members this mod calls. Items
// draw nowhere.
package net.minecraft;

public class class_918 {
    /** Draws an item with a given model, into the buffers' layer for items. */
    public void method_23179(class_1799 stack, class_811 mode, boolean leftHanded, class_4587 matrices,
                             class_4597 vertexConsumers, int light, int overlay, class_1087 model) {
        vertexConsumers.getBuffer(class_1921.itemLayer(stack));
    }

    /** Draws an item: does nothing here. */
    public void method_23178(class_1799 stack, class_811 mode, int light, int overlay, class_4587 matrices,
                             class_4597 vertexConsumers, class_1937 world, int seed) {
    }

    private final java.util.Map<class_1792, class_1087> models = new java.util.HashMap<>();

    /** The model for the stack: the one the host registered for its item, else a flat model without quads. */
    public class_1087 method_4019(class_1799 stack, class_1937 world, class_1309 entity, int seed) {
        return models.computeIfAbsent(stack.method_7909(), item -> () -> false);
    }

    public void registerModel(class_1792 item, class_1087 model) {
        models.put(item, model);
    }

    /** Draws an item held or shown by an entity, into the buffers' layer for items. */
    public void method_23177(class_1309 entity, class_1799 stack, class_811 mode, boolean leftHanded, class_4587 matrices,
                             class_4597 buffers, class_1937 world, int light, int overlay, int seed) {
        buffers.getBuffer(class_1921.itemLayer(stack));
    }

    // Added for the cosmetic layers: the buffer for a layer (no glint here).
    public static class_4588 method_29711(class_4597 buffers, class_1921 layer, boolean solid, boolean glint) {
        return buffers.getBuffer(layer);
    }

    // Added for the elytra layer: the buffer for an armour layer (no glint here).
    public static class_4588 method_27952(class_4597 buffers, class_1921 layer, boolean glint) {
        return buffers.getBuffer(layer);
    }
}
