/*
 * Maps each grandunderground cave biome to a block palette and a light level, and rewrites blocks
 * generated inside those biomes to match. A caller passes a biome entry to applies or normalize,
 * which both look it up through get. normalize then picks the low, main or high block from a band
 * value. hostBlocks gathers every block any palette can place or keep, and lightProfile answers
 * from a biome id string instead of an entry. All shared state is the immutable PALETTES table
 * built when the class initializes, so the methods hold no other state and can be called in any
 * order.
 */
package dev.delta.deltamod.world.expansion;

import dev.delta.deltamod.blocks.DeltaBlocks;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1959;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_6880;

public final class ExpansionCavePalette {
    /**
     * One cave's block set. normalize writes low where the band is below -0.32, high where it is
     * above 0.32, and main in between. Blocks in preserve are never replaced in any of their
     * states, and light is the value lightProfile returns for the biome.
     */
    private record Palette(
        class_2248 main,
        class_2248 low,
        class_2248 high,
        Set<class_2248> preserve,
        int light
    ) {
    }

    /**
     * Keyed by full biome identifier, always in the grandunderground namespace. Map.ofEntries
     * throws at class initialization if two entries share a key, and each Set.of throws if a block
     * is listed twice. Almost every cave has a small_ twin with an identical palette, so a change
     * to one should be copied to the other; meteor_cavern, poplar_cavern and pale_oak_cavern have
     * no twin. Light values here range from 5 to 13. The meteor_cavern entry reads its main and
     * high blocks from DeltaBlocks.INSTANCE while this class initializes, so those two values are
     * fixed at that moment.
     */
    private static final Map<class_2960, Palette> PALETTES = Map.ofEntries(
        Map.entry(class_2960.method_60655("grandunderground", "fossil_galleries"),
            new Palette(class_2246.field_27165, class_2246.field_27114, class_2246.field_28888,
                Set.of(class_2246.field_27114), 9)),
        Map.entry(class_2960.method_60655("grandunderground", "small_fossil_galleries"),
            new Palette(class_2246.field_27165, class_2246.field_27114, class_2246.field_28888,
                Set.of(class_2246.field_27114), 9)),
        Map.entry(class_2960.method_60655("grandunderground", "root_warren"),
            new Palette(class_2246.field_28685, class_2246.field_10566, class_2246.field_10253,
                Set.of(class_2246.field_10566, class_2246.field_10253, class_2246.field_28685), 10)),
        Map.entry(class_2960.method_60655("grandunderground", "small_root_warren"),
            new Palette(class_2246.field_28685, class_2246.field_10566, class_2246.field_10253,
                Set.of(class_2246.field_10566, class_2246.field_10253, class_2246.field_28685), 10)),
        Map.entry(class_2960.method_60655("grandunderground", "honeycomb_burrows"),
            new Palette(class_2246.field_10143, class_2246.field_10184, class_2246.field_21212,
                Set.of(class_2246.field_28685), 11)),
        Map.entry(class_2960.method_60655("grandunderground", "small_honeycomb_burrows"),
            new Palette(class_2246.field_10143, class_2246.field_10184, class_2246.field_21212,
                Set.of(class_2246.field_28685), 11)),
        Map.entry(class_2960.method_60655("grandunderground", "tidal_vaults"),
            new Palette(class_2246.field_10135, class_2246.field_10297, class_2246.field_27114,
                Set.of(class_2246.field_10102, class_2246.field_10255, class_2246.field_10460, class_2246.field_27114), 10)),
        Map.entry(class_2960.method_60655("grandunderground", "small_tidal_vaults"),
            new Palette(class_2246.field_10135, class_2246.field_10297, class_2246.field_27114,
                Set.of(class_2246.field_10102, class_2246.field_10255, class_2246.field_10460, class_2246.field_27114), 10)),
        Map.entry(class_2960.method_60655("grandunderground", "redstone_rift"),
            new Palette(class_2246.field_28888, class_2246.field_10328, class_2246.field_23869, Set.of(), 8)),
        Map.entry(class_2960.method_60655("grandunderground", "small_redstone_rift"),
            new Palette(class_2246.field_28888, class_2246.field_10328, class_2246.field_23869, Set.of(), 8)),
        Map.entry(class_2960.method_60655("grandunderground", "basalt_cathedral"),
            new Palette(class_2246.field_22091, class_2246.field_29032, class_2246.field_23869,
                Set.of(class_2246.field_22091, class_2246.field_29032), 7)),
        Map.entry(class_2960.method_60655("grandunderground", "small_basalt_cathedral"),
            new Palette(class_2246.field_22091, class_2246.field_29032, class_2246.field_23869,
                Set.of(class_2246.field_22091, class_2246.field_29032), 7)),
        Map.entry(class_2960.method_60655("grandunderground", "saltspire_cave"),
            new Palette(class_2246.field_27114, class_2246.field_10153, class_2246.field_9978,
                Set.of(class_2246.field_27114), 11)),
        Map.entry(class_2960.method_60655("grandunderground", "small_saltspire_cave"),
            new Palette(class_2246.field_27114, class_2246.field_10153, class_2246.field_9978,
                Set.of(class_2246.field_27114), 11)),
        Map.entry(class_2960.method_60655("grandunderground", "moonstone_cave"),
            new Palette(class_2246.field_10471, class_2246.field_27114, class_2246.field_10286,
                Set.of(class_2246.field_27114), 10)),
        Map.entry(class_2960.method_60655("grandunderground", "small_moonstone_cave"),
            new Palette(class_2246.field_10471, class_2246.field_27114, class_2246.field_10286,
                Set.of(class_2246.field_27114), 10)),
        Map.entry(class_2960.method_60655("grandunderground", "cobalt_hollow"),
            new Palette(class_2246.field_23869, class_2246.field_28888, class_2246.field_22115, Set.of(), 5)),
        Map.entry(class_2960.method_60655("grandunderground", "small_cobalt_hollow"),
            new Palette(class_2246.field_23869, class_2246.field_28888, class_2246.field_22115, Set.of(), 5)),
        Map.entry(class_2960.method_60655("grandunderground", "mycotoxic_hollow"),
            new Palette(class_2246.field_10340, class_2246.field_9989, class_2246.field_28681,
                Set.of(class_2246.field_10566, class_2246.field_10253, class_2246.field_28685), 7)),
        Map.entry(class_2960.method_60655("grandunderground", "small_mycotoxic_hollow"),
            new Palette(class_2246.field_10340, class_2246.field_9989, class_2246.field_28681,
                Set.of(class_2246.field_10566, class_2246.field_10253, class_2246.field_28685), 7)),
        Map.entry(class_2960.method_60655("grandunderground", "jungle_canopy_cave"),
            new Palette(class_2246.field_10340, class_2246.field_9989, class_2246.field_10566,
                Set.of(class_2246.field_10566, class_2246.field_10253, class_2246.field_28685), 12)),
        Map.entry(class_2960.method_60655("grandunderground", "small_jungle_canopy_cave"),
            new Palette(class_2246.field_10340, class_2246.field_9989, class_2246.field_10566,
                Set.of(class_2246.field_10566, class_2246.field_10253, class_2246.field_28685), 12)),
        Map.entry(class_2960.method_60655("grandunderground", "bamboo_ravine"),
            new Palette(class_2246.field_10340, class_2246.field_10115, class_2246.field_27165,
                Set.of(class_2246.field_10566, class_2246.field_10253, class_2246.field_28685), 12)),
        Map.entry(class_2960.method_60655("grandunderground", "small_bamboo_ravine"),
            new Palette(class_2246.field_10340, class_2246.field_10115, class_2246.field_27165,
                Set.of(class_2246.field_10566, class_2246.field_10253, class_2246.field_28685), 12)),
        Map.entry(class_2960.method_60655("grandunderground", "blossom_grotto"),
            new Palette(class_2246.field_27114, class_2246.field_10340, class_2246.field_10611,
                Set.of(class_2246.field_10566, class_2246.field_10253, class_2246.field_28685, class_2246.field_27114), 13)),
        Map.entry(class_2960.method_60655("grandunderground", "small_blossom_grotto"),
            new Palette(class_2246.field_27114, class_2246.field_10340, class_2246.field_10611,
                Set.of(class_2246.field_10566, class_2246.field_10253, class_2246.field_28685, class_2246.field_27114), 13)),
        Map.entry(class_2960.method_60655("grandunderground", "autumn_hollow"),
            new Palette(class_2246.field_10340, class_2246.field_10415, class_2246.field_27165,
                Set.of(class_2246.field_10566, class_2246.field_10253, class_2246.field_28685), 12)),
        Map.entry(class_2960.method_60655("grandunderground", "small_autumn_hollow"),
            new Palette(class_2246.field_10340, class_2246.field_10415, class_2246.field_27165,
                Set.of(class_2246.field_10566, class_2246.field_10253, class_2246.field_28685), 12)),
        Map.entry(class_2960.method_60655("grandunderground", "ghostwood_cave"),
            new Palette(class_2246.field_28888, class_2246.field_27165, class_2246.field_10349,
                Set.of(class_2246.field_10566, class_2246.field_10253, class_2246.field_28685), 6)),
        Map.entry(class_2960.method_60655("grandunderground", "small_ghostwood_cave"),
            new Palette(class_2246.field_28888, class_2246.field_27165, class_2246.field_10349,
                Set.of(class_2246.field_10566, class_2246.field_10253, class_2246.field_28685), 6)),
        Map.entry(class_2960.method_60655("grandunderground", "hanging_gardens"),
            new Palette(class_2246.field_10340, class_2246.field_9989, class_2246.field_27165,
                Set.of(class_2246.field_10566, class_2246.field_10253, class_2246.field_28685), 12)),
        Map.entry(class_2960.method_60655("grandunderground", "small_hanging_gardens"),
            new Palette(class_2246.field_10340, class_2246.field_9989, class_2246.field_27165,
                Set.of(class_2246.field_10566, class_2246.field_10253, class_2246.field_28685), 12)),
        Map.entry(class_2960.method_60655("grandunderground", "mirrorlake_cave"),
            new Palette(class_2246.field_28888, class_2246.field_23869, class_2246.field_10540, Set.of(), 6)),
        Map.entry(class_2960.method_60655("grandunderground", "small_mirrorlake_cave"),
            new Palette(class_2246.field_28888, class_2246.field_23869, class_2246.field_10540, Set.of(), 6)),
        Map.entry(class_2960.method_60655("grandunderground", "lost_sanctuary"),
            new Palette(class_2246.field_10340, class_2246.field_9989, class_2246.field_27165,
                Set.of(class_2246.field_10566, class_2246.field_10253, class_2246.field_28685, class_2246.field_27114), 10)),
        Map.entry(class_2960.method_60655("grandunderground", "small_lost_sanctuary"),
            new Palette(class_2246.field_10340, class_2246.field_9989, class_2246.field_27165,
                Set.of(class_2246.field_10566, class_2246.field_10253, class_2246.field_28685, class_2246.field_27114), 10)),
        Map.entry(class_2960.method_60655("grandunderground", "meteor_cavern"),
            new Palette(DeltaBlocks.INSTANCE.getGLIMMERING_COBBLESTONE(), class_2246.field_28888,
                DeltaBlocks.INSTANCE.getGLIMMERING_BRICK(), Set.of(), 7)),
        Map.entry(class_2960.method_60655("grandunderground", "poplar_cavern"),
            new Palette(class_2246.field_10340, class_2246.field_10474, class_2246.field_27165,
                Set.of(class_2246.field_10566, class_2246.field_10253, class_2246.field_28685), 12)),
        Map.entry(class_2960.method_60655("grandunderground", "pale_oak_cavern"),
            new Palette(class_2246.field_27165, class_2246.field_28888, class_2246.field_27114,
                Set.of(class_2246.field_10566, class_2246.field_10253, class_2246.field_28685, class_2246.field_27114), 5))
    );

