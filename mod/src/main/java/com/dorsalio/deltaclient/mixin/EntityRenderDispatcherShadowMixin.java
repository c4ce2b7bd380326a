/*
 * Lets PokemonRenderPipeline swap the buffer source for each entity shadow drawn by the
 * dispatcher's render method. The second argument of the shadow call is replaced with whatever
 * shadowBuffer returns for the entity. The handler receives the shadow call's full argument list,
 * and only the entity and the original buffer feed the choice.
 */
package com.dorsalio.deltaclient.mixin;

import com.dorsalio.deltaclient.render.pokemon.PokemonRenderPipeline;

import net.minecraft.class_1297;
import net.minecraft.class_4538;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_898;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

@Mixin(class_898.class)
public class EntityRenderDispatcherShadowMixin {
    @ModifyArg(method = { "method_3954(Lnet/minecraft/class_1297;DDDFFLnet/minecraft/class_4587;Lnet/minecraft/class_4597;I)V" }, at = @At(value = "INVOKE", target = "Lnet/minecraft/class_898;method_23166(Lnet/minecraft/class_4587;Lnet/minecraft/class_4597;Lnet/minecraft/class_1297;FFLnet/minecraft/class_4538;F)V"), index = 1)
    private class_4597 deltaclient$batchPokemonShadow(class_4587 poseStack, class_4597 original, class_1297 entity, float weight, float partialTicks, class_4538 levelReader, float size) {
        return PokemonRenderPipeline.shadowBuffer(entity, original);
    }
}
