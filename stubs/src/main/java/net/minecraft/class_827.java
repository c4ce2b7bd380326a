// Stand-in for Minecraft's class_827 (a block entity renderer): only the members this mod calls.
package net.minecraft;

public interface class_827<T extends class_2586> {
    void method_3569(T blockEntity, float partialTick, class_4587 poseStack, class_4597 bufferSource, int packedLight, int packedOverlay);
}
