/*
 * Places one of three masonry structures (a tiled courtyard with corner columns, a stair run, or a
 * raised channel on two piers) on a cave floor found through AquaCaveSupport. The entry method
 * picks the structure type once. It then tries that type at up to 24 candidate floors in order and
 * stops at the first one whose Plan commits. Each builder stages its blocks into its own fresh
 * Plan through ground, air, support and clear, and returns whatever commit returns.
 */
package dev.delta.deltamod.world.expansion;

import java.util.List;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_3031;
import net.minecraft.class_3111;
import net.minecraft.class_5819;
import net.minecraft.class_5821;

public final class LostSanctuaryFeature extends class_3031<class_3111> {
    public LostSanctuaryFeature() {
        super(class_3111.field_24893);
    }

    @Override
    public boolean method_13151(class_5821<class_3111> context) {
        AquaCaveSupport support = new AquaCaveSupport(context.method_33652(), "lost_sanctuary");
        // Apart from the enabled check, a roll of 0 on method_43048(3) ends the call early, so one
        // of the three outcomes never places anything.
        if (!support.enabled() || context.method_33654().method_43048(3) == 0) return false;

        class_5819 random = context.method_33654();
        List<class_2338> floors = support.floors(context.method_33655(), 12, random);
        // The type is rolled before the loop, so every retry at a later floor builds the same kind
        // of structure.
        int type = random.method_43048(3);
        // No more than 24 candidates are tried even if floors returns more, and an empty list
        // falls through to false.
        for (int i = 0; i < Math.min(24, floors.size()); i++) {
            class_2338 floor = floors.get(i);
            boolean small = support.small(floor);
            boolean placed = switch (type) {
                case 0 -> courtyard(support, floor, small, random);
                case 1 -> stairs(support, floor, small, random);
                default -> aqueduct(support, floor, small, random);
            };
            if (placed) return true;
        }
        return false;
    }

    private static class_2680 masonry(class_5819 random) {
        // Each call rolls again, so one block in three on average is field_10065 and the rest are
        // field_10056.
        return (random.method_43048(3) == 0 ? class_2246.field_10065 : class_2246.field_10056).method_9564();
    }

    /**
     * Uses plan.air where support reports air and plan.ground otherwise, so the same request works
     * over both open and solid positions.
     */
    private static void build(AquaCaveSupport support, AquaCaveSupport.Plan plan, class_2338 pos, class_2680 state) {
        if (support.air(pos)) plan.air(pos, state);
        else plan.ground(pos, state);
    }

    private static boolean courtyard(AquaCaveSupport support, class_2338 floor, boolean small, class_5819 random) {
        AquaCaveSupport.Plan plan = support.plan();
        // Radius 3 gives a 7x7 patch of tiles and radius 4 gives a 9x9 patch.
        int radius = small ? 3 : 4;
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                class_2338 tile = floor.method_10069(x, 0, z);
                // Tiles with x or z equal to 0 get field_10552, which forms a cross through the
                // centre; every other tile gets random masonry.
                plan.support(tile.method_10074()).ground(tile, x == 0 || z == 0 ? class_2246.field_10552.method_9564() : masonry(random));
                for (int y = 1; y <= 2; y++) build(support, plan, tile.method_10086(y), class_2246.field_10124.method_9564());
                for (int y = 3; y <= 8; y++) plan.clear(tile.method_10086(y));
                // Edge tiles get field_10131 one block up, except tiles on the axes and tiles
                // where floorMod(x+z,3) is 0. With radius 3, (3,-1) qualifies, while the corner
                // (3,3) sums to 6 and is skipped; with radius 4, the corner (4,4) sums to 8 and
                // qualifies.
                if ((Math.abs(x) == radius || Math.abs(z) == radius) && x != 0 && z != 0 && Math.floorMod(x + z, 3) != 0) {
                    build(support, plan, tile.method_10084(), class_2246.field_10131.method_9564());
                }
            }
        }
        // Four columns stand one tile in from each corner, at ±2 for radius 3. Each rolls its own
        // height, 2 to 4 when small and 3 to 6 otherwise, and is capped with field_10552.
        for (int x : new int[]{1 - radius, radius - 1}) {
            for (int z : new int[]{1 - radius, radius - 1}) {
                int height = small ? 2 + random.method_43048(3) : 3 + random.method_43048(4);
                class_2338 column = floor.method_10069(x, 0, z);
                for (int y = 1; y <= height; y++) {
                    build(support, plan, column.method_10086(y), y == height ? class_2246.field_10552.method_9564() : masonry(random));
                }
            }
        }
        return plan.commit();
    }

    private static boolean stairs(AquaCaveSupport support, class_2338 floor, boolean small, class_5819 random) {
        AquaCaveSupport.Plan plan = support.plan();
        int rise = small ? 3 : 5;
        // The run is rise+2 rows long along +z and three blocks wide. Its height is min(z+1,
        // rise), so for rise 3 the rows z=0..4 reach heights 1,2,3,3,3.
        for (int z = 0; z < rise + 2; z++) {
            for (int x = -1; x <= 1; x++) {
                class_2338 ground = floor.method_10069(x, 0, z);
                plan.support(ground);
                int height = Math.min(z + 1, rise);
                for (int y = 1; y < height; y++) plan.air(ground.method_10086(y), masonry(random));
                // Rows below rise are topped with field_10392 facing field_11035. The last two
                // rows sit at full height and are topped with masonry instead.
                plan.air(ground.method_10086(height), z < rise
                    ? class_2246.field_10392.method_9564().method_11657(class_2741.field_12481, class_2350.field_11035)
                    : masonry(random));
                // Only the block two above the top of each row is cleared.
                plan.clear(ground.method_10086(height + 2));
            }
        }
        return plan.commit();
    }

    private static boolean aqueduct(AquaCaveSupport support, class_2338 floor, boolean small, class_5819 random) {
        AquaCaveSupport.Plan plan = support.plan();
        int span = small ? 3 : 5;
        int height = small ? 4 : 6;
        // The two piers stand at x=±span, three blocks deep in z, and are filled from y=1 up to
        // height-1 so the deck can rest on them.
        for (int x : new int[]{-span, span}) {
            for (int z = -1; z <= 1; z++) {
                class_2338 foot = floor.method_10069(x, 0, z);
                plan.support(foot);
                for (int y = 1; y < height; y++) plan.air(foot.method_10086(y), masonry(random));
            }
        }
        for (int x = -span; x <= span; x++) {
            for (int z = -1; z <= 1; z++) {
                // The deck runs x=-span..span at y=height across all three z rows.
                class_2338 channel = floor.method_10069(x, height, z);
                plan.air(channel, masonry(random));
                // The side rows get field_10131 on top except where floorMod(x+z,5) is 0, which
                // leaves a gap about every fifth block.
                if (z != 0 && Math.floorMod(x + z, 5) != 0) plan.air(channel.method_10084(), class_2246.field_10131.method_9564());
                // An extra masonry block goes under the deck within one column of each pier; for
                // span 5 this covers |x| = 4 and 5.
                if (Math.abs(x) >= span - 1) plan.air(channel.method_10074(), masonry(random));
                plan.clear(channel.method_10086(3));
            }
        }
        return plan.commit();
    }
}
