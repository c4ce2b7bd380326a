/*
 * Brackets each armour slot render with ArmorBatch.beginPiece and endPiece, and inside that
 * bracket intercepts both the buffer fetch and the model draw. At the fetch, ArmorBatch.claim is
 * asked with model, texture and render type. A claimed model gets NoopVertexConsumer, so the
 * buffer source is never asked for a real buffer. At the draw, ArmorBatch.claimed is checked for
 * the same model, and the pose, light and colour go to the batch instead of being rendered.
 * Unclaimed models take the original path at both points, so the claim must happen before the
 * draw.
 */
package com.dorsalio.deltaclient.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;
import com.dorsalio.deltaclient.render.pokemon.ArmorBatch;
import com.dorsalio.deltaclient.render.pokemon.NoopVertexConsumer;

import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_572;
import net.minecraft.class_970;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Routes the humanoid armour layer through {@link ArmorBatch}: each armour piece is bracketed by
 * begin/end, claimed models get a {@link NoopVertexConsumer}, and their model draws are submitted
 * to the batch instead of being rendered directly.
 */
@Mixin(class_970.class)
public class HumanoidArmorLayerBatchMixin {

    /** Begins a piece keyed by the item stack equipped in the slot being rendered. */
    @Inject(
        method = "method_4169(Lnet/minecraft/class_4587;Lnet/minecraft/class_4597;Lnet/minecraft/class_1309;Lnet/minecraft/class_1304;ILnet/minecraft/class_572;)V",
        at = @At("HEAD")
    )
    private void deltaclient$beginArmorPiece(
        CallbackInfo ci,
        @Local(argsOnly = true) class_1309 entity,
        @Local(argsOnly = true) class_1304 slot
    ) {
        // The key is the stack that entity.method_6118 returns for the slot, read before any of
        // the slot's rendering runs.
        ArmorBatch.beginPiece(entity.method_6118(slot));
    }

    @Inject(
        method = "method_4169(Lnet/minecraft/class_4587;Lnet/minecraft/class_4597;Lnet/minecraft/class_1309;Lnet/minecraft/class_1304;ILnet/minecraft/class_572;)V",
        at = @At("RETURN")
    )
    private void deltaclient$endArmorPiece(CallbackInfo ci) {
        // A RETURN injection runs at every normal return of the method, so each beginPiece is
        // matched by an endPiece even when the method returns early.
        ArmorBatch.endPiece();
    }

    @WrapOperation(
        method = "method_23192(Lnet/minecraft/class_4587;Lnet/minecraft/class_4597;ILnet/minecraft/class_572;ILnet/minecraft/class_2960;)V",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/class_4597;getBuffer(Lnet/minecraft/class_1921;)Lnet/minecraft/class_4588;"
        )
    )
    private class_4588 deltaclient$claimArmorBuffer(
        class_4597 source,
        class_1921 type,
        Operation<class_4588> original,
        @Local(argsOnly = true) class_572<?> model,
        @Local(argsOnly = true) class_2960 texture
    ) {
        // The render type is passed along with model and texture, so the claim decision can use
        // all three.
        if (ArmorBatch.claim(model, texture, type)) {
            return NoopVertexConsumer.INSTANCE;
        }
        return original.call(source, type);
    }

    /** Submits the draw to the batch when the model was claimed; otherwise renders it normally. */
    @WrapOperation(
        method = "method_23192(Lnet/minecraft/class_4587;Lnet/minecraft/class_4597;ILnet/minecraft/class_572;ILnet/minecraft/class_2960;)V",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/class_572;method_2828(Lnet/minecraft/class_4587;Lnet/minecraft/class_4588;III)V"
        )
    )
    private void deltaclient$batchArmor(
        class_572<?> model,
        class_4587 stack,
        class_4588 consumer,
        int packedLight,
        int packedOverlay,
        int color,
        Operation<Void> original
    ) {
        if (ArmorBatch.claimed(model)) {
            // packedOverlay and the consumer are dropped here: only the pose stack, light and
            // colour reach the batch.
            ArmorBatch.submit(stack, packedLight, color);
            return;
        }
        original.call(model, stack, consumer, packedLight, packedOverlay, color);
    }
}
