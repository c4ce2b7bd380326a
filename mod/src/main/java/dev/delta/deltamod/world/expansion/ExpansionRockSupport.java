/*
 * Provides the shared placement steps for rock formations inside two related cave biomes of the
 * grandunderground dimension: a large biome and its small_ variant. Generation scans the chunk for
 * cave floors with enough open air above, ranks them, and asks a subclass to describe a structure
 * for each of the best few through a Plan, using local offsets that can be rotated. A Plan only
 * records writes and constraints. Its commit method checks every write, support, passage and
 * headroom rule against the live world and places nothing unless all of them pass. The first plan
 * that commits triggers afterPlacement and ends the attempt for that chunk.
 */
package dev.delta.deltamod.world.expansion;

import java.util.ArrayList;
import java.util.Comparator;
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
import net.minecraft.class_2338;
import net.minecraft.class_2346;
import net.minecraft.class_2350;
import net.minecraft.class_2470;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_2746;
import net.minecraft.class_2769;
import net.minecraft.class_2960;
import net.minecraft.class_3031;
import net.minecraft.class_3111;
import net.minecraft.class_5281;
import net.minecraft.class_5321;
import net.minecraft.class_5819;
import net.minecraft.class_5821;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

abstract class ExpansionRockSupport extends class_3031<class_3111> {
    /**
     * Generation is skipped in every other dimension; method_13151 compares this id with the
     * world's dimension id.
     */
    private static final class_2960 DIMENSION = id("grandunderground", "grandunderground");
    /**
     * Blocks a formation may stand on or carve into; natural also requires that the state holds no
     * fluid.
     */
    private static final Set<class_2248> NATURAL = Set.of(
        class_2246.field_10340, class_2246.field_28888, class_2246.field_10474, class_2246.field_10508,
        class_2246.field_10115, class_2246.field_27165, class_2246.field_27114, class_2246.field_28049,
        class_2246.field_10566, class_2246.field_10253, class_2246.field_28685, class_2246.field_10219,
        class_2246.field_10520, class_2246.field_10460, class_2246.field_37576, class_2246.field_37556,
        class_2246.field_10102, class_2246.field_10534, class_2246.field_10255, class_2246.field_9979,
        class_2246.field_10467, class_2246.field_10344, class_2246.field_10483, class_2246.field_10415,
        class_2246.field_10611, class_2246.field_10590, class_2246.field_10349, class_2246.field_10626,
        class_2246.field_10123, class_2246.field_10328, class_2246.field_10184, class_2246.field_10143,
        class_2246.field_23869, class_2246.field_22091, class_2246.field_29032, class_2246.field_10515);

    private final class_5321<class_1959> large;
    private final class_5321<class_1959> small;
    /**
     * Minimum unbroken run of air directly above a floor, one value per biome size, before that
     * floor can become a candidate.
     */
    private final int largeClearance;
    private final int smallClearance;

    protected ExpansionRockSupport(String biome, int largeClearance, int smallClearance) {
        super(class_3111.field_24893);
        // Both keys use the same biome name and the small one adds the small_ prefix, so one
        // subclass serves both biomes.
        this.large = class_5321.method_29179(class_7924.field_41236, id("grandunderground", biome));
        this.small = class_5321.method_29179(class_7924.field_41236, id("grandunderground", "small_" + biome));
        this.largeClearance = largeClearance;
        this.smallClearance = smallClearance;
    }

