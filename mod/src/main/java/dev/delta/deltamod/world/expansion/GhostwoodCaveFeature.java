/*
 * Decorates a ghostwood cave: moss and podzol floors, up to three pale, leafless ghostwood trees
 * of crooked branches, and fallen ghostwood logs among them.
 */
package dev.delta.deltamod.world.expansion;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;

public final class GhostwoodCaveFeature extends EcologyCaveFeature {
    public GhostwoodCaveFeature() { super("ghostwood_cave"); }

    @Override
    protected class_2680 ground(Plot plot, class_2338 floor) {
        return (plot.random.method_43048(3) == 0 ? class_2246.field_28681 : class_2246.field_10520).method_9564();
    }

    @Override
    protected void decorate(Plot plot) {
        class_2680 wood = ru("ghostwood_log", class_2246.field_10511).method_9564();
        int trees = 0;
        int attempts = 0;
        for (class_2338 floor : plot.candidates()) {
            if (++attempts > 32 || trees >= 3) break;
            boolean small = plot.small(floor);
            int height = small ? 4 + plot.random.method_43048(3) : 7 + plot.random.method_43048(4);
            class_2338 base = floor.method_10084();
            class_2338 top = base.method_10086(height);
            Plan tree = new Plan();
            tree.line(base, top, wood);
            for (class_2350 direction : CARDINAL) {
                // Bare branches fork off at random heights and reach up and out.
                if (plot.random.method_43056()) continue;
                class_2338 fork = base.method_10086(height / 2 + plot.random.method_43048(height / 2 + 1));
                tree.line(fork, fork.method_10079(direction, small ? 1 : 2).method_10084(), wood);
            }
            if (plot.commit(tree, 2)) trees++;
        }
        for (class_2338 floor : plot.candidates()) {
            if (plot.random.method_43048(6) == 0 && plot.fallenLog(floor, wood, plot.small(floor) ? 3 : 4)) break;
        }
    }
}
