/*
 * Plans and places water basins and stone arches, and finds floor spots, inside one family of cave
 * biomes in the grandunderground dimension. The queries readable, owned, natural, stationary and
 * touchesFluid gate every edit. Plan gathers block edits by position, checks them all in valid and
 * writes only in commit, so a structure is placed whole or not at all. basin fills a Plan and a
 * water set and wraps them in a Basin, whose commit also writes the aquatic states, registers the
 * pool with CavePoolSafety and schedules fluid ticks. Chunk freshness is cached for the lifetime
 * of the instance.
 */
package dev.delta.deltamod.world.expansion;

import dev.delta.deltamod.world.CavePoolSafety;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1923;
import net.minecraft.class_1959;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2346;
import net.minecraft.class_2350;
import net.minecraft.class_2382;
import net.minecraft.class_2680;
import net.minecraft.class_2746;
import net.minecraft.class_2769;
import net.minecraft.class_2791;
import net.minecraft.class_2806;
import net.minecraft.class_2821;
import net.minecraft.class_2839;
import net.minecraft.class_2960;
import net.minecraft.class_3233;
import net.minecraft.class_3612;
import net.minecraft.class_5281;
import net.minecraft.class_5321;
import net.minecraft.class_5819;
import net.minecraft.class_7924;

final class AquaCaveSupport {
    private static final class_2960 DIMENSION = class_2960.method_60655("grandunderground", "grandunderground");
    /**
     * Blocks that non-air-only edits may replace; natural also requires an empty fluid state, so a
     * listed block holding fluid is refused.
     */
    private static final Set<class_2248> NATURAL = Set.of(class_2246.field_10340, class_2246.field_28888,
            class_2246.field_10474, class_2246.field_10508, class_2246.field_10115, class_2246.field_27165,
            class_2246.field_10566, class_2246.field_10253, class_2246.field_28685, class_2246.field_10219,
            class_2246.field_10520, class_2246.field_28681, class_2246.field_10460, class_2246.field_37576,
            class_2246.field_37556, class_2246.field_10102, class_2246.field_10534, class_2246.field_10255,
            class_2246.field_9979, class_2246.field_10467, class_2246.field_10344, class_2246.field_10415,
            class_2246.field_27114, class_2246.field_22091, class_2246.field_29032, class_2246.field_23869,
            class_2246.field_10515, class_2246.field_10471);
    final class_5281 world;
    final Set<class_5321<class_1959>> family;
    private final class_5321<class_1959> small;
    /**
     * Caches the fresh result per packed chunk coordinate and is never cleared, so a chunk judged
     * once keeps that answer for this instance, false results included.
     */
    private final Map<Long, Boolean> freshChunks = new HashMap<>();

    /**
     * One family name yields two biome keys, for example "lagoon" gives grandunderground:lagoon
     * and grandunderground:small_lagoon; both count as owned, while small checks only the second.
     */
    AquaCaveSupport(class_5281 world, String family) {
        this.world = world;
        small = key("small_" + family);
        this.family = Set.of(key(family), small);
    }

    private static class_5321<class_1959> key(String path) {
        return class_5321.method_29179(class_7924.field_41236, class_2960.method_60655("grandunderground", path));
    }

    boolean enabled() { return world.method_8410().method_27983().method_29177().equals(DIMENSION); }

    boolean small(class_2338 pos) {
        // The biome is looked up only after CaveBiomeBounds allows reading at this position.
        return CaveBiomeBounds.canRead(world, pos) && world.method_23753(pos).method_40225(small);
    }

    boolean readable(class_2338 pos) {
        // Keeps a five-block margin at both height limits and needs the position loaded; with
        // limits 0 and 256, y may run from 6 to 250.
        return pos.method_10264() > world.method_31607() + 5 && pos.method_10264() < world.method_31600() - 5
                && world.method_22340(pos);
    }

    boolean owned(class_2338 pos) {
        // Cheap height and load checks run first, and the cached freshness check runs before the
        // biome lookup.
        return readable(pos) && world.method_37368(pos) && fresh(pos) && CaveBiomeBounds.canRead(world, pos)
                && family.stream().anyMatch(world.method_23753(pos)::method_40225);
    }