    @Override
    public final boolean method_13151(class_5821<class_3111> context) {
        class_5281 world = context.method_33652();
        if (!world.method_8410().method_27983().method_29177().equals(DIMENSION)) return false;
        class_5819 random = context.method_33654();
        // By default three calls in four go on, because shouldPlace rejects only a draw of 0 from
        // the range 0 to 3.
        if (!shouldPlace(random)) return false;
        class_1923 chunk = new class_1923(context.method_33655());
        List<Candidate> floors = new ArrayList<>();
        class_2338.class_2339 cursor = new class_2338.class_2339();
        // Columns stay two blocks inside the chunk edges, so a 16-block chunk gives a 12 by 12
        // grid of scanned columns.
        for (int x = chunk.method_8326() + 2; x <= chunk.method_8327() - 2; x++) {
            for (int z = chunk.method_8328() + 2; z <= chunk.method_8329() - 2; z++) {
                int air = 0;
                // Scans downward from six below the top limit to eight above the bottom, counting
                // consecutive air; the first qualifying floor ends that column, so only the
                // highest floor in each column is used.
                for (int y = world.method_31600() - 6; y >= world.method_31607() + 8; y--) {
                    cursor.method_10103(x, y, z);
                    class_2680 state = world.method_8320(cursor);
                    if (state.method_26215()) { air++; continue; }
                    // The lower of the two clearances is tested first, so the biome lookup runs
                    // only for states that could meet either threshold.
                    if (air >= Math.min(largeClearance, smallClearance) && natural(state) && CaveBiomeBounds.canRead(world, cursor)) {
                        boolean isSmall = world.method_23753(cursor).method_40225(small);
                        // Both the floor and the block above it must be owned, which puts the
                        // candidate inside one of the two biomes and inside the readable band.
                        if (air >= (isSmall ? smallClearance : largeClearance) && owned(world, cursor) && owned(world, cursor.method_10084())) {
                            int dx = x - chunk.method_33940(), dz = z - chunk.method_33942();
                            // The score is the squared distance from the chunk centre plus a
                            // jitter from 0 to 34; a floor 3 blocks east and 2 north of the centre
                            // scores 13 plus the jitter, and lower scores are tried first.
                            floors.add(new Candidate(cursor.method_10062(), isSmall, dx * dx + dz * dz + random.method_43048(35)));
                            break;
                        }
                    }
                    // Any solid block that yields no candidate resets the air count, so clearance
                    // always means an unbroken gap directly above the floor.
                    air = 0;
                }
            }
        }
        floors.sort(Comparator.comparingInt(Candidate::score));
        // At most the 36 lowest-scoring candidates are tried, and each gets a fresh Plan with a
        // random rotation of 0 to 3 quarter turns.
        for (int i = 0; i < Math.min(36, floors.size()); i++) {
            Candidate floor = floors.get(i);
            Plan plan = new Plan(world, floor.pos, random.method_43048(4));
            build(plan, random, floor.small);
            if (plan.commit()) {
                // Subclasses receive an unmodifiable copy of every written position, including
                // carved air.
                afterPlacement(context, floor.pos, floor.small, Set.copyOf(plan.writes.keySet()));
                return true;
            }
        }
        return false;
    }

    /**
     * Receives no world reference, so every change goes through the plan and reaches the world
     * only if commit succeeds.
     */
    protected abstract void build(Plan plan, class_5819 random, boolean small);

    /**
     * Default gate, which fails for one draw in four.
     */
    protected boolean shouldPlace(class_5819 random) {
        return random.method_43048(4) != 0;
    }

    /**
     * Runs once after a successful commit and does nothing by default.
     */
    protected void afterPlacement(class_5821<class_3111> context, class_2338 floor, boolean small, Set<class_2338> formation) {
    }

    private boolean owned(class_5281 world, class_2338 pos) {
        // A position is owned when it lies in the readable band, passes the world's method_37368
        // check and CaveBiomeBounds.canRead, and has either the large or the small biome.
        if (!readable(world, pos) || !world.method_37368(pos) || !CaveBiomeBounds.canRead(world, pos)) return false;
        class_6880<class_1959> biome = world.method_23753(pos);
        return biome.method_40225(large) || biome.method_40225(small);
    }

    /**
     * Looks up a block by name in the regions_unexplored namespace and returns the fallback when
     * the registry has no such entry.
     */
    protected static class_2248 ru(String name, class_2248 fallback) {
        return class_7923.field_41175.method_17966(id("regions_unexplored", name)).orElse(fallback);
    }

