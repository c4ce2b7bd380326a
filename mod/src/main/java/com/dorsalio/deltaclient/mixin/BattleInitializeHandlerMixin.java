/*
 * Intercepts battle initialisation just before the handler opens a screen. Pre-battle realtime
 * state is always cleared; when the mod is disabled, the original screen call then proceeds. When
 * it is enabled, each actor's side is recorded, and then either a realtime battle begins with no
 * screen or BattleGUI opens, and both paths cancel the original call.
 */
package com.dorsalio.deltaclient.mixin;

import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.net.battle.BattleInitializeHandler;
import com.cobblemon.mod.common.net.messages.client.battle.BattleInitializePacket;
import com.dorsalio.deltaclient.DeltaClient;
import com.dorsalio.deltaclient.battle.DeltaBattleInformationRepository;
import com.dorsalio.deltaclient.battle.realtime.RealtimeBattleClientState;
import com.dorsalio.deltaclient.battle.realtime.RealtimePreBattleClientState;
import com.dorsalio.deltaclient.gui.battle.update.battle.BattleGUI;

import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(BattleInitializeHandler.class)
public class BattleInitializeHandlerMixin {

    @Inject(
        method = "handle(Lcom/cobblemon/mod/common/net/messages/client/battle/BattleInitializePacket;Lnet/minecraft/class_310;)V",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/class_310;method_1507(Lnet/minecraft/class_437;)V",
            shift = At.Shift.BEFORE
        ),
        cancellable = true
    )
    private void deltaclient$handle(BattleInitializePacket packet, class_310 client, CallbackInfo ci) {
        // This runs before the disabled check, so stale pre-battle state is dropped even when the
        // mod is off.
        RealtimePreBattleClientState.clear();
        if (DeltaClient.INSTANCE.isDisabled()) return;

        DeltaBattleInformationRepository hostRepo = DeltaBattleInformationRepository.INSTANCE;
        // Clearing first keeps actors from an earlier battle out of the map. Side 2 is written
        // after side 1, so a UUID that appears on both sides ends up as 2.
        hostRepo.getActorActualSides().clear();
        packet.side1.getActors().forEach(actor -> hostRepo.getActorActualSides().put(actor.getUuid(), 1));
        packet.side2.getActors().forEach(actor -> hostRepo.getActorActualSides().put(actor.getUuid(), 2));

        // Real-time battles: skip BattleGUI and begin the real-time battle state.
        String battleType = packet.getBattleFormat().getBattleType().getName();
        // The format name must match this literal exactly; every other format takes the BattleGUI
        // path.
        if ("legends_za".equals(battleType)) {
            RealtimeBattleClientState.normalizeRealtimePvpHealthPresentation();
            RealtimeBattleClientState.begin(packet.getBattleId());

            ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
            // There may be no client battle yet, so un-minimising is skipped rather than failing.
            if (battle != null) {
                battle.setMinimised(false);
            }

            // Passing null to method_1507 leaves no screen open for the realtime battle, and
            // cancel skips the original screen.
            class_310.method_1551().method_1507(null);
            ci.cancel();
            return;
        }

        // For every non-realtime format this replaces whatever screen the original handler would
        // have opened.
        class_310.method_1551().method_1507(new BattleGUI());
        ci.cancel();
    }
}
