/*
 * Wraps another biome source and re-themes its cave biomes by region. The horizontal plane is
 * split into jittered cells of regionSize blocks, each cell draws a theme index from a shuffled
 * macro grid, and a replaceable delegate biome becomes that theme's large or small biome. An
 * optional deep layer overrides everything past a noisy depth threshold with a biome picked per
 * cell of its own grid. Province picks are memoised in a ProvinceCache tied to one sampler:
 * method_38109 shares one volatile cache, while terrainResolver gives each resolver a private one.
 * A few connecting biomes can take the theme of the replaceable biome found around them.
 */
package dev.delta.deltamod.world.expansion;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import net.minecraft.class_1959;
import net.minecraft.class_1966;
import net.minecraft.class_2960;
import net.minecraft.class_3532;
import net.minecraft.class_6544;
import net.minecraft.class_6780;
import net.minecraft.class_6880;
import net.minecraft.class_6910;
import net.minecraft.class_6916;

public final class CaveProvinceBiomeSource extends class_1966 {
    /**
     * In replaceable, large marks delegate biomes that map to a theme's large biome and small
     * marks those that map to its small one; in themes, the pair holds the output biomes.
     */
    public record Pair(class_6880<class_1959> large, class_6880<class_1959> small) {
        public static final Codec<Pair> CODEC = RecordCodecBuilder.create(
                instance -> instance.group(class_1959.field_24677.fieldOf("large").forGetter(Pair::large),
                        class_1959.field_24677.fieldOf("small").forGetter(Pair::small)).apply(instance, Pair::new));
    }
    /**
     * startDepth is compared against the sampler's depth noise, shifted by up to depthVariation
     * either way, and regionSize sets the deep grid's cell size.
     */
    public record DeepLayer(double startDepth, double depthVariation, int regionSize) {
        public static final Codec<DeepLayer> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.doubleRange(0, 1).fieldOf("start_depth").forGetter(DeepLayer::startDepth),
                Codec.doubleRange(0, 0.2).optionalFieldOf("depth_variation", 0.05).forGetter(DeepLayer::depthVariation),
                Codec.intRange(64, 4096).fieldOf("region_size").forGetter(DeepLayer::regionSize)).apply(instance, DeepLayer::new));
    }
    /**
     * region_size ranges over 256–4096 (default 1024) and legacy_weight over 1–64 (default 12);
     * themes must be non-empty, which also keeps deepBiomes non-empty whenever a deep layer
     * exists.
     */
    public static final MapCodec<CaveProvinceBiomeSource> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            class_1966.field_24713.fieldOf("delegate").forGetter(source -> source.delegate),
            Pair.CODEC.listOf().fieldOf("replaceable").forGetter(source -> source.replaceable),
            Pair.CODEC.listOf().validate(list -> list.isEmpty() ? DataResult.error(() -> "At least one province theme is required") : DataResult.success(list)).fieldOf("themes").forGetter(source -> source.themes),
            Codec.intRange(256, 4096).optionalFieldOf("region_size", 1024).forGetter(source -> source.regionSize),
            Codec.intRange(1, 64).optionalFieldOf("legacy_weight", 12).forGetter(source -> source.legacyWeight),
            DeepLayer.CODEC.optionalFieldOf("deep_layer").forGetter(source -> source.deepLayer)).apply(instance, CaveProvinceBiomeSource::new));
    // Salts for the surface province grid and the deep layer grid.
    private static final long SURFACE_CELL_SALT = 7640891576956012809L;
    private static final long DEEP_CELL_SALT = 0x44b0b72d_84e9f73bL;
    // Non-replaceable delegate biomes that may still take the theme of the surrounding replaceable biome.
    private static final Set<class_2960> CONNECTING_BIOMES = Set.of(
            class_2960.method_60654("grandunderground:lush_caves"),
            class_2960.method_60654("minecraft:dripstone_caves"),
            class_2960.method_60654("grandunderground:sulfur_caves"));

    private final class_1966 delegate;
    private final List<Pair> replaceable;
    private final List<Pair> themes;
    private final int regionSize;
    private final int legacyWeight;
    // Depth-gated layer replacing the delegate biome when present.
    private final Optional<DeepLayer> deepLayer;
    /**
     * Holds every possible biome, distinct and sorted, indexed by the deep cell hash; it is empty
     * when there is no deep layer.
     */
    private final List<class_6880<class_1959>> deepBiomes;
    /**
     * Maps a biome to false when it is a large replaceable biome and to true when it is a small
     * one; absence means not replaceable, and a biome listed in both roles keeps the last value
     * written.
     */
    private final Map<class_1959, Boolean> eligible;
    /**
     * Holds the cache shared by method_38109 callers; it is replaced whenever a call arrives with
     * a different sampler.
     */
    private volatile ProvinceCache cache;

    public CaveProvinceBiomeSource(class_1966 delegate, List<Pair> replaceable,
                                   List<Pair> themes, int regionSize, int legacyWeight,
                                   Optional<DeepLayer> deepLayer) {
        // delegate and themes must be assigned before deepBiomes is built, because method_49494
        // reads both fields.
        this.delegate = delegate;
        this.replaceable = List.copyOf(replaceable);
        this.themes = List.copyOf(themes);
        this.regionSize = regionSize;
        this.legacyWeight = legacyWeight;
        this.deepLayer = deepLayer;
        // Sorted by key for stable indexing.
        this.deepBiomes = deepLayer.isEmpty()
                ? List.of()
                : this.method_49494().distinct()
                .sorted(Comparator.comparing(
                        biome -> biome.method_40230().map(key -> key.method_29177().toString()).orElse("")))
                .toList();
        // An IdentityHashMap compares biomes by reference, which matches the comp_349 values that
        // lookups pass in.
        Map<class_1959, Boolean> seen = new IdentityHashMap<>();
        for (Pair pair : replaceable) {
            seen.put(pair.large.comp_349(), false);
            seen.put(pair.small.comp_349(), true);
        }
        this.eligible = seen;
    }

    @Override
    protected MapCodec<? extends class_1966> method_28442() {
        return CODEC;
    }
    @Override
    protected Stream<class_6880<class_1959>> method_49494() {
        // Possible biomes are the delegate's plus both biomes of every theme; replaceable pairs
        // are not added here.
        return Stream.concat(this.delegate.method_28443().stream(),
                themes.stream().flatMap(pair -> Stream.of(pair.large, pair.small)));
    }

    @Override
    public class_6880<class_1959> method_38109(int biomeX, int biomeY, int biomeZ, class_6544.class_6552 sampler) {
        return this.getNoiseBiome(biomeX, biomeY, biomeZ, sampler, null);
    }
    /**
     * The returned resolver has its own cache, so terrain evaluation neither reads nor replaces
     * the shared one, and it ignores the sampler given on each call in favour of the one captured
     * here.
     */
    public class_6780 terrainResolver(class_6544.class_6552 sampler) {
        ProvinceCache terrainCache = new ProvinceCache(sampler);
        return (biomeX, biomeY, biomeZ, ignored) ->
                this.getNoiseBiome(biomeX, biomeY, biomeZ, sampler, terrainCache);
    }
    private class_6880<class_1959> getNoiseBiome(int biomeX, int biomeY, int biomeZ,
                                                 class_6544.class_6552 sampler,
                                                 ProvinceCache terrainCache) {
        if (this.deepLayer.isPresent()) {
            DeepLayer layer = this.deepLayer.get();
            // Biome coordinates are multiplied by 4 so the noise is sampled at block positions.
            class_6910.class_6914 point = new class_6910.class_6914(
                    biomeX * 4, biomeY * 4, biomeZ * 4);
            double depth = sampler.comp_368().method_40464(point);
            // The cheap first test short-circuits the second noise sample; the second test is the
            // real gate. With startDepth 0.5 and variation 0.05, the threshold moves between 0.45
            // and 0.55 as the clamped comp_365 noise goes from -1 to 1.
            if (depth >= layer.startDepth - layer.depthVariation
                    && depth >= layer.startDepth + layer.depthVariation * class_3532.method_15350(
                    sampler.comp_365().method_40464(point), -1, 1)) {
                ProvinceCache activeCache = terrainCache != null ? terrainCache : this.cacheFor(sampler);
                long cell = nearestCell(biomeX * 4, biomeZ * 4, layer.regionSize,
                        activeCache.deepSalt);
                // The deep grid uses its own region size and the sampler-derived salt, both in
                // nearestCell and in the final mix, so deep regions are laid out separately from
                // surface provinces.
                return this.deepBiomes.get(Math.floorMod(mix(cell ^ activeCache.deepSalt), this.deepBiomes.size()));
            }
        }
        class_6880<class_1959> delegateBiome = this.delegate.method_38109(biomeX, biomeY, biomeZ, sampler);
        // null means the delegate biome is not replaceable; otherwise the value says whether to
        // use the theme's small biome.
        Boolean small = this.eligible.get(delegateBiome.comp_349());
        if (small == null) {
            // Biomes without a key, and those outside CONNECTING_BIOMES, are returned unchanged.
            if (delegateBiome.method_40230()
                    .map(key -> !CONNECTING_BIOMES.contains(key.method_29177())).orElse(true)) {
                return delegateBiome;
            }
            // A connecting chamber whose comp_364 noise is below -0.15 keeps its own biome.
            if (sampler.comp_364().method_40464(new class_6910.class_6914(
                    biomeX * 4, biomeY * 4, biomeZ * 4)) < -0.15) {
                return delegateBiome;
            }
            ProvinceCache activeCache = terrainCache != null ? terrainCache : this.cacheFor(sampler);
            // The delegate is resampled at the same point with comp_366 held at 1.0; only if that
            // biome is replaceable does it stand in for the chamber and get themed.
            class_6880<class_1959> surrounding = this.delegate.method_38109(biomeX, biomeY, biomeZ,
                    activeCache.chamberSampler);
            small = this.eligible.get(surrounding.comp_349());
            if (small == null) {
                return delegateBiome;
            }
            delegateBiome = surrounding;
        }
        ProvinceCache activeCache = terrainCache != null ? terrainCache : this.cacheFor(sampler);
        int province = this.provinceAt(biomeX * 4, biomeZ * 4, activeCache);
        // Indices from themes.size() to themes.size()+legacyWeight-1 are legacy slots that keep
        // the delegate biome; for example, 5 themes with weight 12 leave 12 of 17 slots unthemed.
        if (province >= this.themes.size()) {
            return delegateBiome;
        }
        Pair pair = this.themes.get(province);
        return small ? pair.small : pair.large;
    }

    /**
     * Returns the province index for a block column using the shared cache for this sampler;
     * values at or above the theme count mean no theme applies.
     */
    public int provinceAt(int blockX, int blockZ, class_6544.class_6552 sampler) {
        return provinceAt(blockX, blockZ, this.cacheFor(sampler));
    }

    private int provinceAt(int blockX, int blockZ, ProvinceCache activeCache) {
        long cell = nearestCell(blockX, blockZ, this.regionSize, SURFACE_CELL_SALT);
        // Keep the cache bounded.
        if (activeCache.slots.size() > 8192) {
            // choose depends only on the cell and the sampler, so entries recomputed after a clear
            // match the ones dropped.
            activeCache.slots.clear();
        }
        return activeCache.slots.computeIfAbsent(cell, ignored ->
                this.choose((int) (cell >> 32), (int) cell, activeCache.sampler));
    }

    /**
     * Returns the packed key of the cell whose jittered feature point lies closest to the block.
     * Each point sits within 0.22 of a region from its cell centre, so searching the 3×3
     * neighbourhood of the containing cell is enough. For example, regionSize 1024 and blockX -10
     * give baseX = floorDiv(-10, 1024) = -1.
     */
    static long nearestCell(int blockX, int blockZ, int regionSize, long seed) {
        int baseX = Math.floorDiv(blockX, regionSize);
        int baseZ = Math.floorDiv(blockZ, regionSize);
        double bestDistance = Double.POSITIVE_INFINITY;
        int bestX = baseX;
        int bestZ = baseZ;
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                int cellX = baseX + x;
                int cellZ = baseZ + z;
                long random = mix(key(cellX, cellZ) ^ seed);
                // The x and z offsets come from successive mixes of the same hash, so they differ
                // from each other yet depend only on the cell and the seed.
                double pointX = (cellX + 0.5 + (unit(random) - 0.5) * 0.44) * regionSize;
                double pointZ = (cellZ + 0.5 + (unit(mix(random)) - 0.5) * 0.44) * regionSize;
                double distance = (blockX - pointX) * (blockX - pointX)
                        + (blockZ - pointZ) * (blockZ - pointZ);
                // The strict comparison keeps the first cell in scan order when two distances tie
                // exactly.
                if (distance < bestDistance) {
                    bestDistance = distance;
                    bestX = cellX;
                    bestZ = cellZ;
                }
            }
        }
        return key(bestX, bestZ);
    }

    private ProvinceCache cacheFor(class_6544.class_6552 sampler) {
        // The volatile read skips the lock when the sampler matches, and the second check inside
        // the lock stops two threads from both building a cache for the same sampler; a new
        // sampler discards the old cache and its memoised provinces.
        ProvinceCache current = this.cache;
        if (current == null || current.sampler != sampler) {
            synchronized (this) {
                current = this.cache;
                if (current == null || current.sampler != sampler) {
                    this.cache = current = new ProvinceCache(sampler);
                }
            }
        }
        return current;
    }

    /**
     * Assigns province indices so neighbouring cells rarely repeat. Cells are grouped into macro
     * blocks 8 wide and ceil(total/8) tall, each block shuffles 0..total-1 with a seed from its
     * coordinates and two noise values at its centre, and a cell takes the entry at its position
     * in the block. For example, total 17 gives 8×3 blocks, so cell (10, 4) reads position 1*8 + 2
     * = 10, and positions 17–23 wrap to entries 0–6.
     */
    private int choose(int cellX, int cellZ, class_6544.class_6552 sampler) {
        int total = this.themes.size() + this.legacyWeight;
        int macroWidth = 8;
        int macroHeight = (total + macroWidth - 1) / macroWidth;
        int macroX = Math.floorDiv(cellX, macroWidth);
        int macroZ = Math.floorDiv(cellZ, macroHeight);
        class_6910.class_6914 point = new class_6910.class_6914(
                (macroX * macroWidth + macroWidth / 2) * this.regionSize,
                0, (macroZ * macroHeight + macroHeight / 2) * this.regionSize);
        long seed = mix(key(macroX, macroZ)
                ^ Double.doubleToLongBits(sampler.comp_364().method_40464(point))
                ^ Long.rotateLeft(Double.doubleToLongBits(sampler.comp_365().method_40464(point)), 23));
        int[] assignments = new int[total];
        for (int i = 0; i < total; i++) {
            assignments[i] = i;
        }
        // In this Fisher–Yates shuffle, each step adds a fixed odd constant, remixes the seed and
        // swaps slot i with a slot in 0..i, so each macro block holds every index exactly once.
        for (int i = total - 1; i > 0; i--) {
            seed = mix(seed + 0x9e3779b97f4a7c15L);
            int swap = (int) Math.floorMod(seed, i + 1L);
            int tmp = assignments[i];
            assignments[i] = assignments[swap];
            assignments[swap] = tmp;
        }
        return assignments[Math.floorMod(Math.floorMod(cellZ, macroHeight) * macroWidth
                + Math.floorMod(cellX, macroWidth), total)];
    }

    /**
     * x goes into the high 32 bits and z into the low; the mask stops a negative z from
     * sign-extending over x, so key(1, -1) is 0x00000001_FFFFFFFF.
     */
    static long key(int x, int z) {
        return ((long) x << 32) | ((long) z & 0xffff_ffffL);
    }
    private static double unit(long value) {
        // Keeps the top 53 bits and scales them by 2^-53, giving a double in [0, 1).
        return (value >>> 11) * 0x1.0p-53;
    }
    /**
     * Xor-shift and multiply rounds spread every input bit across the output; the result is used
     * for cell hashes, shuffle seeds and the deep salt.
     */
    static long mix(long value) {
        value = (value ^ (value >>> 30)) * 0xbf58476d1ce4e5b9L;
        value = (value ^ (value >>> 27)) * 0x94d049bb133111ebL;
        return value ^ (value >>> 31);
    }

    /**
     * Holds the memoised province per surface cell, the chamber sampler and the deep salt; all are
     * derived from one sampler, so they are rebuilt together when it changes.
     */
    private static final class ProvinceCache {
        final class_6544.class_6552 sampler;
        final class_6544.class_6552 chamberSampler;
        final long deepSalt;
        final ConcurrentHashMap<Long, Integer> slots = new ConcurrentHashMap<>();

        ProvinceCache(class_6544.class_6552 sampler) {
            this.sampler = sampler;
            // Sampler used to look up the biome surrounding a connecting chamber.
            this.chamberSampler = new class_6544.class_6552(
                    sampler.comp_364(), sampler.comp_365(),
                    class_6916.method_40480(1.0), sampler.comp_367(),
                    sampler.comp_368(), sampler.comp_369(), sampler.comp_370());
            class_6910.class_6914 origin = new class_6910.class_6914(0, 0, 0);
            // The deep salt mixes the constant with comp_364 and comp_365 noise at the origin, so
            // it varies with the sampler, unlike the fixed surface salt.
            this.deepSalt = mix(DEEP_CELL_SALT
                    ^ Double.doubleToLongBits(sampler.comp_364().method_40464(origin))
                    ^ Long.rotateLeft(Double.doubleToLongBits(sampler.comp_365().method_40464(origin)), 23));
        }
    }
}
