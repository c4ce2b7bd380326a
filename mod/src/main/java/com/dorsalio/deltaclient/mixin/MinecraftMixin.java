/*
 * Hooks several calls on class_310 to change client behaviour for this mod. method_27022 can be
 * forced to true for nest eggs. method_1523 counts frames and keeps the pause flag down while a
 * movement plate finishes. Three input methods are stopped while fishing blocks world actions, and
 * method_1508 is stopped during cinematics. The constructor lays out config folders and copies
 * defaults. Three HEAD handlers on method_1507 all see each screen change. Two of them cancel and
 * call method_1507 again with a replacement, so every handler runs a second time for the new
 * screen.
 */
package com.dorsalio.deltaclient.mixin;

import com.cobblemon.mod.common.client.gui.pokedex.PokedexGUI;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.dorsalio.deltaclient.DeltaClient;
import com.dorsalio.deltaclient.VersionCheck;
import com.dorsalio.deltaclient.anim.AnimationWorkers;
import com.dorsalio.deltaclient.fishing.FishingClientState;
import com.dorsalio.deltaclient.gui.CustomPauseScreen;
import com.dorsalio.deltaclient.gui.DeltaTitleScreen;
import com.dorsalio.deltaclient.gui.daycare.DaycareNestEggHint;
import com.dorsalio.deltaclient.gui.pc.PcSearchController;
import com.dorsalio.deltaclient.gui.pc.PcSummaryShortcut;
import com.dorsalio.deltaclient.gui.pokedex.ModifiedPokedexGUI;
import com.dorsalio.deltaclient.gui.ultraspace.UltraSpaceDeparture;
import com.dorsalio.deltaclient.gui.underground.ExplorerKitDescent;
import com.dorsalio.deltaclient.gui.versioncheck.VersionCheckScreen;
import com.dorsalio.deltaclient.network.dungeonhud.DungeonGuidanceUsePacket;
import com.dorsalio.deltaclient.palkia.SpaceTimeCaptureCutscene;
import com.dorsalio.deltaclient.tutorial.TutorialIntroCinematic;
import com.dorsalio.deltaclient.util.ConfigBackup;
import com.dorsalio.deltaclient.vr.VrBattleUi;

import dev.delta.deltamod.client.MovementPlateClient;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_239;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_408;
import net.minecraft.class_433;
import net.minecraft.class_437;
import net.minecraft.class_442;
import net.minecraft.class_542;

