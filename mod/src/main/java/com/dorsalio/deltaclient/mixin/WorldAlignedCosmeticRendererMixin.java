/*
 * Wraps method_4054 of class_922 so that, when the entity is a class_1657, the original call runs
 * inside a WorldAlignedCosmeticFrame opened from the entity, the matrix stack and
 * entity.method_55693(); every other entity goes straight to the original call.
 */
package com.dorsalio.deltaclient.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.dorsalio.deltaclient.cosmetic.renderer.WorldAlignedCosmeticFrame;

import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_922;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(class_922.class)
public abstract class WorldAlignedCosmeticRendererMixin {
    @WrapMethod(method = "method_4054(Lnet/minecraft/class_1309;FFLnet/minecraft/class_4587;Lnet/minecraft/class_4597;I)V")
    private void deltaclient$cosmeticOrigin(
            class_1309 entity,
            float yaw,
            float partialTicks,
            class_4587 matrices,
            class_4597 vertices,
            int light,
            Operation<Void> original
    ) {
        // Entities that are not class_1657 never open a frame.
        if (!(entity instanceof class_1657)) {
            original.call(entity, yaw, partialTicks, matrices, vertices, light);
            return;
        }
        // Try-with-resources closes the frame whether the original call returns or throws, so
        // every frame opened here is always closed by this same call.
        try (WorldAlignedCosmeticFrame ignored = WorldAlignedCosmeticFrame.enter(
                entity,
                matrices,
                entity.method_55693()
        )) {
            original.call(entity, yaw, partialTicks, matrices, vertices, light);
        }
    }
}
