/*
 * Adds a sidebar widget to the creative inventory screen, but only when
 * field_22787.field_1761.method_2914() is true at the end of init. The render hook then re-aligns
 * the sidebar before each frame, so the two hooks share the delta$sidebar field.
 */
package com.dorsalio.deltaclient.mixin;

import com.dorsalio.deltaclient.gui.inventory.ExtendedInventoryRenderable;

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


    /**
     * Stays null until init decides to build the sidebar, which is why the render hook checks for
     * null.
     */
    @Unique
    private ExtendedInventoryRenderable delta$sidebar;

    public CreativeInventoryScreenMixin(class_1703 menu, class_1661 playerInventory, class_2561 title) {
        super(menu, playerInventory, title);
    }

    @Inject(
            method = "init",
            at = @At("TAIL")
    )
    private void delta$init(CallbackInfo ci) {
        // The sidebar is only shown when the game mode has infinite items
        if(field_22787 == null || field_22787.field_1761 == null || !field_22787.field_1761.method_2914()) {
            // Returning here skips both creating and registering the sidebar, so the render hook
            // finds nothing to move.
            return;
        }

        // The left edge is the sum of field_2776 and field_2792, and the other two bounds come
        // from field_2800 and field_2800 plus field_2779. The final false sets this apart from the
        // survival screen.
        delta$sidebar = new ExtendedInventoryRenderable(
                field_2776 + field_2792,
                field_2800,
                field_2800 + field_2779,
                false
        );
        method_37063(delta$sidebar);
    }

    @Inject(
            method = "render",
            at = @At("HEAD")
    )
    private void delta$syncSidebarPosition(class_332 graphics, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        if(delta$sidebar != null) {
            // The sum is recomputed each frame because the value taken at init can go stale while
            // the screen is open.
            delta$sidebar.setLeftPos(field_2776 + field_2792);
        }
    }
}
