/*
 * Redirects three BattleOverlay calls inside CobblemonClient so that, unless DeltaClient reports
 * itself disabled, the overlay from DeltaClient.getBattleOverlay() gets them instead of
 * Cobblemon's instance. Logout and battle end also reset Delta's battle, raid and realtime state.
 * The disabled flag is read on every call, so switching it takes effect at the next render, logout
 * or battle end.
 */
package com.dorsalio.deltaclient.mixin;

import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.gui.battle.BattleOverlay;
import com.dorsalio.deltaclient.DeltaClient;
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
    private void deltaclient$renderOverlay(BattleOverlay instance, class_332 guiGraphics, class_9779 deltaTracker) {
        // The Delta overlay gets the tracker from class_310.method_1551().method_60646() instead
        // of the deltaTracker argument, which only the original overlay receives.
        if (!DeltaClient.INSTANCE.isDisabled())
            DeltaClient.INSTANCE.getBattleOverlay().method_1753(guiGraphics, class_310.method_1551().method_60646());
        else
            instance.method_1753(guiGraphics, deltaTracker);
    }

    @Redirect(method = "onLogout()V", at = @At(value = "INVOKE", target = "Lcom/cobblemon/mod/common/client/gui/battle/BattleOverlay;onLogout()V"))
    private void deltaclient$onLogout(BattleOverlay instance) {
        // These resets run whether or not DeltaClient is disabled, so the session's realtime, raid
        // and deadline state is dropped even when the original overlay handles the logout.
        RealtimeBattleClientState.clear();
        RealtimePreBattleClientState.clear();
        RaidShieldRepository.INSTANCE.clear();
        RaidHudState.INSTANCE.clear();
        DeltaBattleInformationRepository.INSTANCE.setMustChooseByEpochMillis(null);
        if (!DeltaClient.INSTANCE.isDisabled())
            DeltaClient.INSTANCE.getBattleOverlay().onLogout();
        else
            instance.onLogout();
    }

    @Redirect(method = "endBattle()V", at = @At(value = "INVOKE", target = "Lcom/cobblemon/mod/common/client/gui/battle/BattleOverlay;setLastKnownBattle(Ljava/util/UUID;)V"))
    private void deltaclient$endBattle(BattleOverlay instance, UUID uuid) {
        // Only the realtime state is cleared in both branches; with DeltaClient disabled, the
        // repository maps and raid shields are left as they are and only the original overlay
        // records the battle id.
        RealtimeBattleClientState.clear();
        if (!DeltaClient.INSTANCE.isDisabled()) {
            DeltaBattleInformationRepository.INSTANCE.getActorActualSides().clear();
            DeltaBattleInformationRepository.INSTANCE.getBattles().clear();
            DeltaBattleInformationRepository.INSTANCE.getActors().clear();
            DeltaBattleInformationRepository.INSTANCE.setMustChooseByEpochMillis(null);
            RaidShieldRepository.INSTANCE.clear();
            DeltaClient.INSTANCE.getBattleOverlay().setLastKnownBattle(uuid);
        } else
            instance.setLastKnownBattle(uuid);
    }
}
