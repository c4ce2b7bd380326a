/*
 * Adds a sidebar to the survival inventory screen and, if SummerButton.getEnabled() is true, a
 * SummerButton too. Both widgets are built and registered at the end of init, and their horizontal
 * positions are refreshed at the start of each render. Unlike the creative version, the sidebar
 * here does not depend on the game mode; only a null field_22787 stops it.
 */
package com.dorsalio.deltaclient.mixin;

import com.dorsalio.deltaclient.gui.inventory.ExtendedInventoryRenderable;
import com.dorsalio.deltaclient.gui.inventory.SummerButton;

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
    /**
     * Remains null whenever SummerButton.getEnabled() was false during init.
     */
    @Unique
    private SummerButton delta$summerButton;

    public InventoryScreenMixin(class_1723 menu, class_1661 playerInventory, class_2561 title) {
        super(menu, playerInventory, title);
    }

    @Inject(
            method = "init",
            at = @At("TAIL")
    )
    private void delta$init(CallbackInfo ci) {
        if (field_22787 == null) {
            return;
        }

        // Same bounds as the creative screen, but the last argument is true instead of false.
        delta$sidebar = new ExtendedInventoryRenderable(
                field_2776 + field_2792,
                field_2800,
                field_2800 + field_2779,
                true
        );
        method_37063(delta$sidebar);
        // The enabled flag is read only here, so a change shows up only after init runs again.
        if (SummerButton.getEnabled()) {
            delta$summerButton = new SummerButton(field_2776, field_2800 + field_2779);
            method_37063(delta$summerButton);
        }
    }

    @Inject(
            method = "render",
            at = @At("HEAD")
    )
    private void delta$syncSidebarPosition(class_332 graphics, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        if (delta$sidebar != null) {
            delta$sidebar.setLeftPos(field_2776 + field_2792);
        }
        if (delta$summerButton != null) {
            // The button tracks field_2776 alone, while the sidebar uses field_2776 plus
            // field_2792. This keeps the button at the screen's left and the sidebar at the sum.
            delta$summerButton.setX(this.field_2776);
        }
    }


}
