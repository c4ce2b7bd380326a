/*
 * The item-model side of the batcher (gpu_held_items): counts, by reason, the item draws left on
 * vanilla's path, which PokemonRenderStats reports and clears, and keeps the baked item meshes.
 */
package com.dorsalio.deltaclient.render.pokemon;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Item draws kept on vanilla's path, by reason, and the item meshes baked so far.
 */
public final class ItemBatch {
    /** Why an item draw stayed on vanilla's path; indexes REJECTED. */
    static final String[] REJECT_NAMES = {"tinted", "enchanted", "animated", "unbaked", "not in the atlas copy"};
    /** Item draws kept on vanilla's path since the last stats reset, per reason. */
    static final int[] REJECTED = new int[REJECT_NAMES.length];
    /** Baked item meshes by item model. */
    private static final Map<Object, SkinnedModel> MESHES = new IdentityHashMap<>();

    private ItemBatch() {
    }

    /** Item meshes baked so far. */
    static int size() {
        return MESHES.size();
    }
}
