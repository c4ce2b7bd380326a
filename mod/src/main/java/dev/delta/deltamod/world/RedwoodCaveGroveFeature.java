/*
 * Decorates chunks of one dimension with a redwood cave grove. It scans every column for a floor
 * block under a tall air gap inside the target biome and repaints those floors. It then places a
 * capped number of trees, an occasional fallen log, bush patches and scattered ground plants on
 * them. The floor list collected in the scan is the shared input for every later step. Every write
 * goes through writable, which limits changes to this feature's biome, keeps a five-block margin
 * from the world's bottom and top, and requires a loaded position. The sparse variant uses another
 * biome, fewer attempts, fewer trees and a higher medium-tree rate.
 */
package dev.delta.deltamod.world;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1923;
import net.minecraft.class_1959;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2320;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2378;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_2769;
import net.minecraft.class_2960;
import net.minecraft.class_2975;
import net.minecraft.class_3031;
import net.minecraft.class_3111;
import net.minecraft.class_3481;
import net.minecraft.class_3532;
import net.minecraft.class_4643;
import net.minecraft.class_4650;
import net.minecraft.class_4651;
import net.minecraft.class_5140;
import net.minecraft.class_5204;
import net.minecraft.class_5281;
import net.minecraft.class_5321;
import net.minecraft.class_5819;
import net.minecraft.class_5821;
import net.minecraft.class_6016;
import net.minecraft.class_6019;
import net.minecraft.class_6862;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

public final class RedwoodCaveGroveFeature extends class_3031<class_3111> {
    /**
     * Generation stops at once in any dimension whose id differs from this one.
     */
    private static final class_2960 DIMENSION = id("grandunderground", "grandunderground");
    /**
     * Block tag that decides which blocks may be repainted as floor, may sit under a tree's root
     * columns, and may carry a fallen log.
     */
    private static final class_6862<class_2248> FLOOR_REPLACEABLES = class_6862.method_40092(class_7924.field_41254, id("grandunderground", "redwood_floor_replaceables"));
    /**
     * Half-width of the square checked around a trunk; it also keeps the column scan six blocks
     * below the top and is passed, less one, to the plant patch.
     */
    private static final int TREE_RADIUS = 6;

    /**
     * Biome that every written position, and the block above every found floor, must belong to.
     */
    private final class_5321<class_1959> biome;
    private final boolean sparse;
    private final int treeAttempts;
    private final int maxTrees;
    private final int mediumChance;

    public RedwoodCaveGroveFeature() {
        this(false);
    }

    public RedwoodCaveGroveFeature(boolean sparse) {
        super(class_3111.field_24893);
        this.sparse = sparse;
        // The sparse flag picks both the biome and the three tuning values below, so one instance
        // always serves one biome.
        this.biome = class_5321.method_29179(class_7924.field_41236, id("grandunderground", sparse ? "sparse_redwood_caves" : "redwood_cave"));
        // Sparse groves get 4 attempts, at most 2 trees and a 1 in 4 medium chance; dense groves
        // get 24 attempts, at most 4 trees and 1 in 8.
        this.treeAttempts = sparse ? 4 : 24;
        this.maxTrees = sparse ? 2 : 4;
        this.mediumChance = sparse ? 4 : 8;
    }

