/*
 * Chooses which item stack class_759's method_3228 draws in first person by rewriting its first
 * class_1799 argument at HEAD. The checks run in a fixed order. The hiding test comes first, then
 * VrHeldBallRenderer may handle the stack itself, and otherwise VrHeldBalls picks it. Returning
 * class_1799.field_8037 replaces the original stack.
 */
package com.dorsalio.deltaclient.mixin.vivecraft;

import com.dorsalio.deltaclient.gui.battle.update.battle.BattleGUI;
import com.dorsalio.deltaclient.vr.VrBattleUi;
import com.dorsalio.deltaclient.vr.VrHeldBallRenderer;
import com.dorsalio.deltaclient.vr.VrHeldBalls;
import com.dorsalio.deltaclient.vr.VrPcUi;

import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_742;
import net.minecraft.class_759;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(value = class_759.class, priority = 998)
public class VrFirstPersonItemMixin {

    @ModifyVariable(method = "method_3228(Lnet/minecraft/class_742;FFLnet/minecraft/class_1268;FLnet/minecraft/class_1799;FLnet/minecraft/class_4587;Lnet/minecraft/class_4597;I)V", at = @At("HEAD"), argsOnly = true, ordinal = 0)
    private class_1799 deltaclient$vrBall(
            class_1799 actual,
            class_742 player,
            float tickProgress,
            float swingProgress,
            class_1268 hand,
            float equippedProgress,
            class_1799 stack,
            float handHeight,
            class_4587 matrices,
            class_4597 vertexConsumers,
            int light
    ) {
        // Applies only to the local player, field_1724. The stack is replaced while a VR PC screen
        // is open in hands mode, or while the VR battle UI is active and field_1755 is a
        // BattleGUI.
        if (player == class_310.method_1551().field_1724
                && ((VrPcUi.isHandsMode() && VrPcUi.activeScreen() != null)
                || (VrBattleUi.active() && class_310.method_1551().field_1755 instanceof BattleGUI))) {
            return class_1799.field_8037;
        }
        // A true result from renderHeld also swaps in field_8037, the same stack the hiding branch
        // above returns.
        if (VrHeldBallRenderer.renderHeld(player, hand, actual, matrices, vertexConsumers, light)) {
            return class_1799.field_8037;
        }
        // Otherwise the drawn stack is whatever VrHeldBalls.displayedStack returns for this
        // player, hand and original stack.
        return VrHeldBalls.displayedStack(player, hand, actual);
    }
}
