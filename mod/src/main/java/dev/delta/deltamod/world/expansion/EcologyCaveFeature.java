/*
 * Decorates cave floors in one named dimension. The generate method scans each column of the chunk
 * from high to low for a floor under at least eight open blocks inside the feature's biomes. It
 * swaps in a ground block chosen by the subclass, records the floor, and then passes a Plot to the
 * subclass's decorate. Plot carries the world, random source, chunk, floor list and a changed flag
 * that becomes the generate result, and its checks (owned, writable, fresh, ground, air) gate
 * every write. Shapes are gathered in a Plan, an ordered map from position to state, and written
 * all at once by commit or commitTree, which reject the whole plan if any cell or column fails.
 */
package dev.delta.deltamod.world.expansion;

import dev.delta.deltamod.world.CavePlantSafety;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1923;
import net.minecraft.class_1959;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2320;
import net.minecraft.class_2338;
import net.minecraft.class_2346;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_2746;
import net.minecraft.class_2756;
import net.minecraft.class_2758;
import net.minecraft.class_2769;
import net.minecraft.class_2791;
import net.minecraft.class_2806;
import net.minecraft.class_2821;
import net.minecraft.class_2839;
import net.minecraft.class_2960;
import net.minecraft.class_2975;
import net.minecraft.class_3031;
import net.minecraft.class_3111;
import net.minecraft.class_3233;
import net.minecraft.class_3481;
import net.minecraft.class_4643;
import net.minecraft.class_4662;
import net.minecraft.class_5281;
import net.minecraft.class_5321;
import net.minecraft.class_5819;
import net.minecraft.class_5821;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

/**
 * Each subclass passes one biome name, and the feature then acts in both that biome and its
 * "small_" counterpart.
 */
abstract class EcologyCaveFeature extends class_3031<class_3111> {
    /**
     * Outside the dimension with this id, generate returns false before reading or writing
     * anything.
     */
    private static final class_2960 DIMENSION =
            class_2960.method_60655("grandunderground", "grandunderground");
    /**
     * Blocks that natural() accepts as floor material, together with the soils placed earlier in
     * the same Plot.
     */
    private static final Set<class_2248> NATURAL = Set.of(class_2246.field_10340, class_2246.field_28888,
            class_2246.field_10474, class_2246.field_10508, class_2246.field_10115, class_2246.field_27165,
            class_2246.field_10566, class_2246.field_10253, class_2246.field_28685, class_2246.field_10219,
            class_2246.field_10520, class_2246.field_10402, class_2246.field_28681, class_2246.field_10460,
            class_2246.field_37576, class_2246.field_37556, class_2246.field_10102, class_2246.field_10534,
            class_2246.field_10255, class_2246.field_10515, class_2246.field_23869, class_2246.field_22091,
            class_2246.field_29032, class_2246.field_10415, class_2246.field_9979, class_2246.field_10344);
    /**
     * The four directions fallenLog picks from at random; the log is laid along the chosen
     * direction's axis.
     */
    protected static final class_2350[] CARDINAL = {class_2350.field_11043, class_2350.field_11034,
            class_2350.field_11035, class_2350.field_11039};
    /**
     * owned() accepts either of these two keys, while small() tests only smallBiome.
     */
    private final class_5321<class_1959> mainBiome;
    private final class_5321<class_1959> smallBiome;

    protected EcologyCaveFeature(String name) {
        super(class_3111.field_24893);
        this.mainBiome = class_5321.method_29179(class_7924.field_41236,
                class_2960.method_60655("grandunderground", name));
        this.smallBiome = class_5321.method_29179(class_7924.field_41236,
                class_2960.method_60655("grandunderground", "small_" + name));
    }

    /**
     * Returns the state that should replace the floor at floor. The generate method writes it only
     * if it holds no fluid, is not a class_2346 block and passes the same upward-face check that
     * supported() uses.
     */
    protected abstract class_2680 ground(Plot plot, class_2338 floor);

    /**
     * Called once per chunk, after all floors are collected, and only when at least one floor was
     * found; writes should go through Plot so that changed is set.
     */
    protected abstract void decorate(Plot plot);