import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_310.class)
public class MinecraftMixin {
    /**
     * Cancellable at HEAD: when DaycareNestEggHint picks this entity, true is returned without
     * running the original; otherwise the original result stands.
     */
    @Inject(method = "method_27022(Lnet/minecraft/class_1297;)Z", at = @At("HEAD"), cancellable = true)
    private void deltaclient$glowClaimableNestEgg(class_1297 entity, CallbackInfoReturnable<Boolean> cir) {
        if (DaycareNestEggHint.shouldGlow(entity)) {
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "method_1523(Z)V", at = @At("HEAD"))
    private void deltaclient$countClientFrame(boolean renderLevel, CallbackInfo ci) {
        // Bumped once at the start of every method_1523 call; a long counter will not overflow in
        // any practical session.
        AnimationWorkers.clientFrame += 1L;
    }

    /**
     * Opcode 181 is PUTFIELD, so this wraps the store into field_1734. The stored value becomes
     * pause AND NOT shouldFinishMovementBeforePausing. For example, pause=true while a movement is
     * finishing stores false, and pause=false always stays false.
     */
    @WrapOperation(method = "method_1523(Z)V", at = @At(value = "FIELD", target = "Lnet/minecraft/class_310;field_1734:Z", opcode = 181))
    private void deltaclient$finishMovementPlateBeforePausing(class_310 client, boolean pause, Operation<Void> original) {
        original.call(client, pause && !MovementPlateClient.INSTANCE.shouldFinishMovementBeforePausing());
    }

    @Inject(method = "method_1536()Z", at = @At("HEAD"), cancellable = true)
    private void deltaclient$useAttackForFishing(CallbackInfoReturnable<Boolean> cir) {
        // Returning false here skips the original body entirely.
        if (FishingClientState.shouldBlockWorldActions()) cir.setReturnValue(false);
    }

    @Inject(method = "method_1590(Z)V", at = @At("HEAD"), cancellable = true)
    private void deltaclient$continueAttackForFishing(boolean leftClick, CallbackInfo ci) {
        // Nothing changes unless fishing blocks world actions.
        if (!FishingClientState.shouldBlockWorldActions()) return;
        class_310 minecraft = (class_310) (Object) this;
        // When field_1761.method_2923() reports true, method_2925 is called before the original
        // body is skipped.
        if (minecraft.field_1761 != null && minecraft.field_1761.method_2923()) minecraft.field_1761.method_2925();
        ci.cancel();
    }

    @Inject(method = "method_1583()V", at = @At("HEAD"), cancellable = true)
    private void deltaclient$useItemForFishing(CallbackInfo ci) {
        // Fishing takes priority: the rest of this handler and the original body are both skipped.
        if (FishingClientState.shouldBlockWorldActions()) {
            ci.cancel();
            return;
        }
        class_310 client = (class_310) (Object) this;
        // The packet is sent only when all of these hold: field_1724 exists; at least one of
        // method_7356() or method_7308() fails method_33133(); method_5715() is true;
        // method_6047() passes method_7960(); field_1765 is null or of type field_1333; and the
        // channel accepts the packet's id. The original method_1583 still runs afterwards.
        if (client.field_1724 != null && (!client.field_1724.method_7356().method_33133()
                || !client.field_1724.method_7308().method_33133()) && client.field_1724.method_5715()
                && client.field_1724.method_6047().method_7960() && (client.field_1765 == null
                || client.field_1765.method_17783() == class_239.class_240.field_1333)
                && ClientPlayNetworking.canSend(DungeonGuidanceUsePacket.INSTANCE.method_56479())) {
            ClientPlayNetworking.send(DungeonGuidanceUsePacket.INSTANCE);
        }
    }

    @Inject(method = "method_1507(Lnet/minecraft/class_437;)V", at = @At("HEAD"))
    private void deltaclient$detachPcSearch(class_437 nextScreen, CallbackInfo ci) {
        class_310 minecraft = (class_310) (Object) this;
        // Gets the current field_1755 and the incoming screen before the switch happens. It also
        // runs when the incoming screen is null.
        PcSearchController.onScreenChange(minecraft.field_1755, nextScreen);
    }

    @Inject(method = "method_1508()V", at = @At("HEAD"), cancellable = true)
    private void deltaclient$lockCinematicActions(CallbackInfo ci) {
        // Returns early unless at least one of the four cinematic conditions is active.
        if (!SpaceTimeCaptureCutscene.shouldBlockActions() && !ExplorerKitDescent.isActive()
                && !UltraSpaceDeparture.isActive()
                && !TutorialIntroCinematic.shouldFreezeInput()) return;
        class_310 client = (class_310) (Object) this;
        if (client.field_1724 != null && client.field_1761 != null) {
            // Each pair is guarded so that only an active state is acted on, and only when both
            // field_1724 and field_1761 exist.
            if (client.field_1724.method_6115()) client.field_1761.method_2897(client.field_1724);
            if (client.field_1761.method_2923()) client.field_1761.method_2925();
        }
        // Both key reads happen before class_304.method_1437() runs and only count when no screen
        // is open. If both are true, the command form with "/" wins over empty chat.
        boolean openChat = client.field_1755 == null && client.field_1690.field_1890.method_1436();
        boolean openCommand = client.field_1755 == null && client.field_1690.field_1845.method_1436();
        class_304.method_1437();
        if (openCommand) client.method_1507(new class_408("/")); else if (openChat) client.method_1507(new class_408(""));
        // The original method_1508 is always skipped during a cinematic, so only the chat and
        // command openings above can act on input.
        ci.cancel();
    }

    /**
     * Never overwrites an existing target. A missing default or an IOException is only logged, so
     * the constructor continues with the remaining copies.
     */
    private void copyFromDefault(File defaultFile, File targetFile) {
        if (!defaultFile.exists()) {
            LoggerFactory.getLogger("DeltaClient").info("Default config {} does not exist", defaultFile.getName());
            return;
        }
        if (targetFile.exists()) {
            LoggerFactory.getLogger("DeltaClient").info("Target config {} already exists, skipping copy", targetFile.getName());
            return;
        }

        try {
            Files.copy(defaultFile.toPath(), targetFile.toPath());
            DeltaClient.getLogger().info("Copied default config {} to {}", defaultFile.getName(), targetFile.getAbsolutePath());
        } catch (IOException e) {
            DeltaClient.getLogger().error("Failed to copy default config {} to {}: {}", defaultFile.getName(), targetFile.getAbsolutePath(), e.getMessage());
        }
    }


    /**
     * Runs inside the constructor right after the class_4093 constructor call. Relative paths
     * resolve against the process working directory. mkdirs returns false when a folder already
     * exists, so each message appears only on creation. The folders must exist before the copies
     * below, because two targets sit inside config and config/voicechat. ConfigBackup.restore runs
     * last, after every default has had its chance to be copied.
     */
    @Inject(method = "<init>(Lnet/minecraft/class_542;)V", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_4093;<init>(Ljava/lang/String;)V", shift = At.Shift.AFTER))
    public void init(class_542 gameConfig, CallbackInfo ci) {
        File defaultConfigDir = new File("./defaults");
        if (defaultConfigDir.mkdirs()) {
            LoggerFactory.getLogger("DeltaClient").info("Created default config directory at {}", defaultConfigDir.getAbsolutePath());
        }

        File configDir = new File("./config");
        if (configDir.mkdirs()) {
            LoggerFactory.getLogger("DeltaClient").info("Created config directory at {}", configDir.getAbsolutePath());
        }
        File voiceChatDir = new File(configDir, "voicechat");
        if (voiceChatDir.mkdirs()) {
            LoggerFactory.getLogger("DeltaClient").info("Created voice chat directory at {}", voiceChatDir.getAbsolutePath());
        }
        copyFromDefault(new File(defaultConfigDir, "options.txt"), new File("./options.txt"));
        copyFromDefault(new File(defaultConfigDir, "xaerominimap_entities.json"), new File(configDir, "xaerominimap_entities.json"));
        copyFromDefault(new File(defaultConfigDir, "xaerominimap.txt"), new File(configDir, "xaerominimap.txt"));
        copyFromDefault(new File(defaultConfigDir, "voicechat-client.properties"), new File(voiceChatDir, "voicechat-client.properties"));
        ConfigBackup.restore();
    }

    @Inject(method = "method_1507(Lnet/minecraft/class_437;)V", at = @At("HEAD"), cancellable = true)
    public void setScreen(class_437 guiScreen, CallbackInfo ci) {
        // A null screen passes through untouched, unlike the PC handlers that also see null.
        if (guiScreen == null) return;
        if (VrBattleUi.interceptBattleScreen(guiScreen)) {
            ci.cancel();
            return;
        }
        class_310 minecraft = (class_310) (Object) this;
        // The classes are compared exactly rather than with instanceof. A replacement of a
        // different class is therefore not caught again when method_1507 re-enters.
        if (DeltaClient.getConfig().isDelta() && guiScreen.getClass() == class_433.class) {
            ci.cancel();
            final class_433 oldScreen = (class_433) guiScreen;
            // The new pause screen keeps the old screen's method_53558() value.
            minecraft.method_1507(new CustomPauseScreen(oldScreen.method_53558()));
        } else if (guiScreen.getClass() == PokedexGUI.class && !DeltaClient.INSTANCE.isDisabled()) {
            ci.cancel();
            final PokedexGUI oldScreen = (PokedexGUI) (Object) guiScreen;
            // Type, initial species and block position are carried over, so the replacement opens
            // in the same state.
            minecraft.method_1507(new ModifiedPokedexGUI(oldScreen.getType(), oldScreen.getInitSpecies(), oldScreen.getBlockPos()));
        } else if ((DeltaClient.getConfig().isDelta() && guiScreen.getClass() == class_442.class) || guiScreen instanceof DeltaTitleScreen) {
            // Re-entry example: class_442 becomes DeltaTitleScreen, and that call lands here again
            // through the instanceof test. If shouldBlockTitle is now true, it is swapped for
            // VersionCheckScreen; otherwise it is not class_442, so it passes unchanged and the
            // recursion ends.
            if (VersionCheck.shouldBlockTitle()) {
                ci.cancel();
                minecraft.method_1507(new VersionCheckScreen());
            } else if (guiScreen.getClass() == class_442.class) {
                ci.cancel();
                minecraft.method_1507(new DeltaTitleScreen());
            }
        }
    }

    @Inject(method = "method_1507(Lnet/minecraft/class_437;)V", at = @At("HEAD"), cancellable = true)
    private void deltaclient$returnToPcFromSummary(class_437 guiScreen, CallbackInfo ci) {
        class_310 minecraft = (class_310) (Object) this;
        // A non-null result from intercept replaces the requested screen; null lets the change
        // proceed.
        class_437 replacement = PcSummaryShortcut.intercept(minecraft.field_1755, guiScreen);
        if (replacement != null) {
            ci.cancel();
            minecraft.method_1507(replacement);
        }
    }
}
