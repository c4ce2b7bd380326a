/*
 * Wraps reload so each reload starts from empty caches and runs inside CobblemonBakeScope, and
 * replaces the poser JSON loader. Before the original reload, the textured model list,
 * SkinnedModelCache, VariationCache and the Molang compiler cache are cleared. enter and exit
 * bracket the reload in try/finally, so the scope closes even if loading throws.
 */
package com.dorsalio.deltaclient.mixin;

import com.cobblemon.mod.common.client.render.models.blockbench.PosableModel;
import com.cobblemon.mod.common.client.render.models.blockbench.pose.Bone;
import com.cobblemon.mod.common.client.render.models.blockbench.repository.VaryingModelRepository;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.dorsalio.deltaclient.anim.VariationCache;
import com.dorsalio.deltaclient.bedrock.CobblemonBakeScope;
import com.dorsalio.deltaclient.bedrock.PoserJsonTrim;
import com.dorsalio.deltaclient.bedrock.Vec3fInternPool;
import com.dorsalio.deltaclient.molang.MolangCompiler;
import com.dorsalio.deltaclient.render.pokemon.SkinnedModelCache;

import kotlin.jvm.functions.Function1;

import net.minecraft.class_3300;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = VaryingModelRepository.class, remap = false)
public class VaryingModelRepositoryMixin {

    @WrapMethod(method = "reload(Lnet/minecraft/class_3300;)V")
    private void deltaclient$bakeScope(class_3300 resourceManager, Operation<Void> original) {
        // Drop the textured models from the previous load before reloading.
        VaryingModelRepository.INSTANCE.getTexturedModels().clear();
        // Reload rebuilds models and textures, so the caches built from them are stale.
        SkinnedModelCache.clear();
        VariationCache.invalidate();
        MolangCompiler.clearCache();
        // Every enter is paired with an exit by the finally block. The intern pool is cleared only
        // after the scope has closed.
        CobblemonBakeScope.enter();
        try {
            original.call(resourceManager);
        } finally {
            CobblemonBakeScope.exit();
            // The interned vectors are only needed while baking.
            Vec3fInternPool.clear();
        }
    }

    /**
     * Replaces Cobblemon's poser JSON loader with {@link PoserJsonTrim#lightPoser}.
     */
    @Inject(method = "loadJsonPoser(Ljava/lang/String;Ljava/lang/String;Ljava/lang/Class;)Lkotlin/jvm/functions/Function1;", at = @At("HEAD"), cancellable = true, remap = false)
    private void deltaclient$trimPoserJson(String resourcePath, String json, Class<? extends PosableModel> poserClass, CallbackInfoReturnable<Function1<Bone, PosableModel>> cir) {
        // This always cancels the original loader. Every poser loaded from JSON here therefore
        // comes from PoserJsonTrim.lightPoser, given the same path, text and class.
        cir.setReturnValue(PoserJsonTrim.lightPoser(resourcePath, json, poserClass));
    }
}