    /**
     * States for which this returns true count as open space in the floor scan, provided they hold
     * no fluid; by default only air counts.
     */
    protected boolean canopy(class_2680 existing) {
        return false;
    }

    @Override
    public final boolean method_13151(class_5821<class_3111> context) {
        if (!context.method_33652().method_8410().method_27983().method_29177().equals(DIMENSION)) return false;
        // A fresh Plot is made on each call, so floors, soils and the freshChunks cache last for
        // one chunk only.
        Plot plot = new Plot(context.method_33652(), context.method_33654(), new class_1923(context.method_33655()));
        class_2338.class_2339 mutable = new class_2338.class_2339();
        for (int x = plot.chunk.method_8326(); x <= plot.chunk.method_8327(); x++)
            for (int z = plot.chunk.method_8328(); z <= plot.chunk.method_8329(); z++) {
                // clear counts the unbroken open blocks directly above the current y, and a solid
                // block that is not a floor resets it.
                int clear = 0;
                // Scan downwards for the first solid floor below at least 8 blocks of open space.
                for (int y = plot.world.method_31600() - 6; y >= plot.world.method_31607() + 5; y--) {
                    mutable.method_10103(x, y, z);
                    class_2680 existing = plot.world.method_8320(mutable);
                    if ((existing.method_26215() || canopy(existing)) && existing.method_26227().method_15769()) {
                        clear++;
                        continue;
                    }
                    // A floor needs at least 8 open blocks above it, must pass ground(), and the
                    // block above it must be in an owned biome. For example, 10 air blocks over
                    // stone are accepted, while 5 air over stone resets clear to 0 and the scan
                    // goes lower.
                    if (clear < 8 || !plot.ground(mutable) || !plot.owned(mutable.method_10084())) {
                        clear = 0;
                        continue;
                    }
                    // The mutable position keeps changing, so an immutable copy is stored before
                    // it goes into floors.
                    class_2338 floorPos = mutable.method_10062();
                    class_2680 ecological = ground(plot, floorPos);
                    // A replacement that fails these checks is not written, but the column's floor
                    // is still recorded below.
                    if (ecological.method_26227().method_15769() && !(ecological.method_26204() instanceof class_2346) &&
                            ecological.method_26206(plot.world, floorPos, class_2350.field_11036)) {
                        // soils records the block even when no write is needed, so that natural()
                        // later treats it as ground.
                        plot.soils.add(ecological.method_26204());
                        // An identical state is not rewritten, so it does not mark the plot as
                        // changed.
                        if (!existing.equals(ecological)) {
                            plot.world.method_8652(floorPos, ecological, 2);
                            plot.changed = true;
                        }
                    }
                    plot.floors.add(floorPos);
                    // Only the highest qualifying floor in each column is kept.
                    break;
                }
            }
        if (plot.floors.isEmpty()) return false;
        decorate(plot);
        // The result is true only if some write actually happened, whether here or in decorate.
        return plot.changed;
    }

    /**
     * Looks up a block by id in the "regions_unexplored" namespace and returns fallback when the
     * registry has no entry for it.
     */
    protected static class_2248 ru(String path, class_2248 fallback) {
        return class_7923.field_41175.method_17966(class_2960.method_60655("regions_unexplored", path)).orElse(fallback);
    }

    /**
     * Sets the leaf distance property to 1 only when the resolved block has it, so a fallback
     * block without it is returned unchanged.
     */
    protected static class_2680 leaves(String path, class_2248 fallback) {
        class_2680 state = ru(path, fallback).method_9564();
        if (state.method_28498(class_2741.field_12541)) state = state.method_11657(class_2741.field_12541, 1);
        return state;
    }

    /**
     * The axis is applied only if the state has that property; other states pass through as they
     * are.
     */
    protected static class_2680 axis(class_2680 state, class_2350.class_2351 value) {
        return state.method_28498(class_2741.field_12496) ? state.method_11657(class_2741.field_12496, value) : state;
    }

