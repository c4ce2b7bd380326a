/*
 * In the daycare tutorial's practice cooking mode, lays out the cooking pot screen as if the
 * screen were shorter, then draws the tutorial's ingredients on top. The practice flag is captured
 * during the wrapped init and reused by the wrapped draw, so both use the same layout until the
 * next init. Each wrapped call puts the shortened height in place, runs the original, and restores
 * the real height in a finally block.
 */
package com.dorsalio.deltaclient.mixin;

import com.cobblemon.mod.common.block.campfirepot.CookingPotMenu;
import com.cobblemon.mod.common.client.gui.cookingpot.CookingPotScreen;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.dorsalio.deltaclient.gui.daycare.DaycareTutorialClient;

import net.minecraft.class_1661;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_465;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(CookingPotScreen.class)
public abstract class DaycareTutorialContainerLayoutMixin extends class_465<CookingPotMenu> {
    /**
     * Set on every init. Before the first init it is false, so drawing falls through to the
     * unchanged original.
     */
    @Unique
    private boolean deltaclient$practiceLayout;

    protected DaycareTutorialContainerLayoutMixin(CookingPotMenu menu, class_1661 inventory, class_2561 title) {
        super(menu, inventory, title);
    }

    @WrapMethod(method = "method_25426()V")
    private void deltaclient$initPracticePot(Operation<Void> original) {
        deltaclient$practiceLayout = DaycareTutorialClient.isPracticeCooking();
        if (!deltaclient$practiceLayout) {
            original.call();
            return;
        }

        int screenHeight = this.field_22790;
        this.field_22790 = deltaclient$layoutHeight(screenHeight);
        try {
            original.call();
        } finally {
            // Restoring in finally keeps the real height even if the original throws, so no later
            // code sees the shortened value.
            this.field_22790 = screenHeight;
        }
    }

    @WrapMethod(method = "method_2389(Lnet/minecraft/class_332;FII)V")
    private void deltaclient$drawPracticePot(
            class_332 graphics,
            float tick,
            int mouseX,
            int mouseY,
            Operation<Void> original
    ) {
        if (!deltaclient$practiceLayout) {
            original.call(graphics, tick, mouseX, mouseY);
            return;
        }

        int screenHeight = this.field_22790;
        this.field_22790 = deltaclient$layoutHeight(screenHeight);
        try {
            original.call(graphics, tick, mouseX, mouseY);
        } finally {
            this.field_22790 = screenHeight;
        }
        // Runs after the real height is back, so the ingredients draw over the original output
        // with normal layout.
        DaycareTutorialClient.drawIngredients((CookingPotScreen) (Object) this, graphics);
    }

    @Unique
    private int deltaclient$layoutHeight(int screenHeight) {
        // Shortens the height by up to 100, but never below field_2779 + 4 and never above the
        // real height. With height 400 and field_2779 166 the result is 300. With height 200 it is
        // max(100, 170) = 170.
        return Math.min(screenHeight, Math.max(screenHeight - 100, this.field_2779 + 4));
    }
}
