// Stand-in for Minecraft's class_776 (draws block models): only the members this mod calls.
package net.minecraft;

public class class_776 {
    /** Draws a block state's model: records nothing, the stand-in has no models. */
    public void method_3353(class_2680 state, class_4587 poseStack, class_4597 bufferSource, int packedLight, int packedOverlay) {
    }

    private final class_778 modelRenderer = new class_778();

    /** The renderer that draws a baked block model. */
    public class_778 method_3350() {
        return modelRenderer;
    }
}
