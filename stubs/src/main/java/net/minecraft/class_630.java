// Stand-in for Minecraft's class_630 (a model part: a pivot, a rotation, a scale, cubes and named
// children): only the members this mod calls. Drawing does nothing here.
package net.minecraft;

import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

public class class_630 implements com.cobblemon.mod.common.client.render.models.blockbench.Bone {
    /** Pivot. */
    public float field_3657;
    public float field_3656;
    public float field_3655;
    /** Rotation in radians about x, y and z. */
    public float field_3675;
    public float field_3654;
    public float field_3674;
    /** Scale. */
    public float field_37938 = 1f;
    public float field_37939 = 1f;
    public float field_37940 = 1f;
    /** Whether the part and its children are drawn. */
    public boolean field_3665 = true;
    /** The cubes. */
    public final List<Object> field_3663;
    /** The children by name. */
    public final Map<String, class_630> field_3661;

    /** The layer this part was baked from (null for a part built from cubes and children). */
    public final class_5601 layer;

    public class_630(List<Object> cubes, Map<String, class_630> children) {
        this.field_3663 = cubes;
        this.field_3661 = children;
        this.layer = null;
    }

    public class_630(class_5601 layer) {
        this.field_3663 = List.of();
        this.field_3661 = Map.of();
        this.layer = layer;
    }

    /** Takes the other part's transform. */
    public void method_17138(class_630 other) {
        field_3674 = other.field_3674;
    }

    /** The named child; a missing one throws. */
    public class_630 method_32086(String name) {
        class_630 child = field_3661.get(name);
        if (child == null) throw new NoSuchElementException("Can't find part " + name);
        return child;
    }

    /** Whether the part has the named child. */
    public boolean method_41919(String name) {
        return field_3661.containsKey(name);
    }

    /** Draws the part into the consumer: nothing is drawn here. */
    public void method_22699(class_4587 matrices, class_4588 consumer, int light, int overlay, int color) {
    }

    /** Draws the part as a bone of a posable model. */
    @Override
    public void render(com.cobblemon.mod.common.client.render.models.blockbench.repository.RenderContext context, class_4587 stack, class_4588 buffer, int packedLight, int packedOverlay, int color) {
        method_22699(stack, buffer, packedLight, packedOverlay, color);
    }

    /** Draws the part untinted. */
    public void method_22698(class_4587 matrices, class_4588 consumer, int light, int overlay) {
        method_22699(matrices, consumer, light, overlay, -1);
    }
}
