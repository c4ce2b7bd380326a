/*
 * Replaces the item stack that class_759's method_3228 receives, before its body runs. The local
 * player's stack becomes empty while a VR PC screen is open in hands mode, or while the VR battle
 * UI is active with a BattleGUI screen showing. Otherwise VrHeldBallRenderer may draw the item
 * itself, which also yields an empty stack. Any remaining case gets the stack that
 * VrHeldBalls.displayedStack returns.
 */
package com.dorsalio.deltaclient.mixin;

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

    @ModifyVariable(
            method = "method_3228(Lnet/minecraft/class_742;FFLnet/minecraft/class_1268;FLnet/minecraft/class_1799;FLnet/minecraft/class_4587;Lnet/minecraft/class_4597;I)V",
            at = @At("HEAD"),
            argsOnly = true,
            ordinal = 0
    )
    private class_1799 deltaclient$vrBall(
            class_1799 actual, class_742 player, float partialTick, float pitch,
            class_1268 hand, float swingProgress, class_1799 itemStack,
            float equipProgress, class_4587 matrices,
            class_4597 vertexConsumers, int light
    ) {
        // Because the || expression is wrapped in parentheses, the player check gates both UI
        // conditions, so other players' hands are never blanked by this branch.
        if (player == class_310.method_1551().field_1724
                && ((VrPcUi.isHandsMode() && VrPcUi.activeScreen() != null)
                || VrBattleUi.active() && class_310.method_1551().field_1755 instanceof BattleGUI)) {
            return class_1799.field_8037;
        }
        // When renderHeld returns true, the empty stack gives vanilla nothing to draw for this
        // hand. This check is reached for any player who did not match the first branch.
        if (VrHeldBallRenderer.renderHeld(player, hand, actual, matrices, vertexConsumers, light))
            return class_1799.field_8037;
        return VrHeldBalls.displayedStack(player, hand, actual);
    }
}
