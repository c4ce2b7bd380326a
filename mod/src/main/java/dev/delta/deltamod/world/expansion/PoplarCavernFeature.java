/*
 * Decorates a poplar cavern plot supplied by EcologyCaveFeature. ground picks the floor surface,
 * canopy lists what counts as canopy, and decorate places up to six trees or fallen logs, one
 * patch of field_10251 and scattered shrubs. Standing poplars add leaf litter and shelf mushrooms
 * on their logs, and fallen poplars lay a level log beside a stump. All steps share the plot's
 * random and floor lists.
 */
package dev.delta.deltamod.world.expansion;

import dev.delta.deltamod.blocks.DeltaBlocks;
import dev.delta.deltamod.world.feature.ShelfMushroomDecorator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_2960;
import net.minecraft.class_3481;

public final class PoplarCavernFeature extends EcologyCaveFeature {
    private static final class_2960 RED = class_2960.method_60655("delta", "red_poplar");
    private static final class_2960 ORANGE = class_2960.method_60655("delta", "orange_poplar");
    private static final class_2960 YELLOW = class_2960.method_60655("delta", "yellow_poplar");
    private static final class_2960 SPRUCE = class_2960.method_60656("spruce");
    /**
     * Separate decorators for standing trunks and fallen logs, built with 0.4 and 0.8.
     */
    private static final ShelfMushroomDecorator STANDING_MUSHROOMS = new ShelfMushroomDecorator(0.4f);
    private static final ShelfMushroomDecorator FALLEN_MUSHROOMS = new ShelfMushroomDecorator(0.8f);

    public PoplarCavernFeature() { super("poplar_cavern"); }

    @Override
    protected boolean canopy(class_2680 state) {
        return state.method_26164(class_3481.field_15503) || state.method_26164(class_3481.field_15475)
                || state.method_27852(DeltaBlocks.INSTANCE.getLEAF_LITTER())
                || state.method_27852(class_2246.field_10251)
                || state.method_27852(DeltaBlocks.INSTANCE.getSHELF_MUSHROOM());
    }

    @Override
    protected class_2680 ground(Plot p, class_2338 floor) {
        // One floor in 9 gets field_10253, then 1 in 6 of the rest get field_10520, and all others
        // get field_10219.
        return (p.random.method_43048(9) == 0 ? class_2246.field_10253 : p.random.method_43048(6) == 0 ? class_2246.field_10520 : class_2246.field_10219).method_9564();
    }

    @Override
    protected void decorate(Plot p) {
        List<class_2338> spots = p.candidates();
        int next = 0;
        for (int roll = 0; roll < 6; roll++) {
            // pick is drawn once per roll and reused for every spot tried. From 557 up (120 of
            // 677) it means a fallen poplar, 530 to 556 a spruce without litter, below 200 red,
            // below 440 orange, and anything else yellow.
            int pick = p.random.method_43048(677);
            // Up to four spots per roll are used in order and never retried; a success ends the
            // roll.
            for (int attempt = 0; attempt < 4 && next < spots.size(); attempt++) {
                class_2338 floor = spots.get(next++);
                if (!p.air(floor.method_10084())) continue;
                if ((pick >= 557 ? fallenPoplar(p, floor) : pick >= 530 ? tree(p, floor, SPRUCE, false) : tree(p, floor, pick < 200 ? RED : pick < 440 ? ORANGE : YELLOW, true))) break;
            }
        }
        if (p.random.method_43056() && !p.floors.isEmpty()) {
            class_2338 center = p.floors.get(p.random.method_43048(p.floors.size()));
            for (int i = 0; i < 24; i++) {
                // Each offset is the difference of two draws in 0..7, giving -7 to 7 clustered
                // near the centre. Half the plots get this 24-try patch, and a third of the ground
                // found is planted.
                class_2338 floor = p.groundNear(center.method_10069(p.random.method_43048(8) - p.random.method_43048(8), 0, p.random.method_43048(8) - p.random.method_43048(8)), 3);
                if (floor != null && p.random.method_43048(3) == 0) p.plant(floor, class_2246.field_10251.method_9564());
            }
        }
        for (class_2338 floor : p.floors) {
            // Per floor: 1 in 40 gets a red shrub and 5 in 40 get field_10479.
            int roll = p.random.method_43048(40);
            if (roll == 0) p.plant(floor, DeltaBlocks.INSTANCE.getRED_SHRUB().method_9564());
            else if (roll < 6) p.plant(floor, class_2246.field_10479.method_9564());
        }
    }

