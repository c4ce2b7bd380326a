/*
 * Cancels swapPartySlot whenever the two slots differ and AdventureHudState reports the party
 * order as locked, then sends the player a message explaining the lock. A swap of a slot with
 * itself is let through untouched.
 */
package com.dorsalio.deltaclient.mixin;

import com.cobblemon.mod.common.client.gui.summary.Summary;
import com.dorsalio.deltaclient.gui.adventure.AdventureHudState;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Blocks swapping party slots in the summary screen while the party order is locked, and tells
 * the player why. {@code require = 0}, so a missing target does not fail the mixin.
 */
@Mixin(Summary.class)
public abstract class SummaryPartyLockMixin {

    @Inject(method = "swapPartySlot(II)V", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private void deltaclient$lockPartyOrder(int slotA, int slotB, CallbackInfo ci) {
        if (slotA != slotB && AdventureHudState.partyOrderLocked()) {
            ci.cancel();
            class_746 player = class_310.method_1551().field_1724;
            // The player can be null; the swap has already been cancelled either way, so it is
            // then blocked without a message.
            if (player != null) {
                player.method_7353(class_2561.method_43470("Set Party: your party order is locked for this run.")
                        .method_27692(class_124.field_1061), false);
            }
        }
    }
}