    /**
     * Sets the value only when the block has an integer property of that name whose allowed values
     * include it. For example, hang asks for age 25, and a block whose age range lacks 25 is left
     * unchanged.
     */
    protected static class_2680 integer(class_2680 state, String name, int value) {
        class_2769<? extends Comparable<?>> property = state.method_26204().method_9595().method_11663(name);
        if (property instanceof class_2758 integers && integers.method_11898().contains(value))
            return state.method_11657(integers, value);
        return state;
    }

    /**
     * Sets the value only if the named property exists and is boolean; otherwise the state is
     * returned unchanged.
     */
    protected static class_2680 flag(class_2680 state, String name, boolean value) {
        class_2769<? extends Comparable<?>> property = state.method_26204().method_9595().method_11663(name);
        return property instanceof class_2746 flag ? state.method_11657(flag, value) : state;
    }

    /**
     * Cell insertion order is kept, and commit writes cells in that same order.
     */
    protected static final class Plan {
        final LinkedHashMap<class_2338, class_2680> cells = new LinkedHashMap<>();

        /**
         * put overwrites any earlier cell, and the key is made immutable so callers may pass
         * mutable positions.
         */
        void put(class_2338 pos, class_2680 state) {
            cells.put(pos.method_10062(), state);
        }

        /**
         * leaf never replaces an earlier cell, so wood planned before leaves wins, while a later
         * put can still replace a leaf.
         */
        void leaf(class_2338 pos, class_2680 state) {
            cells.putIfAbsent(pos.method_10062(), state);
        }

        /**
         * Draws a face-connected path by moving along one axis at a time toward rounded waypoints.
         * For example, start (0,0,0) and end (3,1,0) give steps=3 and waypoints (1,0,0), (2,1,0),
         * (3,1,0), producing the cells (0,0,0),(1,0,0),(2,0,0),(2,1,0),(3,1,0).
         */
        void line(class_2338 start, class_2338 end, class_2680 wood) {
            class_2338 current = start;
            put(current, wood);
            // steps is the largest axis difference and at least 1, so when start equals end only
            // that one cell is placed.
            int steps = Math.max(1, Math.max(Math.abs(end.method_10263() - start.method_10263()),
                    Math.max(Math.abs(end.method_10264() - start.method_10264()),
                            Math.abs(end.method_10260() - start.method_10260()))));
            for (int i = 1; i <= steps; i++) {
                class_2338 target = new class_2338(
                        start.method_10263() + Math.round((end.method_10263() - start.method_10263()) * (float) i / steps),
                        start.method_10264() + Math.round((end.method_10264() - start.method_10264()) * (float) i / steps),
                        start.method_10260() + Math.round((end.method_10260() - start.method_10260()) * (float) i / steps));
                // Within each step x moves first, then y, then z, and each moved cell gets the
                // axis it travelled along; the start cell keeps the wood state as given.
                while (current.method_10263() != target.method_10263()) {
                    current = current.method_10069(Integer.signum(target.method_10263() - current.method_10263()), 0, 0);
                    put(current, axis(wood, class_2350.class_2351.field_11048));
                }
                while (current.method_10264() != target.method_10264()) {
                    current = current.method_10086(Integer.signum(target.method_10264() - current.method_10264()));
                    put(current, axis(wood, class_2350.class_2351.field_11052));
                }
                while (current.method_10260() != target.method_10260()) {
                    current = current.method_10069(0, 0, Integer.signum(target.method_10260() - current.method_10260()));
                    put(current, axis(wood, class_2350.class_2351.field_11051));
                }
            }
        }

