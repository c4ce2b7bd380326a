/*
 * Wraps two kinds of calls inside InfoWidget's method_48579. A cobblemonResource call whose path
 * starts with SIZE_ICON_PREFIX is answered with DeltaSizeDisplay.icon for the shadowed pokemon,
 * and method_51438 calls get DeltaSizeDisplay.label in place of their own label. Both wrappers use
 * require = 1, so the mixin fails to apply if a target call is missing.
 */
package com.dorsalio.deltaclient.mixin;

import com.cobblemon.mod.common.client.gui.summary.widgets.screens.info.InfoWidget;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.dorsalio.deltaclient.pokemon.DeltaSizeDisplay;

import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_327;
import net.minecraft.class_332;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Replaces the size icon and its tooltip label in the summary info widget
 * with the ones provided by {@link DeltaSizeDisplay}.
 */
@Mixin(InfoWidget.class)
public abstract class InfoWidgetMixin {
  @Unique private static final String SIZE_ICON_PREFIX = "textures/gui/summary/icon_size_";

  @Shadow(remap = false)
  @Final
  private Pokemon pokemon;

  @WrapOperation(
      method = "method_48579(Lnet/minecraft/class_332;IIF)V",
      at =
          @At(
              value = "INVOKE",
              target =
                  "Lcom/cobblemon/mod/common/util/MiscUtilsKt;"
                      + "cobblemonResource(Ljava/lang/String;)Lnet/minecraft/class_2960;"),
      require = 1)
  private class_2960 deltaclient$sizeIcon(String path, Operation<class_2960> original) {
    // Other resource paths in the method pass through to original.call unchanged.
    if (path.startsWith(SIZE_ICON_PREFIX)) {
      return DeltaSizeDisplay.icon(pokemon);
    }
    return original.call(path);
  }

  @WrapOperation(
      method = "method_48579(Lnet/minecraft/class_332;IIF)V",
      at =
          @At(
              value = "INVOKE",
              target =
                  "Lnet/minecraft/class_332;"
                      + "method_51438(Lnet/minecraft/class_327;Lnet/minecraft/class_2561;II)V"),
      require = 1)
  private void deltaclient$sizeTooltip(
      class_332 graphics,
      class_327 font,
      class_2561 label,
      int x,
      int y,
      Operation<Void> original) {
    // Every matching method_51438 call in the method is wrapped, so each one draws the size label
    // whatever label it was given, while the font and coordinates are kept.
    original.call(graphics, font, DeltaSizeDisplay.label(pokemon), x, y);
  }
}
