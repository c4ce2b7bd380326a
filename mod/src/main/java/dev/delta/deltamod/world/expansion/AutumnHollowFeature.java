/*
 * Decorates an autumn-themed cave: a ground pass mixes three floor states, then decorate places up
 * to three maple or larch trees, at most one fallen log, bush patches and a layer of leaf litter.
 * Each tree is built as a Plan of log lines and leaf crowns and is counted only once plot.commit
 * accepts it, so the caps limit placed trees rather than tries. Every choice is drawn from
 * plot.random, so the order of the rolls fixes the result for a given random state.
 */
package dev.delta.deltamod.world.expansion;

import dev.delta.deltamod.world.CavePlantPatch;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;

/** A fall grotto under maple and larch canopy with scattered colourful leaf litter. */
public final class AutumnHollowFeature extends EcologyCaveFeature {
    public AutumnHollowFeature() { super("autumn_hollow"); }

    @Override
    protected class_2680 ground(Plot plot, class_2338 floor) {
        // One floor in four gets field_10253, and the rest split evenly between field_10520 and
        // field_10219.
        return (plot.random.method_43048(4) == 0 ? class_2246.field_10253
                : plot.random.method_43056() ? class_2246.field_10520 : class_2246.field_10219).method_9564();
    }

    @Override
    protected void decorate(Plot plot) {
        int trees = 0;
        int attempts = 0;
        for (class_2338 floor : plot.candidates()) {
            // The attempt counter rises even for skipped or rejected spots, so the loop ends after
            // 36 candidates or three committed trees, whichever comes first.
            if (++attempts > 36 || trees >= 3) {
                break;
            }
            boolean small = plot.small(floor);
            boolean yellow = plot.random.method_43048(3) == 0;
            // Small spots can host only the first two trees, so a third tree needs a spot that
            // plot.small rejects.
            if (small && trees >= 2) {
                continue;
            }
            // Small trees are 6–8 tall, larches 11–14 and maples 8–10; for example, a non-small
            // larch rolling 2 gets height 13.
            int height = small ? 6 + plot.random.method_43048(3)
                    : yellow ? 11 + plot.random.method_43048(4) : 8 + plot.random.method_43048(3);
            class_2680 wood = ru(yellow ? "larch_log" : "maple_log",
                    yellow ? class_2246.field_10037 : class_2246.field_10431).method_9564();
            class_2680 leaves = leaves(yellow ? "golden_larch_leaves"
                    : plot.random.method_43056() ? "orange_maple_leaves" : "red_maple_leaves",
                    yellow ? class_2246.field_9988 : class_2246.field_10503);
            class_2338 base = floor.method_10084();
            class_2338 top = base.method_10086(height);
            Plan tree = new Plan();
            tree.line(base, top, wood);
            if (yellow) {
                // Larch tiers every two blocks from y=3 narrow toward the top: with height 13 on a
                // non-small spot, y=3 gives (13-3+2)/3=4, capped to 3; y=9 gives 2; y=13 gives 0,
                // raised to 1.
                for (int y = 3; y <= height; y += 2) {
                    int radius = Math.max(1, Math.min(small ? 2 : 3, (height - y + 2) / 3));
                    tree.crown(base.method_10086(y), radius, 1, radius, leaves);
                }
                tree.crown(top, 1, 1, 1, leaves);
            } else {
                for (class_2350 direction : CARDINAL) {
                    // Each maple branch runs from three below the top to two blocks out and one
                    // block down in a cardinal direction, under a wide flat crown.
                    tree.line(top.method_10087(3), top.method_10079(direction, 2).method_10074(), wood);
                }
                tree.crown(top, small ? 2 : 4, small ? 2 : 3, small ? 2 : 4, leaves);
            }
            // Only an accepted plan counts toward the tree cap.
            if (plot.commit(tree, 3)) {
                trees++;
            }
        }
        int fallen = 0;
        for (class_2338 floor : plot.candidates()) {
            if (fallen >= 1) {
                break;
            }
            // Each candidate gets a one-in-seven roll, and a failed fallenLog call leaves the
            // count at zero, so later candidates keep trying until one log lands.
            if (plot.random.method_43048(7) == 0 && plot.fallenLog(floor,
                    ru("maple_log", class_2246.field_10431).method_9564(), plot.small(floor) ? 3 : 5)) {
                fallen++;
            }
        }
        CavePlantPatch.patch(plot.floors, plot.random, 4, 24, 5, CavePlantPatch::bush, plot::plant);
        for (class_2338 floor : plot.floors) {
            // Litter covers about half of the non-small floors and a quarter of the small ones.
            if (plot.random.method_43048(plot.small(floor) ? 4 : 2) != 0) {
                continue;
            }
            // One pick in seven is field_10112; of the rest, a third come from
            // CavePlantPatch.leafLitter and the others split evenly between red and orange maple
            // litter.
            class_2680 litter = plot.random.method_43048(7) == 0 ? class_2246.field_10112.method_9564()
                    : plot.random.method_43048(3) == 0 ? CavePlantPatch.leafLitter(plot.random)
                    : (plot.random.method_43056()
                    ? ru("red_maple_leaf_litter", class_2246.field_28680)
                    : ru("orange_maple_leaf_litter", class_2246.field_28680)).method_9564();
            // Both properties get independent 1–4 rolls, and the call is made whichever state was
            // picked.
            plot.plant(floor, integer(integer(
                    litter, "amount", 1 + plot.random.method_43048(4)), "flower_amount", 1 + plot.random.method_43048(4)));
        }
    }
}
