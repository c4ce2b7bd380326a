// Stand-in for Minecraft's class_822 (the beacon renderer): only the members this mod calls. A beam
// is recorded as one box, at the pose's translation, in the lines layer.
package net.minecraft;

public class class_822 {
    public static final class_2960 field_4338 = class_2960.method_60655("minecraft", "textures/entity/beacon_beam.png");

    /** Draws a beam of the height upwards from yOffset. */
    public static void method_3545(class_4587 poseStack, class_4597 bufferSource, class_2960 texture, float partialTick,
            float textureScale, long gameTime, int yOffset, int height, int color, float beamRadius, float glowRadius) {
        org.joml.Matrix4f matrix = poseStack.method_23760().method_23761();
        double x = matrix.m30();
        double y = matrix.m31() + yOffset;
        double z = matrix.m32();
        class_761.method_3258(poseStack, bufferSource.getBuffer(class_1921.method_23594()), x, y, z, x + 1, y + height, z + 1, 1f, 1f, 1f, 1f);
    }
}
