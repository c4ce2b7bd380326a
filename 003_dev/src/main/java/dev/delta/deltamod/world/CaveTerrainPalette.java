/*
 * Rewrites filler blocks in newly generated chunks of the grandunderground dimension into
 * biome-specific palettes. finish filters the chunk, scans each section that holds a candidate
 * block, looks up the biome at each position and asks normalize for a replacement. For biomes with
 * banded palettes it first samples a seeded noise that changes faster vertically than
 * horizontally. Afterwards CavePoolSafety and CavePlantSafety run over the same chunk, and the
 * chunk is marked only if some pass changed it. The noise is static shared state, built lazily for
 * each world seed.
 */
package dev.delta.deltamod.world;

import dev.delta.deltamod.blocks.CaveBlocks;
import dev.delta.deltamod.world.expansion.ExpansionCavePalette;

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

/**
 * Replaces filler stone in the cave biomes of the grandunderground dimension with biome-specific
 * blocks, banded by a seeded noise for the biomes that use a regional distribution.
 */
public final class CaveTerrainPalette {
    /**
     * finish does nothing in any world other than this one.
     */
    private static final class_5321<class_1937> DIMENSION = class_5321.method_29179(class_7924.field_41223, class_2960.method_60655("grandunderground", "grandunderground"));
    private static final class_5321<class_1959> SULFUR = class_5321.method_29179(class_7924.field_41236, class_2960.method_60655("grandunderground", "sulfur_caves"));
    private static final class_5321<class_1959> ICE = class_5321.method_29179(class_7924.field_41236, class_2960.method_60655("grandunderground", "ice_caves"));
    private static final class_5321<class_1959> NETHER = class_5321.method_29179(class_7924.field_41236, class_2960.method_60655("grandunderground", "volcanic_cave"));
    private static final class_5321<class_1959> DESERT = class_5321.method_29179(class_7924.field_41236, class_2960.method_60655("grandunderground", "rocky_desert_caves"));

    /**
     * The legacy keys are handled exactly like the current volcanic keys, through isVolcanic.
     */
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
     * Volatile, so a thread reading it outside the lock in strata sees a fully built seed and
     * noise pair.
     */
    private static volatile Strata strata;

    /**
     * These blocks can be replaced. isCandidate also accepts field_27114, which several palettes
     * keep or treat specially.
     */
    private static final Set<class_2248> FILLERS = Set.of(
            class_2246.field_10340, class_2246.field_28888, class_2246.field_10474,
            class_2246.field_10508, class_2246.field_10115, class_2246.field_27165,
            class_2246.field_29032, class_2246.field_22091, class_2246.field_10445,
            class_2246.field_9989, class_2246.field_10566, class_2246.field_10253,
            class_2246.field_28685, class_2246.field_10255, class_2246.field_10102,
            class_2246.field_10534, class_2246.field_10460);

    private CaveTerrainPalette() {}