        // Breadth-first search from non-leaf cells to assign leaf distances (7 when unreachable).
        void connectLeaves() {
            ArrayDeque<class_2338> queue = new ArrayDeque<>();
            Map<class_2338, Integer> distances = new HashMap<>();
            for (Map.Entry<class_2338, class_2680> entry : cells.entrySet()) {
                // Every planned cell without a distance property, such as wood, is a source with
                // distance 0.
                if (!entry.getValue().method_28498(class_2741.field_12541)) {
                    distances.put(entry.getKey(), 0);
                    queue.add(entry.getKey());
                }
            }
            while (!queue.isEmpty()) {
                class_2338 position = queue.poll();
                int next = distances.get(position) + 1;
                // Expansion stops once the next distance would exceed 6, so leaves farther away
                // than that stay unset and get 7.
                if (next > 6) continue;
                for (class_2350 direction : class_2350.values()) {
                    class_2338 neighbour = position.method_10093(direction);
                    class_2680 state = cells.get(neighbour);
                    // The search passes only through leaf cells in this plan; blocks already in
                    // the world are never used as sources or paths.
                    if (state != null && state.method_28498(class_2741.field_12541) && !distances.containsKey(neighbour)) {
                        distances.put(neighbour, next);
                        queue.add(neighbour);
                    }
                }
            }
            // Entries are replaced in place, so the map's order and its non-leaf cells stay the
            // same.
            for (Map.Entry<class_2338, class_2680> entry : cells.entrySet()) {
                if (entry.getValue().method_28498(class_2741.field_12541))
                    entry.setValue(entry.getValue().method_11657(class_2741.field_12541,
                            distances.getOrDefault(entry.getKey(), 7)));
            }
        }

        /**
         * Adds leaf cells inside an ellipsoid with a tolerance of 1.1. With all radii 2, the cell
         * (2,0,0) scores 1.0 and is added, (2,1,0) scores 1.25 and is skipped, and (1,1,1) scores
         * 0.75 and is added.
         */
        void crown(class_2338 center, int radiusX, int radiusY, int radiusZ, class_2680 state) {
            for (int x = -radiusX; x <= radiusX; x++)
                for (int y = -radiusY; y <= radiusY; y++)
                    for (int z = -radiusZ; z <= radiusZ; z++) {
                        double dx = (double) x * x / (radiusX * radiusX);
                        double dy = (double) y * y / (radiusY * radiusY);
                        double dz = (double) z * z / (radiusZ * radiusZ);
                        // leaf is used, so a cell already planned as wood is kept.
                        if (dx + dy + dz <= 1.1) leaf(center.method_10069(x, y, z), state);
                    }
        }
    }

    /**
     * Holds the state for one chunk's decoration; it is an inner class because owned() and plant()
     * read the outer biome keys.
     */
    protected final class Plot {
        final class_5281 world;
        final class_5819 random;
        final class_1923 chunk;
        final List<class_2338> floors = new ArrayList<>();
        final Set<class_2248> soils = new HashSet<>();
        /**
         * Caches the fresh() result per chunk key, so each neighbouring chunk is fetched at most
         * once per Plot.
         */
        final Map<Long, Boolean> freshChunks = new HashMap<>();
        /**
         * This is set by every successful write, and generate returns it.
         */
        boolean changed;

        Plot(class_5281 world, class_5819 random, class_1923 chunk) {
            this.world = world;
            this.random = random;
            this.chunk = chunk;
        }

        /**
         * Returns false whenever CaveBiomeBounds.canRead rejects the position.
         */
        boolean small(class_2338 pos) {
            return CaveBiomeBounds.canRead(world, pos) && world.method_23753(pos).method_40225(smallBiome);
        }

        boolean owned(class_2338 pos) {
            if (!CaveBiomeBounds.canRead(world, pos)) return false;
            class_6880<class_1959> biome = world.method_23753(pos);
            return biome.method_40225(mainBiome) || biome.method_40225(smallBiome);
        }

        /**
         * All four checks must pass. This does not look at the current block, so callers pair it
         * with air() or airOrLeaves().
         */
        boolean writable(class_2338 pos) {
            return !world.method_31606(pos) && world.method_37368(pos) && fresh(pos) && owned(pos);
        }

