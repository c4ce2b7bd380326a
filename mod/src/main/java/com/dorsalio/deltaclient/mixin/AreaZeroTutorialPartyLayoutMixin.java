/*
 * While Cobblemon's party selection screen holds the tutorial party, its init and render methods
 * run against a substitute screen height from AreaZeroTutorialClient, so every position they
 * compute shifts with it, and the real height is put back afterwards.
 */
package com.dorsalio.deltaclient.mixin;

import com.cobblemon.mod.common.client.gui.interact.partyselect.PartySelectGUI;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.dorsalio.deltaclient.gui.tutorial.AreaZeroTutorialClient;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(PartySelectGUI.class)
public abstract class AreaZeroTutorialPartyLayoutMixin extends class_437 {
    protected AreaZeroTutorialPartyLayoutMixin(class_2561 component) {
        super(component);
    }

    @WrapMethod(method = "method_25426()V")
    private void deltaclient$placePracticePartyAboveDialogue(Operation<Void> original) {
        int actualHeight = this.field_22790;
        // The height is swapped before calling through, so the original computes its layout from
        // the substitute value.
        this.field_22790 = this.deltaclient$partyLayoutHeight();
        try {
            original.call();
        } finally {
            // Restoring in finally puts the real height back even when the original throws, so no
            // other code sees the substitute.
            this.field_22790 = actualHeight;
        }
    }

    @WrapMethod(method = "method_25394(Lnet/minecraft/class_332;IIF)V")
    private void deltaclient$renderPracticePartyAboveDialogue(class_332 graphics, int mouseX, int mouseY, float delta, Operation<Void> original) {
        int actualHeight = this.field_22790;
        // Render gets the same swap, so drawing uses the same height that init laid out against.
        this.field_22790 = this.deltaclient$partyLayoutHeight();
        try {
            original.call(graphics, mouseX, mouseY, delta);
        } finally {
            this.field_22790 = actualHeight;
        }
    }

    @Unique
    private int deltaclient$partyLayoutHeight() {
        // Outside the tutorial the current height is returned unchanged, making the swap a no-op.
        return AreaZeroTutorialClient.isTutorialParty((PartySelectGUI)(Object)this)
                ? AreaZeroTutorialClient.partyLayoutHeight(this.field_22790)
                : this.field_22790;
    }
}