    /**
     * The generation context, step and cache build a class_3233 view, so biome lookups and the
     * block-above check in supportsExistingPlant go through that view rather than the bare chunk.
     */
    public static void finish(class_9312 context, class_9770 step, class_9762<class_9761> cache, class_2791 chunk) {
        // A chunk is left untouched if it is outside DIMENSION, is not a class_2839, is a
        // class_2821, has method_39461 true, or has a status other than field_44633.
        if (!context.comp_2434().method_27983().equals(DIMENSION)
                || !(chunk instanceof class_2839)
                || (chunk instanceof class_2821)
                || chunk.method_39461()
                || chunk.method_12009() != class_2806.field_44633) return;

        class_3233 view = new class_3233(context.comp_2434(), cache, step, chunk);
        int minimumX = chunk.method_12004().method_8326();
        int minimumZ = chunk.method_12004().method_8328();
        class_2338.class_2339 pos = new class_2338.class_2339();
        // Fetched once per chunk; strata rebuilds the noise only when the world seed differs from
        // the cached one.
        class_5216 distribution = strata(context.comp_2434().method_8412());
        boolean changed = false;
        class_2826[] sections = chunk.method_12006();
        for (int sectionIndex = 0; sectionIndex < sections.length; sectionIndex++) {
            class_2826 section = sections[sectionIndex];
            // method_19523 with isCandidate skips sections that hold no eligible block, so only
            // sections that can change are scanned block by block.
            if (section.method_38292()) continue;
            if (section.method_19523(CaveTerrainPalette::isCandidate)) {
                // The section coordinate times 16 gives the section's lowest block Y; for example,
                // section coordinate -4 gives -64.
                int minimumY = chunk.method_31604(sectionIndex) << 4;
                for (int y = 0; y < 16; y++)
                for (int z = 0; z < 16; z++)
                for (int x = 0; x < 16; x++) {
                    class_2680 original = section.method_12254(x, y, z);
                    // Each block is checked again because the section test only proves that at
                    // least one candidate exists.
                    if (!isCandidate(original)) continue;
                    pos.method_10103(minimumX + x, minimumY + y, minimumZ + z);
                    if (supportsExistingPlant(view, pos, original)) continue;
                    class_6880<class_1959> biome = view.method_23753(pos);
                    // Only biomes whose palettes band by patchY sample the noise, and the rest get
                    // 0.0. x and z are scaled by 0.35 and y by 1.5, so one block up moves about
                    // four times as far through the noise as one block sideways, which gives flat
                    // horizontal layers. For example, a block at (10, -20, 4) samples (3.5, -30.0,
                    // 1.4).
                    double patchY = isVolcanic(biome) || biome.method_40225(DESERT)
                            || biome.method_40225(SMALL_DESERT) || biome.method_40225(DAZZLING)
                            || biome.method_40225(SMALL_DAZZLING) || biome.method_40225(SPRING)
                            || biome.method_40225(SMALL_SPRING) || biome.method_40225(SEARED)
                            || biome.method_40225(SMALL_SEARED) || biome.method_40225(AMBER_DUNES)
                            || biome.method_40225(SMALL_AMBER_DUNES) || ExpansionCavePalette.applies(biome)
                            ? distribution.method_27406(pos.method_10263() * 0.35, pos.method_10264() * 1.5, pos.method_10260() * 0.35)
                            : 0.0;
                    class_2680 replacement = normalize(original, biome, patchY);
                    // normalize returns the original instance itself when it keeps a block, so
                    // this reference check skips writes that would change nothing.
                    if (replacement == original) continue;
                    chunk.method_12010(pos, replacement, false);
                    changed = true;
                }
            }
        }
        // The |= does not short-circuit, so both safety passes run on every qualifying chunk even
        // when nothing was replaced, and a positive count from either one marks the chunk.
        changed |= CavePoolSafety.finish(view, chunk) > 0;
        changed |= CavePlantSafety.finish(view, chunk) > 0;
        if (changed) chunk.method_51522();
    }

    /**
     * This overload fixes patchY at 0.0, so banded palettes always pick their middle block. For
     * example, a desert biome yields field_9979 unless the original is already field_10102 or
     * field_10534.
     */
    public static class_2680 normalize(class_2680 original, class_6880<class_1959> biome) {
        return normalize(original, biome, 0.0);
    }

    /**
     * Only these four ground blocks are protected. If the state above is a class_2261 block that
     * still passes method_26184 at its own position, the ground stays as it is, so the plant keeps
     * the ground it was placed on.
     */
    private static boolean supportsExistingPlant(class_3233 world, class_2338 pos, class_2680 original) {
        if (!original.method_27852(class_2246.field_10460)
                && !original.method_27852(class_2246.field_10566)
                && !original.method_27852(class_2246.field_10253)
                && !original.method_27852(class_2246.field_28685)) return false;
        class_2338 plantPosition = pos.method_10084();
        class_2680 plant = world.method_8320(plantPosition);
        return plant.method_26204() instanceof class_2261 && plant.method_26184(world, plantPosition);
    }

