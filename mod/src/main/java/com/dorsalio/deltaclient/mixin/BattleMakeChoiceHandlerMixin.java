/*
 * Adjusts how choice requests are handled. The HEAD hook absorbs them in realtime battles by
 * clearing mustChoose and cancelling. When the mod is disabled, it hands them to
 * BattleHandlerPatches and cancels. Only for enabled, non-realtime battles does the original run,
 * after which the TAIL hook makes sure a battle screen is open for the pending choice.
 */
package com.dorsalio.deltaclient.mixin;

import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.net.battle.BattleMakeChoiceHandler;
import com.cobblemon.mod.common.net.messages.client.battle.BattleMakeChoicePacket;
import com.dorsalio.deltaclient.DeltaClient;
import com.dorsalio.deltaclient.battle.realtime.RealtimeBattleClientState;
import com.dorsalio.deltaclient.network.battle.BattleHandlerPatches;
import com.dorsalio.deltaclient.network.battle.BattleScreenReopener;

import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(BattleMakeChoiceHandler.class)
public class BattleMakeChoiceHandlerMixin {

    @Inject(
        method = "handle(Lcom/cobblemon/mod/common/net/messages/client/battle/BattleMakeChoicePacket;Lnet/minecraft/class_310;)V",
        at = @At("HEAD"),
        cancellable = true
    )
    private void deltaclient$handle(BattleMakeChoicePacket packet, class_310 client, CallbackInfo ci) {
        // Realtime battles never show a choice prompt; mustChoose is cleared so nothing waits for
        // a selection.
        if (RealtimeBattleClientState.isRealtimeBattle()) {
            ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
            if (battle != null) {
                battle.setMustChoose(false);
            }
            ci.cancel();
            return;
        }

        // When the mod is enabled, this returns without cancelling so the original handler runs;
        // the replacement path applies only when the mod is disabled.
        if (!DeltaClient.INSTANCE.isDisabled()) return;
        BattleHandlerPatches.INSTANCE.handleBattleMakeChoice();
        ci.cancel();
    }

    @Inject(
        method = "handle(Lcom/cobblemon/mod/common/net/messages/client/battle/BattleMakeChoicePacket;Lnet/minecraft/class_310;)V",
        at = @At("TAIL")
    )
    private void deltaclient$reopenBattleScreen(BattleMakeChoicePacket packet, class_310 client, CallbackInfo ci) {
        // TAIL is reached only when the HEAD hook did not cancel, which means an enabled,
        // non-realtime battle.
        if (RealtimeBattleClientState.isRealtimeBattle()) return;
        if (DeltaClient.INSTANCE.isDisabled()) return;
        BattleScreenReopener.INSTANCE.ensureOpenForPendingChoice();
    }
}
