/*
 * Opens a rift in the floor: a trench cut down into the rock, its walls lined with redstone ore and
 * lit by crying obsidian, with a few blackstone spurs standing beside it.
 */
package dev.delta.deltamod.world.expansion;

import net.minecraft.class_2246;
import net.minecraft.class_2680;
import net.minecraft.class_5819;

public final class RedstoneRiftFeature extends ExpansionRockSupport {
    public RedstoneRiftFeature() {
        super("redstone_rift", 8, 6);
    }

    @Override
    protected void build(ExpansionRockSupport.Plan plan, class_5819 random, boolean small) {
        class_2680 ore = class_2246.field_10080.method_9564();
        int length = small ? 3 : 5 + random.method_43048(3);
        int depth = small ? 2 : 3;
        for (int z = -length; z <= length; z++) {
            for (int y = 0; y > -depth; y--) plan.carve(0, y, z);
            // The trench walls are rock turned to ore from a random depth up to the floor, one in
            // three a glowing obsidian seam; each wall column tops out at the floor, under the two
            // cells of open air that commit asks above a column's highest write.
            for (int side : new int[] { -1, 1 }) {
                int bottom = -random.method_43048(depth);
                class_2680 wall = random.method_43048(3) == 0 ? class_2246.field_22423.method_9564() : ore;
                for (int y = bottom; y <= 0; y++) plan.rock(side, y, z, wall);
            }
            plan.rock(0, -depth, z, ore);
        }
        for (int side : new int[] { -1, 1 })
            plan.foot(side * 3, random.method_43048(length + 1) - length / 2, small ? 2 : 3 + random.method_43048(3),
                    class_2246.field_23869.method_9564());
    }
}
