/*
 * Rewrites the replaceable filler blocks of generated chunks in one dimension so that each cave
 * biome gets its own palette, often split into three layers by a shared noise field.
 * prepareDenTerrain must run on a chunk before finish: it caches den terrain positions, and finish
 * later takes them back so those blocks are spared. finish walks every candidate or ore block,
 * picks a replacement through normalize and withMinerals, and stores ore hosts in
 * CaveOreHostStorage instead of overwriting ores. It then runs the pool and plant safety passes.
 * previewOreHost and visualHosts reuse the same palette rules, so ore hosts and host sets match
 * the terrain that finish writes.
 */
package dev.delta.deltamod.world;

import dev.delta.deltamod.blocks.CaveBlocks;
import dev.delta.deltamod.world.expansion.ExpansionCavePalette;
import dev.delta.deltamod.world.ore.CaveOreHostStorage;
import dev.delta.deltamod.world.ore.CaveOreMaterials;
import dev.delta.deltamod.world.structure.CaveDenStructure;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.class_1937;
import net.minecraft.class_1959;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2261;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2791;
import net.minecraft.class_2806;
import net.minecraft.class_2821;
import net.minecraft.class_2826;
import net.minecraft.class_2839;
import net.minecraft.class_2960;
import net.minecraft.class_3233;
import net.minecraft.class_5216;
import net.minecraft.class_5321;
import net.minecraft.class_5820;
import net.minecraft.class_6880;
import net.minecraft.class_7924;
import net.minecraft.class_9312;
import net.minecraft.class_9761;
import net.minecraft.class_9762;
import net.minecraft.class_9770;

/** Replaces filler blocks in cave chunks with biome-specific, noise-banded palettes. */
public final class CaveTerrainPalette {
    /**
     * Registry key of the only dimension that prepareDenTerrain and finish touch; both return at
     * once in any other dimension.
     */
    private static final class_5321<class_1937> DIMENSION =
            class_5321.method_29179(class_7924.field_41223, class_2960.method_60655("grandunderground", "grandunderground"));
    /**
     * Biome keys used by the palette branches, all in the "grandunderground" namespace; the small
     * and legacy variants share the same rules as their main biome.
     */
    private static final class_5321<class_1959> SULFUR =
            class_5321.method_29179(class_7924.field_41236, class_2960.method_60655("grandunderground", "sulfur_caves"));
    private static final class_5321<class_1959> ICE =
            class_5321.method_29179(class_7924.field_41236, class_2960.method_60655("grandunderground", "ice_caves"));
    private static final class_5321<class_1959> NETHER =
            class_5321.method_29179(class_7924.field_41236, class_2960.method_60655("grandunderground", "volcanic_cave"));
    private static final class_5321<class_1959> DESERT =
            class_5321.method_29179(class_7924.field_41236, class_2960.method_60655("grandunderground", "rocky_desert_caves"));
    private static final class_5321<class_1959> SMALL_NETHER = biome("small_volcanic_cave");
    private static final class_5321<class_1959> LEGACY_NETHER = biome("nether_caves");
    private static final class_5321<class_1959> LEGACY_SMALL_NETHER = biome("small_nether_caves");
    private static final class_5321<class_1959> SMALL_DESERT = biome("small_rocky_desert_caves");
    private static final class_5321<class_1959> DAZZLING = biome("dazzling_cave");
    private static final class_5321<class_1959> SMALL_DAZZLING = biome("small_dazzling_cave");
    private static final class_5321<class_1959> SPRING = biome("spring_cave");
    private static final class_5321<class_1959> SMALL_SPRING = biome("small_spring_cave");
    private static final class_5321<class_1959> SEARED = biome("seared_cave");
    private static final class_5321<class_1959> SMALL_SEARED = biome("small_seared_cave");
    private static final class_5321<class_1959> AMBER_DUNES = biome("amber_dunes_cave");
    private static final class_5321<class_1959> SMALL_AMBER_DUNES = biome("small_amber_dunes_cave");
    /**
     * One cached pair of noise samplers for the latest world seed; it is volatile so that the
     * unlocked first read in strata sees a fully built record.
     */
    private static volatile Strata strata;
    /**
     * Blocks that may be replaced; together with field_27114 they form the candidates tested by
     * isCandidate.
     */
    private static final Set<class_2248> FILLERS = Set.of(
            class_2246.field_10340, class_2246.field_28888, class_2246.field_10474,
            class_2246.field_10508, class_2246.field_10115, class_2246.field_27165,
            class_2246.field_29032, class_2246.field_22091, class_2246.field_10445,
            class_2246.field_9989, class_2246.field_10566, class_2246.field_10253,
            class_2246.field_28685, class_2246.field_10255, class_2246.field_10102,
            class_2246.field_10534, class_2246.field_10460);

