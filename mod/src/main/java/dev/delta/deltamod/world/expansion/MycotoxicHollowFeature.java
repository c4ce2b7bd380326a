/*
 * Decorates a mycotoxic hollow: mycelium and podzol floors, up to three giant toadstools of a
 * mushroom stem under a red or brown cap, and scattered small mushrooms.
 */
package dev.delta.deltamod.world.expansion;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;

public final class MycotoxicHollowFeature extends EcologyCaveFeature {
    public MycotoxicHollowFeature() { super("mycotoxic_hollow"); }

    @Override
    protected class_2680 ground(Plot plot, class_2338 floor) {
        return (plot.random.method_43048(3) == 0 ? class_2246.field_10520 : class_2246.field_10402).method_9564();
    }

    @Override
    protected void decorate(Plot plot) {
        int caps = 0;
        int attempts = 0;
        for (class_2338 floor : plot.candidates()) {
            if (++attempts > 32 || caps >= 3) break;
            boolean small = plot.small(floor);
            if (small && caps >= 2) continue;
            int height = small ? 4 + plot.random.method_43048(2) : 6 + plot.random.method_43048(4);
            class_2680 cap = (plot.random.method_43056() ? class_2246.field_10240 : class_2246.field_10580).method_9564();
            class_2338 base = floor.method_10084();
            class_2338 top = base.method_10086(height);
            Plan toadstool = new Plan();
            toadstool.line(base, top, class_2246.field_10556.method_9564());
            // The cap is a flat dome over the stem's top.
            toadstool.crown(top.method_10084(), small ? 2 : 3, 1, small ? 2 : 3, cap);
            if (plot.commit(toadstool, 2)) caps++;
        }
        for (class_2338 floor : plot.floors) {
            if (plot.random.method_43048(plot.small(floor) ? 6 : 4) != 0) continue;
            plot.plant(floor, (plot.random.method_43056() ? class_2246.field_10559 : class_2246.field_10251).method_9564());
        }
    }
}
