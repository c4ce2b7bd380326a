// Stand-in for Minecraft's class_591 (the player model): only the members this mod calls.
package net.minecraft;

public class class_591<T extends class_1309> extends class_572<T> {
    public final class_630 root;
    public final boolean slim;
    /** Whether the model sits (as in a boat). */
    public boolean field_3448 = true;
    public boolean visible;
    public final class_630 field_27433;
    public final class_630 field_3401;
    public final class_630 field_3397;
    public final class_630 field_3392;
    public final class_630 field_3482;
    public final class_630 field_3479;
    public final class_630 field_3484;
    public final class_630 field_3486;

    public class_591(class_630 root, boolean slim) {
        // The player model is a humanoid model (armor layers read it as one): its head, body, arms,
        // legs and hat are the humanoid model's parts.
        super(new class_630(root.layer), new class_630(root.layer), new class_630(root.layer), new class_630(root.layer),
                new class_630(root.layer), new class_630(root.layer), new class_630(root.layer));
        this.root = root;
        this.slim = slim;
        field_27433 = ((class_572<T>) this).field_27433;
        field_3398 = ((class_572<T>) this).field_3398;
        field_3391 = ((class_572<T>) this).field_3391;
        field_3394 = ((class_572<T>) this).field_3394;
        field_3483 = new class_630(root.layer);
        field_3401 = ((class_572<T>) this).field_3401;
        field_3397 = ((class_572<T>) this).field_3397;
        field_3392 = ((class_572<T>) this).field_3392;
        field_3482 = new class_630(root.layer);
        field_3479 = new class_630(root.layer);
        field_3484 = new class_630(root.layer);
        field_3486 = new class_630(root.layer);
    }

    /** Shows or hides every part. */
    public void method_2805(boolean visible) {
        this.visible = visible;
    }

    /** Draws the model: one box at the pose's current origin, in the given buffer. */
    public void method_60879(class_4587 poses, class_4588 buffer, int light, int overlay) {
        if (buffer instanceof class_4588.Boxes boxes) {
            org.joml.Vector3f origin = poses.method_23760().method_23761().transformPosition(new org.joml.Vector3f());
            boxes.boxes.add(new double[] {origin.x, origin.y, origin.z});
        }
    }

    // Added for the Pokemon batcher (render.pokemon.PlayerBodyBatch): head, body and hat.
    public final class_630 field_3398;
    public final class_630 field_3391;
    public final class_630 field_3394;
    /** The jacket layer. */
    public final class_630 field_3483;

    // Added for the cosmetic layers.
    /** Moves the stack onto the arm's part. */
    public void method_2803(class_1306 arm, class_4587 matrices) {
        (arm == class_1306.field_6182 ? field_27433 : field_3401).method_22703(matrices);
    }

    // Added for the cape layer.
    /** Draws the cape: one box at the pose's current origin, in the given buffer, as method_60879. */
    public void method_2823(class_4587 poses, class_4588 buffer, int light, int overlay) {
        method_60879(poses, buffer, light, overlay);
    }
}