    /**
     * Holds only static helpers and is never instantiated.
     */
    private CaveTerrainPalette() {
    }

    /** Caches the den structure's authored candidate terrain for this chunk. */
    public static void prepareDenTerrain(class_9312 context, class_9770 step, class_9762<class_9761> cache,
                                         class_2791 chunk) {
        // Passes isCandidate so the den cache covers exactly the blocks finish could later
        // replace.
        if (!context.comp_2434().method_27983().equals(DIMENSION) || chunk.method_39461()) return;
        CaveDenStructure.cacheAuthoredTerrain(new class_3233(context.comp_2434(), cache, step, chunk), chunk,
                CaveTerrainPalette::isCandidate);
    }

    public static void finish(class_9312 context, class_9770 step, class_9762<class_9761> cache, class_2791 chunk) {
        // Acts only on chunks of class_2839 that are not class_2821, whose method_39461 is false
        // and whose method_12009 equals field_44633; anything else is left untouched.
        if (!context.comp_2434().method_27983().equals(DIMENSION)
                || !(chunk instanceof class_2839) || chunk instanceof class_2821 || chunk.method_39461()
                || chunk.method_12009() != class_2806.field_44633) return;

        class_3233 view = new class_3233(context.comp_2434(), cache, step, chunk);
        // May be null if no den terrain was cached for this chunk; then no position is spared for
        // den reasons.
        int[] denTerrain = CaveDenStructure.takeAuthoredTerrain(chunk);
        int minimumX = chunk.method_12004().method_8326();
        int minimumZ = chunk.method_12004().method_8328();
        class_2338.class_2339 position = new class_2338.class_2339();
        // Rebuilt only when the world seed changes, so all chunks of one world sample the same
        // noise.
        Strata patterns = strata(context.comp_2434().method_8412());
        class_5216 geology = patterns.noise;
        boolean changed = false;
        class_2826[] sections = chunk.method_12006();
        for (int sectionIndex = 0; sectionIndex < sections.length; sectionIndex++) {
            class_2826 section = sections[sectionIndex];
            // Skips whole sections that are empty or that the method_19523 palette check finds
            // hold no candidate or ore state, so the 4096-block loop runs only where it can change
            // something.
            if (section.method_38292()
                    || !section.method_19523(state -> isCandidate(state) || CaveOreMaterials.isOre(state))) continue;
            // Turns the section coordinate into block Y; for example a section coordinate of -4
            // gives -64.
            int minimumY = chunk.method_31604(sectionIndex) << 4;
            for (int y = 0; y < 16; y++) {
                for (int z = 0; z < 16; z++) {
                    for (int x = 0; x < 16; x++) {
                        class_2680 original = section.method_12254(x, y, z);
                        boolean ore = CaveOreMaterials.isOre(original);
                        if (!isCandidate(original) && !ore) continue;
                        position.method_10103(minimumX + x, minimumY + y, minimumZ + z);
                        // Authored den terrain and soil under surviving plants keep their blocks.
                        if ((!ore && denTerrain != null
                                && Arrays.binarySearch(denTerrain, CaveOreHostStorage.localKey(position)) >= 0)
                                || supportsExistingPlant(view, position, original)) continue;
                        class_6880<class_1959> biome = view.method_23753(position);
                        // Y is scaled by 1.5 but X and Z by 0.35, so the noise changes about four
                        // times faster vertically and forms thin horizontal layers; unbanded
                        // biomes get 0.0, which their branches ignore.
                        double band = hasBands(biome) ? geology.method_27406(
                                position.method_10263() * 0.35D, position.method_10264() * 1.5D, position.method_10260() * 0.35D) : 0.0D;
                        double mineral = biome.method_40225(DAZZLING) || biome.method_40225(SMALL_DAZZLING)
                                ? patterns.prismarite.method_27406(position.method_10263() * 0.8D,
                                position.method_10264() * 0.8D, position.method_10260() * 0.8D) : 0.0D;
                        // Ore blocks are never overwritten; the host they would sit in under this
                        // palette is recorded instead.
                        if (ore) {
                            CaveOreHostStorage.record(chunk, position, original,
                                    previewOreHost(original, biome, band, mineral));
                            continue;
                        }
                        class_2680 replacement = withMinerals(normalize(original, biome, band), biome, band, mineral);
                        // normalize and withMinerals return the same instance when no rule
                        // applies, so the identity test skips unneeded writes.
                        if (replacement != original) {
                            chunk.method_12010(position, replacement, false);
                            changed = true;
                        }
                    }
                }
            }
        }
        // Both safety passes run on every chunk that gets this far, and any nonzero count they
        // return also counts as a change.
        changed |= CavePoolSafety.finish(view, chunk) > 0;
        changed |= CavePlantSafety.finish(view, chunk) > 0;
        if (changed) chunk.method_51522();
    }

