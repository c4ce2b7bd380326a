/*
 * Decorates a blossom-themed cave: a ground pass mixes two floor states, and decorate then places
 * up to three magnolia or wisteria trees and scatters small plants. Each tree is built as a Plan
 * and counted only once plot.commit accepts it; wisteria trees that commit also get vines draped
 * from them.
 */
package dev.delta.deltamod.world.expansion;

import dev.delta.deltamod.world.CavePlantPatch;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;

/** A blossom grove of magnolia and wisteria trees. */
public final class BlossomGrottoFeature extends EcologyCaveFeature {
    public BlossomGrottoFeature() { super("blossom_grotto"); }

    @Override
    protected class_2680 ground(Plot plot, class_2338 floor) {
        // One floor in five gets field_28681, and the rest get field_10219.
        return (plot.random.method_43048(5) == 0 ? class_2246.field_28681 : class_2246.field_10219).method_9564();
    }

    @Override
    protected void decorate(Plot plot) {
        int trees = 0;
        int attempts = 0;
        for (class_2338 floor : plot.candidates()) {
            // At most 32 candidates are tried, and at most three trees are kept.
            if (++attempts > 32 || trees >= 3) {
                break;
            }
            boolean small = plot.small(floor);
            boolean wisteria = plot.random.method_43048(3) == 0;
            if (small && trees >= 2) {
                continue;
            }
            // Trees are 5–7 tall on small spots and 7–10 tall elsewhere.
            int height = small ? 5 + plot.random.method_43048(3) : 7 + plot.random.method_43048(4);
            class_2680 wood = ru(wisteria ? "wisteria_log" : "magnolia_log",
                    class_2246.field_42729).method_9564();
            class_2680 leaves = leaves(wisteria ? "lavender_wisteria_leaves"
                    : plot.random.method_43056() ? "pink_magnolia_leaves" : "white_magnolia_leaves",
                    class_2246.field_42731);
            class_2338 base = floor.method_10084();
            class_2338 top = base.method_10086(height);
            Plan tree = new Plan();
            tree.line(base, top, wood);
            for (class_2350 direction : CARDINAL) {
                // Each branch ends one block out on small spots, or two elsewhere, and randomly at
                // the top or one block below it, so the four branches are uneven.
                class_2338 branch = top.method_10079(direction, small ? 1 : 2).method_10087(plot.random.method_43048(2));
                tree.line(top.method_10087(3), branch, wood);
            }
            // Wisteria crowns are one block tall, against two for magnolia; non-small trees add a
            // wide skirt one block under the top.
            tree.crown(top, small ? 2 : 3, wisteria ? 1 : 2, small ? 2 : 3, leaves);
            if (!small) {
                tree.crown(top.method_10074(), 4, 1, 4, leaves);
            }
            if (plot.commit(tree, 3)) {
                trees++;
                if (wisteria) {
                    // Vines are draped only after a successful commit, so a rejected tree leaves
                    // none.
                    plot.drape(tree, "lavender_wisteria_vines", "lavender_wisteria_vines",
                            3, small ? 2 : 4);
                }
            }
        }
        for (class_2338 floor : plot.floors) {
            // Plants cover about a third of the non-small floors and a fifth of the small ones.
            if (plot.random.method_43048(plot.small(floor) ? 5 : 3) != 0) {
                continue;
            }
            int choice = plot.random.method_43048(8);
            // Of the eight choices, 6–7 give wildflowers, 0 the magnolia shrub, 1–2 clover and 3–5
            // field_42750.
            class_2680 plant = choice >= 6 ? CavePlantPatch.wildflowers(plot.random)
                    : (choice == 0 ? ru("pink_magnolia_shrub", class_2246.field_28678)
                    : choice < 3 ? ru("clover", class_2246.field_10479) : class_2246.field_42750).method_9564();
            plot.plant(floor, integer(plant, "flower_amount", 1 + plot.random.method_43048(4)));
        }
    }
}
