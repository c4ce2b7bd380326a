/*
 * Decorates a bamboo ravine: grass and coarse dirt floors, groves of bamboo stalks of mixed height
 * grown in patches, and grass between them.
 */
package dev.delta.deltamod.world.expansion;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;

public final class BambooRavineFeature extends EcologyCaveFeature {
    public BambooRavineFeature() { super("bamboo_ravine"); }

    @Override
    protected class_2680 ground(Plot plot, class_2338 floor) {
        return (plot.random.method_43048(3) == 0 ? class_2246.field_10253 : class_2246.field_10219).method_9564();
    }

    @Override
    protected void decorate(Plot plot) {
        int groves = 0;
        for (class_2338 floor : plot.candidates()) {
            // Each stalk is its own plan, so one that hits the ceiling leaves the rest standing.
            boolean small = plot.small(floor);
            if (plot.random.method_43048(small ? 4 : 2) != 0) continue;
            int height = (small ? 3 : 5) + plot.random.method_43048(6);
            Plan stalk = new Plan();
            stalk.line(floor.method_10084(), floor.method_10086(height), class_2246.field_10211.method_9564());
            if (plot.commit(stalk, 1) && ++groves >= 40) break;
        }
        for (class_2338 floor : plot.floors) {
            if (plot.random.method_43048(4) != 0) continue;
            plot.plant(floor, class_2246.field_10479.method_9564());
        }
    }
}
