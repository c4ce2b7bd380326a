/*
 * Takes over PokemonSizeCategory.Companion.fromScale so every scale-to-category lookup goes
 * through DeltaSizeCategory's tiers. require = 1 makes loading fail if the method is absent.
 */
package com.dorsalio.deltaclient.mixin;

import com.cobblemon.mod.common.pokemon.PokemonSizeCategory;
import com.dorsalio.deltaclient.pokemon.DeltaSizeCategory;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "com/cobblemon/mod/common/pokemon/PokemonSizeCategory$Companion", remap = false)
public abstract class PokemonSizeCategoryCompanionMixin {

    @Inject(
        method = "fromScale(F)Lcom/cobblemon/mod/common/pokemon/PokemonSizeCategory;",
        at = @At("HEAD"),
        cancellable = true,
        require = 1
    )
    private void deltaclient$deltaTiers(
        float scaleModifier,
        CallbackInfoReturnable<PokemonSizeCategory> cir
    ) {
        // The original is always skipped. The scale first selects a DeltaSizeCategory tier, and
        // cobblemonSlot turns that tier back into a PokemonSizeCategory; it receives the same
        // scale, so that mapping can depend on it.
        cir.setReturnValue(DeltaSizeCategory.fromScale(scaleModifier).cobblemonSlot(scaleModifier));
    }
}
