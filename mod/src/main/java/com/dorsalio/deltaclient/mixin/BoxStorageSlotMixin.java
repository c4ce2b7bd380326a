/*
 * Routes a PC box slot's position and Pokémon queries through PcSearchController so a slot can
 * present a projected entry. The position is replaced only when the controller returns one. The
 * Pokémon is replaced whenever the slot is projected, even when the projected value is null, which
 * makes that slot appear empty.
 */
package com.dorsalio.deltaclient.mixin;

import com.cobblemon.mod.common.api.storage.pc.PCPosition;
import com.cobblemon.mod.common.client.gui.pc.BoxStorageSlot;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.dorsalio.deltaclient.gui.pc.PcSearchController;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = BoxStorageSlot.class, remap = false)
public abstract class BoxStorageSlotMixin {

    @Inject(method = "getPosition()Lcom/cobblemon/mod/common/api/storage/pc/PCPosition;", at = @At("HEAD"), cancellable = true)
    private void deltaclient$getProjectedPosition(CallbackInfoReturnable<PCPosition> cir) {
        BoxStorageSlot self = (BoxStorageSlot) (Object) this;
        PCPosition projected = PcSearchController.getProjectedPosition(self);
        // A null projection leaves the slot's own position in place.
        if (projected != null) {
            cir.setReturnValue(projected);
        }
    }

    @Inject(method = "getPokemon()Lcom/cobblemon/mod/common/pokemon/Pokemon;", at = @At("HEAD"), cancellable = true)
    private void deltaclient$getProjectedPokemon(CallbackInfoReturnable<Pokemon> cir) {
        BoxStorageSlot self = (BoxStorageSlot) (Object) this;
        // isProjected decides the override, so a null from getProjectedPokemon still replaces the
        // slot's real Pokémon.
        if (PcSearchController.isProjected(self)) {
            cir.setReturnValue(PcSearchController.getProjectedPokemon(self));
        }
    }
}
