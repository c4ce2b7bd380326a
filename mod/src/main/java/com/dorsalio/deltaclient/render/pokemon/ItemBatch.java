/*
 * The item-model side of the batcher (gpu_held_items): counts, by reason, the item draws left on
 * vanilla's path, which PokemonRenderStats reports and clears. No item mesh is baked: every item
 * draw stays on vanilla's path.
 */
package com.dorsalio.deltaclient.render.pokemon;

/**
 * Item draws kept on vanilla's path, by reason.
 */
public final class ItemBatch {
    /** Why an item draw stayed on vanilla's path; indexes REJECTED. */
    static final String[] REJECT_NAMES = {"tinted", "enchanted", "animated", "unbaked", "not in the atlas copy"};
    /** Item draws kept on vanilla's path since the last stats reset, per reason. */
    static final int[] REJECTED = new int[REJECT_NAMES.length];

    private ItemBatch() {
    }

    /** Item meshes baked so far: none. */
    static int size() {
        return 0;
    }
}
