/*
 * Lays a fossil in a gallery floor: a spine of bone blocks along the plan's z axis with pairs of
 * ribs rising from it, half buried in the floor, and a clear walk beside it.
 */
package dev.delta.deltamod.world.expansion;

import net.minecraft.class_2246;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_5819;

public final class FossilGalleriesFeature extends ExpansionRockSupport {
    public FossilGalleriesFeature() {
        super("fossil_galleries", 9, 7);
    }

    @Override
    protected void build(ExpansionRockSupport.Plan plan, class_5819 random, boolean small) {
        class_2680 spine = axis(class_2246.field_10166, class_2350.class_2351.field_11051);
        class_2680 rib = axis(class_2246.field_10166, class_2350.class_2351.field_11052);
        int length = small ? 3 : 5 + random.method_43048(2);
        int reach = small ? 2 : 3;
        plan.line(0, 1, -length, 0, 1, length, spine);
        for (int z = -length + 1; z < length; z += 2) {
            // Each rib climbs from the spine out and up, then curls back in over it.
            int height = reach + (small ? 0 : random.method_43048(2));
            for (int side : new int[] { -1, 1 }) {
                plan.line(0, 1, z, side * reach, height, z, rib);
                plan.line(side * reach, height, z, side, height + 1, z, rib);
            }
        }
        for (int z = -length; z <= length; z++) for (int y = 1; y <= 2; y++) plan.keepAir(reach + 2, y, z);
    }
}
