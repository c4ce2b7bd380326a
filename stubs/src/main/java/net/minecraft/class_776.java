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

    // Added for CaveOreModels and the Ultra portal terrain: the baked model of each block
    // state, and block and fluid drawing into a consumer (nothing is drawn: no model geometry).
    private final java.util.Map<class_2680, class_1087> stateModels = new java.util.HashMap<>();

    /** The baked model of the state; a model with no quads when none was put in. */
    public class_1087 method_3349(class_2680 state) {
        return stateModels.getOrDefault(state, () -> false);
    }

    /** Puts a state's baked model in (the host's part). */
    public void putModel(class_2680 state, class_1087 model) {
        stateModels.put(state, model);
    }

    /** Draws a block in the world into the consumer: draws nothing. */
    public void method_3355(class_2680 state, class_2338 pos, class_1920 world, class_4587 poseStack, class_4588 consumer,
                            boolean cull, class_5819 random) {
    }

    /** Draws a fluid in the world into the consumer: draws nothing. */
    public void method_3352(class_2338 pos, class_1920 world, class_4588 consumer, class_2680 state, class_3610 fluid) {
    }
}
