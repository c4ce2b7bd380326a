/*
 * Adds four Delta widgets to the inventory screen at the end of method_25426. At the start of each
 * method_25394 call it re-applies their x positions from field_2776, so the widgets follow any
 * later change to that value. At the start of method_2389 it has the sidebar and top-left buttons
 * draw their behind-panel layer. A widget field stays null when that widget is not created, so
 * both render hooks check each field before using it.
 */
package com.dorsalio.deltaclient.mixin;

import com.dorsalio.deltaclient.DeltaClient;
import com.dorsalio.deltaclient.gui.inventory.InventoryTopLeftButtons;
import com.dorsalio.deltaclient.gui.inventory.SideTabsRenderable;
import com.dorsalio.deltaclient.gui.inventory.SummerButton;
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
 * Adds the side tabs, trainer card button, top-left buttons and summer button
 * to the inventory screen. The tabs are drawn before the panel background.
 */
@Mixin(class_490.class)
public abstract class InventoryScreenMixin extends class_485<class_1723> implements class_518 {
  @Unique private SideTabsRenderable delta$sidebar;
  @Unique private SummerButton delta$summerButton;
  @Unique private TrainerCardMiniButton delta$trainerCardMini;
  @Unique private InventoryTopLeftButtons delta$topLeftButtons;

  public InventoryScreenMixin(
      class_1723 menu, class_1661 playerInventory, class_2561 title) {
    super(menu, playerInventory, title);
  }

  @Inject(method = "method_25426()V", at = @At("TAIL"))
  private void delta$init(CallbackInfo ci) {
    // Returning here skips all widget creation, so every unique field stays null and both render
    // hooks do nothing.
    if (field_22787 == null) return;

    // The sidebar's left edge is field_2776 + field_2792, and it spans vertically from field_2800
    // to field_2800 + field_2779. Only the left edge is re-synced later.
    delta$sidebar =
        new SideTabsRenderable(
            field_2776 + field_2792,
            field_2800,
            field_2800 + field_2779,
            true);
    method_37063(delta$sidebar);

    // Small trainer card button placed inside the panel, offset from its top-left corner.
    delta$trainerCardMini = new TrainerCardMiniButton(field_2776 + 69, field_2800 + 11);
    method_37063(delta$trainerCardMini);

    // The top-left buttons are created only in Delta mode.
    if (DeltaClient.getConfig().isDelta()) {
      delta$topLeftButtons = new InventoryTopLeftButtons(field_2776, field_2800);
      method_37063(delta$topLeftButtons);
    }

    // The summer button needs both its static enable flag and Delta mode. Its y is field_2800 +
    // field_2779, the same bottom edge the sidebar uses.
    if (SummerButton.getEnabled() && DeltaClient.getConfig().isDelta()) {
      delta$summerButton = new SummerButton(field_2776, field_2800 + field_2779);
      method_37063(delta$summerButton);
    }
  }

  @Inject(
      method = "method_25394(Lnet/minecraft/class_332;IIF)V",
      at = @At("HEAD"))
  private void delta$syncSidebarPosition(
      class_332 guiGraphics, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
    if (delta$sidebar != null) {
      // These are the same x offsets used in delta$init. No y value is re-synced.
      delta$sidebar.setLeftPos(field_2776 + field_2792);
    }
    if (delta$summerButton != null) {
      delta$summerButton.setX(field_2776);
    }
    if (delta$trainerCardMini != null) {
      delta$trainerCardMini.setX(field_2776 + 69);
    }
    if (delta$topLeftButtons != null) {
      delta$topLeftButtons.setX(field_2776);
    }
  }

  @Inject(
      method = "method_2389(Lnet/minecraft/class_332;FII)V",
      at = @At("HEAD"))
  private void delta$renderTabsUnderPanel(
      class_332 guiGraphics, float partialTick, int mouseX, int mouseY, CallbackInfo ci) {
    // Running at the head of method_2389 draws these layers before the panel background, so they
    // end up underneath it.
    if (delta$topLeftButtons != null) {
      delta$topLeftButtons.renderBehindPanel(guiGraphics, mouseX, mouseY);
    }
    if (delta$sidebar != null) {
      delta$sidebar.renderBehindPanel(guiGraphics, mouseX, mouseY);
    }
  }
}
