/*
 * Replaces the whole method_1753 call of PartyOverlay with PartyOverlayCache.render. It hands that
 * method the draw context, the tick counter, the current PartyOverlay.Companion.canRender() result
 * and a callback that runs the original draw, so PartyOverlayCache decides whether and when the
 * original draw happens.
 */
package com.dorsalio.deltaclient.mixin;

import com.cobblemon.mod.common.client.gui.PartyOverlay;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.dorsalio.deltaclient.render.PartyOverlayCache;

import net.minecraft.class_332;
import net.minecraft.class_9779;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(PartyOverlay.class)
public abstract class PartyOverlayCacheMixin {

    @WrapMethod(method = "method_1753(Lnet/minecraft/class_332;Lnet/minecraft/class_9779;)V")
    private void deltaclient$cachedOverlay(class_332 context, class_9779 tickCounter,
                                           Operation<Void> original) {
        PartyOverlayCache.render(context, tickCounter, PartyOverlay.Companion.canRender(),
            (ctx, tc) -> original.call(ctx, tc));
    }
}
