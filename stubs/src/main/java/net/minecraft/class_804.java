// Stand-in for Minecraft's class_804 (how a model is turned, moved and scaled in one display context):
// only the members this mod calls.
package net.minecraft;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class class_804 {
    public static final class_804 field_4284 = new class_804(new Vector3f(), new Vector3f(), new Vector3f(1f, 1f, 1f));

    /** Rotation in degrees about x, y and z. */
    public final Vector3f field_4287;
    public final Vector3f field_4286;
    public final Vector3f field_4285;

    public class_804(Vector3f rotation, Vector3f translation, Vector3f scale) {
        this.field_4287 = new Vector3f(rotation);
        this.field_4286 = new Vector3f(translation);
        this.field_4285 = new Vector3f(scale);
    }

    /** Applies the translation, rotation and scale to the pose (mirrored for the left hand). */
    public void method_23075(boolean leftHanded, class_4587 matrices) {
        if (this == field_4284) return;
        float side = leftHanded ? -1f : 1f;
        matrices.method_46416(side * field_4286.x, field_4286.y, field_4286.z);
        matrices.method_22907(new Quaternionf().rotationXYZ(
                (float) Math.toRadians(field_4287.x), (float) Math.toRadians(side * field_4287.y), (float) Math.toRadians(side * field_4287.z)));
        matrices.method_22905(field_4285.x, field_4285.y, field_4285.z);
    }
}