    @Override
    public boolean method_13151(class_5821<class_3111> context) {
        class_5281 world = context.method_33652();
        // Returns false without touching the world outside the target dimension.
        if (!world.method_8410().method_27983().method_29177().equals(DIMENSION)) return false;
        class_1923 chunk = new class_1923(context.method_33655());
        class_5819 random = context.method_33654();
        List<class_2338> floors = new ArrayList<>();
        class_2338.class_2339 cursor = new class_2338.class_2339();
        boolean changed = false;
        // Find, per column, the highest replaceable floor with at least 8 air blocks above it.
        for (int x = chunk.method_8326(); x <= chunk.method_8327(); ++x) {
            for (int z = chunk.method_8328(); z <= chunk.method_8329(); ++z) {
                int air = 0;
                // Scans downward, so air counts the consecutive air blocks directly above the
                // current position.
                for (int y = world.method_31600() - TREE_RADIUS; y >= world.method_31607() + 5; --y) {
                    cursor.method_10103(x, y, z);
                    class_2680 state = world.method_8320(cursor);
                    if (state.method_26215()) ++air;
                    else {
                        // The break keeps only the highest qualifying floor, so each column yields
                        // at most one floor and is painted at most once.
                        if (air >= 8 && state.method_26164(FLOOR_REPLACEABLES) && writable(world, cursor) && world.method_23753(cursor.method_10084()).method_40225(biome)) {
                            class_2338 floor = cursor.method_10062();
                            floors.add(floor);
                            changed |= paintFloor(world, floor, random);
                            break;
                        }
                        // Any other solid block resets the count, so the eight-block gap must be
                        // unbroken.
                        air = 0;
                    }
                }
            }
        }
        // With no floor nothing else can be placed, and this guarantees the later random picks
        // from floors never see an empty list.
        if (floors.isEmpty()) return false;
        class_2378<class_2975<?, ?>> registry = world.method_30349().method_30530(class_7924.field_41239);
        class_2975<?, ?> small = registry.method_10223(id("regions_unexplored", "tree/redwood_small"));
        class_2975<?, ?> medium = registry.method_10223(id("regions_unexplored", "tree/redwood_medium"));
        // A missing small tree, or one whose config is not the tree type, is replaced by the
        // built-in tree; medium may stay null and is then never chosen.
        if (small == null || !(small.comp_333() instanceof class_4643)) small = fallbackTree();
        // Sparse mode samples floors with repeats, while dense mode copies the list because the
        // partial shuffle reorders it.
        List<class_2338> candidates = sparse ? floors : new ArrayList<>(floors);
        // Dense mode never tries more positions than exist: 10 floors give 10 attempts, 40 give
        // 24.
        int attempts = sparse ? treeAttempts : Math.min(treeAttempts, candidates.size());
        int trees = 0;
        for (int attempt = 0; attempt < attempts && trees < maxTrees; ++attempt) {
            class_2338 candidate;
            if (sparse) candidate = floors.get(random.method_43048(floors.size()));
            else {
                // Partial shuffle so each floor position is tried at most once.
                int candidateIndex = attempt + random.method_43048(candidates.size() - attempt);
                candidate = candidates.get(candidateIndex);
                candidates.set(candidateIndex, candidates.get(attempt));
                candidates.set(attempt, candidate);
            }
            class_2338 origin = candidate.method_10084();
            // The medium tree is chosen with chance 1 in mediumChance, and only when it exists.
            class_2975<?, ?> selected = medium != null && random.method_43048(mediumChance) == 0 ? medium : small;
            // Skips a medium tree whose config is not the tree type, since its height could not be
            // drawn for the space check.
            if (!(selected.comp_333() instanceof class_4643 tree)) continue;
            // The same seed drives both the height check and the actual placement.
            long seed = random.method_43055();
            int height = tree.field_24136.method_26993(class_5819.method_43049(seed));
            // A medium tree gets the wider root check; a tree counts only when the space check and
            // the placement both succeed.
            if (treeSpace(world, origin, height, selected == medium) && selected.method_12862(world, context.method_33653(), class_5819.method_43049(seed), origin)) {
                ++trees; changed = true;
            }
        }
        // On average one chunk in three tries a single fallen log on a random floor; a log that
        // does not fit places nothing.
        if (random.method_43048(3) == 0) changed |= fallenLog(world, floors.get(random.method_43048(floors.size())), random);
        // Bush patches write through a callback that refuses any position writable rejects.
        changed |= CavePlantPatch.patch(floors, random, 4, 24, TREE_RADIUS - 1, CavePlantPatch::bush, CavePlantPatch.into(world, pos -> writable(world, pos)));
        // Each floor gets a ground plant on the block above with chance 0.23.
        for (class_2338 floor : floors) if (random.method_43057() < 0.23F) changed |= vegetation(world, floor.method_10084(), random);
        return changed;
    }