        // During chunk generation, only write into proto chunks that are still being generated.
        private boolean fresh(class_2338 pos) {
            // Only a class_3233 world is restricted by chunk status; in any other world every
            // position counts as fresh.
            if (!(world instanceof class_3233)) return true;
            // Chunk coordinates use an arithmetic shift, so x=-1 maps to chunk -1, not 0.
            return freshChunks.computeIfAbsent(class_1923.method_8331(pos.method_10263() >> 4, pos.method_10260() >> 4), ignored -> {
                // The last argument keeps the chunk from being forced, so an unavailable chunk is
                // not an instance of the tested types and the result is false.
                class_2791 chunk = world.method_8402(pos.method_10263() >> 4, pos.method_10260() >> 4,
                        class_2806.field_12798, false);
                return chunk instanceof class_2839 && !(chunk instanceof class_2821) &&
                        !chunk.method_39461() && chunk.method_12009().method_60549(class_2806.field_12805);
            });
        }

        /**
         * The block must be empty and free of fluid, and the height check comes before the state
         * is read.
         */
        boolean air(class_2338 pos) {
            return !world.method_31606(pos) && world.method_8320(pos).method_26215() &&
                    world.method_8316(pos).method_15769();
        }

        /**
         * Also accepts soil blocks that generate wrote in this chunk.
         */
        boolean natural(class_2680 state) {
            return NATURAL.contains(state.method_26204()) || soils.contains(state.method_26204());
        }

        boolean supported(class_2338 pos) {
            class_2680 state = world.method_8320(pos);
            return state.method_26227().method_15769() && !(state.method_26204() instanceof class_2346) &&
                    state.method_26206(world, pos, class_2350.field_11036);
        }

        /**
         * The block below must also be supported, so a floor needs two solid layers.
         */
        boolean ground(class_2338 pos) {
            class_2680 state = world.method_8320(pos);
            return writable(pos) && natural(state) && state.method_26227().method_15769() &&
                    state.method_26206(world, pos, class_2350.field_11036) && supported(pos.method_10074());
        }

        /**
         * Checks offsets from +radius down to -radius and returns the highest floor that has
         * writable air above it, or null. For example, radius 2 tries offsets 2, 1, 0, -1, -2.
         */
        class_2338 groundNear(class_2338 center, int radius) {
            for (int y = radius; y >= -radius; y--) {
                class_2338 floor = center.method_10086(y);
                if (ground(floor) && air(floor.method_10084()) && writable(floor.method_10084())) return floor;
            }
            return null;
        }

        /**
         * Runs a Fisher–Yates shuffle on a copy using the plot's random source, so floors keeps
         * its order and the result depends only on that source.
         */
        List<class_2338> candidates() {
            List<class_2338> shuffled = new ArrayList<>(floors);
            for (int i = shuffled.size() - 1; i > 0; i--) {
                int swap = random.method_43048(i + 1);
                class_2338 current = shuffled.get(i);
                shuffled.set(i, shuffled.get(swap));
                shuffled.set(swap, current);
            }
            return shuffled;
        }

        /**
         * Writes all or nothing: an empty plan, a plan over 4096 cells, or any failed check
         * returns false before anything is written.
         */
        boolean commit(Plan plan, int columnClearance) {
            if (plan.cells.isEmpty() || plan.cells.size() > 4096) return false;
            Map<Long, class_2338> tops = new HashMap<>();
            for (Map.Entry<class_2338, class_2680> entry : plan.cells.entrySet()) {
                class_2338 pos = entry.getKey();
                // Every cell must be writable and currently air, so commit never overwrites an
                // existing block.
                if (!writable(pos) || !air(pos)) return false;
                // Column key packs x into the high and z into the low 32 bits.
                long key = ((long) pos.method_10263()) << 32 ^ pos.method_10260() & 0xffffffffL;
                class_2338 top = tops.get(key);
                // tops keeps the highest planned cell of each column.
                if (top == null || pos.method_10264() > top.method_10264()) tops.put(key, pos);
                // A leaf-tagged cell, using the tag airOrLeaves also checks, fails the plan if any
                // neighbour outside the plan is neither air nor leaf-tagged.
                if (entry.getValue().method_26164(class_3481.field_15503)) {
                    for (class_2350 direction : class_2350.values()) {
                        class_2338 anchor = pos.method_10093(direction);
                        if (!plan.cells.containsKey(anchor) && !air(anchor) &&
                                !world.method_8320(anchor).method_26164(class_3481.field_15503)) return false;
                    }
                }
            }
            // Each column needs columnClearance air blocks above its top cell. For example,
            // clearance 2 with a top at y=40 requires y=41 and y=42 to be air.
            for (class_2338 top : tops.values())
                for (int y = 1; y <= columnClearance; y++)
                    if (!air(top.method_10086(y))) return false;
            for (Map.Entry<class_2338, class_2680> entry : plan.cells.entrySet())
                world.method_8652(entry.getKey(), entry.getValue(), 2);
            changed = true;
            return true;
        }

