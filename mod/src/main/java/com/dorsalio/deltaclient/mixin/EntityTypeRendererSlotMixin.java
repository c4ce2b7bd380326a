/*
 * Attaches a renderer slot to every entity type object: an untyped cached renderer plus the
 * generation number it was stored under, both read and written through the RendererSlot interface.
 */
package com.dorsalio.deltaclient.mixin;

import com.dorsalio.deltaclient.render.RendererSlot;

import net.minecraft.class_1299;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/** Caches an entity renderer on its entity type, tagged with the generation it was created for. */
@Mixin(class_1299.class)
public class EntityTypeRendererSlotMixin implements RendererSlot {

    @Unique private Object deltaclient$renderer;
    /**
     * Starts at -1, so a slot that was never written reports -1 together with a null renderer.
     */
    @Unique private int deltaclient$rendererGeneration = -1;

    @Override
    public Object deltaclient$renderer() { return this.deltaclient$renderer; }

    @Override
    public int deltaclient$rendererGeneration() { return this.deltaclient$rendererGeneration; }

    @Override
    public void deltaclient$setRenderer(Object renderer, int generation) {
        this.deltaclient$renderer = renderer;
        this.deltaclient$rendererGeneration = generation;
    }
}