    /**
     * Never instantiated; every member is static.
     */
    private ExpansionCavePalette() {
    }

    /**
     * The entry's key, when it has one, is reduced to its identifier and looked up. An entry with
     * no key, or an identifier missing from the table, yields null, because Optional.map turns a
     * null lookup result into an empty Optional before orElse(null). Callers must handle that
     * null.
     */
    private static Palette get(class_6880<class_1959> biome) {
        return biome.method_40230()
                .map(key -> PALETTES.get(key.method_29177()))
                .orElse(null);
    }

    /**
     * True exactly when normalize would consult a palette for this biome; both go through get, so
     * they always agree on which biomes are covered.
     */
    public static boolean applies(class_6880<class_1959> biome) {
        return get(biome) != null;
    }

    /**
     * Builds a fresh set on every call by walking all palettes. Blocks that appear in several
     * palettes, such as the shared blocks of twin entries, collapse to one element in the HashSet.
     */
    public static Set<class_2248> hostBlocks() {
        Set<class_2248> blocks = new HashSet<>();
        for (Palette palette : PALETTES.values()) {
            blocks.add(palette.main);
            blocks.add(palette.low);
            blocks.add(palette.high);
            blocks.addAll(palette.preserve);
        }
        // Set.copyOf returns an unmodifiable set and throws on null elements, so every palette
        // block must be non-null for this call to succeed.
        return Set.copyOf(blocks);
    }

