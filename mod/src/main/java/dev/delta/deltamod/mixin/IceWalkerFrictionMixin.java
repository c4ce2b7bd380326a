/*
 * Adjusts the friction value that method_6091 reads from class_2248.method_9499, restoring
 * ordinary grip for an entity with Ice Walker that stands on a block in the field_15467 tag.
 */
package dev.delta.deltamod.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import dev.delta.deltamod.items.DeltaEnchantments;

import net.minecraft.class_1309;
import net.minecraft.class_3481;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_1309.class)
public abstract class IceWalkerFrictionMixin {
    /**
     * This is both the threshold and the replacement value, and friction at or below it is never
     * changed.
     */
    private static final float NORMAL_FRICTION = 0.6F;

    @ModifyExpressionValue(
            method = "method_6091(Lnet/minecraft/class_243;)V",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_2248;method_9499()F"
            )
    )
    private float delta$iceWalkerGrip(float friction) {
        // For example, a friction of 0.98 moves on to the tag check, while 0.6 or 0.5 is returned
        // at once.
        if (friction <= NORMAL_FRICTION) return friction;
        class_1309 self = (class_1309) (Object) this;
        // Checks the block state at method_23314 in the entity's level, and an untagged block
        // keeps its friction.
        if (!self.method_37908().method_8320(self.method_23314()).method_26164(class_3481.field_15467)) {
            return friction;
        }
        // With the enchantment, a friction of 0.98 becomes 0.6, and without it the original value
        // stays.
        return DeltaEnchantments.hasIceWalker(self) ? NORMAL_FRICTION : friction;
    }
}
