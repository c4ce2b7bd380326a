// Stand-in for Minecraft's class_826 (the chest renderer): only the members this mod calls. It bakes
// the chest's parts from its context and draws the chest into the layer of the material the sheets
// choose for it.
package net.minecraft;

public class class_826<T extends class_2586> implements class_827<T> {
    /** The single chest layer. */
    public static final class_5601 CHEST = new class_5601(class_2960.method_60656("chest"), "main");

    static {
        // The game's single chest model: a bottom, a lid and a lock.
        net.fabricmc.fabric.api.client.rendering.v1.EntityModelLayerRegistry.registerModelLayer(CHEST, () -> {
            class_5609 data = new class_5609();
            data.method_32111().method_32117("bottom", class_5606.method_32108().method_32101(0, 19).method_32098(1f, 0f, 1f, 14f, 10f, 14f, new class_5605(0f)), class_5603.method_32090(0f, 0f, 0f));
            data.method_32111().method_32117("lid", class_5606.method_32108().method_32101(0, 0).method_32098(1f, 0f, 0f, 14f, 5f, 14f, new class_5605(0f)), class_5603.method_32090(0f, 9f, 1f));
            data.method_32111().method_32117("lock", class_5606.method_32108().method_32101(0, 0).method_32098(7f, -2f, 14f, 2f, 4f, 1f, new class_5605(0f)), class_5603.method_32090(0f, 9f, 1f));
            return class_5607.method_32110(data, 64, 64);
        });
    }

    /** The baked single chest. */
    public final class_630 chest;

    public class_826(class_5614.class_5615 context) {
        this.chest = context.method_32140(CHEST);
    }

    @Override
    public void method_3569(T blockEntity, float partialTick, class_4587 poseStack, class_4597 bufferSource, int packedLight, int packedOverlay) {
        class_4730 material = class_4722.method_24062(blockEntity, class_2745.field_12569, false);
        bufferSource.getBuffer(class_1921.method_23576(material.method_24147()));
    }
}
