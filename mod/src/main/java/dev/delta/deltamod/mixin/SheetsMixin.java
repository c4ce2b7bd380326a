/*
 * Short-circuits class_4722.method_24062 at its head for GemChestBlockEntity instances. It returns
 * the material from GemChestTextures.get, keyed by the chest's variant and the class_2745 chest
 * type. Any other block entity falls through to vanilla selection. The christmas flag is never
 * consulted for gem chests.
 */
package dev.delta.deltamod.mixin;

import dev.delta.deltamod.blockentity.GemChestBlockEntity;
import dev.delta.deltamod.client.GemChestTextures;

import net.minecraft.class_2586;
import net.minecraft.class_2745;
import net.minecraft.class_4722;
import net.minecraft.class_4730;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Supplies the gem chest material where the chest material is selected.
 */
@Mixin(class_4722.class)
public class SheetsMixin {
    @Inject(method = "method_24062(Lnet/minecraft/class_2586;Lnet/minecraft/class_2745;Z)Lnet/minecraft/class_4730;", at = @At("HEAD"), cancellable = true)
    private static void delta$gemChestMaterial(class_2586 blockEntity,
                                               class_2745 chestType,
                                               boolean christmas,
                                               CallbackInfoReturnable<class_4730> callback) {
        if ((Object) blockEntity instanceof GemChestBlockEntity chest) {
            // Setting the return value cancels the vanilla body, so the gem material replaces the
            // vanilla choice instead of running after it.
            callback.setReturnValue(GemChestTextures.get(chest.getVariant(), chestType));
        }
    }
}