    protected static class_2680 axis(class_2248 block, class_2350.class_2351 axis) {
        class_2680 state = block.method_9564();
        // Blocks without an axis property come back in their default state unchanged.
        return state.method_28498(class_2741.field_12496) ? (class_2680)state.method_11657(class_2741.field_12496, axis) : state;
    }

    private static boolean natural(class_2680 state) {
        return state.method_26227().method_15769() && NATURAL.contains(state.method_26204());
    }

    /**
     * Readable means at least five above the bottom limit, strictly below the top limit minus
     * five, and accepted by the world's method_22340 check.
     */
    private static boolean readable(class_5281 world, class_2338 pos) {
        return pos.method_10264() >= world.method_31607() + 5 && pos.method_10264() < world.method_31600() - 5 && world.method_22340(pos);
    }

    /**
     * Fixed ground holds no fluid, is not a falling-block type and passes the state's method_26234
     * test; if the block declares a boolean has_gravity property, that property must also be
     * false.
     */
    private static boolean fixed(class_5281 world, class_2338 pos, class_2680 state) {
        if (!state.method_26227().method_15769() || state.method_26204() instanceof class_2346 || !state.method_26234(world, pos)) return false;
        class_2769<?> gravity = state.method_26204().method_9595().method_11663("has_gravity");
        return !(gravity instanceof class_2746 property) || !state.method_11654(property);
    }

    /**
     * Holds planned writes plus positions that must end up fixed (supports) or air (passages), and
     * touches the world only in commit; one failed foot call marks the plan invalid for good.
     */
    protected final class Plan {
        private final class_5281 world;
        private final class_2338 origin;
        private final class_1923 chunk;
        private final int rotation;
        /**
         * Keeps insertion order, so commit places blocks in the order build issued them; a later
         * write to the same position replaces the planned state.
         */
        private final Map<class_2338, Write> writes = new LinkedHashMap<>();
        private final Set<class_2338> supports = new HashSet<>();
        private final Set<class_2338> passages = new HashSet<>();
        /**
         * Keyed by the packed column with y forced to 0, and holds the ceiling block that a pillar
         * reached in that column.
         */
        private final Map<Long, class_2338> ceilingContacts = new HashMap<>();
        private boolean valid = true;

        private Plan(class_5281 world, class_2338 origin, int rotation) {
            this.world = world;
            this.origin = origin;
            this.chunk = new class_1923(origin);
            this.rotation = rotation;
        }

        // Turns a local offset around the origin by the plan's quarter turns.
        public class_2338 pos(int x, int y, int z) {
            return switch (rotation) {
                // Each case is a quarter turn of (x, z); rotation 1 maps the offset (2, 0, 1) to
                // the origin plus (-1, 0, 2).
                case 1 -> origin.method_10069(-z, y, x);
                case 2 -> origin.method_10069(-x, y, -z);
                case 3 -> origin.method_10069(z, y, -x);
                default -> origin.method_10069(x, y, z);
            };
        }

        /**
         * air expects the target to be air now, while rock and carve expect a natural block there;
         * commit checks both.
         */
        public void air(int x, int y, int z, class_2680 state) { put(pos(x, y, z), state, false); }
        public void rock(int x, int y, int z, class_2680 state) { put(pos(x, y, z), state, true); }
        public void carve(int x, int y, int z) { rock(x, y, z, class_2246.field_10124.method_9564()); }
        /**
         * solid and keepAir add no writes, only constraints that commit tests against the state
         * after all writes.
         */
        public void solid(int x, int y, int z) { supports.add(pos(x, y, z)); }
        public void keepAir(int x, int y, int z) { passages.add(pos(x, y, z)); }

        public boolean patch(int x, int y, int z, class_2680 state) {
            class_2338 pos = pos(x, y, z);
            // Unlike rock, patch checks ownership and naturalness right away, skips the write when
            // either fails, and reports the result.
            if (!owned(world, pos) || !natural(world.method_8320(pos))) return false;
            put(pos, state, true);
            return true;
        }

