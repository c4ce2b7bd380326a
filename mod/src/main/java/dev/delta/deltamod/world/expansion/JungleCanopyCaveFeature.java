/*
 * Decorates a jungle canopy cave: grass and moss floors, up to three jungle trees whose wide crowns
 * are hung with vines, and ferns and grass between them.
 */
package dev.delta.deltamod.world.expansion;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;

public final class JungleCanopyCaveFeature extends EcologyCaveFeature {
    public JungleCanopyCaveFeature() { super("jungle_canopy_cave"); }

    @Override
    protected class_2680 ground(Plot plot, class_2338 floor) {
        return (plot.random.method_43048(4) == 0 ? class_2246.field_28681 : class_2246.field_10219).method_9564();
    }

    @Override
    protected void decorate(Plot plot) {
        int trees = 0;
        int attempts = 0;
        class_2680 wood = class_2246.field_10306.method_9564();
        class_2680 leaves = leaves("jungle_leaves", class_2246.field_10335);
        for (class_2338 floor : plot.candidates()) {
            // Ends after 32 tries or three committed trees, and skipped floors count as tries too.
            if (++attempts > 32 || trees >= 3) break;
            boolean small = plot.small(floor);
            // Small floors are passed over once two trees stand, so only a larger floor can take
            // the third.
            if (small && trees >= 2) continue;
            // Height is 6 to 8 when small, else 9 to 13; a roll of 4 on a large floor gives 13.
            int height = small ? 6 + plot.random.method_43048(3) : 9 + plot.random.method_43048(5);
            class_2338 base = floor.method_10084();
            class_2338 top = base.method_10086(height);
            Plan tree = new Plan();
            tree.line(base, top, wood);
            for (class_2350 direction : CARDINAL) {
                // Each CARDINAL branch runs from two under the top out 1 or 3 cells sideways at
                // the top's level.
                tree.line(top.method_10087(2), top.method_10079(direction, small ? 1 : 3), wood);
            }
            tree.crown(top, small ? 3 : 4, 2, small ? 3 : 4, leaves);
            if (plot.commit(tree, 3)) {
                trees++;
                // Only a committed tree is draped, so a refused one leaves no vines.
                plot.drape(tree, "jungle_vines", "jungle_vines", 3, small ? 3 : 6);
            }
        }
        for (class_2338 floor : plot.floors) {
            // One floor in five when small, else one in three, gets a plant, and a third of those
            // take the first block.
            if (plot.random.method_43048(plot.small(floor) ? 5 : 3) != 0) continue;
            plot.plant(floor, (plot.random.method_43048(3) == 0 ? class_2246.field_10112 : class_2246.field_10479).method_9564());
        }
    }
}
