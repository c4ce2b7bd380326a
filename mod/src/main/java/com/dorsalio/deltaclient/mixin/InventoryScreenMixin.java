/*
 * Attaches four widgets to the class_490 screen: the sidebar and trainer card preview always, the
 * top-left buttons when the config isDelta, and the seasonal button only when it is enabled and
 * isDelta. They are built at the tail of method_25426 from the panel origin field_2776/field_2800
 * and size field_2792/field_2779. At the head of every method_25394 they are re-anchored
 * horizontally, and at the head of method_2389 the sidebar and top-left buttons draw a layer
 * first.
 */
package com.dorsalio.deltaclient.mixin;

import com.dorsalio.deltaclient.DeltaClient;
import com.dorsalio.deltaclient.gui.inventory.InventoryTopLeftButtons;
import com.dorsalio.deltaclient.gui.inventory.SeasonalButton;
import com.dorsalio.deltaclient.gui.inventory.SideTabsRenderable;
import com.dorsalio.deltaclient.gui.inventory.TrainerCardMiniButton;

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

/**
 * Adds the side tabs, trainer card preview, top-left buttons and seasonal button
 * to the inventory screen and keeps them aligned with the panel.
 */
@Mixin(class_490.class)
public abstract class InventoryScreenMixin extends class_485<class_1723> implements class_518 {

    /**
     * Each field stays null until init and stays null when its widget is skipped, so every later
     * hook checks for null.
     */
    @Unique private SideTabsRenderable delta$sidebar;
    @Unique private SeasonalButton delta$seasonalButton;
    @Unique private TrainerCardMiniButton delta$trainerCardMini;
    @Unique private InventoryTopLeftButtons delta$topLeftButtons;

    public InventoryScreenMixin(class_1723 menu, class_1661 playerInventory, class_2561 title) {
        super(menu, playerInventory, title);
    }

    @Inject(method = "method_25426()V", at = @At("TAIL"))
    private void delta$init(CallbackInfo ci) {
        // Returning early leaves all four fields null, so both render hooks do nothing.
        if (this.field_22787 == null) return;
        // Sidebar starts at the panel's right edge and spans its height.
        this.delta$sidebar = new SideTabsRenderable(
            this.field_2776 + this.field_2792,
            this.field_2800,
            this.field_2800 + this.field_2779,
            true
        );
        // The registered widgets are the same objects that the render hook repositions later.
        this.method_37063(this.delta$sidebar);

        // Trainer card preview inside the panel.
        this.delta$trainerCardMini = new TrainerCardMiniButton(this.field_2776 + 69, this.field_2800 + 11);
        this.method_37063(this.delta$trainerCardMini);

        // Outside delta mode the top-left buttons are never created.
        if (DeltaClient.getConfig().isDelta()) {
            this.delta$topLeftButtons = new InventoryTopLeftButtons(this.field_2776, this.field_2800);
            this.method_37063(this.delta$topLeftButtons);
        }

        if (SeasonalButton.getEnabled() && DeltaClient.getConfig().isDelta()) {
            // Anchored at the panel's left edge and bottom, since field_2800 + field_2779 is the
            // panel's lower edge.
            this.delta$seasonalButton = new SeasonalButton(this.field_2776, this.field_2800 + this.field_2779);
            this.method_37063(this.delta$seasonalButton);
        }
    }

    @Inject(method = "method_25394(Lnet/minecraft/class_332;IIF)V", at = @At("HEAD"))
    private void delta$syncSidebarPosition(class_332 context, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        if (this.delta$sidebar != null) {
            // Only x positions are refreshed here; every y keeps the value it got at init.
            this.delta$sidebar.setLeftPos(this.field_2776 + this.field_2792);
        }
        if (this.delta$seasonalButton != null) {
            this.delta$seasonalButton.setX(this.field_2776);
        }
        // Keep trainer card preview anchored to the current panel origin (it can shift).
        if (this.delta$trainerCardMini != null) {
            this.delta$trainerCardMini.setX(this.field_2776 + 69);
        }
        if (this.delta$topLeftButtons != null) {
            this.delta$topLeftButtons.setX(this.field_2776);
        }
    }

    /**
     * Running at the head of method_2389 draws these layers before anything the method draws
     * itself.
     */
    @Inject(method = "method_2389(Lnet/minecraft/class_332;FII)V", at = @At("HEAD"))
    private void delta$renderTabsUnderPanel(class_332 context, float delta, int mouseX, int mouseY, CallbackInfo ci) {
        if (this.delta$topLeftButtons != null) {
            this.delta$topLeftButtons.renderBehindPanel(context, mouseX, mouseY);
        }
        if (this.delta$sidebar != null) {
            this.delta$sidebar.renderBehindPanel(context, mouseX, mouseY);
        }
    }
}