    /**
     * Middle-band form of normalize for callers that have no noise value.
     */
    public static class_2680 normalize(class_2680 original, class_6880<class_1959> biome) {
        return normalize(original, biome, 0.0D);
    }

    /**
     * Computes the block an ore's surroundings would turn into. Biomes with no bands and no sulfur
     * or ice rule keep the ore's native host. Otherwise any host other than field_28888 is treated
     * as field_10340 before going through the same normalize and withMinerals steps as finish, so
     * callers should pass the same band and mineral values finish samples.
     */
    public static class_2680 previewOreHost(class_2680 ore, class_6880<class_1959> biome, double band, double mineral) {
        class_2680 original = CaveOreMaterials.nativeHost(ore);
        if (!hasBands(biome) && !biome.method_40225(SULFUR) && !biome.method_40225(ICE)) return original;
        class_2680 filler = original.method_27852(class_2246.field_28888)
                ? original : class_2246.field_10340.method_9564();
        return withMinerals(normalize(filler, biome, band), biome, band, mineral);
    }

    public static Set<class_2248> visualHosts(class_6880<class_1959> biome) {
        Set<class_2248> blocks = new HashSet<>();
        // Bands of -1, 0 and 1 lie below, between and above every threshold in this class's
        // normalize, so each filler reaches its low, middle and high result.
        for (class_2248 filler : FILLERS) for (double band : new double[]{-1.0D, 0.0D, 1.0D}) {
            blocks.add(normalize(filler.method_9564(), biome, band).method_26204());
        }
        // field_27114 and prismarite are added by hand because several branches keep field_27114
        // unchanged and withMinerals is not applied in the loop above.
        blocks.add(class_2246.field_27114);
        if (biome.method_40225(DAZZLING) || biome.method_40225(SMALL_DAZZLING)) {
            blocks.add(CaveBlocks.INSTANCE.getPRISMARITE_BLOCK());
        }
        // Returns an unmodifiable copy.
        return Set.copyOf(blocks);
    }

    /**
     * True for every biome whose normalize branch reads the band value, plus any biome
     * ExpansionCavePalette claims; finish samples the geology noise only for these.
     */
    private static boolean hasBands(class_6880<class_1959> biome) {
        boolean banded = isVolcanic(biome) || biome.method_40225(DESERT) || biome.method_40225(SMALL_DESERT)
                || biome.method_40225(DAZZLING) || biome.method_40225(SMALL_DAZZLING)
                || biome.method_40225(SPRING) || biome.method_40225(SMALL_SPRING)
                || biome.method_40225(SEARED) || biome.method_40225(SMALL_SEARED)
                || biome.method_40225(AMBER_DUNES) || biome.method_40225(SMALL_AMBER_DUNES);
        return banded || ExpansionCavePalette.applies(biome);
    }

    /**
     * In dazzling biomes only the middle-band result field_27159 can become prismarite. This
     * happens when mineral exceeds 0.55, or when band lies strictly between 0.18 and 0.25 with
     * mineral above -0.10; for example band 0.2 with mineral 0.0 qualifies, but band 0.3 needs
     * mineral above 0.55.
     */
    private static class_2680 withMinerals(class_2680 state, class_6880<class_1959> biome,
                                           double band, double mineral) {
        return (biome.method_40225(DAZZLING) || biome.method_40225(SMALL_DAZZLING))
                && state.method_27852(class_2246.field_27159)
                && (mineral > 0.55D || (band > 0.18D && band < 0.25D && mineral > -0.10D))
                ? CaveBlocks.INSTANCE.getPRISMARITE_BLOCK().method_9564() : state;
    }

    /**
     * Soil blocks are kept when the block above them is a class_2261 whose method_26184 check
     * still passes there, so replacing the soil cannot strand an existing plant.
     */
    private static boolean supportsExistingPlant(class_3233 world, class_2338 pos, class_2680 original) {
        if (!original.method_27852(class_2246.field_10460) && !original.method_27852(class_2246.field_10566)
                && !original.method_27852(class_2246.field_10253) && !original.method_27852(class_2246.field_28685)) {
            return false;
        }
        class_2338 plantPos = pos.method_10084();
        class_2680 plant = world.method_8320(plantPos);
        return plant.method_26204() instanceof class_2261 && plant.method_26184(world, plantPos);
    }