    /**
     * Repaints a floor block and up to two replaceable blocks beneath it, returning whether any
     * write reported a change.
     */
    private boolean paintFloor(class_5281 world, class_2338 floor, class_5819 random) {
        // Smoothly interpolated value noise on an 8-block grid picks the surface block.
        int gridX = Math.floorDiv(floor.method_10263(), 8);
        int gridZ = Math.floorDiv(floor.method_10260(), 8);
        // Fraction of the way across the grid cell, from 0 up to 0.875.
        double x = Math.floorMod(floor.method_10263(), 8) / 8.0;
        double z = Math.floorMod(floor.method_10260(), 8) / 8.0;
        // Smoothstep eases the weights: 0.5 stays 0.5, while 0.25 becomes 0.15625.
        x = x * x * (3.0 - 2.0 * x);
        z = z * z * (3.0 - 2.0 * z);
        double a = class_3532.method_16436(x, patchValue(gridX, gridZ), patchValue(gridX + 1, gridZ));
        double b = class_3532.method_16436(x, patchValue(gridX, gridZ + 1), patchValue(gridX + 1, gridZ + 1));
        // Bilinear blend of the four corner values plus jitter of at most 0.03 either way, so
        // patch edges wobble only near a threshold.
        double choice = class_3532.method_16436(z, a, b) + (random.method_43058() - 0.5) * 0.06;
        // Thresholds at 0.48, 0.64 and 0.78 split the noise into four surface blocks; a choice of
        // 0.70 picks the third.
        class_2680 surface = (choice < 0.48 ? class_2246.field_10219 : choice < 0.64 ? class_2246.field_10520 : choice < 0.78 ? class_2246.field_10253 : class_2246.field_28681).method_9564();
        boolean changed = world.method_8652(floor, surface, 2);
        // Depths one and two are changed only where they are still writable and replaceable.
        for (int depth = 1; depth <= 2; ++depth) {
            class_2338 below = floor.method_10087(depth);
            if (writable(world, below) && world.method_8320(below).method_26164(FLOOR_REPLACEABLES))
                changed |= world.method_8652(below, class_2246.field_10566.method_9564(), 2);
        }
        return changed;
    }

    /**
     * Hashes the grid corner into 0 to 1; floorMod keeps negative hashes non-negative, and 9999
     * maps to exactly 1.0.
     */
    private static double patchValue(int x, int z) {
        return Math.floorMod(class_3532.method_15371(x, 0, z), 10000) / 9999.0;
    }

    /**
     * Rejects heights outside 16 to 48 and trees whose top plus the radius would reach within five
     * blocks of the world top.
     */
    private boolean treeSpace(class_5281 world, class_2338 origin, int height, boolean thickTrunk) {
        if (height < 16 || height > 48 || origin.method_10264() + height + TREE_RADIUS >= world.method_31600() - 5) return false;
        // Below crownBottom only the trunk core is checked: height 30 gives crownBottom 7, while
        // any height up to 23 gives 0, so the whole square is checked from the origin up.
        int crownBottom = Math.max(0, height - 23);
        class_2338.class_2339 cursor = new class_2338.class_2339();
        for (int dx = -TREE_RADIUS; dx <= TREE_RADIUS; ++dx) for (int dz = -TREE_RADIUS; dz <= TREE_RADIUS; ++dz) {
            // Chebyshev distance, so the checked area is a square, not a circle.
            int radius = Math.max(Math.abs(dx), Math.abs(dz));
            for (int y = -1; y <= height + 5; ++y) {
                cursor.method_10103(origin.method_10263() + dx, origin.method_10264() + y, origin.method_10260() + dz);
                // Any position outside the height range or in an unloaded chunk rejects the tree,
                // even in parts that are otherwise skipped.
                if (world.method_31606(cursor) || !world.method_22340(cursor)) return false;
                // Only the root columns below, the trunk core and the crown need to be checked.
                if (y == -1 && !rootColumn(dx, dz, thickTrunk) || y >= 0 && y < crownBottom && radius > 2) continue;
                if (!writable(world, cursor)) return false;
                class_2680 state = world.method_8320(cursor);
                // Root positions must be replaceable floor; above, a position passes when it is
                // air, a ground plant, or replaceable floor off the trunk axis in the three lowest
                // layers under the crown.
                if (y == -1) { if (!state.method_26164(FLOOR_REPLACEABLES)) return false; }
                else if (y < crownBottom && radius > 2 || state.method_26215() || isGroundPlant(state) || y <= 2 && radius > 0 && y < crownBottom && state.method_26164(FLOOR_REPLACEABLES)) {}
                else return false;
            }
        }
        // Even when the whole volume passes, the block under the trunk must be in this tag.
        return world.method_8320(origin.method_10074()).method_26164(class_3481.field_29822);
    }

    /**
     * Thin trunks check only the centre column; thick trunks check the 3x3 core plus one cell two
     * blocks out on each axis, 13 columns in all.
     */
    private static boolean rootColumn(int x, int z, boolean thickTrunk) {
        if (x == 0 && z == 0) return true;
        return thickTrunk && (Math.abs(x) <= 1 && Math.abs(z) <= 1 || Math.abs(x) == 2 && z == 0 || x == 0 && Math.abs(z) == 2);
    }