    // During generation, only touch proto chunks that are still being generated.
    private boolean fresh(class_2338 pos) {
        // Outside a class_3233 world no chunk filtering applies.
        if (!(world instanceof class_3233)) return true;
        return this.freshChunks.computeIfAbsent(class_1923.method_8331(pos.method_10263() >> 4, pos.method_10260() >> 4), ignored -> {
            class_2791 chunk = world.method_8402(pos.method_10263() >> 4, pos.method_10260() >> 4, class_2806.field_12798, false);
            return chunk instanceof class_2839 && !(chunk instanceof class_2821) && !chunk.method_39461()
                    && chunk.method_12009().method_60549(class_2806.field_12805);
        });
    }

    /**
     * Used both to accept target blocks in plans and to accept floor blocks in floors and basin
     * cells.
     */
    boolean natural(class_2680 state) { return state.method_26227().method_15769() && NATURAL.contains(state.method_26204()); }

    boolean air(class_2338 pos) { return readable(pos) && world.method_8320(pos).method_26215(); }

    /**
     * Acts as the solid-support test for floors, basin walls, arch feet and plan supports: no
     * fluid, not a class_2346, method_26234 must hold, and no true "has_gravity" property.
     */
    boolean stationary(class_2338 pos) {
        if (!readable(pos)) return false;
        class_2680 state = world.method_8320(pos);
        if (!state.method_26227().method_15769() || state.method_26204() instanceof class_2346
                || !state.method_26234(world, pos)) return false;
        // The property is found by name, so any block with a boolean "has_gravity" flag set true
        // is rejected; a property of that name that is not boolean, or no such property, lets the
        // block pass.
        class_2769<?> flag = state.method_26204().method_9595().method_11663("has_gravity");
        return !(flag instanceof class_2746 gravity) || !state.method_11654(gravity);
    }

    boolean touchesFluid(class_2338 pos) {
        for (class_2350 direction : class_2350.values()) {
            class_2338 neighbor = pos.method_10093(direction);
            // An unreadable neighbor counts as fluid, so cells at the edge of the readable range
            // are treated as touching fluid and refused.
            if (!readable(neighbor) || !world.method_8316(neighbor).method_15769()) return true;
        }
        return false;
    }

    /**
     * Samples every second x and z in the chunk of center and scans each sampled column downward
     * from top minus 7, counting consecutive air. At most one floor is kept per column: the first
     * block that has at least clearance air above it and passes the checks. Example with clearance
     * 3: air, air, stone gives open 2, so the stone is skipped and the count resets to 0.
     */
    List<class_2338> floors(class_2338 center, int clearance, class_5819 random) {
        List<class_2338> found = new ArrayList<>();
        class_1923 chunk = new class_1923(center);
        class_2338.class_2339 mutable = new class_2338.class_2339();
        for (int x = chunk.method_8326(); x <= chunk.method_8327(); x += 2)
            for (int z = chunk.method_8328(); z <= chunk.method_8329(); z += 2) {
                int open = 0;
                for (int y = world.method_31600() - 7; y > world.method_31607() + 8; y--) {
                    mutable.method_10103(x, y, z);
                    class_2680 state = world.method_8320(mutable);
                    if (state.method_26215()) {
                        open++;
                        continue;
                    }
                    // Both the floor and the block above it must be owned, and the block below
                    // must be stationary, so the floor rests on solid ground.
                    if (open >= clearance && natural(state) && owned(mutable) && owned(mutable.method_10084())
                            && stationary(mutable.method_10074())) {
                        found.add(mutable.method_10062());
                        break;
                    }
                    open = 0;
                }
            }
        // Fisher-Yates shuffle driven by the caller's random, so candidate order follows the seed
        // and not the scan order.
        for (int i = found.size() - 1; i > 0; i--) Collections.swap(found, i, random.method_43048(i + 1));
        return found;
    }

    Plan plan() { return new Plan(); }

