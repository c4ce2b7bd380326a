/*
 * Keeps the fluid pools cave features place sealed after the chunk's terrain is repainted.
 * register remembers each pool's cells, fluid and lining per chunk; finish, run by
 * CaveTerrainPalette on that chunk, lines every side or bottom neighbour of a pool cell that no
 * longer holds the pool in (neither solid nor the pool's fluid) with the pool's lining, and forgets
 * the chunk's pools. It returns how many cells it lined.
 */
package dev.delta.deltamod.world;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.class_1923;
import net.minecraft.class_1959;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_2791;
import net.minecraft.class_3233;
import net.minecraft.class_3611;
import net.minecraft.class_5281;
import net.minecraft.class_5321;

public final class CavePoolSafety {
    private static final Map<Long, List<Pool>> POOLS = new ConcurrentHashMap<>();

    private CavePoolSafety() {
    }

    public static void register(class_5281 world, Set<class_2338> cells, class_3611 fluid, class_2680 lining,
                                Set<class_5321<class_1959>> biomes) {
        Pool pool = new Pool(Set.copyOf(cells), fluid, lining);
        cells.stream().map(pos -> new class_1923(pos).method_8324()).distinct()
                .forEach(key -> POOLS.computeIfAbsent(key, ignored -> new CopyOnWriteArrayList<>()).add(pool));
    }

    /**
     * A pool some of whose cells hold aquatic plants: those cells are planned water cells, already
     * among cells. A connected pool meets water that already held it in, which finish leaves as it
     * is, since that water is the pool's fluid.
     */
    public static void register(class_5281 world, Set<class_2338> cells, class_3611 fluid, class_2680 lining,
                                Set<class_5321<class_1959>> biomes, Map<class_2338, class_2680> aquatics, boolean connected) {
        register(world, cells, fluid, lining, biomes);
    }

    public static int finish(class_3233 view, class_2791 chunk) {
        List<Pool> pools = POOLS.remove(chunk.method_12004().method_8324());
        if (pools == null) return 0;
        int lined = 0;
        for (Pool pool : pools) {
            for (class_2338 cell : pool.cells) {
                for (class_2350 direction : class_2350.values()) {
                    if (direction == class_2350.field_11036) continue;
                    class_2338 side = cell.method_10093(direction);
                    // only this chunk's cells are lined; each chunk lines its own when it finishes
                    if (pool.cells.contains(side) || !chunk.method_12004().equals(new class_1923(side))) continue;
                    class_2680 state = chunk.method_8320(side);
                    if (state.method_51367() || state.method_26227().method_15772() == pool.fluid) continue;
                    chunk.method_12010(side, pool.lining, false);
                    lined++;
                }
            }
        }
        return lined;
    }

    private record Pool(Set<class_2338> cells, class_3611 fluid, class_2680 lining) {
    }
}