    /** Light level for the biome id; the fallback is used for unknown or invalid ids. */
    public static int lightProfile(String id, int fallback) {
        // Parsing yields null for a malformed id, and the next line treats that like an unknown
        // id. Every key uses the grandunderground namespace, so an id must include that namespace
        // to match. For example, "grandunderground:root_warren" gives 10, while "root_warren"
        // alone parses into a different namespace and gives the fallback.
        class_2960 key = class_2960.method_12829(id);
        Palette palette = key == null ? null : PALETTES.get(key);
        return palette == null ? fallback : palette.light;
    }

    /**
     * Replaces the original block with the biome's palette block chosen by the band value,
     * leaving preserved blocks and biomes without a palette unchanged.
     */
    public static class_2680 normalize(class_2680 original, class_6880<class_1959> biome, double band) {
        // Biomes with no palette, and original blocks listed in preserve, come back as the very
        // same state object. The preserve check compares blocks, not states.
        Palette palette = get(biome);
        if (palette == null || palette.preserve.contains(original.method_26204())) {
            return original;
        }

        // Both thresholds are strict. A band of -0.5 picks low and 0.5 picks high, while values
        // from -0.32 to 0.32 inclusive, such as 0.0 or exactly 0.32, pick main.
        class_2248 block = band < -0.32
                ? palette.low
                : band > 0.32 ? palette.high : palette.main;
        // When the original already is the chosen block, its existing state is returned so its
        // properties survive. Otherwise the chosen block's default state replaces it.
        return original.method_27852(block) ? original : block.method_9564();
    }
}
