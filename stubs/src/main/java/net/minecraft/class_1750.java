// Stand-in for Minecraft's class_1750 (the placing of a block): only the members this mod calls.
package net.minecraft;

public class class_1750 extends class_1838 {
    private final class_2338 placePos;

    public class_1750(class_1838 context) {
        this(context.method_8045(), context.method_8036(), context.method_20287(), context.method_8041(), context.method_30344());
    }

    public class_1750(class_1937 level, class_1657 player, class_1268 hand, class_1799 stack, class_3965 hit) {
        super(level, player, hand, stack, hit);
        class_2338 hitPos = hit.method_17777();
        placePos = level != null && level.method_8320(hitPos).method_26215() ? hitPos : hitPos.method_10093(hit.method_17780());
    }

    @Override
    public class_2338 method_8037() {
        return placePos;
    }

    /** Whether the block may go where it is placed: there is air. */
    public boolean method_7716() {
        return method_8045().method_8320(placePos).method_26215();
    }

    /** The direction the player looks in, for facing blocks: the horizontal one from the yaw. */
    public class_2350 method_8042() {
        return class_2350.method_10150(method_8044());
    }

    /** The vertical direction the player looks in: down when the pitch is positive, else up. */
    public class_2350 method_32760() {
        class_1657 player = method_8036();
        return player != null && player.method_36455() > 0 ? class_2350.field_11033 : class_2350.field_11036;
    }

    /** The direction the player looks in most: up or down when the pitch is steeper than 45 degrees, else the horizontal one. */
    public class_2350 method_7715() {
        class_1657 player = method_8036();
        float pitch = player == null ? 0 : player.method_36455();
        if (pitch > 45) return class_2350.field_11033;
        if (pitch < -45) return class_2350.field_11036;
        return method_8042();
    }

    /** The side of the block clicked. */
    public class_2350 method_8038() {
        return super.method_8038();
    }
}
