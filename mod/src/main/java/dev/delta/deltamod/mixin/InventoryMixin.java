/*
 * For server-side players, gives the gem bag the first chance to take items as they enter this
 * inventory, and flags the slot index in field_7545 to the flare bag refill logic before a drop.
 * Each hook acts only when the owning player is a class_3222; all other players fall through to
 * unchanged behaviour.
 */
package dev.delta.deltamod.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import dev.delta.deltamod.items.pokebag.FlareBagRefillManager;
import dev.delta.deltamod.items.pokebag.GemBagCollection;

import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1661.class)
public abstract class InventoryMixin {
    @Shadow public int field_7545;
    @Shadow @Final public class_1657 field_7546;

    @WrapMethod(method = "method_7367(ILnet/minecraft/class_1799;)Z")
    private boolean delta$collectForGemBagBeforeAdding(int slot, class_1799 stack, Operation<Boolean> original) {
        // Slot -1 means "any free slot"; only then does the gem bag get first pick.
        if (slot == -1 && (Object) field_7546 instanceof class_3222 serverPlayer) {
            boolean collected = GemBagCollection.collect(serverPlayer, stack);
            // GemBagCollection.collect can use up the stack. If it takes everything, the original
            // insert is skipped and the call still reports success.
            if (collected && stack.method_7960()) {
                return true;
            }
            // After a partial collection, the rest goes through the original insert. The result is
            // true if either step took items, so a full inventory still reports success once the
            // bag has taken some.
            return original.call(slot, stack) || collected;
        }

        return original.call(slot, stack);
    }

    /**
     * Runs at HEAD and never cancels, so whatever collect leaves in the stack goes on through the
     * original offer logic.
     */
    @Inject(method = "method_32338(Lnet/minecraft/class_1799;Z)V", at = @At("HEAD"))
    private void delta$collectForGemBagBeforeOffering(class_1799 stack, boolean sendUpdate, CallbackInfo ci) {
        // The stack held on the cursor is left alone.
        if ((Object) field_7546 instanceof class_3222 serverPlayer && stack != serverPlayer.field_7512.method_34255()) {
            GemBagCollection.collect(serverPlayer, stack);
        }
    }

    @Inject(method = "method_37417(Z)Lnet/minecraft/class_1799;", at = @At("HEAD"))
    private void delta$suppressFlareBagRefillOnDrop(boolean entireStack, CallbackInfoReturnable<class_1799> cir) {
        if ((Object) field_7546 instanceof class_3222 serverPlayer) {
            // Called before the drop runs, so the refill manager records field_7545 as emptied by
            // a drop.
            FlareBagRefillManager.suppressDroppedSlot(serverPlayer, field_7545);
        }
    }
}
