/*
 * Redirects the method_22339 brightness lookups inside the target shadow method. When
 * GrandUndergroundLighting reports the level as enabled, the value is raised to at least 8. With
 * require = 2, the mixin fails to apply unless at least two call sites are redirected.
 */
package com.dorsalio.deltaclient.mixin.grandunderground;

import com.dorsalio.deltaclient.grandunderground.GrandUndergroundLighting;

import net.minecraft.class_2338;
import net.minecraft.class_4538;
import net.minecraft.class_898;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(class_898.class)
public abstract class CaveEntityShadowMixin {
    @Redirect(
            method = "method_23163(Lnet/minecraft/class_4587$class_4665;Lnet/minecraft/class_4588;Lnet/minecraft/class_2791;Lnet/minecraft/class_4538;Lnet/minecraft/class_2338;DDDFF)V",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_4538;method_22339(Lnet/minecraft/class_2338;)I"),
            require = 2
    )
    private static int delta$caveShadowBrightness(class_4538 level, class_2338 pos) {
        int brightness = level.method_22339(pos);
        // The value is only ever raised: 3 becomes 8 and 12 stays 12. A level that is not enabled
        // gets the original value unchanged.
        return GrandUndergroundLighting.isEnabled(level) ? Math.max(brightness, 8) : brightness;
    }
}
