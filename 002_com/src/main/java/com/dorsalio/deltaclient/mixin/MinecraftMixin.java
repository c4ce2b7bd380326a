/*
 * Hooks class_310 in three areas. The input handlers method_1536, method_1590 and method_1583 stop
 * while FishingClientState blocks world actions, and method_1508 is cut short while
 * SpaceTimeCaptureCutscene blocks actions. Every call to method_1507 passes through four
 * injections that may swap the incoming screen. Construction seeds config files from ./defaults. A
 * swapped screen is installed by calling method_1507 again from inside the cancelled call, so the
 * replacement meets the same hooks once more before it takes effect. No state is kept in this
 * class; flags and screen tracking live in the helper classes it calls.
 */
package com.dorsalio.deltaclient.mixin;

import com.cobblemon.mod.common.client.gui.pokedex.PokedexGUI;
import com.dorsalio.deltaclient.DeltaClient;
import com.dorsalio.deltaclient.VersionCheck;
import com.dorsalio.deltaclient.fishing.FishingClientState;
import com.dorsalio.deltaclient.gui.CustomPauseScreen;
import com.dorsalio.deltaclient.gui.DeltaTitleScreen;
import com.dorsalio.deltaclient.gui.inventory.InventoryCursorPosition;
import com.dorsalio.deltaclient.gui.pc.PcSearchController;
import com.dorsalio.deltaclient.gui.pc.PcSummaryShortcut;
import com.dorsalio.deltaclient.gui.pokedex.ModifiedPokedexGUI;
import com.dorsalio.deltaclient.gui.versioncheck.VersionCheckScreen;
import com.dorsalio.deltaclient.palkia.SpaceTimeCaptureCutscene;
import com.dorsalio.deltaclient.util.ConfigBackup;
import com.dorsalio.deltaclient.vr.VrBattleUi;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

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
     * While world actions are blocked, the forced false return skips method_1536's own body;
     * otherwise the original runs unchanged.
     */
    @Inject(method = "method_1536()Z", at = @At("HEAD"), cancellable = true)
    private void deltaclient$useAttackForFishing(CallbackInfoReturnable<Boolean> cir) {
        if (FishingClientState.shouldBlockWorldActions()) {
            cir.setReturnValue(false);
        }
    }

    /**
     * Acts only when blocked. A method_2923 state on field_1761 is ended through method_2925. The
     * original is then cancelled even when field_1761 is null, so its body never runs while
     * blocked.
     */
    @Inject(method = "method_1590(Z)V", at = @At("HEAD"), cancellable = true)
    private void deltaclient$continueAttackForFishing(boolean leftClick, CallbackInfo ci) {
        if (!FishingClientState.shouldBlockWorldActions()) {
            return;
        }
        class_310 minecraft = (class_310)(Object) this;
        if (minecraft.field_1761 != null && minecraft.field_1761.method_2923()) {
            minecraft.field_1761.method_2925();
        }
        ci.cancel();
    }

    /**
     * Cancelled outright while blocked; unlike the hook above, nothing is ended first.
     */
    @Inject(method = "method_1583()V", at = @At("HEAD"), cancellable = true)
    private void deltaclient$useItemForFishing(CallbackInfo ci) {
        if (FishingClientState.shouldBlockWorldActions()) {
            ci.cancel();
        }
    }

    /**
     * Runs before every method_1507 call, including null arguments and calls that another
     * injection later cancels. It hands PcSearchController the screen still in field_1755 and the
     * incoming one. Because replacements re-enter method_1507, a swapped screen reaches it twice:
     * first the original, then the replacement.
     */
    @Inject(method = "method_1507(Lnet/minecraft/class_437;)V", at = @At("HEAD"))
    private void deltaclient$detachPcSearch(class_437 nextScreen, CallbackInfo ci) {
        class_310 minecraft = (class_310)(Object) this;
        PcSearchController.onScreenChange(minecraft.field_1755, nextScreen);
    }

    /**
     * During the cutscene method_1508 never runs. When both field_1724 and field_1761 exist, an
     * ongoing method_6115 state on field_1724 is ended with method_2897 and a method_2923 state
     * with method_2925.
     */
    @Inject(method = "method_1508()V", at = @At("HEAD"), cancellable = true)
    private void deltaclient$lockSpaceTimeCaptureActions(CallbackInfo ci) {
        if (!SpaceTimeCaptureCutscene.shouldBlockActions()) {
            return;
        }

        class_310 minecraft = (class_310)(Object) this;
        if (minecraft.field_1724 != null && minecraft.field_1761 != null) {
            if (minecraft.field_1724.method_6115()) {
                minecraft.field_1761.method_2897(minecraft.field_1724);
            }
            if (minecraft.field_1761.method_2923()) {
                minecraft.field_1761.method_2925();
            }
        }

        // Both key checks count only with no screen open, and both are read before the static
        // class_304.method_1437 call. If both are true the command branch wins, so the class_408
        // opens with "/" rather than empty text.
        boolean openChat = minecraft.field_1755 == null && minecraft.field_1690.field_1890.method_1436();
        boolean openCommand = minecraft.field_1755 == null && minecraft.field_1690.field_1845.method_1436();
        class_304.method_1437();
        if (openCommand) {
            minecraft.method_1507(new class_408("/"));
        } else if (openChat) {
            minecraft.method_1507(new class_408(""));
        }
        ci.cancel();
    }

    /**
     * Runs inside the constructor right after a class_4093 is built. Paths are relative to the
     * working directory. mkdirs returns true only when it made the directory, so each message is
     * logged only on first creation.
     */
    @Inject(method = "<init>(Lnet/minecraft/class_542;)V", at = @At(
        value = "INVOKE",
        target = "Lnet/minecraft/class_4093;<init>(Ljava/lang/String;)V",
        shift = At.Shift.AFTER
    ))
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

        // Each copy fills only a target that is absent, so files a user already has are kept.
        // ConfigBackup.restore runs after all four copies.
        this.copyFromDefault(new File(defaultConfigDir, "options.txt"), new File("./options.txt"));
        this.copyFromDefault(new File(defaultConfigDir, "xaerominimap_entities.json"), new File(configDir, "xaerominimap_entities.json"));
        this.copyFromDefault(new File(defaultConfigDir, "xaerominimap.txt"), new File(configDir, "xaerominimap.txt"));
        this.copyFromDefault(new File(defaultConfigDir, "voicechat-client.properties"), new File(voiceChatDir, "voicechat-client.properties"));
        ConfigBackup.restore();
    }

    /**
     * A null screen is left to the original. Comparisons use exact classes, so subclass instances
     * pass untouched. The pause branch carries over method_53558's value, and the Pokedex branch
     * checks only isDisabled, not isDelta. Title trace: a class_442 with isDelta and no version
     * block becomes DeltaTitleScreen. That nested call matches the instanceof test, fails the
     * class_442 test and proceeds. With shouldBlockTitle true, either screen becomes
     * VersionCheckScreen.
     */
    @Inject(method = "method_1507(Lnet/minecraft/class_437;)V", at = @At("HEAD"), cancellable = true)
    public void setScreen(class_437 guiScreen, CallbackInfo ci) {
        if (guiScreen == null) return;
        if (VrBattleUi.interceptBattleScreen(guiScreen)) {
            ci.cancel();
            return;
        }

        class_310 minecraft = (class_310)(Object) this;
        if (DeltaClient.getConfig().isDelta()&&guiScreen.getClass() == class_433.class) {
            ci.cancel();

            class_433 oldScreen = (class_433) guiScreen;
            minecraft.method_1507(new CustomPauseScreen(oldScreen.method_53558()));

        } else if (guiScreen.getClass() == PokedexGUI.class&&!DeltaClient.INSTANCE.isDisabled()) {
            ci.cancel();

            PokedexGUI oldScreen = (PokedexGUI) guiScreen;
            minecraft.method_1507(new ModifiedPokedexGUI(oldScreen.getType(), oldScreen.getInitSpecies(), oldScreen.getBlockPos()));

        } else if ((DeltaClient.getConfig().isDelta() && guiScreen.getClass() == class_442.class) || guiScreen instanceof DeltaTitleScreen) {
            if (VersionCheck.shouldBlockTitle()) {
                ci.cancel();
                minecraft.method_1507(new VersionCheckScreen());
            } else if (guiScreen.getClass() == class_442.class) {
                ci.cancel();
                minecraft.method_1507(new DeltaTitleScreen());
            }
        }

    }

    /**
     * intercept decides from the current field_1755 and the incoming screen. A non-null result
     * replaces the incoming screen; null lets the call continue.
     */
    @Inject(method = "method_1507(Lnet/minecraft/class_437;)V", at = @At("HEAD"), cancellable = true)
    private void deltaclient$returnToPcFromSummary(class_437 guiScreen, CallbackInfo ci) {
        class_310 minecraft = (class_310) (Object) this;
        class_437 replacement = PcSummaryShortcut.intercept(minecraft.field_1755, guiScreen);
        if (replacement != null) {
            ci.cancel();
            minecraft.method_1507(replacement);
        }
    }

    /**
     * Sits at TAIL, so it runs only for calls that no HEAD injection cancelled. For a swapped
     * screen it runs once, inside the nested call that installs the replacement.
     */
    @Inject(method = "method_1507(Lnet/minecraft/class_437;)V", at = @At("TAIL"))
    private void delta$restoreCursorPosition(class_437 guiScreen, CallbackInfo ci) {
        if (guiScreen != null) {
            InventoryCursorPosition.restore();
        }
    }

    /**
     * Files.copy without options fails if the target appears between the exists check and the
     * copy. That and any other IOException is logged, not thrown, so construction carries on.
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
            DeltaClient.getLogger().error("Failed to copy default config {} to {}: {}",
                defaultFile.getName(), targetFile.getAbsolutePath(), e.getMessage());
        }
    }
}
