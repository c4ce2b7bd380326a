/*
 * Before the server handles a container click, passes the clicked player-inventory slot index to
 * FlareBagRefillManager.suppressDroppedSlot when the click type is class_1713.field_7795 and the
 * slot passes method_7681. Because the hook runs at HEAD, the manager is told before the click is
 * processed.
 */
package dev.delta.deltamod.mixin;

import dev.delta.deltamod.items.pokebag.FlareBagRefillManager;

import net.minecraft.class_1657;
import net.minecraft.class_1703;
import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_2371;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1703.class)
public abstract class AbstractContainerMenuMixin {
    @Shadow
    @Final
    public class_2371<class_1735> field_7761;

    @Inject(method = "method_7593(IILnet/minecraft/class_1713;Lnet/minecraft/class_1657;)V", at = @At("HEAD"))
    private void delta$suppressFlareBagRefillOnGuiDrop(int slotId, int button, class_1713 clickType, class_1657 player, CallbackInfo ci) {
        // Only server players and field_7795 clicks pass. slotId must index field_7761, so a
        // negative id, or one equal to the slot count, returns early instead of making get()
        // throw.
        if (!(player instanceof class_3222 serverPlayer) || clickType != class_1713.field_7795 || slotId < 0 || slotId >= this.field_7761.size()) {
            return;
        }

        class_1735 slot = this.field_7761.get(slotId);
        int inventorySlot = slot.method_34266();
        // The slot must belong to the player's own method_31548 container at index 0 to 8, because
        // slots of other containers can report the same index numbers.
        if (slot.field_7871 == serverPlayer.method_31548() && inventorySlot >= 0 && inventorySlot < 9 && slot.method_7681()) {
            FlareBagRefillManager.suppressDroppedSlot(serverPlayer, inventorySlot);
        }
    }
}
