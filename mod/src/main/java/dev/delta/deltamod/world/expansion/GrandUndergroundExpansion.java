/*
 * Registers everything under the delta namespace when init is called: two biome source codecs, one
 * density function codec and one feature instance per cave family. The feature ids follow the
 * non-small cave names of ExpansionCavePalette in the same order, although those biomes use the
 * grandunderground namespace. No separate small_ feature is registered.
 */
package dev.delta.deltamod.world.expansion;

import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

/** Registers the cave biome sources, the cave density function and the cave features. */
public final class GrandUndergroundExpansion {
    /**
     * Never instantiated; init is the only entry point.
     */
    private GrandUndergroundExpansion() {
    }

    /**
     * Each call registers every id again. The game's registries reject a duplicate id and any
     * addition after they are frozen, so init must run exactly once and early enough during
     * startup.
     */
    public static void init() {
        // Both biome sources are registered as codecs, so the registry maps each id to how a
        // source is decoded, not to a source object.
        class_2378.method_10230(class_7923.field_41156, class_2960.method_60655("delta", "cave_provinces"),
            CaveProvinceBiomeSource.CODEC);
        class_2378.method_10230(class_7923.field_41156, class_2960.method_60655("delta", "regional_caves"),
            RegionalCaveBiomeSource.CODEC);
        // The density function codec goes into a different registry from the two biome sources
        // above, under the id biome_cave_density.
        class_2378.method_10230(class_7923.field_41160, class_2960.method_60655("delta", "biome_cave_density"),
            BiomeCaveDensity.CODEC);
        // From here on, each cave family gets one shared feature instance, keyed by its cave name
        // plus _features. The order matches the palette table's non-small entries.
        class_2378.method_10230(class_7923.field_41144, class_2960.method_60655("delta", "fossil_galleries_features"),
                new FossilGalleriesFeature());
        class_2378.method_10230(class_7923.field_41144, class_2960.method_60655("delta", "root_warren_features"),
                new RootWarrenFeature());
        class_2378.method_10230(class_7923.field_41144, class_2960.method_60655("delta", "honeycomb_burrows_features"),
                new HoneycombBurrowsFeature());
        class_2378.method_10230(class_7923.field_41144, class_2960.method_60655("delta", "tidal_vaults_features"),
                new TidalVaultsFeature());
        class_2378.method_10230(class_7923.field_41144, class_2960.method_60655("delta", "redstone_rift_features"),
                new RedstoneRiftFeature());
        class_2378.method_10230(class_7923.field_41144, class_2960.method_60655("delta", "basalt_cathedral_features"),
                new BasaltCathedralFeature());
        class_2378.method_10230(class_7923.field_41144, class_2960.method_60655("delta", "saltspire_cave_features"),
                new SaltspireCaveFeature());
        class_2378.method_10230(class_7923.field_41144, class_2960.method_60655("delta", "moonstone_cave_features"),
                new MoonstoneCaveFeature());
        class_2378.method_10230(class_7923.field_41144, class_2960.method_60655("delta", "cobalt_hollow_features"),
                new CobaltHollowFeature());
        class_2378.method_10230(class_7923.field_41144, class_2960.method_60655("delta", "mycotoxic_hollow_features"),
                new MycotoxicHollowFeature());
        class_2378.method_10230(class_7923.field_41144, class_2960.method_60655("delta", "jungle_canopy_cave_features"),
                new JungleCanopyCaveFeature());
        class_2378.method_10230(class_7923.field_41144, class_2960.method_60655("delta", "bamboo_ravine_features"),
                new BambooRavineFeature());
        class_2378.method_10230(class_7923.field_41144, class_2960.method_60655("delta", "blossom_grotto_features"),
                new BlossomGrottoFeature());
        class_2378.method_10230(class_7923.field_41144, class_2960.method_60655("delta", "autumn_hollow_features"),
                new AutumnHollowFeature());
        class_2378.method_10230(class_7923.field_41144, class_2960.method_60655("delta", "ghostwood_cave_features"),
                new GhostwoodCaveFeature());
        class_2378.method_10230(class_7923.field_41144, class_2960.method_60655("delta", "hanging_gardens_features"),
                new HangingGardensFeature());
        class_2378.method_10230(class_7923.field_41144, class_2960.method_60655("delta", "mirrorlake_cave_features"),
                new MirrorlakeCaveFeature());
        class_2378.method_10230(class_7923.field_41144, class_2960.method_60655("delta", "lost_sanctuary_features"),
                new LostSanctuaryFeature());
        // meteor_cavern is one of the three caves with no small_ twin in ExpansionCavePalette. The
        // other two are poplar_cavern and pale_oak_cavern, registered below.
        class_2378.method_10230(class_7923.field_41144, class_2960.method_60655("delta", "meteor_cavern_features"),
                new MeteorCavernFeature());
        class_2378.method_10230(class_7923.field_41144, class_2960.method_60655("delta", "poplar_cavern_features"),
                new PoplarCavernFeature());
        class_2378.method_10230(class_7923.field_41144, class_2960.method_60655("delta", "pale_oak_cavern_features"),
                new PaleOakCavernFeature());
    }
}
