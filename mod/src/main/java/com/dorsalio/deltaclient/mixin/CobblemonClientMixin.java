/*
 * Redirects three BattleOverlay calls in CobblemonClient. Unless DeltaClient is disabled, Delta's
 * own battle overlay renders, handles logout and records the last known battle in place of
 * Cobblemon's. The logout and battle-end hooks also clear Delta's realtime, raid, boss-bar and
 * battle-information state. Logout clears all of it every time, while battle end clears most of it
 * only while Delta is enabled.
 */
package com.dorsalio.deltaclient.mixin;

import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.gui.battle.BattleOverlay;
import com.dorsalio.deltaclient.DeltaClient;
import com.dorsalio.deltaclient.battle.BossHealthBarsRepository;
import com.dorsalio.deltaclient.battle.DeltaBattleInformationRepository;
import com.dorsalio.deltaclient.battle.RaidShieldRepository;
import com.dorsalio.deltaclient.battle.realtime.RealtimeBattleClientState;
import com.dorsalio.deltaclient.battle.realtime.RealtimePreBattleClientState;
import com.dorsalio.deltaclient.gui.raidhud.RaidHudState;

import java.util.UUID;

import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_9779;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(CobblemonClient.class)
public class CobblemonClientMixin {
    @Redirect(method = "beforeChatRender(Lnet/minecraft/class_332;F)V", at = @At(value = "INVOKE", target = "Lcom/cobblemon/mod/common/client/gui/battle/BattleOverlay;method_1753(Lnet/minecraft/class_332;Lnet/minecraft/class_9779;)V"))
    private void deltaclient$renderOverlay(BattleOverlay instance, class_332 it, class_9779 deltaTracker) {
        // The Delta overlay takes its tracker from class_310.method_1551().method_60646() rather
        // than from the redirected deltaTracker argument.
        if (!DeltaClient.INSTANCE.isDisabled()) {
            // Render our own battle overlay instead of Cobblemon's.
            DeltaClient.INSTANCE.getBattleOverlay().method_1753(it, class_310.method_1551().method_60646());
        } else {
            instance.method_1753(it, deltaTracker);
        }
    }

    @Redirect(method = "onLogout()V", at = @At(value = "INVOKE", target = "Lcom/cobblemon/mod/common/client/gui/battle/BattleOverlay;onLogout()V"))
    private void deltaclient$onLogout(BattleOverlay instance) {
        // Clears all recorded realtime battle HUD state so nothing lingers across servers
        RealtimeBattleClientState.clear();
        // Like every clear in this method, this one runs even when DeltaClient is disabled, before
        // whichever onLogout is called.
        RealtimePreBattleClientState.clear();
        RaidShieldRepository.INSTANCE.clear();

        // Clears the Boss Healthbar
        BossHealthBarsRepository.INSTANCE.clear();

        RaidHudState.INSTANCE.clear();

        // Clears any pending must-choose deadline
        DeltaBattleInformationRepository.INSTANCE.setMustChooseByEpochMillis(null);

        // Exactly one overlay receives onLogout, so Cobblemon's overlay is skipped while Delta is
        // enabled.
        if (!DeltaClient.INSTANCE.isDisabled()) {
            DeltaClient.INSTANCE.getBattleOverlay().onLogout();
        } else {
            instance.onLogout();
        }
    }

    @Redirect(method = "endBattle()V", at = @At(value = "INVOKE", target = "Lcom/cobblemon/mod/common/client/gui/battle/BattleOverlay;setLastKnownBattle(Ljava/util/UUID;)V"))
    private void deltaclient$endBattle(BattleOverlay instance, UUID lastKnownBattle) {
        // Clear realtime battle HUD state so overlays don't linger after the battle
        RealtimeBattleClientState.clear();

        if (!DeltaClient.INSTANCE.isDisabled()) {
            // Battle records, actors, sides, the deadline, raid shields and boss bars are cleared
            // only while enabled; with Delta disabled only the realtime state above is cleared.
            DeltaBattleInformationRepository.INSTANCE.getActorActualSides().clear();
            DeltaBattleInformationRepository.INSTANCE.getBattles().clear();
            DeltaBattleInformationRepository.INSTANCE.getActors().clear();
            DeltaBattleInformationRepository.INSTANCE.setMustChooseByEpochMillis(null);
            RaidShieldRepository.INSTANCE.clear();
            BossHealthBarsRepository.INSTANCE.clear();
            // Call our own battle overlay's method instead of Cobblemon's.
            DeltaClient.INSTANCE.getBattleOverlay().setLastKnownBattle(lastKnownBattle);
        } else {
            // When disabled, Cobblemon's overlay records the battle just as it would without this
            // redirect.
            instance.setLastKnownBattle(lastKnownBattle);
        }
    }
}
