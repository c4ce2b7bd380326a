/*
 * Adds client behaviour to the class_310 client object through injected hooks. The first group of
 * hooks stops attack, block-breaking and item-use input while a fishing state or a capture
 * cutscene says so. The screen-setting hooks let the PC search follow screen changes, swap vanilla
 * screens for custom ones, and reroute summary screens back to the PC. Each replacement screen
 * goes back through method_1507, so every hook on that method runs again for it. At construction
 * the hook creates config folders, copies shipped defaults into them, and then restores backed-up
 * configs.
 */
package com.dorsalio.deltaclient.mixin;

import com.cobblemon.mod.common.client.gui.pokedex.PokedexGUI;
import com.dorsalio.deltaclient.DeltaClient;
import com.dorsalio.deltaclient.VersionCheck;
import com.dorsalio.deltaclient.fishing.FishingClientState;
import com.dorsalio.deltaclient.gui.CustomPauseScreen;
import com.dorsalio.deltaclient.gui.DeltaTitleScreen;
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
    @Inject(at = @At("HEAD"), method = "method_1536()Z", cancellable = true)
    private void deltaclient$useAttackForFishing(CallbackInfoReturnable<Boolean> cir) {
        // Forcing a false result ends the hooked method before any of its body runs, so no attack
        // goes through.
        if (FishingClientState.shouldBlockWorldActions()) {
            cir.setReturnValue(false);
        }
    }

    @Inject(at = @At("HEAD"), method = "method_1590(Z)V", cancellable = true)
    private void deltaclient$continueAttackForFishing(boolean leftClick, CallbackInfo ci) {
        // The hook only steps in while the fishing state blocks world actions; at other times the
        // vanilla logic runs unchanged.
        if (!FishingClientState.shouldBlockWorldActions()) {
            return;
        }

        class_310 minecraft = (class_310) (Object) this;
        // The null check covers moments when no field_1761 exists yet. When method_2923 reports
        // true, method_2925 is called before cancelling, so nothing is left half-done while input
        // is blocked.
        if (minecraft.field_1761 != null && minecraft.field_1761.method_2923()) {
            minecraft.field_1761.method_2925();
        }
        ci.cancel();
    }

    @Inject(method = "method_1583()V", at = @At("HEAD"), cancellable = true)
    private void deltaclient$useItemForFishing(CallbackInfo ci) {
        if (FishingClientState.shouldBlockWorldActions()) {
            ci.cancel();
        }
    }

    @Inject(method = "method_1507(Lnet/minecraft/class_437;)V", at = @At("HEAD"))
    private void deltaclient$detachPcSearch(class_437 nextScreen, CallbackInfo ci) {
        class_310 minecraft = (class_310) (Object) this;
        // Runs at HEAD, before method_1507 replaces field_1755, so the controller gets both the
        // outgoing and the incoming screen.
        PcSearchController.onScreenChange(minecraft.field_1755, nextScreen);
    }

    @Inject(method = "method_1508()V", at = @At("HEAD"), cancellable = true)
    private void deltaclient$lockSpaceTimeCaptureActions(CallbackInfo ci) {
        if (!SpaceTimeCaptureCutscene.shouldBlockActions()) {
            return;
        }

        class_310 minecraft = (class_310) (Object) this;
        // Both references can be null outside a world; in that case only the chat handling below
        // runs.
        if (minecraft.field_1724 != null && minecraft.field_1761 != null) {
            if (minecraft.field_1724.method_6115()) {
                minecraft.field_1761.method_2897(minecraft.field_1724);
            }
            if (minecraft.field_1761.method_2923()) {
                minecraft.field_1761.method_2925();
            }
        }

        // Chat or command input counts only when field_1755 is null, so a key press while a screen
        // is open never opens a second one.
        boolean openChat = minecraft.field_1755 == null && minecraft.field_1690.field_1890.method_1436();
        boolean openCommand = minecraft.field_1755 == null && minecraft.field_1690.field_1845.method_1436();
        // Both key flags are read before this static class_304 call, so the call cannot change
        // what they saw.
        class_304.method_1437();

        // The command key wins over the chat key: if both were pressed, the screen opens with "/"
        // already typed.
        if (openCommand) {
            minecraft.method_1507(new class_408("/"));
        } else if (openChat) {
            minecraft.method_1507(new class_408(""));
        }
        // Cancelling always skips the vanilla input handling, so chat and commands are the only
        // inputs left during the cutscene.
        ci.cancel();
    }

    /**
     * Runs inside the client constructor, right after the class_4093 constructor call. Folders and
     * default files therefore exist before the client goes on to read its settings.
     */
    @Inject(at = @At(value = "INVOKE", target="Lnet/minecraft/class_4093;<init>(Ljava/lang/String;)V", shift= At.Shift.AFTER), method = "<init>(Lnet/minecraft/class_542;)V")
    public void init(class_542 args, CallbackInfo ci) {
        File defaultConfigDir = new File("./defaults");
        // mkdirs returns true only when it created something, so the log line appears on the first
        // launch and not afterwards.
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

        // options.txt is copied into the working directory itself; the other defaults go under
        // ./config.
        this.copyFromDefault(
                new File(defaultConfigDir, "options.txt"),
                new File("./options.txt")
        );

        this.copyFromDefault(
                new File(defaultConfigDir, "xaerominimap_entities.json"),
                new File(configDir, "xaerominimap_entities.json")
        );

        this.copyFromDefault(
                new File(defaultConfigDir, "xaerominimap.txt"),
                new File(configDir, "xaerominimap.txt")
        );

        this.copyFromDefault(
                new File(defaultConfigDir, "voicechat-client.properties"),
                new File(voiceChatDir, "voicechat-client.properties")
        );
        // Restore runs after the default copies, so a backed-up config can take over from a
        // freshly copied default.
        ConfigBackup.restore();
    }

    @Inject(at = @At("HEAD"), method = "method_1507(Lnet/minecraft/class_437;)V", cancellable = true)
    public void setScreen(class_437 guiScreen, CallbackInfo ci) {
        // A null screen, which closes the current one, passes through untouched.
        if (guiScreen == null) {
            return;
        }

        // VR battle interception comes first. When it takes a screen, none of the swaps below are
        // tried.
        if (VrBattleUi.interceptBattleScreen(guiScreen)) {
            ci.cancel();
            return;
        }

        class_310 minecraft = (class_310) (Object) this;
        // The exact class is compared, not instanceof, so subclasses of class_433 are never
        // swapped. Only the vanilla screen is replaced, and it is replaced only when the config's
        // isDelta flag is set.
        if(DeltaClient.getConfig().isDelta() && guiScreen.getClass() == class_433.class) {
            ci.cancel();

            class_433 oldScreen = (class_433) guiScreen;
            minecraft.method_1507(new CustomPauseScreen(oldScreen.method_53558()));
        }else if(((Object) guiScreen).getClass() == PokedexGUI.class && !DeltaClient.INSTANCE.isDisabled() ) {
            ci.cancel();
            PokedexGUI oldScreen = (PokedexGUI) (Object) guiScreen;
            minecraft.method_1507(new ModifiedPokedexGUI(oldScreen.getType(), oldScreen.getInitSpecies(), oldScreen.getBlockPos()));
        }else if((DeltaClient.getConfig().isDelta() && guiScreen.getClass() == class_442.class) || guiScreen instanceof DeltaTitleScreen){
            if (VersionCheck.shouldBlockTitle()) {
                ci.cancel();
                minecraft.method_1507(new VersionCheckScreen());
            } else if (guiScreen.getClass() == class_442.class) {
                ci.cancel();
                minecraft.method_1507(new DeltaTitleScreen());
            }
        }
    }

    @Inject(at = @At("HEAD"), method = "method_1507(Lnet/minecraft/class_437;)V", cancellable = true)
    private void deltaclient$returnToPcFromSummary(class_437 guiScreen, CallbackInfo ci) {
        class_310 minecraft = (class_310) (Object) this;
        // A non-null result from intercept replaces the requested screen; null leaves the request
        // alone.
        class_437 replacement = PcSummaryShortcut.intercept(minecraft.field_1755, guiScreen);
        if (replacement != null) {
            ci.cancel();
            minecraft.method_1507(replacement);
        }
    }

    /**
     * Copies a default only when the default exists and the target is absent, so user files are
     * never overwritten.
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
            // A failed copy is logged and not rethrown, so one bad file doesn't stop the remaining
            // copies or the client start.
            DeltaClient.getLogger().error("Failed to copy default config {} to {}: {}", defaultFile.getName(), targetFile.getAbsolutePath(), e.getMessage());
        }
    }
}
