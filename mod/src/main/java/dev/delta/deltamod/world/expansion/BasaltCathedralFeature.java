/*
 * Fills an ExpansionRockSupport plan with a cathedral: stepped side walls, pairs of columns capped
 * with field_23869, an altar at the far end, two ceiling pillars only in the large variant, and a
 * nave kept clear last.
 */
package dev.delta.deltamod.world.expansion;

import net.minecraft.class_2246;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_5819;

public final class BasaltCathedralFeature extends ExpansionRockSupport {
    public BasaltCathedralFeature() {
        super("basalt_cathedral", 19, 13);
    }

    @Override
    protected void build(ExpansionRockSupport.Plan plan, class_5819 random, boolean small) {
        class_2680 basalt = axis(class_2246.field_22091, class_2350.class_2351.field_11052);
        class_2680 polished = axis(class_2246.field_23151, class_2350.class_2351.field_11052);
        int wall = small ? 4 : 5;
        for (int side : new int[] { -1, 1 }) for (int x = 2; x <= wall; x++) {
            // Wall steps shrink outward: the large variant at x 2 to 5 gets heights 3, 2, 1 and 1,
            // the small one at x 2 to 4 gets 2, 1 and 1.
            int height = Math.max(1, (small ? 4 : 5) - x);
            for (int z = -3; z <= 3; z++) {
                plan.foot(side * x, z, height, class_2246.field_23873.method_9564());
            }
        }
        int[] columns = small ? new int[] { -3, 3 } : new int[] { -5, -3, 3, 5 };
        for (int x : columns) for (int z : new int[] { -1, 2 }) {
            int height = small ? 5 + random.method_43048(3)
                    : 9 + random.method_43048(5) - Math.abs(x) / 3;
            // The parity of |x|+z alternates the two states: at x=±3, z=-1 gives basalt and z=2
            // gives polished.
            plan.foot(x, z, height, (Math.abs(x) + z) % 2 == 0 ? basalt : polished);
            plan.air(x, height + 1, z, class_2246.field_23869.method_9564());
        }
        int altarDepth = small ? 3 : 4;
        plan.foot(0, altarDepth, small ? 8 : 14, polished);
        if (!small) {
            plan.pillarToCeiling(-5, 2, 70, basalt);
            plan.pillarToCeiling(5, 2, 70, polished);
        }
        // Keep a walkable nave clear down the middle.
        for (int x = -1; x <= 1; x++) for (int z = -4; z < altarDepth; z++)
            for (int y = 1; y <= 3; y++) plan.keepAir(x, y, z);
    }
}
