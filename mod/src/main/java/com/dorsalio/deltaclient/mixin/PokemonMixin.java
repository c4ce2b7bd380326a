/*
 * Exposes Pokemon's private heldItem field through HeldItemAccessor, returning the field's own
 * class_1799 reference to callers that cast a Pokemon to that interface.
 */
package com.dorsalio.deltaclient.mixin;

import com.cobblemon.mod.common.pokemon.Pokemon;
import com.dorsalio.deltaclient.interfaces.HeldItemAccessor;

import net.minecraft.class_1799;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

@Mixin(Pokemon.class)
public class PokemonMixin implements HeldItemAccessor {

    @Shadow(remap = false)
    private class_1799 heldItem;

    @Override
    public class_1799 getHeldItem() {
        return this.heldItem;
    }
}
