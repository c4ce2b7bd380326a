/*
 * Injects at the head of two static chunk generation steps on class_9310, method_57610 and
 * method_60555, and passes each step's description, state, view and chunk unchanged to
 * CaveTerrainPalette. Den terrain preparation runs before the first step does its own work, and
 * material finishing runs before the second step does its own. Neither hook cancels the step or
 * changes the returned future, so the vanilla work always continues after the palette call.
 */
package dev.delta.deltamod.mixin;

import dev.delta.deltamod.world.CaveTerrainPalette;

import java.util.concurrent.CompletableFuture;

import net.minecraft.class_2791;
import net.minecraft.class_9310;
import net.minecraft.class_9312;
import net.minecraft.class_9761;
import net.minecraft.class_9762;
import net.minecraft.class_9770;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Hooks two chunk generation steps so the cave terrain palette can prepare
 * den terrain and finish its materials.
 */
@Mixin(class_9310.class)
public abstract class CaveTerrainPaletteMixin {
  /**
   * Fires for every chunk that passes through method_57610, so any filtering by dimension or
   * generator has to happen inside prepareDenTerrain.
   */
  @Inject(method = "method_57610(Lnet/minecraft/class_9312;Lnet/minecraft/class_9770;Lnet/minecraft/class_9762;Lnet/minecraft/class_2791;)Ljava/util/concurrent/CompletableFuture;", at = @At("HEAD"))
  private static void delta$prepareCaveDenTerrain(
      class_9312 description,
      class_9770 state,
      class_9762<class_9761> view,
      class_2791 chunk,
      CallbackInfoReturnable<CompletableFuture<class_2791>> cir) {
    CaveTerrainPalette.prepareDenTerrain(description, state, view, chunk);
  }

  /**
   * This hook is also at the head, so finish sees the chunk before method_60555 does its own work.
   */
  @Inject(method = "method_60555(Lnet/minecraft/class_9312;Lnet/minecraft/class_9770;Lnet/minecraft/class_9762;Lnet/minecraft/class_2791;)Ljava/util/concurrent/CompletableFuture;", at = @At("HEAD"))
  private static void delta$finishCaveMaterials(
      class_9312 description,
      class_9770 state,
      class_9762<class_9761> view,
      class_2791 chunk,
      CallbackInfoReturnable<CompletableFuture<class_2791>> cir) {
    CaveTerrainPalette.finish(description, state, view, chunk);
  }
}
