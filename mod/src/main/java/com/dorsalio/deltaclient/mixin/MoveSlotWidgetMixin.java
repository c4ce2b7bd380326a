/*
 * Draws a tooltip from RealtimeMoveSummaryTooltip after method_48579 finishes on each
 * MoveSlotWidget, built from the widget's shadowed move and pokemon.
 */
package com.dorsalio.deltaclient.mixin;

import com.cobblemon.mod.common.api.moves.Move;
import com.cobblemon.mod.common.client.gui.summary.widgets.screens.moves.MoveSlotWidget;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.dorsalio.deltaclient.gui.summary.RealtimeMoveSummaryTooltip;

import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(MoveSlotWidget.class)
public abstract class MoveSlotWidgetMixin {
    @Shadow(remap = false)
    @Final
    private Move move;

    @Shadow(remap = false)
    @Final
    private Pokemon pokemon;

    @Inject(method = "method_48579(Lnet/minecraft/class_332;IIF)V", at = @At("TAIL"))
    private void deltaclient$renderRealtimeMoveTooltip(class_332 context, int mouseX, int mouseY, float partialTicks, CallbackInfo ci) {
        // create runs on every call, before method_49606 is tested. A null list or a false
        // method_49606 leaves the widget's output as it was. Otherwise the list is drawn at the
        // mouse position with field_1772 from class_310.method_1551().
        class_339 self = (class_339)(Object)this;
        List<class_2561> tooltip = RealtimeMoveSummaryTooltip.create(this.pokemon, this.move);
        if (tooltip == null || !self.method_49606()) {
            return;
        }
        context.method_51434(class_310.method_1551().field_1772, tooltip, mouseX, mouseY);
    }
}
