/*
 * Decorates the bioshroom caves: mycelium floors with scattered red and brown mushrooms.
 */
package dev.delta.deltamod.world.expansion;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;

public final class BioshroomCaveFeature extends EcologyCaveFeature {
    public BioshroomCaveFeature() { super("bioshroom_caves"); }

    @Override
    protected class_2680 ground(Plot plot, class_2338 floor) {
        return class_2246.field_10402.method_9564();
    }

    @Override
    protected void decorate(Plot plot) {
        // About one floor in four gets a mushroom.
        for (class_2338 floor : plot.floors) {
            if (plot.random.method_43048(4) != 0) continue;
            plot.plant(floor, (plot.random.method_43056() ? class_2246.field_10559 : class_2246.field_10251).method_9564());
        }
    }
}
