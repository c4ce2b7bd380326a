// Stand-in for Minecraft's class_827 (a block entity renderer): only the members this mod calls.
package net.minecraft;

public interface class_827<T extends class_2586> {
    void method_3569(T blockEntity, float partialTick, class_4587 poseStack, class_4597 bufferSource, int packedLight, int packedOverlay);

    /** Whether the renderer draws even where the block is out of view (the air-lock door and conduit renderers say true). */
    default boolean method_3563(T blockEntity) {
        return false;
    }
}
