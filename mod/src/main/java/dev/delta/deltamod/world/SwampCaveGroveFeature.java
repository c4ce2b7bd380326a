/*
 * Decorates one chunk of the grandunderground dimension as a swamp cave grove. It finds a floor
 * under open air in every column and repaints it using a noise patch. It then tries to sink up to
 * three water pools, grow up to two trees and scatter plants on the same floors. All steps share
 * the floor list and the random source, and they must run in this order because pools and trees
 * check blocks that earlier steps wrote. Every write goes through writable, which keeps edits
 * inside the swamp_caves biome and six blocks inside the world's height limits. The method returns
 * true when any step changed a block.
 */
package dev.delta.deltamod.world;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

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
import net.minecraft.class_2756;
import net.minecraft.class_2960;
import net.minecraft.class_2975;
import net.minecraft.class_3031;
import net.minecraft.class_3111;
import net.minecraft.class_3481;
import net.minecraft.class_3532;
import net.minecraft.class_3612;
import net.minecraft.class_4643;
import net.minecraft.class_4646;
import net.minecraft.class_4651;
import net.minecraft.class_4661;
import net.minecraft.class_5140;
import net.minecraft.class_5204;
import net.minecraft.class_5281;
import net.minecraft.class_5321;
import net.minecraft.class_5819;
import net.minecraft.class_5821;
import net.minecraft.class_6016;
import net.minecraft.class_6862;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

public final class SwampCaveGroveFeature extends class_3031<class_3111> {
    /**
     * The level's dimension id must equal this, or generation stops before any block is read or
     * any random value is drawn.
     */
    private static final class_2960 DIMENSION = id("grandunderground", "grandunderground");
    /**
     * writable compares every target position's biome against this key, so no step can edit blocks
     * outside the swamp caves biome.
     */
    private static final class_5321<class_1959> BIOME =
        class_5321.method_29179(class_7924.field_41236, id("grandunderground", "swamp_caves"));
    /**
     * Block tag consulted by willowRootReplaceable alongside the vanilla tag and block checks.
     */
    private static final class_6862<class_2248> RU_REPLACEABLES = class_6862.method_40092(class_7924.field_41254,
        id("regions_unexplored", "replaceable_blocks"));

    public SwampCaveGroveFeature() {
        super(class_3111.field_24893);
    }

