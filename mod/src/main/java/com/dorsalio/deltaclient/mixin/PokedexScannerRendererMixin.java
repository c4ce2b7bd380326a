/*
 * Replaces the size label in the Pokédex scanner's info frames with text from DeltaSizeDisplay.
 * The wrap targets the first lang call that follows getSizeCategory in renderInfoFrames. require =
 * 1 makes mixin application fail if that call cannot be found.
 */
package com.dorsalio.deltaclient.mixin;

import com.cobblemon.mod.common.client.pokedex.PokedexScannerRenderer;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;
import com.dorsalio.deltaclient.pokemon.DeltaSizeDisplay;

import net.minecraft.class_5250;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Slice;

@Mixin(PokedexScannerRenderer.class)
public abstract class PokedexScannerRendererMixin {

    /**
     * The slice starts at getSizeCategory, so ordinal 0 counts from there and earlier lang calls
     * are skipped. The pokemon local is read from the target method by name.
     */
    @WrapOperation(
        method = "renderInfoFrames(Lnet/minecraft/class_332;Lnet/minecraft/class_4587;Lcom/cobblemon/mod/common/pokedex/scanner/PokedexUsageContext;IIF)V",
        at = @At(
            value = "INVOKE",
            target = "Lcom/cobblemon/mod/common/util/LocalizationUtilsKt;lang(Ljava/lang/String;[Ljava/lang/Object;)Lnet/minecraft/class_5250;",
            ordinal = 0
        ),
        slice = @Slice(
            from = @At(
                value = "INVOKE",
                target = "Lcom/cobblemon/mod/common/pokemon/Pokemon;getSizeCategory()Lcom/cobblemon/mod/common/pokemon/PokemonSizeCategory;"
            )
        ),
        require = 1
    )
    private class_5250 deltaclient$sizeLabel(
        String key,
        Object[] args,
        Operation<class_5250> original,
        @Local(name = "pokemon") Pokemon pokemon
    ) {
        // Any key other than size_category.prefix is passed to the original lang call with its
        // arguments unchanged, so only the size label is affected.
        if (!"size_category.prefix".equals(key)) {
            return original.call(key, args);
        }

        // The original call and its args are dropped here. The label is whatever DeltaSizeDisplay
        // builds for this pokemon.
        return DeltaSizeDisplay.label(pokemon);
    }
}
