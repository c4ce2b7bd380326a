// Stand-in for Minecraft's class_778 (draws a baked block model): only the members this mod calls.
// Each draw is recorded with its model, tint, light and the pose's translation (the host's part).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import org.joml.Vector3f;

public class class_778 {
    /** One model draw: the model, the tint channels, the light and where the pose put the model's origin. */
    public record Draw(class_1087 model, float red, float green, float blue, int light, Vector3f origin) {
    }

    public final List<Draw> draws = new ArrayList<>();

    /** Draws the model tinted by the channels. */
    public void method_3367(class_4587.class_4665 entry, class_4588 consumer, class_2680 state, class_1087 model,
                            float red, float green, float blue, int light, int overlay) {
        draws.add(new Draw(model, red, green, blue, light, entry.method_23761().getTranslation(new Vector3f())));
    }

    // Added for the Ultra portal terrain.
    /** Draws the model in the world into the consumer: draws nothing. */
    public void method_3374(class_1920 world, class_1087 model, class_2680 state, class_2338 pos, class_4587 poseStack,
                            class_4588 consumer, boolean cull, class_5819 random, long seed, int overlay) {
    }
}