    /**
     * Entry point. Four stages follow: collect and paint floors, then pools, then trees, then
     * plants. Each stage ORs its result into changed, so a single successful write makes the
     * method return true.
     */
    @Override
    public boolean method_13151(class_5821<class_3111> context) {
        class_5281 level = context.method_33652();
        if (!level.method_8410().method_27983().method_29177().equals(DIMENSION)) {
            return false;
        }
        class_5819 random = context.method_33654();
        // The column loops cover the full chunk containing the context origin, with both bounds
        // inclusive.
        class_1923 chunkPos = new class_1923(context.method_33655());
        List<class_2338> floors = new ArrayList<>();
        // A single mutable cursor is reused for every column, so the floor list stores
        // method_10062 of it rather than the cursor, whose coordinates keep moving.
        class_2338.class_2339 cursor = new class_2338.class_2339();
        // The palette is built once per call, so the optionalBlock registry lookups run once per
        // chunk, not once per column.
        Palette palette = new Palette();
        boolean changed = false;
        // Scan each column downwards for the first natural floor below at least 8 blocks of air.
        for (int x = chunkPos.method_8326(); x <= chunkPos.method_8327(); x++) {
            for (int z = chunkPos.method_8328(); z <= chunkPos.method_8329(); z++) {
                // Counts consecutive air blocks directly above the current y. Any non-air block
                // that does not qualify as a floor resets it.
                int ceiling = 0;
                // The scan stays six blocks inside the world limits, the same margin writable
                // enforces. For bottom B and top T it runs from T-6 down to B+6.
                for (int y = level.method_31600() - 6; y >= level.method_31607() + 6; y--) {
                    cursor.method_10103(x, y, z);
                    class_2680 state = level.method_8320(cursor);
                    if (state.method_26215()) {
                        ceiling++;
                        continue;
                    }
                    // For example, seven air blocks over a natural block fail and reset the count,
                    // and the scan goes deeper. Eight or more qualify, provided both the floor and
                    // the block above it are writable. The break keeps only the highest qualifying
                    // floor per column.
                    if (ceiling >= 8 && natural(state) && writable(level, cursor)
                        && writable(level, cursor.method_10084())) {
                        class_2338 floor = cursor.method_10062();
                        floors.add(floor);
                        changed |= paintFloor(level, floor, palette);
                        break;
                    }
                    ceiling = 0;
                }
            }
        }
        // Besides skipping empty chunks, this guard keeps the random.method_43048(floors.size())
        // calls below from receiving a zero bound.
        if (floors.isEmpty()) {
            return false;
        }
        int pools = 0;
        // At most 18 attempts and at most 3 pools. rx and rz are each 2 or 3. A shallow pool is
        // tried first, and the deep variant is tried at the same centre only if it fails.
        for (int i = 0; i < 18 && pools < 3; i++) {
            class_2338 center = floors.get(random.method_43048(floors.size()));
            int rx = 2 + random.method_43048(2);
            int rz = 2 + random.method_43048(2);
            if (pool(level, center, rx, rz, false, random) ||
                pool(level, center, rx, rz, true, random)) {
                pools++;
                changed = true;
            }
        }
        class_2378<class_2975<?, ?>> configured =
            level.method_30349().method_30530(class_7924.field_41239);
        class_2975<?, ?> willow = configured.method_10223(
            id("regions_unexplored", "tree/willow_swamp"));
        class_2975<?, ?> cypress = configured.method_10223(id("regions_unexplored", "tree/cypress"));
        // The willow is used only if its config is a class_4643, because the height prediction
        // below casts to it and reads field_24136. A missing or differently typed feature is
        // replaced by fallbackTree. Cypress may stay null and is then skipped.
        if (willow == null || !(willow.comp_333() instanceof class_4643)) {
            willow = fallbackTree();
        }
        int trees = 0;
        List<class_2338> candidates = new ArrayList<>(floors);
        // Partial Fisher-Yates shuffle so each attempt picks a distinct floor.
        for (int i = 0; i < Math.min(16, candidates.size()) && trees < 2; i++) {
            int pick = i + random.method_43048(candidates.size() - i);
            class_2338 floor = candidates.get(pick);
            candidates.set(pick, candidates.get(i));
            candidates.set(i, floor);
            class_2338 origin = floor.method_10084();
            // One seed per attempt. Each use builds a fresh class_5819 from it, so the height
            // sampled for the space check and the tree placement start from identical random
            // sequences.
            long seed = random.method_43055();
            // Because of short-circuiting, the one-in-four roll is drawn only when a cypress
            // feature exists. A cypress is checked against a fixed height of 22. If the roll or
            // any check fails, the same floor falls through to a willow attempt with the same
            // seed.
            if (cypress != null && random.method_43048(4) == 0 && treeSpace(level, origin, 22, true) &&
                cypress.method_12862(level, context.method_33653(),
                    class_5819.method_43049(seed), origin)) {
                trees++;
                changed = true;
                continue;
            }
            class_4643 config = (class_4643) willow.comp_333();
            int height = config.field_24136.method_26993(class_5819.method_43049(seed));
            // Willows taller than 14 are rejected. The space check gets two extra blocks of
            // headroom above the sampled height.
            if (height <= 14 && treeSpace(level, origin, height + 2, false) &&
                willow.method_12862(level, context.method_33653(),
                    class_5819.method_43049(seed), origin)) {
                trees++;
                changed = true;
            }
        }
        // The planter only writes where writable holds, so the plant patches obey the same biome
        // and height bounds as everything else.
        CavePlantPatch.Planter planter = CavePlantPatch.into(level, pos -> writable(level, pos));
        changed |= CavePlantPatch.patch(floors, random, 8, 20, 4,
            CavePlantPatch::fireflyBush, planter);
        changed |= CavePlantPatch.fireflyBushesByWater(level, floors, random, 2, planter);
        for (class_2338 floor : floors) {
            // Each floor gets a ground plant attempt with probability 0.28. The attempt fails
            // quietly if a tree, pool or patch already took the space above.
            if (random.method_43057() < 0.28F) {
                changed |= groundPlant(level, floor.method_10084(), random);
            }
        }
        return changed;
    }

