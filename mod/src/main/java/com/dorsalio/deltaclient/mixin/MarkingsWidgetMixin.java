package com.dorsalio.deltaclient.mixin;

import com.cobblemon.mod.common.client.gui.summary.widgets.MarkingsWidget;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.dorsalio.deltaclient.gui.pc.PcSummaryShortcut;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(MarkingsWidget.class)
public abstract class MarkingsWidgetMixin {
  @Shadow(remap = false)
  public Pokemon pokemon;

  /**
   * Decides {@code isParty} from whether the pokémon is actually in the
   * client's party instead of trusting the value passed in.
   */
  @ModifyVariable(
      method = "saveMarkingsToPokemon(Z)V",
      at = @At("HEAD"),
      argsOnly = true,
      remap = false
  )
  private boolean deltaclient$dynamicIsParty(boolean isParty) {
    // A widget with no pokémon always saves markings as non-party.
    if (pokemon == null) {
      return false;
    }
    // The caller's flag is discarded; client party membership alone decides the save target.
    return PcSummaryShortcut.isInClientParty(pokemon);
  }
}
