/*
 * Replaces the cape texture lookup for class_742 players with cosmetics from CosmeticCache. A
 * player whose profile id has a BACKPACK cosmetic gets null, so no cape is shown. Otherwise the
 * cloak cached under method_5667() is returned, and delta matty_ cloaks cycle through three
 * frames. When neither applies, no return value is set and the target method's own body runs.
 */
package com.dorsalio.deltaclient.mixin;

import com.mojang.authlib.GameProfile;
import com.dorsalio.deltaclient.cosmetic.CosmeticCache;
import com.dorsalio.deltaclient.cosmetic.CosmeticType;

import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_742;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_742.class)
public abstract class AbstractClientPlayerEntityMixin extends class_1657 {
    public AbstractClientPlayerEntityMixin(class_1937 world, class_2338 blockPos, float yaw, GameProfile gameProfile) {
        super(world, blockPos, yaw, gameProfile);
    }

    @Inject(method = "getCapeTexture", at = @At("HEAD"), cancellable = true)
    public void getCapeTexture(CallbackInfoReturnable<class_2960> cir) {
        // This check runs before the cloak lookup, so a backpack hides any cached cloak.
        if (CosmeticCache.getCosmetic(this.method_7334().getId(), CosmeticType.BACKPACK) != null) {
            cir.setReturnValue(null);
            return;
        }

        class_2960 cloakTexture = CosmeticCache.cloakCache.get(this.method_5667());
        if (cloakTexture != null) {
            if (cloakTexture.toString().startsWith("delta:textures/cloaks/matty_")) {
                // Change cape frame based on ticksExisted
                int frame = (this.field_6012 / 10) % 3;
                // Example: field_6012 = 47 gives 47 / 10 = 4, then 4 % 3 = 1, which selects
                // matty_2.png. Each frame lasts 10 counts and the cycle repeats every 30.
                cir.setReturnValue(new class_2960("delta:textures/cloaks/matty_" + (frame + 1) + ".png"));
            } else {
                cir.setReturnValue(cloakTexture);
            }
        }
    }
}
