/*
 * Adds a SideTabsRenderable to the class_481 screen when its init finishes, provided field_22787
 * and its field_1761 are non-null and method_2914() returns true. The sidebar's left position is
 * recomputed from field_2776 + field_2792 at the start of every method_25394 call. Its
 * behind-panel part is drawn at the start of method_2389, before anything that method draws. While
 * no sidebar has been created the field is null and both hooks do nothing.
 */
package com.dorsalio.deltaclient.mixin;

import com.dorsalio.deltaclient.gui.inventory.SideTabsRenderable;

import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_465;
import net.minecraft.class_481;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_481.class)
public abstract class CreativeInventoryScreenMixin extends class_465<class_1703> {

    @Unique
    private SideTabsRenderable delta$sidebar;

    public CreativeInventoryScreenMixin(class_1703 menu, class_1661 playerInventory, class_2561 text) {
        super(menu, playerInventory, text);
    }

    @Inject(method = "method_25426()V", at = @At("TAIL"))
    private void delta$init(CallbackInfo ci) {
        if (!(field_22787 != null && field_22787.field_1761 != null && field_22787.field_1761.method_2914())) return;

        // Passes field_2776 + field_2792 as the left position, field_2800 - 6 and field_2800 +
        // field_2779 as the next two arguments and false last; of these, only the left position is
        // updated later.
        this.delta$sidebar = new SideTabsRenderable(field_2776 + field_2792, field_2800 - 6, field_2800 + field_2779, false);
        this.method_37063(this.delta$sidebar);
    }

    @Inject(method = "method_25394(Lnet/minecraft/class_332;IIF)V", at = @At("HEAD"))
    private void delta$syncSidebarPosition(class_332 guiGraphics, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        if (this.delta$sidebar != null) {
            this.delta$sidebar.setLeftPos(field_2776 + field_2792);
        }
    }

    @Inject(method = "method_2389(Lnet/minecraft/class_332;FII)V", at = @At("HEAD"))
    private void delta$renderSidebarUnderPanel(class_332 guiGraphics, float partialTick, int mouseX, int mouseY, CallbackInfo ci) {
        if (this.delta$sidebar != null) {
            this.delta$sidebar.renderBehindPanel(guiGraphics, mouseX, mouseY);
        }
    }
}
