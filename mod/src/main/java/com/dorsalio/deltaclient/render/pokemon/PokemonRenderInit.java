/*
 * Starts the Pokemon render pipeline: each world frame opens the batcher before the entities are
 * drawn and flushes and closes it after the entity loop.
 */
package com.dorsalio.deltaclient.render.pokemon;

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;

/**
 * Hooks {@link PokemonRenderPipeline} into the world render.
 */
public final class PokemonRenderInit {
    private PokemonRenderInit() {
    }

    public static void init() {
        WorldRenderEvents.BEFORE_ENTITIES.register(context -> PokemonRenderPipeline.beginFrame());
        WorldRenderEvents.AFTER_ENTITIES.register(context -> PokemonRenderPipeline.endFrame());
    }
}
