/*
 * Wraps the class_2246.method_26979 call inside class_9175's method_57054, so BlockTagRebuildGuard
 * decides whether that call runs.
 */
package com.dorsalio.deltaclient.mixin.perf;

import com.dorsalio.deltaclient.perf.BlockTagRebuildGuard;

import net.minecraft.class_2246;
import net.minecraft.class_9175;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(class_9175.class)
public class TagCollectorMixin {

    @Redirect(method = "method_57054()V", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_2246;method_26979()V"))
    private static void deltaclient$rebuildCacheIfTagsChanged() {
        // Skips the block cache rebuild unless the guard reports that it is needed.
        if (BlockTagRebuildGuard.shouldRebuild()) {
            // When the guard returns false, the call is dropped and nothing runs in its place.
            class_2246.method_26979();
        }
    }
}
