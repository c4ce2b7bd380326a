/*
 * Hooks game construction to create the defaults, config and voice chat folders, copy any missing
 * default files into place, and then run ConfigBackup.restore(). It also intercepts screen
 * changes: the exact pause, Pokedex and title screen classes are cancelled and replaced with the
 * client's own screens. After each completed non-null screen change, it restores the saved
 * inventory cursor position.
 */
package com.dorsalio.deltaclient.mixin;

import com.cobblemon.mod.common.client.gui.pokedex.PokedexGUI;
import com.dorsalio.deltaclient.DeltaClient;
import com.dorsalio.deltaclient.gui.CustomPauseScreen;
import com.dorsalio.deltaclient.gui.DeltaTitleScreen;
import com.dorsalio.deltaclient.gui.inventory.InventoryCursorPosition;
import com.dorsalio.deltaclient.gui.pokedex.ModifiedPokedexGUI;
import com.dorsalio.deltaclient.util.ConfigBackup;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import net.minecraft.class_310;
import net.minecraft.class_433;
import net.minecraft.class_437;
import net.minecraft.class_442;
import net.minecraft.class_542;

import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_310.class)
public class MinecraftMixin {
    /**
     * Runs right after the ReentrantBlockableEventLoop constructor call, early in construction, so
     * the files are in place before later setup steps in this constructor.
     */
    @Inject(method = "<init>", at = @At(target = "Lnet/minecraft/util/thread/ReentrantBlockableEventLoop;<init>(Ljava/lang/String;)V", value = "INVOKE", shift = At.Shift.AFTER))
    public void init(class_542 gameConfig, CallbackInfo ci) {
        File defaultConfigDir = new File("./defaults");
        // mkdirs returns false when the folder already exists, so the message is logged only on
        // first creation.
        if(defaultConfigDir.mkdirs()) {
            LoggerFactory.getLogger("DeltaClient").info("Created default config directory at {}", defaultConfigDir.getAbsolutePath());
        }

        File configDir = new File("./config");
        if(configDir.mkdirs()) {
            LoggerFactory.getLogger("DeltaClient").info("Created config directory at {}", configDir.getAbsolutePath());
        }

        File voiceChatDir = new File(configDir, "voicechat");
        if(voiceChatDir.mkdirs()) {
            LoggerFactory.getLogger("DeltaClient").info("Created voice chat directory at {}", voiceChatDir.getAbsolutePath());
        }

        // The folders are created first because Files.copy fails when the target's parent folder
        // is missing.
        copyFromDefault(new File(defaultConfigDir, "options.txt"), new File("./options.txt"));
        copyFromDefault(new File(defaultConfigDir, "xaerominimap_entities.json"), new File(configDir, "xaerominimap_entities.json"));
        copyFromDefault(new File(defaultConfigDir, "xaerominimap.txt"), new File(configDir, "xaerominimap.txt"));
        copyFromDefault(new File(defaultConfigDir, "voicechat-client.properties"), new File(voiceChatDir, "voicechat-client.properties"));

        // Restore runs after the defaults are copied, so it sees any file that was just placed.
        ConfigBackup.restore();
    }

    @Inject(method = "setScreen", at = @At("HEAD"), cancellable = true)
    public void setScreen(class_437 guiScreen, CallbackInfo ci) {
        // A null screen is never replaced, and the tail hook skips it too.
        if(guiScreen == null) return;
        class_310 minecraft = (class_310)(Object)this;
        // The check compares exact classes, so a subclass of any of these screens passes through
        // unchanged.
        if(guiScreen.getClass() == class_433.class) {
            ci.cancel();
            class_433 oldScreen = (class_433)guiScreen;
            minecraft.method_1507(new CustomPauseScreen(oldScreen.method_53558()));
        }
        else if (guiScreen.getClass() == PokedexGUI.class) {
            // When DeltaClient is disabled, the original Pokedex screen opens as requested.
            if(DeltaClient.INSTANCE.isDisabled()) return;
            ci.cancel();
            PokedexGUI oldScreen = ((PokedexGUI)(Object)guiScreen);
            // The type, initial species and block position are carried over, so the replacement
            // opens with the same context.
            minecraft.method_1507(new ModifiedPokedexGUI(oldScreen.getType(), oldScreen.getInitSpecies(), oldScreen.getBlockPos()));
        }
        else if (guiScreen.getClass() == class_442.class) {
            ci.cancel();
            minecraft.method_1507(new DeltaTitleScreen());
        }
    }

    /**
     * A call cancelled at HEAD returns before reaching this point, so the restore runs only for
     * calls that finish.
     */
    @Inject(method = "setScreen", at = @At("TAIL"))
    private void delta$restoreCursorPosition(class_437 guiScreen, CallbackInfo ci) {
        if (guiScreen != null) {
            InventoryCursorPosition.restore();
        }
    }

    private void copyFromDefault(File defaultFile, File targetFile) {
        // A missing default means there is nothing to copy. It is logged as info, not treated as
        // an error.
        if(!defaultFile.exists()) {
            LoggerFactory.getLogger("DeltaClient").info("Default config {} does not exist", defaultFile.getName());
            return;
        }
        // An existing target is never overwritten, so user edits survive later launches.
        if(targetFile.exists()) {
            LoggerFactory.getLogger("DeltaClient").info("Target config {} already exists, skipping copy", targetFile.getName());
            return;
        }

        try {
            Files.copy(defaultFile.toPath(), targetFile.toPath());
            DeltaClient.getLogger().info("Copied default config {} to {}", defaultFile.getName(), targetFile.getAbsolutePath());
        } catch (IOException e) {
            // Copy failures are logged and then ignored, so startup continues without that file.
            DeltaClient.getLogger().error("Failed to copy default config {} to {}: {}", defaultFile.getName(), targetFile.getAbsolutePath(), e.getMessage());
        }
    }
}
