/*
 * Decorates the nether caves: crimson nylium floors with scattered crimson roots.
 */
package dev.delta.deltamod.world.expansion;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;

public final class NetherCaveFeature extends EcologyCaveFeature {
    public NetherCaveFeature() { super("nether_caves"); }

    @Override
    protected class_2680 ground(Plot plot, class_2338 floor) {
        return class_2246.field_22120.method_9564();
    }

    @Override
    protected void decorate(Plot plot) {
        // About one floor in four gets roots.
        for (class_2338 floor : plot.floors) {
            if (plot.random.method_43048(4) == 0) plot.plant(floor, class_2246.field_22125.method_9564());
        }
    }
}
