/*
 * Decorates the hanging gardens: moss and grass floors, azalea bushes, and vines hanging from the
 * cave roof above the floors.
 */
package dev.delta.deltamod.world.expansion;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;

public final class HangingGardensFeature extends EcologyCaveFeature {
    public HangingGardensFeature() { super("hanging_gardens"); }

    @Override
    protected class_2680 ground(Plot plot, class_2338 floor) {
        return (plot.random.method_43056() ? class_2246.field_28681 : class_2246.field_10219).method_9564();
    }

    @Override
    protected void decorate(Plot plot) {
        for (class_2338 floor : plot.floors) {
            // The roof is the first solid block over the floor's open column.
            class_2338 roof = floor.method_10084();
            while (plot.air(roof) && roof.method_10264() < floor.method_10264() + 40) roof = roof.method_10084();
            if (!plot.air(roof) && plot.random.method_43048(plot.small(floor) ? 6 : 3) == 0)
                plot.hang(roof, "hanging_garden_vines", "hanging_garden_vines_plant", 2 + plot.random.method_43048(6));
            if (plot.random.method_43048(5) == 0)
                plot.plant(floor, (plot.random.method_43048(3) == 0 ? class_2246.field_28678 : class_2246.field_28677).method_9564());
        }
    }
}
