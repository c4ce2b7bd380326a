/*
 * Raises a cluster of salt spires: a tall central spire with shorter ones around it, each a column
 * of calcite tipped with diorite, and a clear path past them.
 */
package dev.delta.deltamod.world.expansion;

import net.minecraft.class_2246;
import net.minecraft.class_2680;
import net.minecraft.class_5819;

public final class SaltspireCaveFeature extends ExpansionRockSupport {
    public SaltspireCaveFeature() {
        super("saltspire_cave", 11, 7);
    }

    @Override
    protected void build(ExpansionRockSupport.Plan plan, class_5819 random, boolean small) {
        class_2680 salt = class_2246.field_27114.method_9564();
        class_2680 tip = class_2246.field_10508.method_9564();
        int tallest = small ? 5 : 8 + random.method_43048(3);
        plan.foot(0, 0, tallest, salt);
        plan.air(0, tallest + 1, 0, tip);
        int[][] around = small ? new int[][] { { 2, 0 }, { -1, 2 } } : new int[][] { { 2, 0 }, { -2, 1 }, { 1, -2 }, { 0, 3 } };
        for (int[] spot : around) {
            // The spires around the centre stand half its height or lower.
            int height = Math.max(2, tallest / 2 - random.method_43048(2));
            plan.foot(spot[0], spot[1], height, salt);
            plan.air(spot[0], height + 1, spot[1], tip);
        }
        for (int x = -4; x <= 4; x++) plan.keepAir(x, 1, -4);
    }
}