    /**
     * Picks the surface by noise value. Below 0.30 gives palette grass, below 0.60 palette mud,
     * below 0.76 field_37576, below 0.86 field_10460, and anything higher gives field_10253. For
     * example, 0.65 yields field_37576. Up to two blocks beneath become palette dirt, but only if
     * they are writable and natural.
     */
    private static boolean paintFloor(class_5281 level, class_2338 pos, Palette palette) {
        double value = patch(pos.method_10263(), pos.method_10260(), level.method_8412());
        class_2680 surface = value < 0.30D ? palette.grass :
            value < 0.60D ? palette.mud :
            value < 0.76D ? class_2246.field_37576.method_9564() :
            value < 0.86D ? class_2246.field_10460.method_9564() : class_2246.field_10253.method_9564();
        // The floor itself is overwritten without a natural check because the scan already
        // required it.
        boolean changed = level.method_8652(pos, surface, 2);
        for (int depth = 1; depth <= 2; depth++) {
            class_2338 dirt = pos.method_10087(depth);
            if (writable(level, dirt) && natural(level.method_8320(dirt))) {
                changed |= level.method_8652(dirt, palette.dirt, 2);
            }
        }
        return changed;
    }

    // Smoothed value noise over a 10-block grid.
    private static double patch(int x, int z, long seed) {
        // floorDiv and floorMod keep negative coordinates in the right cell. For example, x=-3
        // falls in cell -1 with a local offset of 0.7.
        int cellX = Math.floorDiv(x, 10), cellZ = Math.floorDiv(z, 10);
        double localX = Math.floorMod(x, 10) / 10.0D, localZ = Math.floorMod(z, 10) / 10.0D;
        // Smoothstep, 3t²-2t³, flattens the blend near cell edges. t=0.2 becomes 0.104, and t=0.5
        // stays 0.5.
        localX = localX * localX * (3.0D - 2.0D * localX);
        localZ = localZ * localZ * (3.0D - 2.0D * localZ);
        // The four corner values are blended along x and then along z. Since every corner lies in
        // [0,1], so does the result.
        double top = class_3532.method_16436(localX, patchValue(cellX, cellZ, seed),
            patchValue(cellX + 1, cellZ, seed));
        double bottom = class_3532.method_16436(localX, patchValue(cellX, cellZ + 1, seed),
            patchValue(cellX + 1, cellZ + 1, seed));
        return class_3532.method_16436(localZ, top, bottom);
    }

    private static double patchValue(int x, int z, long seed) {
        // The hash depends only on the cell and the world seed. Neighbouring chunks therefore get
        // matching values at shared cells, and patches continue across chunk borders.
        long mixed = class_3532.method_15371(x, 71, z) ^ seed;
        // floorMod yields 0 to 9999, and dividing by 9999 maps this onto 0.0 to 1.0 inclusive.
        return Math.floorMod(mixed, 10000L) / 9999.0D;
    }