    private boolean tree(Plot p, class_2338 floor, class_2960 id, boolean litter) {
        Plan tree = p.nativeTree(floor.method_10084(), id);
        if (tree == null || !p.commitTree(tree, 3)) return false;
        if (litter) {
            // Two litter passes: 96 tries within 4 blocks with up to 3 segments, then 150 tries
            // within 2 blocks with up to 4, so litter is densest near the trunk.
            leafLitter(p, floor, 96, 4, 3);
            leafLitter(p, floor, 150, 2, 4);
            List<class_2338> logs = new ArrayList<>();
            // Cells without the field_12541 property are passed to the mushroom decorator as log
            // cells.
            for (Map.Entry<class_2338, class_2680> cell : tree.cells.entrySet()) if (!cell.getValue().method_28498(class_2741.field_12541)) logs.add(cell.getKey());
            p.decorateTree(STANDING_MUSHROOMS, logs);
        }
        return true;
    }

    private void leafLitter(Plot p, class_2338 floor, int tries, int radius, int maxSegments) {
        class_2338.class_2339 ground = new class_2338.class_2339();
        for (int i = 0; i < tries; i++) {
            // A random cell within radius on both horizontal axes and within two blocks above or
            // below the floor.
            ground.method_10103(floor.method_10263() + p.random.method_43048(2 * radius + 1) - radius,
                    floor.method_10264() + p.random.method_43048(5) - 2,
                    floor.method_10260() + p.random.method_43048(2 * radius + 1) - radius);
            class_2680 state = DeltaBlocks.INSTANCE.getLEAF_LITTER().method_9564().method_11657(class_2741.field_12481, CARDINAL[p.random.method_43048(4)]);
            // Each piece faces a random CARDINAL direction and has 1 to maxSegments segments.
            state = integer(state, "segment_amount", 1 + p.random.method_43048(maxSegments));
            // A piece is placed only where the cell is writable and its current world state passes
            // method_26216. The cursor is reused on every try, so plant gets the separate position
            // from method_10062.
            if (p.writable(ground) && p.world.method_8320(ground).method_26216(p.world, ground)) p.plant(ground.method_10062(), state);
        }
    }

    // Places a stump, then a log lying on the ground a short distance away from it
    private boolean fallenPoplar(Plot p, class_2338 floor) {
        class_2680 wood = DeltaBlocks.INSTANCE.getPOPLAR_LOG().method_9564();
        Plan stump = new Plan();
        stump.put(floor.method_10084(), wood);
        // If the stump cannot be committed, the spot fails and the roll moves on to the next one.
        if (!p.commit(stump, 2)) return false;
        class_2350 direction = CARDINAL[p.random.method_43048(4)];
        int length = 2 + p.random.method_43048(4);
        // The log starts 2 or 3 blocks away in a random cardinal direction, on ground within 3
        // blocks of the floor's height; with no ground there, the stump alone counts as a success.
        class_2338 start = p.groundNear(floor.method_10079(direction, 2 + p.random.method_43048(2)), 3);
        if (start == null) return true;
        Plan log = new Plan();
        int gap = 0;
        // All log cells share the start's height, so the log stays level. gap counts unsupported
        // cells in a row: supports yes, no, no, yes end with gap 0 and commit, while three misses
        // in a row abandon the log but still return true.
        for (int i = 0; i < length; i++) {
            class_2338 position = start.method_10079(direction, i).method_10084();
            if (p.supported(position.method_10074())) gap = 0;
            else if (++gap > 2) return true;
            log.put(position, axis(wood, direction.method_10166()));
        }
        // The last cell must also be supported, and the log is decorated only after a successful
        // commit.
        if (gap == 0 && p.commit(log, 1)) {
            for (class_2338 position : log.cells.keySet()) if (p.random.method_43048(10) == 0) p.plant(position, class_2246.field_10251.method_9564());
            p.decorateTree(FALLEN_MUSHROOMS, log.cells.keySet());
        }
        return true;
    }
}