        /**
         * Returns null when the id is not registered or its configuration is not a class_4643;
         * otherwise CaveTreePlanner builds the plan against this plot's site.
         */
        Plan nativeTree(class_2338 origin, class_2960 featureId) {
            @SuppressWarnings({"rawtypes", "unchecked"})
            class_2975<?, ? extends class_3031<?>> feature = (class_2975) world.method_30349()
                    .method_30530(class_7924.field_41239).method_10223(featureId);
            if (feature == null || !(feature.comp_333() instanceof class_4643 configuration)) return null;
            return CaveTreePlanner.plan(configuration, random, origin, site());
        }

        /**
         * An adapter that lets CaveTreePlanner query this plot; open() accepts existing leaves as
         * well as air.
         */
        private CaveTreePlanner.Site site() {
            return new CaveTreePlanner.Site() {
                @Override
                public boolean writable(class_2338 pos) {
                    return Plot.this.writable(pos);
                }

                @Override
                public boolean open(class_2338 pos) {
                    return airOrLeaves(pos);
                }

                @Override
                public class_2680 state(class_2338 pos) {
                    return world.method_8320(pos);
                }
            };
        }

        /**
         * Each placement from the decorator is dropped silently unless the position is writable
         * air and the state's placement check passes there.
         */
        void decorateTree(class_4662 decorator, Collection<class_2338> logs) {
            CaveTreePlanner.decorate(decorator, logs, random, site(), (pos, state) -> {
                if (!writable(pos) || !air(pos) || !state.method_26184(world, pos)) return;
                world.method_8652(pos, state, 2);
                changed = true;
            });
        }

        /**
         * Works like commit, except that cells and the column clearance may lie on existing
         * leaves, and there is no anchoring rule for leaves.
         */
        boolean commitTree(Plan plan, int columnClearance) {
            if (plan.cells.isEmpty() || plan.cells.size() > 4096) return false;
            Map<Long, class_2338> tops = new HashMap<>();
            for (class_2338 pos : plan.cells.keySet()) {
                if (!writable(pos) || !airOrLeaves(pos)) return false;
                long key = ((long) pos.method_10263()) << 32 ^ pos.method_10260() & 0xffffffffL;
                class_2338 top = tops.get(key);
                if (top == null || pos.method_10264() > top.method_10264()) tops.put(key, pos);
            }
            for (class_2338 top : tops.values())
                for (int y = 1; y <= columnClearance; y++)
                    if (!airOrLeaves(top.method_10086(y))) return false;
            for (Map.Entry<class_2338, class_2680> entry : plan.cells.entrySet()) {
                // A planned leaf is written only where there is air, so existing leaves stay;
                // non-leaf cells overwrite the leaves they land on.
                if (!entry.getValue().method_26164(class_3481.field_15503) || air(entry.getKey()))
                    world.method_8652(entry.getKey(), entry.getValue(), 2);
            }
            // changed is set even if every leaf cell was skipped.
            changed = true;
            return true;
        }

        /**
         * The height check comes before the state is read, just as in air().
         */
        boolean airOrLeaves(class_2338 pos) {
            return air(pos) || (!world.method_31606(pos) && world.method_8320(pos).method_26164(class_3481.field_15503));
        }