    /**
     * All or nothing. The ellipse is collected, every cell is validated, and only then are blocks
     * written. Any failed check returns false before a single write.
     */
    private static boolean pool(class_5281 level, class_2338 center, int rx, int rz,
                                boolean deep, class_5819 random) {
        // A deep pool lowers the water one block below the floor and clears the floor block and
        // the block above it. A shallow pool replaces the floor itself.
        int surfaceY = center.method_10264() - (deep ? 1 : 0);
        Set<class_2338> basin = new HashSet<>();
        for (int dx = -rx; dx <= rx; dx++) {
            for (int dz = -rz; dz <= rz; dz++) {
                // Ellipse test. With rx=2 and rz=3, offset (2,0) gives exactly 1.0 and is
                // included, while (2,1) gives 1+1/9 and is excluded.
                if ((dx * dx) / (double) (rx * rx) + (dz * dz) / (double) (rz * rz) <= 1.0D) {
                    basin.add(new class_2338(center.method_10263() + dx, surfaceY, center.method_10260() + dz));
                }
            }
        }
        for (class_2338 pos : basin) {
            // The water cell and the bed beneath it must both be writable and natural, and the bed
            // must pass method_26234.
            if (!writable(level, pos) || !natural(level.method_8320(pos)) ||
                !writable(level, pos.method_10074()) || !natural(level.method_8320(pos.method_10074())) ||
                !level.method_8320(pos.method_10074()).method_26234(level, pos.method_10074())) {
                return false;
            }
            int clearance = deep ? 2 : 1;
            for (int dy = 1; dy <= clearance; dy++) {
                class_2338 above = pos.method_10086(dy);
                class_2680 state = level.method_8320(above);
                // A shallow pool needs pure air above. A deep pool also accepts natural blocks
                // there, since they are cleared to air.
                if (!writable(level, above) || (!state.method_26215() &&
                    (!deep || !natural(state)))) {
                    return false;
                }
            }
            // The block just above the cleared space must be air, so the pool opens into the cave
            // rather than a sealed pocket.
            if (!writable(level, pos.method_10086(clearance + 1)) ||
                !level.method_8320(pos.method_10086(clearance + 1)).method_26215()) {
                return false;
            }
            // Neighbours outside the basin form the rim and must be writable, natural and pass
            // method_26234 on all four horizontal sides.
            for (class_2350 horizontal : class_2350.class_2353.field_11062) {
                class_2338 edge = pos.method_10093(horizontal);
                if (basin.contains(edge)) {
                    continue;
                }
                if (!writable(level, edge) || !natural(level.method_8320(edge)) ||
                    !level.method_8320(edge).method_26234(level, edge)) {
                    return false;
                }
            }
        }
        for (class_2338 pos : basin) {
            level.method_8652(pos.method_10074(), class_2246.field_10460.method_9564(), 2);
            for (int dy = 1; dy <= (deep ? 2 : 1); dy++) {
                level.method_8652(pos.method_10086(dy), class_2246.field_10124.method_9564(), 2);
            }
            level.method_8652(pos, class_2246.field_10382.method_9564(), 2);
            // A fluid tick is scheduled for each new water cell using the fluid's own delay.
            level.method_39281(pos, class_3612.field_15910, class_3612.field_15910.method_15789(level));
        }
        for (class_2338 pos : basin) {
            int roll = random.method_43048(100);
            // A roll below 8 tries a cattail first. If that fails, the same roll is still below 25
            // and falls through to the lily pad. Rolls from 8 to 24 try only the lily pad.
            if (roll < 8 && waterCattail(level, pos)) {
                continue;
            }
            if (roll < 25) {
                class_2680 lily = optionalBlock("flowering_lily_pad",
                    class_2246.field_10588).method_9564();
                if (level.method_8320(pos.method_10084()).method_26215()
                    && lily.method_26184(level, pos.method_10084())) {
                    level.method_8652(pos.method_10084(), lily, 2);
                }
            }
        }
        // True even if no decoration was placed, because the water was already written.
        return true;
    }

