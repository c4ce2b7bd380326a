// Stand-in for Minecraft's class_4661 (a tree decorator that hangs vines on the sides of leaves): only the members
// this mod calls.
package net.minecraft;

public class class_4661 extends class_4662 {
    private final float probability;

    public class_4661(float probability) {
        this.probability = probability;
    }

    @Override
    protected class_4663<?> method_28893() {
        return null;
    }

    /** Each open side of each leaf gets a vine, hung on that leaf, with the probability. */
    @Override
    public void method_23469(class_7402 context) {
        for (class_2338 leaf : context.method_43322()) {
            for (class_2350 side : class_2350.class_2353.field_11062) {
                class_2338 pos = leaf.method_10093(side);
                if (context.method_43320().method_43057() < probability && context.method_43317(pos)) {
                    context.method_43318(pos, class_2246.field_10597.method_9564().method_11657(class_2541.method_10828(side.method_10153()), true));
                }
            }
        }
    }
}
