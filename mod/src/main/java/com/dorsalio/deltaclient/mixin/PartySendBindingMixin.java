/*
 * Changes three points in Cobblemon's party send binding. On release, it opens the real-time
 * pre-battle move screen when allowed. In toggleBattleScreen, a VR battle UI or a real-time battle
 * changes whether the battle is minimised and whether the toggle runs at all. Any screen that
 * toggle would open is replaced with BattleGUI unless DeltaClient is disabled.
 */
package com.dorsalio.deltaclient.mixin;

import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.keybind.keybinds.PartySendBinding;
import com.dorsalio.deltaclient.DeltaClient;
import com.dorsalio.deltaclient.battle.realtime.RealtimeBattleClientState;
import com.dorsalio.deltaclient.battle.realtime.RealtimePreBattleClientState;
import com.dorsalio.deltaclient.gui.battle.realtime.RealtimePreBattleMoveScreen;
import com.dorsalio.deltaclient.gui.battle.update.battle.BattleGUI;
import com.dorsalio.deltaclient.vr.VrBattleUi;

import net.minecraft.class_310;
import net.minecraft.class_437;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Intercepts Cobblemon's {@code PartySendBinding} callbacks to open the
 * real-time pre-battle screen and to replace the native battle screen.
 *
 * @see RealtimeBattleClientState
 * @see RealtimePreBattleClientState
 */
@Mixin(PartySendBinding.class)
public class PartySendBindingMixin {

    /**
     * Opens the DeltaClient pre-battle move screen when the pre-battle state
     * allows it and no regular battle target is under the crosshair.
     */
    @Inject(method = "onRelease()V", at = @At("HEAD"), cancellable = true, remap = false)
    private void deltaclient$openRealtimePreBattleMoves(CallbackInfo ci) {
        PartySendBinding binding = (PartySendBinding) (Object) this;
        // Both checks must pass; otherwise the original onRelease runs unchanged.
        if (binding.canAction() && RealtimePreBattleClientState.INSTANCE.canOpenMoveScreen()) {
            if (RealtimePreBattleClientState.INSTANCE.hasRegularBattleTargetUnderCrosshair()) {
                // Leave regular battle targets to Cobblemon's native handling.
                return;
            }
            // The original release handling is cancelled below, so these binding flags are set
            // here before the screen opens: wasDown false and canApplyChange true.
            binding.setWasDown(false);
            binding.setCanApplyChange(true);
            class_310.method_1551().method_1507(new RealtimePreBattleMoveScreen());
            ci.cancel();
            return;
        }
    }

    @Inject(method = "toggleBattleScreen(Lcom/cobblemon/mod/common/client/battle/ClientBattle;)V", at = @At("HEAD"), cancellable = true, remap = false)
    private void deltaclient$openRealtimeBattleUi(ClientBattle battle, CallbackInfo ci) {
        // With the VR battle UI active, the battle is un-minimised and the whole toggle is
        // skipped, so the redirect below never runs.
        if (VrBattleUi.active()) {
            battle.setMinimised(false);
            ci.cancel();
            return;
        }
        // Battles that are not real-time go on to the original toggle, whose screen call still
        // passes through the redirect.
        if (!RealtimeBattleClientState.isRealtimeBattle()) {
            return;
        }
        class_310 client = class_310.method_1551();
        // With no screen open, the battle is marked minimised and the original toggle continues.
        // With any screen open, the toggle is skipped entirely.
        if (client.field_1755 == null) {
            battle.setMinimised(true);
        } else {
            ci.cancel();
        }
    }

    /**
     * Replaces each method_1507 call inside toggleBattleScreen. Unless DeltaClient is disabled,
     * the guiScreen argument is dropped and a new BattleGUI opens instead.
     */
    @Redirect(method = "toggleBattleScreen(Lcom/cobblemon/mod/common/client/battle/ClientBattle;)V", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_310;method_1507(Lnet/minecraft/class_437;)V"))
    private void deltaclient$setBattleScreen(class_310 instance, class_437 guiScreen) {
        if (DeltaClient.INSTANCE.isDisabled()) {
            // DeltaClient is disabled, keep Cobblemon's own battle screen.
            class_310.method_1551().method_1507(guiScreen);
            return;
        }

        class_310.method_1551().method_1507(new BattleGUI());
    }
}