    /**
     * Edits are collected here and the world is not touched until commit; putting the same
     * position again overwrites both its state and its air-only flag.
     */
    final class Plan {
        private final Map<class_2338, class_2680> blocks = new LinkedHashMap<>();
        /**
         * true means the target must be air at validation time; false means it must be a natural
         * block.
         */
        private final Map<class_2338, Boolean> airOnly = new HashMap<>();
        /**
         * The surface height for water cells that may border existing source water with the same
         * surface.
         */
        private final Map<class_2338, Integer> connectingWater = new HashMap<>();
        /**
         * Positions that must end up solid: either the current block is stationary or the planned
         * replacement is a fluid-free state that passes method_26234.
         */
        private final Set<class_2338> supports = new HashSet<>();
        /**
         * Positions that must be owned air when validated; they are never written.
         */
        private final Set<class_2338> clear = new HashSet<>();

        Plan air(class_2338 pos, class_2680 state) { return put(pos, state, true); }
        Plan ground(class_2338 pos, class_2680 state) { return put(pos, state, false); }
        Plan connectingWater(class_2338 pos, int surfaceY) {
            this.connectingWater.put(pos.method_10062(), surfaceY);
            return ground(pos, class_2246.field_10382.method_9564());
        }

        private Plan put(class_2338 pos, class_2680 state, boolean airOnly) {
            this.blocks.put(pos.method_10062(), state);
            this.airOnly.put(pos.method_10062(), airOnly);
            return this;
        }

        Plan support(class_2338 pos) { this.supports.add(pos.method_10062()); return this; }
        Plan clear(class_2338 pos) { this.clear.add(pos.method_10062()); return this; }

        /**
         * Reads the world at call time, so a plan that passed earlier can fail later. Every target
         * must be owned and must match its air-only or natural requirement, with no field_10021
         * block directly above or below.
         */
        boolean valid() {
            if (this.blocks.isEmpty() || this.blocks.size() > 16_000) return false;
            for (Map.Entry<class_2338, class_2680> entry : this.blocks.entrySet()) {
                class_2338 pos = entry.getKey();
                if (!owned(pos)) return false;
                class_2680 old = world.method_8320(pos);
                if (this.airOnly.get(pos) ? !old.method_26215() : !natural(old)) return false;
                if (world.method_8320(pos.method_10084()).method_27852(class_2246.field_10021)
                        || world.method_8320(pos.method_10074()).method_27852(class_2246.field_10021)) return false;
                // Only non-air targets are tested against neighboring fluid; these pass only as
                // connecting-water cells whose neighbors are all fluid-free or matching source
                // water.
                if (!old.method_26215() && touchesFluid(pos) && (!this.connectingWater.containsKey(pos)
                        || !compatibleNeighbors(pos, this.connectingWater.get(pos)))) return false;
            }
            for (class_2338 pos : this.supports) {
                class_2680 replacement = this.blocks.get(pos);
                // When a support position is also a planned edit, the planned replacement is
                // judged instead of the current block.
                if (replacement == null ? !stationary(pos)
                        : !replacement.method_26227().method_15769()
                        || !replacement.method_26234(world, pos)) return false;
            }
            for (class_2338 pos : this.clear) if (!(owned(pos) && AquaCaveSupport.this.air(pos))) return false;
            return true;
        }

        boolean commit() {
            // Validation is repeated right before writing, so world changes since planning cannot
            // cause a partial write.
            if (!valid()) return false;
            for (Map.Entry<class_2338, class_2680> entry : this.blocks.entrySet())
                world.method_8652(entry.getKey(), entry.getValue(), 2);
            return true;
        }
    }

    record Column(int x, int z) {
        class_2338 at(int y) { return new class_2338(x, y, z); }
        /**
         * Moves one step horizontally; vertical directions change nothing, because only their x
         * and z offsets are used.
         */
        Column move(class_2350 direction) { return new Column(x + direction.method_10148(), z + direction.method_10165()); }
    }

