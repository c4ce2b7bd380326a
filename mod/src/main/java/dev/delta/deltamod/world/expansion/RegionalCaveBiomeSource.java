/*
 * Assigns each position one biome out of a list of cave families, each family holding a large and
 * a small entry. The position first picks a layer (deep or shallow) by its y value. Within that
 * layer it finds the nearest seeded cell, and the cell is placed in a rectangular group of cells.
 * Each group holds a shuffled permutation of every family, so nearby cells get different families.
 * Inside a cell, a seeded split gives half of it to the large entry and half to the small one.
 */
package dev.delta.deltamod.world.expansion;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import net.minecraft.class_1959;
import net.minecraft.class_1966;
import net.minecraft.class_5742;
import net.minecraft.class_6544;
import net.minecraft.class_6880;

public final class RegionalCaveBiomeSource extends class_1966 {
    /**
     * The validate step rejects an empty list, so the constructor always has at least one family
     * and groupWidth is never zero.
     */
    public static final MapCodec<RegionalCaveBiomeSource> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
        CaveProvinceBiomeSource.Pair.CODEC.listOf().validate(list -> list.isEmpty() ? DataResult.error(() -> "At least one cave family is required") : DataResult.success(list)).fieldOf("families").forGetter(s -> s.families),
        Codec.intRange(64, 4096).fieldOf("region_size").forGetter(s -> s.regionSize),
        Codec.intRange(64, 4096).fieldOf("deep_region_size").forGetter(s -> s.deepRegionSize),
        Codec.INT.fieldOf("deep_below_y").forGetter(s -> s.deepBelowY)
    ).apply(i, RegionalCaveBiomeSource::new));
    private final List<CaveProvinceBiomeSource.Pair> families;
    private final int regionSize, deepRegionSize, deepBelowY, groupWidth, groupHeight;
    /**
     * Caches one shuffled order per group and layer seed; several biome lookups may run at once,
     * hence the concurrent map.
     */
    private final ConcurrentHashMap<RegionGroup, int[]> groupOrders = new ConcurrentHashMap<>();
    /**
     * Stays 0 until setWorldSeed runs, and every layer seed and shuffle derives from it, so the
     * layout depends on that call coming before lookups.
     */
    private volatile long worldSeed;
    /**
     * The group is a near-square grid large enough to hold every family: with 5 families,
     * groupWidth is ceil(sqrt(5)) = 3 and groupHeight is (5 + 2) / 3 = 2, giving 6 slots.
     */
    private RegionalCaveBiomeSource(List<CaveProvinceBiomeSource.Pair> f, int r, int d, int y) { families=List.copyOf(f); regionSize=r; deepRegionSize=d; deepBelowY=y; groupWidth=(int)Math.ceil(Math.sqrt(f.size())); groupHeight=(f.size()+groupWidth-1)/groupWidth; }
    public void setWorldSeed(long seed) { worldSeed = seed; }
    @Override protected MapCodec<? extends class_1966> method_28442() { return CODEC; }
    @Override protected Stream<class_6880<class_1959>> method_49494() { return families.stream().flatMap(f -> Stream.of(f.large(), f.small())); }
    @Override public class_6880<class_1959> method_38109(int x, int y, int z, class_6544.class_6552 sampler) {
        boolean deep = class_5742.method_33101(y) < deepBelowY;
        int size = deep ? deepRegionSize : regionSize;
        // XOR with a different constant per layer so deep and shallow cells and shuffles are
        // independent of each other.
        long layerSeed = CaveProvinceBiomeSource.mix(worldSeed ^ (deep ? 4949657396611512123L : 7640891576956012809L));
        int bx = class_5742.method_33101(x), bz = class_5742.method_33101(z);
        long cell = CaveProvinceBiomeSource.nearestCell(bx, bz, size, layerSeed);
        // The cell's x sits in the high 32 bits and its z in the low 32 bits; the int cast keeps
        // the low half.
        int cx = (int)(cell >> 32), cz = (int)cell;
        RegionGroup group = new RegionGroup(layerSeed, Math.floorDiv(cx, groupWidth), Math.floorDiv(cz, groupHeight));
        // Bounds memory by dropping every cached order; a dropped order is rebuilt the same way
        // because shuffledFamilies reads only the group and the fixed family list.
        if (groupOrders.size() > 2048) groupOrders.clear();
        int[] order = groupOrders.computeIfAbsent(group, this::shuffledFamilies);
        // floorMod keeps negative cells in range: cx = -1 with width 3 gives column 2. With 5
        // families, slot 5 wraps to order[0], so one family repeats in each group.
        int slot = Math.floorMod(cz, groupHeight) * groupWidth + Math.floorMod(cx, groupWidth);
        CaveProvinceBiomeSource.Pair family = families.get(order[slot % order.length]);
        if (family.large().equals(family.small())) return family.large();
        long variant = CaveProvinceBiomeSource.mix(cell ^ layerSeed ^ 0xD1B54A32D192ED03L);
        // Bit 0 chooses whether the split runs along x or along z, at the cell's midpoint; with
        // size 256 and cx = 2 the boundary is bx = 640. Bit 1 then chooses which half gets the
        // large entry.
        boolean secondColumn = (variant & 1L) == 0 ? bx >= cx * size + size / 2 : bz >= cz * size + size / 2;
        return secondColumn == ((variant & 2L) == 0) ? family.large() : family.small();
    }

    /// Shuffles all families once per region group, so each group holds a complete permutation.
    private int[] shuffledFamilies(RegionGroup group) {
        int[] order = new int[families.size()];
        for (int i = 0; i < order.length; i++) order[i] = i;
        long seed = CaveProvinceBiomeSource.mix(CaveProvinceBiomeSource.key(group.x, group.z) ^ group.layerSeed);
        // Backward Fisher–Yates pass, with each swap index drawn from a seed chain that advances
        // by a fixed step, so the same group always gives the same permutation.
        for (int i = order.length - 1; i > 0; i--) { seed = CaveProvinceBiomeSource.mix(seed + -7046029254386353131L); int j = Math.floorMod(seed, i + 1); int tmp = order[i]; order[i] = order[j]; order[j] = tmp; }
        return order;
    }

    /**
     * layerSeed is part of equality, so the deep and shallow layers never share a cached order for
     * the same group coordinates.
     */
    private record RegionGroup(long layerSeed, int x, int z) {}
}