        public boolean cutFloor(int x, int z) {
            class_2338 pos = pos(x, 0, z);
            // Carving needs an owned natural block at y 0, fixed ground beneath it, air above it
            // and no fluid in any of the six neighbours, so the new air never borders fluid.
            if (!owned(world, pos) || !natural(world.method_8320(pos)) || !readable(world, pos.method_10074())
                || !fixed(world, pos.method_10074(), world.method_8320(pos.method_10074()))
                || !world.method_8320(pos.method_10084()).method_26215()) return false;
            for (class_2350 direction : class_2350.values()) {
                class_2338 neighbor = pos.method_10093(direction);
                if (!readable(world, neighbor) || !world.method_8316(neighbor).method_15769()) return false;
            }
            // The block below becomes a support, so commit checks again that it is still fixed
            // once every write is applied.
            supports.add(pos.method_10074());
            carve(x, 0, z);
            return true;
        }

        public boolean pillarToCeiling(int x, int z, int maximumHeight, class_2680 state) {
            // Walks up from y 1; every air block on the way must be owned, and the first non-air
            // block ends the search.
            for (int y = 1; y <= maximumHeight; y++) {
                class_2338 target = pos(x, y, z);
                if (!readable(world, target)) return false;
                class_2680 old = world.method_8320(target);
                if (old.method_26215()) {
                    if (!owned(world, target)) return false;
                    continue;
                }
                // A ceiling below y 8, or one that is not natural or not fixed, rejects the
                // pillar; otherwise the column is filled from the ground up to just below the
                // ceiling.
                if (y < 8 || !natural(old) || !fixed(world, target, old)) return false;
                foot(x, z, y - 1, state);
                supports.add(target);
                // Recording the contact lets commit accept this column's top touching the ceiling
                // instead of requiring two air blocks of headroom.
                ceilingContacts.put(class_2338.method_10064(target.method_10263(), 0, target.method_10260()), target);
                return true;
            }
            // Running out of height in open air fails without writing anything.
            return false;
        }

        private void put(class_2338 pos, class_2680 state, boolean replacesRock) {
            Write previous = writes.get(pos);
            class_2470 turn = switch (rotation) {
                case 1 -> class_2470.field_11463;
                case 2 -> class_2470.field_11464;
                case 3 -> class_2470.field_11465;
                default -> class_2470.field_11467;
            };
            // The first write to a position decides whether it must replace rock or air, so a
            // carve later overwritten by air still expects rock; states turn by the same quarter
            // turn as positions, so directional blocks stay aligned with the layout.
            writes.put(pos, new Write(state.method_26186(turn), previous == null ? replacesRock : previous.replacesRock));
        }

        // Builds a column up to top on fixed ground, stepping one block down when the base is air.
        public void foot(int x, int z, int top, class_2680 state) {
            class_2338 support = pos(x, 0, z);
            int base = 0;
            // Failure is stored in valid rather than reported, so build can go on calling and
            // commit rejects the plan later.
            if (!readable(world, support)) { valid = false; return; }
            // An air base moves the column one block lower; with top 1 over an air base the writes
            // go to y 0 and y 1, while solid ground gives only y 1.
            if (world.method_8320(support).method_26215()) {
                support = support.method_10074();
                base = -1;
            }
            if (!readable(world, support) || !fixed(world, support, world.method_8320(support))) { valid = false; return; }
            supports.add(support);
            for (int y = base + 1; y <= top; y++) air(x, y, z, state);
        }