    /**
     * Keeps the offsets with x²/rx² + z²/rz² ≤ 1. For rx=2 and rz=1 that is all five cells at z=0
     * plus (0,±1), seven columns in all. A zero radius divides by zero in double arithmetic, and
     * the NaN or infinite result fails the test.
     */
    static Set<Column> ellipse(class_2338 center, int radiusX, int radiusZ) {
        Set<Column> columns = new LinkedHashSet<>();
        for (int x = -radiusX; x <= radiusX; x++) for (int z = -radiusZ; z <= radiusZ; z++)
            if ((double) x * x / (radiusX * radiusX) + (double) z * z / (radiusZ * radiusZ) <= 1D)
                columns.add(new Column(center.method_10263() + x, center.method_10260() + z));
        return columns;
    }

    /**
     * Ties a validated plan to its water cells, so aquatic states can be set only on planned water
     * before the basin is committed.
     */
    final class Basin {
        final Plan plan;
        final Set<Column> columns;
        final Set<class_2338> water;
        final int surfaceY;
        final int depth;
        final class_2680 lining;
        final boolean connected;
        final Map<class_2338, class_2680> aquatics = new LinkedHashMap<>();

        Basin(Plan plan, Set<Column> columns, Set<class_2338> water, int surfaceY, int depth,
                class_2680 lining, boolean connected) {
            this.plan = plan;
            this.columns = columns;
            this.water = water;
            this.surfaceY = surfaceY;
            this.depth = depth;
            this.lining = lining;
            this.connected = connected;
        }

        /**
         * The floor sits depth blocks below the surface, the same layer basin lines.
         */
        void bottom(Column column, class_2680 state) { plan.ground(column.at(this.surfaceY - this.depth), state); }

        void aquatic(class_2338 pos, class_2680 state) {
            // Accepts only planned water positions, and only states whose fluid is a source of
            // class_3612.field_15910; anything else throws at once instead of being placed
            // silently.
            if (!this.water.contains(pos) || !state.method_26227().method_15771()
                    || !state.method_26227().method_15772().method_15780(class_3612.field_15910))
                throw new IllegalArgumentException("Aquatic outside planned source water");
            this.aquatics.put(pos.method_10062(), state);
        }

        boolean commit() {
            // The plan is written first and nothing else happens if it fails. Aquatic states then
            // overwrite planned water without a further check; after that the pool is registered
            // and each water cell gets a fluid tick with the fluid's own delay.
            if (!this.plan.commit()) return false;
            for (Map.Entry<class_2338, class_2680> entry : this.aquatics.entrySet())
                world.method_8652(entry.getKey(), entry.getValue(), 2);
            CavePoolSafety.register(world, this.water, class_3612.field_15910, lining, family, this.aquatics, connected);
            for (class_2338 pos : this.water)
                world.method_39281(pos, class_3612.field_15910, class_3612.field_15910.method_15789(world));
            return true;
        }
    }

    /**
     * Accepts existing water only if it is a source at or below surfaceY in the family, and the
     * cell at surfaceY in its column is also a source with no fluid above it, so joining it adds
     * no step in water level.
     */
    private boolean matchingSource(class_2338 pos, int surfaceY) {
        if (!readable(pos) || pos.method_10264() > surfaceY || !CaveBiomeBounds.canRead(world, pos)
                || family.stream().noneMatch(world.method_23753(pos)::method_40225)) return false;
        class_2680 state = world.method_8320(pos);
        if (!state.method_27852(class_2246.field_10382) || !state.method_26227().method_15771()) return false;
        class_2338 top = new class_2338(pos.method_10263(), surfaceY, pos.method_10260());
        return readable(top.method_10084()) && world.method_8320(top).method_27852(class_2246.field_10382)
                && world.method_8316(top).method_15771() && world.method_8316(top.method_10084()).method_15769();
    }

    private boolean compatibleNeighbors(class_2338 pos, int surfaceY) {
        for (class_2350 direction : class_2350.values()) {
            class_2338 neighbor = pos.method_10093(direction);
            // Any neighbor that is unreadable, or that holds fluid and is not matching source
            // water, rejects the cell.
            if (!readable(neighbor) || !world.method_8316(neighbor).method_15769()
                    && !matchingSource(neighbor, surfaceY)) return false;
        }
        return true;
    }

    Basin basin(Set<Column> proposed, int surfaceY, int depth, int minimumColumns, class_2680 lining) {
        return basin(proposed, surfaceY, depth, minimumColumns, lining, false);
    }

