/*
 * Carves a basin of field_28896 on a cave floor and leaves one or two island patches of
 * field_23873 standing in it, with a field_10174 block placed beside each island. Sometimes it
 * also adds an arch. Up to 24 candidates are tried in order. For each one it builds an elliptical
 * footprint, removes the islands, asks support.basin for a staged basin, adds the island and side
 * blocks to that basin's plan, and stops at the first commit that succeeds.
 */
package dev.delta.deltamod.world.expansion;

import java.util.List;
import java.util.Set;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_3031;
import net.minecraft.class_3111;
import net.minecraft.class_5819;
import net.minecraft.class_5821;

public final class MirrorlakeCaveFeature extends class_3031<class_3111> {
    public MirrorlakeCaveFeature() {
        super(class_3111.field_24893);
    }

    @Override
    public boolean method_13151(class_5821<class_3111> context) {
        AquaCaveSupport support = new AquaCaveSupport(context.method_33652(), "mirrorlake_cave");
        if (!support.enabled()) return false;

        class_5819 random = context.method_33654();
        List<class_2338> floors = support.floors(context.method_33655(), 10, random);
        // This is rolled once per call: on two rolls out of three every small floor is skipped, so
        // small sites are used only in the remaining third.
        boolean skipSmall = random.method_43048(3) != 0;
        for (int i = 0; i < Math.min(24, floors.size()); i++) {
            class_2338 floor = floors.get(i);
            boolean small = support.small(floor);
            if (small && skipSmall) continue;
            // Small sites use fixed radii of 7 by 6; large sites roll radii of 14 to 16 by 11 to
            // 13.
            int rx = small ? 7 : 14 + random.method_43048(3);
            int rz = small ? 6 : 11 + random.method_43048(3);
            Set<AquaCaveSupport.Column> footprint = AquaCaveSupport.ellipse(floor, rx, rz);
            int islandOffset = small ? 2 : 5;
            Set<AquaCaveSupport.Column> islands = AquaCaveSupport.ellipse(
                floor.method_10069(-islandOffset, 0, 0),
                small ? 1 : 2,
                2
            );
            if (!small) islands.addAll(AquaCaveSupport.ellipse(floor.method_10069(5, 0, 0), 2, 2));
            // The island cells are removed from the footprint so the basin leaves them alone; a
            // large site has two islands of radius 2, at x=-5 and x=+5.
            footprint.removeAll(islands);
            // Large basins snap the surface down to a multiple of 4; for example, floor y 70 gives
            // floorDiv(69,4)*4 = 68, and floor y -10 gives -12. Small basins sit one block below
            // the floor.
            int surface = small
                ? floor.method_10264() - 1
                : Math.floorDiv(floor.method_10264() - 1, 4) * 4;
            AquaCaveSupport.Basin basin = support.basin(
                footprint,
                surface,
                small ? 2 : 3,
                small ? 35 : 150,
                class_2246.field_28896.method_9564(),
                !small
            );
            // A null basin rejects this site, and the loop moves on to the next candidate.
            if (basin == null) continue;

            for (AquaCaveSupport.Column island : islands) {
                for (int y = surface - basin.depth; y <= surface; y++) {
                    class_2338 pos = island.at(y);
                    // Island columns are filled with field_23873 from the basin bottom up to the
                    // surface, but only at positions that are owned, natural and not touching
                    // fluid.
                    if (support.owned(pos) && support.natural(support.world.method_8320(pos)) && !support.touchesFluid(pos)) {
                        basin.plan.ground(pos, class_2246.field_23873.method_9564());
                    }
                }
            }
            for (int side : small ? new int[]{-islandOffset} : new int[]{-islandOffset, islandOffset}) {
                // The search runs from three above the floor to three below it at each island's x
                // offset, and the break keeps it to one block per side.
                for (int dy = 3; dy >= -3; dy--) {
                    class_2338 lamp = floor.method_10069(side, dy, 0);
                    if (support.owned(lamp)
                        && support.natural(support.world.method_8320(lamp))
                        && support.stationary(lamp.method_10074())
                        && support.air(lamp.method_10084())
                        && !support.touchesFluid(lamp)
                    ) {
                        basin.plan.ground(lamp, class_2246.field_10174.method_9564());
                        break;
                    }
                }
            }
            if (!basin.commit()) continue;

            // The arch comes on one success in five and does not change the return value.
            if (random.method_43048(5) == 0) {
                int height = small ? 4 + random.method_43048(2) : 7 + random.method_43048(3);
                support.arch(floor, islandOffset, height, true, class_2246.field_23873.method_9564());
            }
            return true;
        }
        return false;
    }
}
