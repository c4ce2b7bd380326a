/*
 * Adds the page from DeltaSodiumOptions to the page list of SodiumOptionsGUI each time that screen
 * is constructed.
 */
package com.dorsalio.deltaclient.mixin.sodium;

import com.dorsalio.deltaclient.compat.sodium.DeltaSodiumOptions;

import java.util.List;

import net.caffeinemc.mods.sodium.client.gui.SodiumOptionsGUI;
import net.caffeinemc.mods.sodium.client.gui.options.OptionPage;
import net.minecraft.class_437;

import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = SodiumOptionsGUI.class, remap = false)
public class SodiumOptionsGuiMixin {

    @Shadow
    @Final
    private List<OptionPage> pages;

    /**
     * Injecting at RETURN of the constructor means the final pages field has been assigned by
     * then. The new page is appended after whatever the constructor put there.
     */
    @Inject(method = "<init>(Lnet/minecraft/class_437;)V", at = @At("RETURN"))
    private void deltaclient$addDeltaPage(class_437 prevScreen, CallbackInfo ci) {
        // Any Throwable is logged and swallowed, including one from page() or from add() on a list
        // that rejects changes. The settings screen then still opens, just without the extra page.
        try {
            this.pages.add(DeltaSodiumOptions.page());
        } catch (Throwable failure) {
            LoggerFactory.getLogger("DeltaClient/Sodium")
                    .error("Could not add the Delta tab to Sodium's video settings", failure);
        }
    }
}