    private boolean vegetation(class_5281 world, class_2338 pos, class_5819 random) {
        if (!writable(world, pos) || !world.method_8320(pos).method_26215()) return false;
        // Weights out of 100 are 50, 26, 10, 6, 5, 2 and 1; optional blocks fall back to the given
        // block when regions_unexplored does not register them.
        int choice = random.method_43048(100);
        class_2248 block = choice < 50 ? class_2246.field_10112 : choice < 76 ? class_2246.field_10479 : choice < 86 ? optionalBlock("grass_sprouts", class_2246.field_10112) : choice < 92 ? optionalBlock("redwood_shrub", class_2246.field_10313) : choice < 97 ? optionalBlock("salmonberry_bush", class_2246.field_10112) : choice < 99 ? class_2246.field_10182 : class_2246.field_10449;
        class_2680 state = block.method_9564();
        // States that have this property are set to 3.
        if (state.method_28498(class_2741.field_12497)) state = state.method_11657(class_2741.field_12497, 3);
        if (!state.method_26184(world, pos)) return false;
        // Two-block plants also need writable air above and are placed as a pair.
        if (block instanceof class_2320) {
            if (!writable(world, pos.method_10084()) || !world.method_8320(pos.method_10084()).method_26215()) return false;
            class_2320.method_10021(world, state, pos, 2);
            return true;
        }
        return world.method_8652(pos, state, 2);
    }

    /**
     * Lays a horizontal log of 3 to 5 blocks above floor, all or nothing: any position that is not
     * writable air or a ground plant over writable replaceable floor cancels the whole log.
     */
    private boolean fallenLog(class_5281 world, class_2338 floor, class_5819 random) {
        class_2350 direction = class_2350.class_2353.field_11062.method_10183(random);
        int length = 3 + random.method_43048(3);
        List<class_2338> positions = new ArrayList<>(length);
        for (int step = 0; step < length; ++step) {
            class_2338 pos = floor.method_10084().method_10079(direction, step);
            if (!writable(world, pos) || !writable(world, pos.method_10074()) || !world.method_8320(pos.method_10074()).method_26164(FLOOR_REPLACEABLES) || !world.method_8320(pos).method_26215() && !isGroundPlant(world.method_8320(pos))) return false;
            positions.add(pos);
        }
        // The log's axis follows the direction of the run.
        class_2680 log = optionalBlock("redwood_log", class_2246.field_10037).method_9564().method_47968(class_2741.field_12496, direction.method_10166());
        for (class_2338 pos : positions) world.method_8652(pos, log, 2);
        return true;
    }

    /**
     * Plants that tree space checks and fallen logs may overwrite.
     */
    private static boolean isGroundPlant(class_2680 state) {
        return state.method_27852(class_2246.field_10112) || state.method_27852(class_2246.field_10313) || state.method_27852(class_2246.field_10479) || state.method_27852(class_2246.field_10214) || state.method_26164(class_3481.field_15480);
    }

    /**
     * Single gate for every write: five-block margins, a loaded and writable position, and this
     * feature's biome.
     */
    private boolean writable(class_5281 world, class_2338 pos) {
        return pos.method_10264() >= world.method_31607() + 5 && pos.method_10264() < world.method_31600() - 5 && world.method_22340(pos) && world.method_37368(pos) && world.method_23753(pos).method_40225(biome);
    }

    private static class_2975<?, ?> fallbackTree() {
        // Built-in replacement tree, made of redwood blocks when they are registered and of the
        // given blocks otherwise.
        class_4643 tree = new class_4643.class_4644(class_4651.method_38432(optionalBlock("redwood_log", class_2246.field_10037)), new class_5140(20, 5, 5), class_4651.method_38432(optionalBlock("redwood_leaves", class_2246.field_9988)), new class_4650(class_6016.method_34998(3), class_6016.method_34998(0), class_6019.method_35017(8, 12)), new class_5204(1, 0, 2)).method_27374().method_23445();
        return new class_2975<>(class_3031.field_24134, tree);
    }

    /**
     * Looks up a regions_unexplored block by name and returns the fallback when it is not
     * registered.
     */
    private static class_2248 optionalBlock(String name, class_2248 fallback) { return class_7923.field_41175.method_17966(id("regions_unexplored", name)).orElse(fallback); }
    private static class_2960 id(String namespace, String path) { return class_2960.method_60655(namespace, path); }
}
