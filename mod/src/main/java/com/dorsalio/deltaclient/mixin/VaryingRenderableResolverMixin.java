/*
 * Routes getPoser, getTexture and getLayers through VariationCache, keyed by this resolver and the
 * given state. Each wrapper passes the original call as a supplier, so the original method runs
 * only if VariationCache invokes it. VaryingModelRepositoryMixin invalidates this cache on every
 * reload.
 */
package com.dorsalio.deltaclient.mixin;

import com.cobblemon.mod.common.client.render.ModelLayer;
import com.cobblemon.mod.common.client.render.VaryingRenderableResolver;
import com.cobblemon.mod.common.client.render.models.blockbench.PosableModel;
import com.cobblemon.mod.common.client.render.models.blockbench.PosableState;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.dorsalio.deltaclient.anim.VariationCache;

import net.minecraft.class_2960;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(value = VaryingRenderableResolver.class, remap = false)
public class VaryingRenderableResolverMixin {

    @WrapMethod(method = "getPoser(Lcom/cobblemon/mod/common/client/render/models/blockbench/PosableState;)Lcom/cobblemon/mod/common/client/render/models/blockbench/PosableModel;")
    private PosableModel deltaclient$cachedPoser(PosableState state, Operation<PosableModel> original) {
        // The cast through Object is needed because, at compile time, the mixin class is not a
        // subtype of VaryingRenderableResolver.
        return VariationCache.poser(
            (VaryingRenderableResolver) (Object) this,
            state,
            () -> original.call(state)
        );
    }

    @WrapMethod(method = "getTexture(Lcom/cobblemon/mod/common/client/render/models/blockbench/PosableState;)Lnet/minecraft/class_2960;")
    private class_2960 deltaclient$cachedTexture(PosableState state, Operation<class_2960> original) {
        return VariationCache.texture(
            (VaryingRenderableResolver) (Object) this,
            state,
            () -> original.call(state)
        );
    }

    @WrapMethod(method = "getLayers(Lcom/cobblemon/mod/common/client/render/models/blockbench/PosableState;)Ljava/lang/Iterable;")
    private Iterable<ModelLayer> deltaclient$cachedLayers(PosableState state, Operation<Iterable<ModelLayer>> original) {
        return VariationCache.layers(
            (VaryingRenderableResolver) (Object) this,
            state,
            () -> original.call(state)
        );
    }
}