        boolean plant(class_2338 floor, class_2680 state) {
            class_2338 above = floor.method_10084();
            // The plant goes on the block above floor; that block must be writable air and accept
            // the state, and floor itself must be in an owned biome.
            if (!writable(above) || !air(above) || !owned(floor) || !state.method_26184(world, above)) return false;
            // A class_2320 block needs a second writable air block above, gets lower and upper
            // halves, and is registered with CavePlantSafety together with both biome keys.
            if (state.method_26204() instanceof class_2320) {
                if (!writable(above.method_10084()) || !air(above.method_10084())) return false;
                class_2680 lower = state.method_11657(class_2741.field_12533, class_2756.field_12607);
                class_2680 upper = state.method_11657(class_2741.field_12533, class_2756.field_12609);
                world.method_8652(above, lower, 2);
                world.method_8652(above.method_10084(), upper, 2);
                CavePlantSafety.register(world, above, lower, upper, Set.of(mainBiome, smallBiome));
            } else {
                world.method_8652(above, state, 2);
            }
            changed = true;
            return true;
        }

        boolean hang(class_2338 anchor, String headPath, String bodyPath, int wanted) {
            class_2248 headBlock = ru(headPath, class_2246.field_28675);
            class_2248 bodyBlock = ru(bodyPath, class_2246.field_28676);
            // If either id is missing, both fallbacks are used, so head and body never come from
            // different sets.
            if (headBlock == class_2246.field_28675 || bodyBlock == class_2246.field_28676) {
                headBlock = class_2246.field_28675;
                bodyBlock = class_2246.field_28676;
            }
            // The head requests age 25 and tip true; each property is applied only where the block
            // has it.
            class_2680 head = flag(integer(headBlock.method_9564(), "age", 25), "tip", true);
            // The head state must be placeable at the cell directly below anchor.
            if (!head.method_26184(world, anchor.method_10074())) return false;
            int length = 0;
            for (int i = 1; i <= wanted; i++) {
                class_2338 pos = anchor.method_10087(i);
                // Each vine cell needs the two blocks under it to be air, so the vine stops at
                // least two blocks above any obstacle. For example, with anchor at y=60 and solid
                // ground at y=55, cells 59 and 58 pass, 57 fails, and length is 2.
                if (!writable(pos) || !air(pos) || !air(pos.method_10074()) || !air(pos.method_10087(2))) break;
                length = i;
            }
            if (length == 0) return false;
            Plan vine = new Plan();
            for (int i = 1; i <= length; i++)
                vine.put(anchor.method_10087(i),
                        i == length ? head : flag(bodyBlock.method_9564(), "tip", false));
            // Clearance 0 is used because the cells were already checked as air, and commit still
            // checks them again.
            return commit(vine, 0);
        }

        /**
         * Hangs vines from the source plan's cells that carry either tag and have no planned cell
         * directly below. Each one is tried with a 1-in-rarity chance and a length from 1 to
         * wanted.
         */
        void drape(Plan source, String headPath, String bodyPath, int rarity, int wanted) {
            for (Map.Entry<class_2338, class_2680> entry : source.cells.entrySet()) {
                if (!entry.getValue().method_26164(class_3481.field_15503) &&
                        !entry.getValue().method_26164(class_3481.field_15475)) continue;
                if (source.cells.containsKey(entry.getKey().method_10074()) ||
                        random.method_43048(rarity) != 0) continue;
                hang(entry.getKey(), headPath, bodyPath, 1 + random.method_43048(wanted));
            }
        }

        /**
         * Lays length logs along a random cardinal direction, one block above start's row, with
         * the axis matching that direction.
         */
        boolean fallenLog(class_2338 start, class_2680 wood, int length) {
            class_2350 direction = CARDINAL[random.method_43048(4)];
            Plan fallen = new Plan();
            for (int i = 0; i < length; i++) {
                class_2338 pos = start.method_10079(direction, i).method_10084();
                // Both ends must rest on ground(). A middle cell may rest on a supported block, or
                // bridge a one-block gap over ground two below; for length 3 only i=1 can bridge.
                if (i == 0 || i == length - 1) {
                    if (!ground(pos.method_10074())) return false;
                } else if (!supported(pos.method_10074()) && !ground(pos.method_10087(2))) return false;
                fallen.put(pos, axis(wood, direction.method_10166()));
            }
            // Clearance 2 requires two air blocks above every log cell.
            return commit(fallen, 2);
        }
    }
}
