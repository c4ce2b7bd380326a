/*
 * Takes over minimap radar drawing for PokemonEntity instances. Entities whose uuid
 * PastureMapState marks hidden are skipped, and the rest are drawn by PokemonRadarPortraits when
 * it succeeds, with the original radar icon as the fallback. Labels gathered by the portrait
 * renderer are flushed once, after postRender returns.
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
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import xaero.hud.minimap.element.render.MinimapElementRenderInfo;

@Pseudo
@Mixin(targets = "xaero/hud/minimap/radar/render/element/RadarRenderer")
public abstract class RadarRendererMixin {

    @Inject(method = "renderElement(Lnet/minecraft/class_1297;ZZDFDDLxaero/hud/minimap/element/render/MinimapElementRenderInfo;Lnet/minecraft/class_332;Lnet/minecraft/class_4597$class_4598;)Z",
            at = @At("HEAD"),
            cancellable = true)
    private void deltaclient$renderPokemonPortrait(class_1297 entity, boolean highlightedEntity, boolean mainEntity,
                                                   double hMin, float optionalScale, double dx, double dy,
                                                   MinimapElementRenderInfo info, class_332 guiGraphics,
                                                   class_4597.class_4598 bufferSource,
                                                   CallbackInfoReturnable<Boolean> cir) {
        // Entities that are not Pokémon return without touching the callback, so the original
        // renderer draws them as usual.
        if (!(entity instanceof PokemonEntity pokemon)) {
            return;
        }
        // Pasture hide is keyed by uuid only; hidden entities never reach portraits/labels.
        if (PastureMapState.shouldHide(pokemon.method_5667())) {
            // This cancels the original method with false, so neither a portrait nor the default
            // icon is drawn for this entity.
            cir.setReturnValue(false);
            return;
        }
        // When render returns false the callback is left alone and the original icon drawing runs.
        // When it returns true, the original is cancelled and true is returned.
        if (PokemonRadarPortraits.render(pokemon, optionalScale, dx, dy, info, guiGraphics)) {
            cir.setReturnValue(true);
        }
    }

    /**
     * Injecting at RETURN flushes labels after the radar's own post-render work. require = 0 lets
     * loading continue if this signature is absent.
     */
    @Inject(method = "postRender(Lxaero/hud/minimap/element/render/MinimapElementRenderInfo;Lnet/minecraft/class_4597$class_4598;Lxaero/common/graphics/renderer/multitexture/MultiTextureRenderTypeRendererProvider;)V",
            at = @At("RETURN"),
            remap = false,
            require = 0)
    private void deltaclient$flushPortraitLabels(CallbackInfo ci) {
        PokemonRadarPortraits.flushLabels();
    }
}