        public void line(int x1, int y1, int z1, int x2, int y2, int z2, class_2680 state) {
            // The step count is the largest axis difference, and each step rounds the interpolated
            // coordinates.
            int steps = Math.max(Math.abs(x2 - x1), Math.max(Math.abs(y2 - y1), Math.abs(z2 - z1)));
            if (steps == 0) { air(x1, y1, z1, state); return; }
            int py = y1, pz = z1;
            air(x1, py, pz, state);
            for (int i = 1; i <= steps; i++) {
                int x = x1 + Math.round((float)((x2 - x1) * i) / steps);
                int y = y1 + Math.round((float)((y2 - y1) * i) / steps);
                int z = z1 + Math.round((float)((z2 - z1) * i) / steps);
                // Changing x, then y, then z in separate writes keeps consecutive blocks
                // face-connected; from (0, 0, 0) to (2, 1, 0) the writes land at (1, 0, 0), (1, 1,
                // 0) and then (2, 1, 0).
                air(x, py, pz, state);
                air(x, y, pz, state);
                air(x, y, z, state);
                py = y;
                pz = z;
            }
        }

        /**
         * Gives the state a position will have after commit, falling back to the current world
         * state.
         */
        private class_2680 after(class_2338 pos) {
            Write write = writes.get(pos);
            return write == null ? world.method_8320(pos) : write.state;
        }

        // Checks every planned write against the world and only places blocks if all checks pass.
        private boolean commit() {
            // An invalid plan, an empty plan or one with more than 2500 writes is refused at once.
            if (!valid || writes.isEmpty() || writes.size() > 2500) return false;
            Map<Long, Integer> tops = new HashMap<>();
            for (Map.Entry<class_2338, Write> entry : writes.entrySet()) {
                class_2338 pos = entry.getKey();
                Write write = entry.getValue();
                // Every write must lie in the origin's chunk, found by shifting block x and z
                // right by four, and must be owned.
                if (pos.method_10263() >> 4 != chunk.field_9181 || pos.method_10260() >> 4 != chunk.field_9180 || !owned(world, pos)) return false;
                class_2680 old = world.method_8320(pos);
                // A write that replaces rock needs a natural block there now; any other write
                // needs air.
                if (write.replacesRock ? !natural(old) : !old.method_26215()) return false;
                // New air must not border fluid or an unreadable position, and air writes are left
                // out of the headroom tally.
                if (write.state.method_26215()) {
                    for (class_2350 direction : class_2350.values()) {
                        class_2338 neighbor = pos.method_10093(direction);
                        if (!readable(world, neighbor) || !world.method_8316(neighbor).method_15769()) return false;
                    }
                    continue;
                }
                long column = class_2338.method_10064(pos.method_10263(), 0, pos.method_10260());
                // Tracks the highest non-air write in each column.
                tops.merge(column, pos.method_10264(), Math::max);
            }
            for (class_2338 pos : supports) if (!readable(world, pos) || !fixed(world, pos, after(pos))) return false;
            for (class_2338 pos : passages) if (!readable(world, pos) || !after(pos).method_26215()) return false;
            for (Map.Entry<Long, Integer> top : tops.entrySet()) {
                class_2338 column = class_2338.method_10092(top.getKey());
                class_2338 ceiling = ceilingContacts.get(top.getKey());
                // A column whose top sits directly under its recorded ceiling contact needs that
                // ceiling intact instead of headroom.
                if (ceiling != null && ceiling.method_10264() == top.getValue() + 1) {
                    if (!natural(world.method_8320(ceiling)) || !fixed(world, ceiling, after(ceiling))) return false;
                    continue;
                }
                // Every other column needs two air blocks above its highest write, judged by the
                // state after all writes.
                for (int y = top.getValue() + 1; y <= top.getValue() + 2; y++) {
                    class_2338 pos = new class_2338(column.method_10263(), y, column.method_10260());
                    if (!readable(world, pos) || !after(pos).method_26215()) return false;
                }
            }
            // Reached only when every check has passed, and each block is set with flag 2.
            for (Map.Entry<class_2338, Write> entry : writes.entrySet()) world.method_8652(entry.getKey(), entry.getValue().state, 2);
            return true;
        }
    }

    private static class_2960 id(String namespace, String path) { return class_2960.method_60655(namespace, path); }
    private record Candidate(class_2338 pos, boolean small, int score) { }
    /**
     * replacesRock says what the target must be before writing: natural rock when true, air when
     * false.
     */
    private record Write(class_2680 state, boolean replacesRock) { }
}
