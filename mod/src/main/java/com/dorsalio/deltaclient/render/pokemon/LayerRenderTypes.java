/*
 * Hands out render types for emissive or translucent-culled layers, building each once through the
 * model and reusing it for later requests with the same texture and flags.
 */
package com.dorsalio.deltaclient.render.pokemon;

import com.cobblemon.mod.common.client.render.models.blockbench.PosableModel;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_4668;

/**
 * Cache of the render types the model builds for emissive and
 * translucent-culled layers, keyed by texture and layer mode.
 */
public final class LayerRenderTypes {
    private record Key(class_2960 texture, boolean emissive, boolean translucent,
            boolean translucentCull) {}

    private static final Map<Key, class_1921> TYPES = new HashMap<>();

    private LayerRenderTypes() {}

    /**
     * The render type for a layer, or null when the layer is neither
     * emissive nor translucent with culling, or when the pipeline mode is
     * "cobblemon".
     */
    public static class_1921 get(PosableModel model, class_2960 texture,
            boolean emissive, boolean translucent, boolean translucentCull) {
        // Plain lit layers and translucent layers without culling get null; the "cobblemon" mode
        // check comes before the cache, so nothing is stored in that mode.
        if (!emissive && !(translucent && translucentCull)) return null;
        if ("cobblemon".equals(PokemonRenderPipeline.mode())) return null;
        // The key leaves out the model, so the first model to ask for a texture and flag set
        // builds the type every later caller shares; entries are never removed.
        Key key = new Key(texture, emissive, translucent, translucentCull);
        class_1921 type = TYPES.get(key);
        if (type == null) {
            var render = new class_4668.class_4683(texture, false, false);
            type = model.makeLayer(render, emissive, translucent, translucentCull);
            TYPES.put(key, type);
        }
        return type;
    }

    public static int size() {
        return TYPES.size();
    }
}
