/*
 * Hooks the reload and JSON poser loading of Cobblemon's VaryingModelRepository. Each reload runs
 * inside a scope opened by CobblemonBakeScope.enter. Whether the reload succeeds or throws, the
 * scope is then exited and Vec3fInternPool is emptied. Every loadJsonPoser call is answered by
 * PoserJsonTrim.lightPoser instead of the original body.
 */
package com.dorsalio.deltaclient.mixin;

import com.cobblemon.mod.common.client.render.models.blockbench.PosableModel;
import com.cobblemon.mod.common.client.render.models.blockbench.pose.Bone;
import com.cobblemon.mod.common.client.render.models.blockbench.repository.VaryingModelRepository;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.dorsalio.deltaclient.bedrock.CobblemonBakeScope;
import com.dorsalio.deltaclient.bedrock.PoserJsonTrim;
import com.dorsalio.deltaclient.bedrock.Vec3fInternPool;

import kotlin.jvm.functions.Function1;

import net.minecraft.class_3300;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = VaryingModelRepository.class, remap = false)
public class VaryingModelRepositoryMixin {

    @WrapMethod(method = "reload(Lnet/minecraft/class_3300;)V")
    private void deltaclient$bakeScope(class_3300 resources, Operation<Void> original) {
        // The textured models are cleared from INSTANCE before the original reload starts, so
        // nothing from the previous reload is left in that collection while the new models are
        // built.
        VaryingModelRepository.INSTANCE.getTexturedModels().clear();
        CobblemonBakeScope.enter();
        try {
            original.call(resources);
        } finally {
            CobblemonBakeScope.exit();
            Vec3fInternPool.clear();
        }
    }

    @Inject(method = "loadJsonPoser(Ljava/lang/String;Ljava/lang/String;Ljava/lang/Class;)Lkotlin/jvm/functions/Function1;", at = @At("HEAD"), cancellable = true, remap = false)
    private void deltaclient$trimPoserJson(
            String id,
            String jsonText,
            Class<? extends PosableModel> originClazz,
            CallbackInfoReturnable<Function1<Bone, PosableModel>> cir
    ) {
        // Setting a return value at HEAD in a cancellable injection skips the original body, so
        // every poser comes from lightPoser and the original is never used as a fallback.
        cir.setReturnValue(PoserJsonTrim.lightPoser(id, jsonText, originClazz));
    }
}
