/*
 * Adds a second source of entity outlines. An entity is outlined when vanilla says so, or when
 * DeltaOutlines is active and its outlines check accepts the entity. The color uses the same
 * active gate and is replaced only when DeltaOutlines supplies a non-null color.
 */
package com.dorsalio.deltaclient.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.dorsalio.deltaclient.render.DeltaOutlines;

import net.minecraft.class_1297;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_1297.class)
public abstract class EntityOutlineMixin {
    @ModifyReturnValue(method = "method_5851()Z", at = @At("RETURN"))
    private boolean deltaclient$deltaOutline(boolean glowing) {
        // && binds tighter than ||, so vanilla glowing always counts, and outlines is asked only
        // while active is set.
        return glowing || DeltaOutlines.active && DeltaOutlines.outlines((class_1297) (Object) this);
    }

    @ModifyReturnValue(method = "method_22861()I", at = @At("RETURN"))
    private int deltaclient$deltaOutlineColor(int color) {
        if (!DeltaOutlines.active) {
            return color;
        }
        Integer delta = DeltaOutlines.color((class_1297) (Object) this);
        return delta != null ? delta : color;
    }
}