    private static boolean treeSpace(class_5281 level, class_2338 origin, int height,
                                     boolean cypress) {
        // Heights outside 7 to 24 are rejected, as is any top reaching within six blocks of the
        // world's top. For example, a cypress at y=50 needs 72 to be below that limit.
        if (height < 7 || height > 24 ||
            origin.method_10264() + height >= level.method_31600() - 6) {
            return false;
        }
        class_2680 directSoil = level.method_8320(origin.method_10074());
        if (!directSoil.method_26164(class_3481.field_29822)) {
            return false;
        }
        class_2338.class_2339 check = new class_2338.class_2339();
        // Only the origin column and its four direct neighbours (Manhattan distance at most 1) are
        // checked. They go down two blocks for willows and four for cypress.
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                if (Math.abs(x) + Math.abs(z) > 1) {
                    continue;
                }
                for (int y = -1; y >= (cypress ? -4 : -2); y--) {
                    check.method_10103(origin.method_10263() + x, origin.method_10264() + y,
                        origin.method_10260() + z);
                    if (!writable(level, check) || !natural(level.method_8320(check))) {
                        return false;
                    }
                }
            }
        }
        if (cypress) {
            for (class_2350 horizontal : class_2350.class_2353.field_11062) {
                // Five blocks below each side neighbour must be loaded. If it holds one of the
                // cypressSurface blocks, it must also be writable.
                class_2338 deep = origin.method_10093(horizontal).method_10087(5);
                if (!readable(level, deep)) {
                    return false;
                }
                if (cypressSurface(level.method_8320(deep)) &&
                    !writable(level, deep)) {
                    return false;
                }
            }
            for (int x = -4; x <= 4; x++) {
                for (int z = -4; z <= 4; z++) {
                    for (int y = -2; y < 0; y++) {
                        check.method_10103(origin.method_10263() + x, origin.method_10264() + y,
                            origin.method_10260() + z);
                        if (!readable(level, check)) {
                            return false;
                        }
                        // In the 9x9 ring of the two layers below the origin, air cells must be
                        // writable.
                        if (level.method_8320(check).method_26215() && !writable(level, check)) {
                            return false;
                        }
                    }
                }
            }
        } else if (!willowRootsSafe(level, origin)) {
            return false;
        }
        for (int x = -5; x <= 5; x++) {
            for (int z = -5; z <= 5; z++) {
                for (int y = 0; y <= height; y++) {
                    check.method_10103(origin.method_10263() + x, origin.method_10264() + y,
                        origin.method_10260() + z);
                    class_2680 state = level.method_8320(check);
                    // Natural ground beside the trunk near its base may stay; everything else must be clear.
                    boolean sideGround = y <= 2 && (x != 0 || z != 0) && natural(state);
                    if (!sideGround) {
                        if (writable(level, check) && (state.method_26215() || groundPlant(state))) {
                            continue;
                        }
                        return false;
                    }
                    if (Math.abs(x) + Math.abs(z) == 1 && !writable(level, check)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * For each horizontal neighbour, the walk starts one and then two blocks above it and descends
     * through replaceable blocks, each of which must be writable. At the first non-replaceable
     * block, the block below it must be loaded, and if replaceable, writable. If the walk passes
     * four below the origin or leaves loaded space, the method fails.
     */
    private static boolean willowRootsSafe(class_5281 level, class_2338 origin) {
        for (class_2350 side : class_2350.class_2353.field_11062) {
            roots:
            for (int out = 1; out <= 2; out++) {
                class_2338.class_2339 root = origin.method_10093(side)
                    .method_10086(out).method_25503();
                while (root.method_10264() >= origin.method_10264() - 4 && readable(level, root)) {
                    if (willowRootReplaceable(level.method_8320(root))) {
                        if (!writable(level, root)) {
                            return false;
                        }
                        root.method_10098(class_2350.field_11033);
                        continue;
                    }
                    root.method_10098(class_2350.field_11033);
                    if (!readable(level, root)) {
                        return false;
                    }
                    if (willowRootReplaceable(level.method_8320(root)) &&
                        !writable(level, root)) {
                        return false;
                    }
                    continue roots;
                }
                return false;
            }
        }
        return true;
    }

    private static boolean willowRootReplaceable(class_2680 state) {
        return state.method_26215() || state.method_26164(class_3481.field_44470) || state.method_26164(RU_REPLACEABLES) ||
            state.method_27852(class_2246.field_10219);
    }

    private static boolean cypressSurface(class_2680 state) {
        if (state.method_27852(class_2246.field_10219)) {
            return true;
        }
        // Compared by registry id string, so these three blocks match only when they are actually
        // registered.
        String id = class_7923.field_41175.method_10221(state.method_26204()).toString();
        return id.equals("regions_unexplored:peat_grass_block") ||
            id.equals("regions_unexplored:silt_grass_block") ||
            id.equals("regions_unexplored:alpha_grass_block");
    }

    /**
     * The target must be writable air over a natural block. Weights out of 100 are 33, 18, 13, 10,
     * 10, 10 and 6. For example, 70 picks cypress_shrub, or field_10313 if it is absent. A
     * class_2320 block also needs a writable, empty cell above and is placed through method_10021.
     */
    private static boolean groundPlant(class_5281 level, class_2338 pos,
                                       class_5819 random) {
        if (!writable(level, pos) || !level.method_8320(pos).method_26215() ||
            !natural(level.method_8320(pos.method_10074()))) {
            return false;
        }
        int choice = random.method_43048(100);
        class_2248 block = choice < 33 ? class_2246.field_10112 :
            choice < 51 ? optionalBlock("elephant_ear", class_2246.field_10313) :
            choice < 64 ? optionalBlock("willow_shrub", class_2246.field_10313) :
            choice < 74 ? optionalBlock("cypress_shrub", class_2246.field_10313) :
            choice < 84 ? optionalBlock("cattail", class_2246.field_10313) :
            choice < 94 ? class_2246.field_10479 : class_2246.field_10086;
        class_2680 plant = block.method_9564();
        if (!plant.method_26184(level, pos)) {
            return false;
        }
        if (block instanceof class_2320) {
            if (writable(level, pos.method_10084()) && level.method_8320(pos.method_10084()).method_26215()) {
                class_2320.method_10021(level, plant, pos, 2);
                return true;
            }
            return false;
        }
        return level.method_8652(pos, plant, 2);
    }

    /**
     * Runs only if the resolved block is a class_2320 with field_12508. It sets field_12508 true
     * and field_12607 in the water cell, and field_12609 with field_12508 false above it.
     */
    private static boolean waterCattail(class_5281 level, class_2338 pos) {
        class_2248 block = optionalBlock("cattail", class_2246.field_10313);
        class_2680 plant = block.method_9564();
        if (!(block instanceof class_2320)) {
            return false;
        }
        if (!plant.method_28498(class_2741.field_12508) ||
            !writable(level, pos.method_10084()) ||
            !level.method_8320(pos.method_10084()).method_26215()) {
            return false;
        }
        plant = plant.method_11657(class_2741.field_12508, true)
            .method_11657(class_2320.field_10929, class_2756.field_12607);
        if (!plant.method_26184(level, pos)) {
            return false;
        }
        level.method_8652(pos, plant, 2);
        level.method_8652(pos.method_10084(), plant.method_11657(class_2320.field_10929, class_2756.field_12609)
            .method_11657(class_2741.field_12508, false), 2);
        return true;
    }

    /**
     * field_10460 and field_37576 are blocks that pools and painting write themselves, so
     * repainted floors still count as natural for later steps.
     */
    private static boolean natural(class_2680 state) {
        return state.method_26164(class_3481.field_25806) || state.method_26164(class_3481.field_29822) ||
            state.method_27852(class_2246.field_10255) || state.method_27852(class_2246.field_10460)
            || state.method_27852(class_2246.field_37576);
    }

    /**
     * Used by treeSpace to let these existing plants occupy tree space.
     */
    private static boolean groundPlant(class_2680 state) {
        return state.method_27852(class_2246.field_10112) || state.method_27852(class_2246.field_10479) ||
            state.method_27852(class_2246.field_10313) || state.method_27852(class_2246.field_10214) ||
            state.method_26164(class_3481.field_15480);
    }

    private static boolean writable(class_5281 level, class_2338 pos) {
        // The lower bound is inclusive and the upper bound exclusive, six blocks in from each
        // world limit. The position must also pass method_22340 and method_37368 and lie in BIOME.
        return pos.method_10264() >= level.method_31607() + 6 && pos.method_10264() < level.method_31600() - 6 &&
            level.method_22340(pos) && level.method_37368(pos) &&
            level.method_23753(pos).method_40225(BIOME);
    }

    private static boolean readable(class_5281 level, class_2338 pos) {
        // Only requires the full world height range and method_22340, with no biome or margin
        // check, so tree checks can inspect blocks they will not edit.
        return pos.method_10264() >= level.method_31607() &&
            pos.method_10264() < level.method_31600() && level.method_22340(pos);
    }

    /**
     * Builds a class_4643 configuration on the spot, so the willow cast and height sampling in
     * generation always find the expected type.
     */
    private static class_2975<?, ?> fallbackTree() {
        return new class_2975<>(class_3031.field_24134, new class_4643.class_4644(
            class_4651.method_38432(optionalBlock("willow_log", class_2246.field_10431)),
            new class_5140(7, 2, 1),
            class_4651.method_38432(optionalBlock("willow_leaves", class_2246.field_10503)),
            new class_4646(class_6016.method_34998(3), class_6016.method_34998(0), 3), new class_5204(1, 0, 1))
            .method_27376(java.util.List.of(new class_4661(0.25F))).method_23445());
    }

    /**
     * Each field resolves its block once, when the palette is constructed.
     */
    private static final class Palette {
        final class_2680 grass = optionalBlock("peat_grass_block", class_2246.field_10219).method_9564();
        final class_2680 dirt = optionalBlock("peat_dirt", class_2246.field_10566).method_9564();
        final class_2680 mud = optionalBlock("peat_mud", class_2246.field_37576).method_9564();
    }

    private static class_2248 optionalBlock(
        String path, class_2248 fallback) {
        // When regions_unexplored has not registered the path, the given vanilla block is used
        // instead.
        return class_7923.field_41175.method_17966(id("regions_unexplored", path)).orElse(fallback);
    }

    private static class_2960 id(String namespace, String path) {
        return class_2960.method_60655(namespace, path);
    }
}