    private static class_2680 normalize(class_2680 original, class_6880<class_1959> biome, double patchY) {
        // The expansion palette is checked first, so it overrides every built-in rule below for
        // any biome it claims.
        if (isCandidate(original) && ExpansionCavePalette.applies(biome)) {
            return ExpansionCavePalette.normalize(original, biome, patchY);
        }
        // No rule ever alters a non-candidate block.
        if (!isCandidate(original)) return original;
        // Sulfur caves ignore patchY, so every candidate becomes the block from getCINNABAR.
        if (biome.method_40225(SULFUR)) {
            return CaveBlocks.INSTANCE.getCINNABAR().method_9564();
        }
        if (isVolcanic(biome)) {
            if (original.method_27852(class_2246.field_22091) || original.method_27852(class_2246.field_29032)) {
                return original;
            }
            // For example, patchY -0.5 gives field_10515, 0.3 gives field_29032 and 0.0 gives
            // field_23869. Originals that are already field_22091 or field_29032 are kept.
            return (patchY < -0.32 ? class_2246.field_10515 : patchY > 0.28
                    ? class_2246.field_29032 : class_2246.field_23869).method_9564();
        }
        if (biome.method_40225(DESERT) || biome.method_40225(SMALL_DESERT)) {
            if (original.method_27852(class_2246.field_10102) || original.method_27852(class_2246.field_10534)) {
                return original;
            }
            // The desert thresholds are -0.30 and 0.32, slightly different from the volcanic ones.
            return (patchY < -0.30 ? class_2246.field_10344 : patchY > 0.32
                    ? class_2246.field_10415 : class_2246.field_9979).method_9564();
        }
        if (biome.method_40225(DAZZLING) || biome.method_40225(SMALL_DAZZLING)) {
            if (original.method_27852(class_2246.field_27114)) {
                return original;
            }
            return (patchY < -0.35 ? class_2246.field_10409
                    : patchY > 0.35 ? class_2246.field_10570 : class_2246.field_28888).method_9564();
        }
        if (biome.method_40225(SPRING) || biome.method_40225(SMALL_SPRING)) {
            if (original.method_27852(class_2246.field_27114)) {
                return original;
            }
            // An original field_27114 is kept, and the low band also produces field_27114.
            return (patchY < -0.32 ? class_2246.field_27114
                    : patchY > 0.28 ? class_2246.field_10467 : class_2246.field_9979).method_9564();
        }
        if (biome.method_40225(SEARED) || biome.method_40225(SMALL_SEARED)) {
            if (original.method_27852(class_2246.field_10534)
                    || original.method_27852(class_2246.field_10253)) {
                return original;
            }
            // Here the high band produces field_23869, the same block as the volcanic middle band.
            return (patchY < -0.32 ? class_2246.field_10328
                    : patchY > 0.35 ? class_2246.field_23869 : class_2246.field_10123).method_9564();
        }
        if (biome.method_40225(AMBER_DUNES) || biome.method_40225(SMALL_AMBER_DUNES)) {
            if (original.method_27852(class_2246.field_10102)) {
                return original;
            }
            return (patchY < -0.32 ? class_2246.field_10415
                    : patchY > 0.32 ? class_2246.field_10467 : class_2246.field_9979).method_9564();
        }
        // Ice caves are not banded. field_10255 becomes brittle ice; field_10115, field_22091 and
        // field_29032 become field_10384; every other candidate except field_27114 becomes
        // field_10225.
        if (biome.method_40225(ICE) && !original.method_27852(class_2246.field_27114)) {
            return original.method_27852(class_2246.field_10255)
                    ? CaveBlocks.INSTANCE.getBRITTLE_ICE().method_9564()
                    : (original.method_27852(class_2246.field_10115)
                    || original.method_27852(class_2246.field_22091)
                    || original.method_27852(class_2246.field_29032)
                    ? class_2246.field_10384 : class_2246.field_10225).method_9564();
        }
        // Candidates in any biome not listed above keep their original state.
        return original;
    }

    private static boolean isCandidate(class_2680 state) {
        return FILLERS.contains(state.method_26204()) || state.method_27852(class_2246.field_27114);
    }

    private static boolean isVolcanic(class_6880<class_1959> biome) {
        return biome.method_40225(NETHER)
                || biome.method_40225(SMALL_NETHER)
                || biome.method_40225(LEGACY_NETHER)
                || biome.method_40225(LEGACY_SMALL_NETHER);
    }

    // The band noise is cached per world seed and rebuilt when the seed changes.
    private static class_5216 strata(long seed) {
        // The first read takes no lock. Only a missing cache or one for a different seed takes the
        // lock, and the check is repeated inside it so that threads racing on a new seed build the
        // noise once.
        Strata current = strata;
        if (current != null && current.seed == seed) return current.noise;
        synchronized (CaveTerrainPalette.class) {
            current = strata;
            if (current == null || current.seed != seed) {
                // The seed is mixed with a fixed constant before it seeds the random source, so
                // the noise does not start from the raw world seed.
                current = new Strata(seed, class_5216.method_38476(new class_5820(seed ^ 0x47A11D5EEDL),
                        new class_5216.class_5487(-5, 1.0, 0.4)));
                strata = current;
            }
            return current.noise;
        }
    }

    /**
     * Holds the seed and the noise in one immutable object, so a single volatile read yields a
     * matching pair.
     */
    private record Strata(long seed, class_5216 noise) {}

    /**
     * Builds a biome key in the grandunderground namespace, the same way as the keys spelled out
     * in full above.
     */
    private static class_5321<class_1959> biome(String path) {
        return class_5321.method_29179(class_7924.field_41236, class_2960.method_60655("grandunderground", path));
    }
}
