/*
 * Hooks the head of the radar renderer's renderElement so Pokemon entities can be hidden or drawn
 * as portraits, while every other entity gets the default drawing. @Pseudo marks the string-named
 * target as one that may be absent at runtime. Setting a return value both cancels the original
 * method and decides what it returns.
 */
package com.dorsalio.deltaclient.mixin.xaero;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.dorsalio.deltaclient.xaeromap.PastureMapState;
import com.dorsalio.deltaclient.xaeromap.PokemonRadarPortraits;

import net.minecraft.class_1297;
import net.minecraft.class_332;
import net.minecraft.class_4597;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import xaero.hud.minimap.element.render.MinimapElementRenderInfo;

/**
 * Intercepts the radar's per-element draw for a {@link PokemonEntity}: hides Pokemon the pasture
 * filter excludes and otherwise swaps in the portrait when one can be drawn.
 */
@Pseudo
@Mixin(targets = "xaero/hud/minimap/radar/render/element/RadarRenderer")
public abstract class RadarRendererMixin {

    /**
     * The descriptor must match the target's signature exactly for the injection to find the
     * method.
     */
    @Inject(method = "renderElement(Lnet/minecraft/class_1297;ZZDFDDLxaero/hud/minimap/element/render/MinimapElementRenderInfo;Lnet/minecraft/class_332;Lnet/minecraft/class_4597$class_4598;)Z",
            at = @At("HEAD"), cancellable = true)
    private void deltaclient$renderPokemonPortrait(class_1297 entity, boolean highlighted, boolean outsideFrame,
                                                   double elementDepth, float optionalScale, double partialX, double partialY,
                                                   MinimapElementRenderInfo info, class_332 graphics, class_4597.class_4598 bufferSource,
                                                   CallbackInfoReturnable<Boolean> cir) {
        // Non-Pokemon entities return without touching the callback, so the original method runs
        // for them.
        if (!((Object) entity instanceof PokemonEntity pokemon)) return;
        // The filter check uses method_5667's value and runs before any portrait, so a hidden
        // Pokemon is never drawn even when a portrait exists.
        if (PastureMapState.shouldHide(pokemon.method_5667())) {
            cir.setReturnValue(false); // hidden Pokemon aren't drawn on the radar
            return;
        }
        // When render reports false, the callback is left alone and the default element is drawn
        // instead.
        if (PokemonRadarPortraits.render(pokemon, optionalScale, partialX, partialY, info, graphics)) {
            cir.setReturnValue(true); // portrait drawn — skip the default element
        }
    }
}
