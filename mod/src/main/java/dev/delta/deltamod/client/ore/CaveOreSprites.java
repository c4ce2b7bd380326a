/*
 * The sprites CaveOreModels draws ores with, for every ore of the bundled manifest
 * (ore_layers/ores.json): the block model to wrap, the ore overlay sprite each of the ore's face
 * textures maps to, and the composite sprites of an overlay already drawn on a host texture. An
 * ore's block model is <namespace>:block/<path>, and its face texture of that id gets the overlay
 * delta:block/ore_layers/<path>, a cutout drawn over the host rock's own sprite. No composite
 * sprites ship, so every ore is drawn as its host's sprite under the overlay.
 */
package dev.delta.deltamod.client.ore;

import dev.delta.deltamod.world.ore.CaveOreMaterials;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_2960;

public final class CaveOreSprites {
    private static final Snapshot SNAPSHOT = build();

    private CaveOreSprites() {
    }

    /** The sprites of every manifest ore. */
    public static Snapshot snapshot() {
        return SNAPSHOT;
    }

    private static Snapshot build() {
        Set<class_2960> models = new HashSet<>();
        Map<class_2960, Ore> ores = new HashMap<>();
        for (class_2960 ore : CaveOreMaterials.supportedOreIDs()) {
            class_2960 model = class_2960.method_60655(ore.method_12836(), "block/" + ore.method_12832());
            models.add(model);
            ores.put(ore, new Ore(Map.of(model, class_2960.method_60655("delta", "block/ore_layers/" + ore.method_12832()))));
        }
        return new Snapshot(Set.copyOf(models), Map.copyOf(ores), Map.of());
    }

    /**
     * models: the model ids to wrap; ores: each ore block's sprites by block id; composites: the
     * sprite of an overlay drawn on a host texture.
     */
    public record Snapshot(Set<class_2960> models, Map<class_2960, Ore> ores, Map<Pair, class_2960> composites) {
    }

    /** Maps each of the ore's face textures to its overlay sprite. */
    public record Ore(Map<class_2960, class_2960> textures) {
    }

    /** An overlay sprite on a host texture. */
    public record Pair(class_2960 overlay, class_2960 host) {
    }
}
