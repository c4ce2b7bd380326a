/*
 * Decorates a cave floor with a crater lined with field_10471, a few stalks of field_10021 that
 * each carry a field_10528 tip on a side arm, and sometimes an arch of field_10286. The three
 * steps run in order over the same list of floors. Each success is ORed into changed, so the
 * method returns true if any of them committed.
 */
package dev.delta.deltamod.world.expansion;

import java.util.List;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_2746;
import net.minecraft.class_3031;
import net.minecraft.class_3111;
import net.minecraft.class_5819;
import net.minecraft.class_5821;

public final class MoonstoneCaveFeature extends class_3031<class_3111> {
    public MoonstoneCaveFeature() {
        super(class_3111.field_24893);
    }

    @Override
    public boolean method_13151(class_5821<class_3111> context) {
        AquaCaveSupport support = new AquaCaveSupport(context.method_33652(), "moonstone_cave");
        if (!support.enabled()) return false;

        class_5819 random = context.method_33654();
        List<class_2338> craters = support.floors(context.method_33655(), 11, random);
        boolean changed = false;
        // changed is false until a crater commits, so the break ends the loop at the first crater
        // that succeeds, within the first 12 candidates.
        for (int i = 0; i < Math.min(12, craters.size()); i++) {
            class_2338 floor = craters.get(i);
            boolean small = support.small(floor);
            // Small sites get radius 3 and depth 1; large sites get radius 4 or 5 and depth 2.
            changed |= crater(support, floor, small ? 3 : 4 + random.method_43048(2), small ? 1 : 2);
            if (changed) break;
        }

        int plants = 0;
        // This loop goes over every floor again, including the crater's. The cap on stalks is 2 or
        // 4 and is judged by the size of the current floor, not a fixed total.
        for (class_2338 floor : craters) {
            boolean small = support.small(floor);
            int height = small ? 3 + random.method_43048(2) : 4 + random.method_43048(3);
            // The arm's direction is drawn at random from the horizontal set
            // class_2350.class_2353.field_11062.
            if (chorus(support, floor, height, class_2350.class_2353.field_11062.method_10183(random))) {
                changed = true;
                plants++;
            }
            if (plants >= (small ? 2 : 4)) break;
        }

        // The arch is tried only at the first candidate, on one roll in three.
        if (!craters.isEmpty() && random.method_43048(3) == 0) {
            class_2338 floor = craters.get(0);
            boolean small = support.small(floor);
            changed |= support.arch(
                floor,
                small ? 3 : 5,
                small ? 5 : 7,
                random.method_43056(),
                class_2246.field_10286.method_9564()
            );
        }
        return changed;
    }

    private static boolean crater(AquaCaveSupport support, class_2338 floor, int radius, int depth) {
        AquaCaveSupport.Plan plan = support.plan();
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                double distance = Math.sqrt(dx * dx + dz * dz);
                if (distance > radius) continue;
                class_2338 old = floor.method_10069(dx, 0, dz);
                // The cut depth depends on distance. Inside radius-1 it is the full depth, in the
                // next half-block ring it is 1, and on the rim it is 0. For radius 4 and depth 2,
                // distance 2.5 cuts 2, distance 3.2 cuts 1 and distance 3.6 cuts 0.
                int cut = distance < radius - 1 ? depth : distance < radius - 0.5 ? 1 : 0;
                class_2338 bottom = old.method_10087(cut);
                plan.support(bottom.method_10074()).ground(bottom, class_2246.field_10471.method_9564());
                for (int y = 1; y <= cut; y++) {
                    // These steps run from bottom+1 up to the old floor level, replacing the
                    // original floor with field_10124 wherever a cut was made.
                    plan.ground(bottom.method_10086(y), class_2246.field_10124.method_9564());
                }
                // Only the outer ring, at distance radius-0.5 and beyond, gets a lining block one
                // above the old floor, which forms a raised lip.
                if (distance >= radius - 0.5) {
                    plan.air(old.method_10084(), class_2246.field_10471.method_9564());
                }
                // Clearing starts at y=2 because y=1 may already hold the rim block.
                for (int y = 2; y <= 5; y++) plan.clear(old.method_10086(y));
            }
        }
        return plan.commit();
    }

    private static boolean chorus(AquaCaveSupport support, class_2338 floor, int height, class_2350 branch) {
        AquaCaveSupport.Plan plan = support.plan();
        plan.support(floor.method_10074()).ground(floor, class_2246.field_10471.method_9564());
        for (int y = 1; y <= height; y++) {
            // Every segment sets field_12546 to true, and field_12519 is true on every segment
            // below the top, so each one links to the segment above it.
            class_2680 stem = class_2246.field_10021.method_9564()
                .method_11657(class_2741.field_12546, true)
                .method_11657(class_2741.field_12519, y < height);
            if (y == height) stem = connection(stem, branch);
            plan.air(floor.method_10086(y), stem);
            // The four horizontal neighbours of each segment are cleared so the stalk stands free.
            for (class_2350 direction : class_2350.class_2353.field_11062) {
                plan.clear(floor.method_10086(y).method_10093(direction));
            }
        }
        plan.clear(floor.method_10086(height + 1));

        class_2338 arm = floor.method_10086(height).method_10093(branch);
        // The arm links back toward the stalk through branch.method_10153(), and its field_12519
        // is true because the tip sits on top of it.
        plan.air(arm, connection(class_2246.field_10021.method_9564(), branch.method_10153())
            .method_11657(class_2741.field_12519, true));
        // The tip is set with field_12482 equal to 5.
        plan.air(arm.method_10084(), class_2246.field_10528.method_9564().method_11657(class_2741.field_12482, 5));
        for (class_2350 direction : class_2350.class_2353.field_11062) plan.clear(arm.method_10093(direction));
        plan.clear(arm.method_10074());
        plan.clear(arm.method_10086(2));
        plan.clear(floor.method_10086(height + 2));
        return plan.commit();
    }

    private static class_2680 connection(class_2680 state, class_2350 direction) {
        // Only four directions map to a property; any other direction throws, so callers must pass
        // one of those four.
        class_2746 property = switch (direction) {
            case field_11043 -> class_2741.field_12489;
            case field_11035 -> class_2741.field_12540;
            case field_11034 -> class_2741.field_12487;
            case field_11039 -> class_2741.field_12527;
            default -> throw new IllegalArgumentException("Horizontal branch required");
        };
        return state.method_11657(property, true);
    }
}