    /**
     * Works in three stages: filter each column, prune unenclosed columns, then keep the largest
     * group. A column needs a stationary block under the floor and owned natural cells from floor
     * to surface, four cells of headroom that are air or fluid-free natural, and three more air
     * cells. Example with surfaceY 40 and depth 3: support at 36, floor at 37, water at 38 to 40,
     * headroom at 41 to 44, open air at 45 to 47.
     */
    Basin basin(Set<Column> proposed, int surfaceY, int depth, int minimumColumns, class_2680 lining, boolean connected) {
        Set<Column> columns = new LinkedHashSet<>();
        int clearance = 4;
        for (Column column : proposed) {
            boolean valid = stationary(column.at(surfaceY - depth - 1));
            for (int y = surfaceY - depth; valid && y <= surfaceY; y++) {
                class_2338 pos = column.at(y);
                // In connected mode, water cells that already hold matching source water are
                // accepted as they are.
                if (connected && y > surfaceY - depth && matchingSource(pos, surfaceY))
                    continue;
                // In connected mode, a floor that is already stationary with matching water above
                // it is kept as well.
                if (connected && y == surfaceY - depth && stationary(pos)
                        && matchingSource(pos.method_10084(), surfaceY))
                    continue;
                valid = owned(pos) && natural(world.method_8320(pos))
                        && (!touchesFluid(pos) || connected && compatibleNeighbors(pos, surfaceY));
            }
            for (int y = surfaceY + 1; valid && y <= surfaceY + clearance; y++) {
                class_2338 pos = column.at(y);
                valid = owned(pos) && (air(pos) || natural(world.method_8320(pos)) && !touchesFluid(pos));
            }
            for (int y = surfaceY + clearance + 1; valid && y <= surfaceY + clearance + 3; y++)
                valid = owned(column.at(y)) && air(column.at(y));
            if (valid) columns.add(column);
        }
        // Drop columns whose open sides are not walled in, until the shape is stable.
        boolean changed;
        do {
            changed = false;
            for (Iterator<Column> iterator = columns.iterator(); iterator.hasNext();) {
                Column column = iterator.next();
                boolean enclosed = true;
                // Each side that leaves the set must be walled at every water height, by
                // stationary blocks or, when connected, by matching water; removing one column can
                // expose another, so the loop repeats until nothing is removed.
                for (class_2350 direction : class_2350.class_2353.field_11062)
                    if (!columns.contains(column.move(direction)))
                        for (int y = surfaceY - depth + 1; y <= surfaceY; y++)
                            if (!stationary(column.move(direction).at(y))
                                    && (!connected || !matchingSource(column.move(direction).at(y), surfaceY))) {
                                enclosed = false;
                            }
                if (!enclosed) {
                    iterator.remove();
                    changed = true;
                }
            }
        } while (changed);
        // Joins only edge-adjacent columns, so the basin is one body of water, and the minimum
        // size is checked after pruning.
        columns = largestComponent(columns);
        if (columns.size() < minimumColumns) return null;
        Plan plan = plan();
        Set<class_2338> water = new LinkedHashSet<>();
        for (Column column : columns) {
            class_2338 bottom = column.at(surfaceY - depth);
            // A floor cell that touches fluid keeps its current block instead of getting the
            // lining.
            if (!touchesFluid(bottom)) plan.ground(bottom, lining);
        }
        for (Column column : columns) {
            for (int y = surfaceY + 1; y <= surfaceY + clearance; y++) {
                class_2338 pos = column.at(y);
                // Headroom cells that are not air are replaced with the field_10124 state.
                if (!air(pos)) plan.ground(pos, class_2246.field_10124.method_9564());
            }
            for (int y = surfaceY - depth + 1; y <= surfaceY; y++) {
                class_2338 pos = column.at(y);
                water.add(pos);
                // Existing matching water is left out of both the water set and the plan; other
                // cells in connected mode become connectingWater, so valid accepts their fluid
                // neighbors.
                if (connected && matchingSource(pos, surfaceY))
                    water.remove(pos);
                else if (connected) plan.connectingWater(pos, surfaceY);
                else plan.ground(pos, class_2246.field_10382.method_9564());
            }
        }
        // Returns null if no water cell remains or the plan fails validation.
        return water.isEmpty() || !plan.valid() ? null
                : new Basin(plan, columns, water, surfaceY, depth, lining, connected);
    }

