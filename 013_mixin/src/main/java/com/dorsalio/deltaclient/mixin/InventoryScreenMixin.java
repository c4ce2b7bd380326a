/*
 * Adds an ExtendedInventoryRenderable sidebar to class_490 screens after init and keeps its left
 * position in step during rendering. The sidebar's x is the sum of field_2776 and field_2792. It
 * spans vertically from field_2800 to field_2800 plus field_2779.
 */
package com.dorsalio.deltaclient.mixin;

import com.dorsalio.deltaclient.gui.inventory.ExtendedInventoryRenderable;

import net.minecraft.class_1661;
import net.minecraft.class_1723;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_485;
import net.minecraft.class_490;
import net.minecraft.class_518;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_490.class)
public abstract class InventoryScreenMixin extends class_485<class_1723> implements class_518 {
    @Unique
    private ExtendedInventoryRenderable delta$sidebar;

    public InventoryScreenMixin(class_1723 menu, class_1661 playerInventory, class_2561 title) {
        super(menu, playerInventory, title);
    }

    @Inject(method = "init", at = @At("TAIL"))
    private void delta$init(CallbackInfo ci) {
        // Returning here leaves delta$sidebar null, which the render hook checks for.
        if (field_22787 == null || field_22787.field_1761 == null) return;
        // No sidebar when the player has infinite items
        if (field_22787.field_1761.method_2914()) return;

        this.delta$sidebar = new ExtendedInventoryRenderable(
                this.field_2776 + this.field_2792,
                this.field_2800,
                this.field_2800 + this.field_2779
        );

        // The sidebar is handed to method_37063 once per init.
        method_37063(this.delta$sidebar);
    }

    @Inject(method = "render", at = @At("HEAD"))
    private void delta$syncSidebarPosition(class_332 guiGraphics, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        // The left position is recomputed at the start of every render, so the sidebar follows any
        // change to field_2776 or field_2792 made after init.
        if (delta$sidebar != null) {
            delta$sidebar.setLeftPos(field_2776 + field_2792);
        }
    }
}