    private static class_2680 normalize(class_2680 original, class_6880<class_1959> biome, double band) {
        // The expansion palette is checked first and overrides every biome branch below for the
        // biomes it applies to.
        if (isCandidate(original) && ExpansionCavePalette.applies(biome)) {
            return ExpansionCavePalette.normalize(original, biome, band);
        }
        if (!isCandidate(original)) return original;
        // Sulfur biomes turn every candidate into cinnabar, with no banding.
        if (biome.method_40225(SULFUR)) return CaveBlocks.INSTANCE.getCINNABAR().method_9564();
        if (isVolcanic(biome)) {
            if (original.method_27852(class_2246.field_22091) || original.method_27852(class_2246.field_29032)) return original;
            // Three layers: band -0.4 gives field_10515, 0.3 gives field_29032, and 0 gives
            // field_23869. Originals that already match a kept block stay put, so applying the
            // palette twice changes nothing.
            return (band < -0.32D ? class_2246.field_10515 : band > 0.28D ? class_2246.field_29032 : class_2246.field_23869).method_9564();
        }
        if (biome.method_40225(DESERT) || biome.method_40225(SMALL_DESERT)) {
            if (original.method_27852(class_2246.field_10102) || original.method_27852(class_2246.field_10534)) return original;
            return (band < -0.30D ? class_2246.field_10344 : band > 0.32D ? class_2246.field_10415 : class_2246.field_9979).method_9564();
        }
        if (biome.method_40225(DAZZLING) || biome.method_40225(SMALL_DAZZLING)) {
            // Each remaining branch follows the same pattern: keep certain originals, then choose
            // by low, middle or high band, with thresholds that differ per biome.
            if (original.method_27852(class_2246.field_27114)) return original;
            return (band < -0.35D ? class_2246.field_10409 : band > 0.35D ? class_2246.field_10570 : class_2246.field_27159).method_9564();
        }
        if (biome.method_40225(SPRING) || biome.method_40225(SMALL_SPRING)) {
            if (original.method_27852(class_2246.field_27114)) return original;
            return (band < -0.32D ? class_2246.field_27114 : band > 0.28D ? class_2246.field_10467 : class_2246.field_9979).method_9564();
        }
        if (biome.method_40225(SEARED) || biome.method_40225(SMALL_SEARED)) {
            if (original.method_27852(class_2246.field_10534) || original.method_27852(class_2246.field_10253)) return original;
            return (band < -0.32D ? class_2246.field_10328 : band > 0.35D ? class_2246.field_23869 : class_2246.field_10123).method_9564();
        }
        if (biome.method_40225(AMBER_DUNES) || biome.method_40225(SMALL_AMBER_DUNES)) {
            if (original.method_27852(class_2246.field_10102)) return original;
            return (band < -0.32D ? class_2246.field_10415 : band > 0.32D ? class_2246.field_10467 : class_2246.field_9979).method_9564();
        }
        // Biomes that match no branch keep their blocks; ice biomes map field_10255 to brittle
        // ice, three other fillers to field_10384 and everything else to field_10225.
        if (!biome.method_40225(ICE) || original.method_27852(class_2246.field_27114)) return original;
        if (original.method_27852(class_2246.field_10255)) return CaveBlocks.INSTANCE.getBRITTLE_ICE().method_9564();
        if (original.method_27852(class_2246.field_10115) || original.method_27852(class_2246.field_22091)
                || original.method_27852(class_2246.field_29032)) return class_2246.field_10384.method_9564();
        return class_2246.field_10225.method_9564();
    }

    private static boolean isCandidate(class_2680 state) {
        return FILLERS.contains(state.method_26204()) || state.method_27852(class_2246.field_27114);
    }

    private static boolean isVolcanic(class_6880<class_1959> biome) {
        return biome.method_40225(NETHER) || biome.method_40225(SMALL_NETHER)
                || biome.method_40225(LEGACY_NETHER) || biome.method_40225(LEGACY_SMALL_NETHER);
    }

    /**
     * Double-checked cache: the unlocked read serves the common case, and the locked re-check
     * makes sure that threads racing on a new seed build and publish only one Strata. Alternating
     * between seeds rebuilds the record each time.
     */
    private static Strata strata(long seed) {
        Strata current = strata;
        if (current != null && current.seed == seed) return current;
        synchronized (CaveTerrainPalette.class) {
            current = strata;
            if (current == null || current.seed != seed) {
                current = new Strata(seed,
                        class_5216.method_38476(new class_5820(seed ^ 0x47A11D5EEDL), new class_5216.class_5487(-5, 1.0D, new double[]{0.4D})),
                        class_5216.method_38476(new class_5820(seed ^ 0x505249534D415249L), new class_5216.class_5487(-4, 1.0D, new double[]{0.35D})));
                strata = current;
            }
            return current;
        }
    }

    /**
     * Keeps the seed beside the samplers so strata can tell whether the cached noise belongs to
     * the current world.
     */
    private record Strata(long seed, class_5216 noise, class_5216 prismarite) { }

    /**
     * Builds a biome registry key in the "grandunderground" namespace from the given path.
     */
    private static class_5321<class_1959> biome(String path) {
        return class_5321.method_29179(class_7924.field_41236, class_2960.method_60655("grandunderground", path));
    }
}