    /**
     * Breadth-first search over edge neighbors; an empty input returns an empty set, and on equal
     * sizes the group found first wins, which depends on HashSet order.
     */
    private static Set<Column> largestComponent(Set<Column> candidates) {
        Set<Column> unseen = new HashSet<>(candidates);
        Set<Column> best = Set.of();
        while (!unseen.isEmpty()) {
            Column start = unseen.iterator().next();
            unseen.remove(start);
            Set<Column> current = new LinkedHashSet<>();
            ArrayDeque<Column> queue = new ArrayDeque<>();
            queue.add(start);
            while (!queue.isEmpty()) {
                Column column = queue.removeFirst();
                current.add(column);
                for (class_2350 direction : class_2350.class_2353.field_11062) {
                    Column neighbor = column.move(direction);
                    if (unseen.remove(neighbor)) queue.add(neighbor);
                }
            }
            if (current.size() > best.size()) best = current;
        }
        return best;
    }

    boolean arch(class_2338 floor, int span, int height, boolean alongX, class_2680 stone) {
        Plan plan = plan();
        List<class_2338> feet = new ArrayList<>();
        // Four feet are needed, at both ends ±span and two cells thick. Each is the first
        // stationary block with air above it, searched from three above to three below the floor;
        // if any foot is missing, nothing is planned.
        for (int side : new int[] { -span, span }) for (int depth = 0; depth <= 1; depth++) {
            class_2338 search = floor.method_10069(alongX ? side : depth, 0, alongX ? depth : side);
            class_2338 foot = null;
            for (int y = 3; y >= -3; y--) {
                class_2338 candidate = search.method_10086(y);
                if (stationary(candidate) && air(candidate.method_10084())) { foot = candidate; break; }
            }
            if (foot == null) return false;
            feet.add(foot);
        }
        // Stilts rise from every foot up to the highest foot plus stiltHeight. For height 9 and
        // highest foot 64: stilt 3, springing at 67, rise 6.
        int footY = feet.stream().mapToInt(class_2382::method_10264).max().orElse(floor.method_10264());
        int stiltHeight = Math.max(1, height / 3);
        int springingY = footY + stiltHeight;
        int rise = height - stiltHeight;
        for (class_2338 foot : feet) {
            plan.support(foot);
            for (int y = foot.method_10264() + 1; y < springingY; y++)
                plan.air(new class_2338(foot.method_10263(), y, foot.method_10260()), stone);
        }
        int[] crownY = new int[span * 2 + 1];
        for (int along = -span; along <= span; along++) {
            double curve = (double) along / span;
            // Traces a half ellipse. With span 4 and rise 6, along 0, ±1, ±2, ±3 and ±4 give
            // springing plus 6, 5, 5, 3 and 0.
            crownY[along + span] = springingY + (int) Math.floor(rise * Math.sqrt(Math.max(0D, 1D - curve * curve)));
        }
        for (int along = -span; along <= span; along++) {
            int index = along + span;
            int lowestY = crownY[index];
            // Each slice is filled down to the lower crown of its two neighbors, so steep ends
            // stay connected; along 3 above reaches from +0 to +3.
            if (index > 0) lowestY = Math.min(lowestY, crownY[index - 1]);
            if (index + 1 < crownY.length) lowestY = Math.min(lowestY, crownY[index + 1]);
            for (int depth = 0; depth <= 1; depth++) {
                for (int y = lowestY; y <= crownY[index]; y++) {
                    class_2338 opening = new class_2338(floor.method_10263() + (alongX ? along : depth), y,
                            floor.method_10260() + (alongX ? depth : along));
                    plan.air(opening, stone);
                }
            }
        }
        // Stilt and arch cells were added as air-only, so every one must still be air, and every
        // foot must still pass the support test.
        return plan.commit();
    }
}
