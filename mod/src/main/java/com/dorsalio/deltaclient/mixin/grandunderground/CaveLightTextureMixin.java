/*
 * Hooks method_3313 just before it calls method_4524, for levels where GrandUndergroundLighting is
 * enabled. It gathers four inputs from the client and hands them to
 * GrandUndergroundLighting.applyLightmap together with field_4133, which applyLightmap may
 * rewrite. The inputs are a darkness factor scaled by an option, a nightVision strength, the
 * method_3195 value of field_4134 and a second option value. Nothing else is changed, and the
 * injected call then proceeds as normal.
 */
package com.dorsalio.deltaclient.mixin.grandunderground;

import com.dorsalio.deltaclient.grandunderground.GrandUndergroundLighting;

import net.minecraft.class_1011;
import net.minecraft.class_1294;
import net.minecraft.class_1309;
import net.minecraft.class_310;
import net.minecraft.class_757;
import net.minecraft.class_765;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_765.class)
public abstract class CaveLightTextureMixin {
    @Shadow @Final private class_1011 field_4133;
    @Shadow @Final private class_310 field_4137;
    @Shadow @Final private class_757 field_4134;

    /**
     * This is a shadow stub. Mixin binds calls to the target's own method, so this body never
     * runs.
     */
    @Shadow private float method_42597(float partialTick) {
        throw new AssertionError();
    }

    /**
     * This is a shadow stub like the one above; its AssertionError is never reached.
     */
    @Shadow private float method_42596(class_1309 entity, float gamma, float partialTick) {
        throw new AssertionError();
    }

    @Inject(
            method = "method_3313(F)V",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1043;method_4524()V")
    )
    private void delta$caveLightmap(float partialTick, CallbackInfo ci) {
        // Returns before touching field_4133 when the feature is off or field_1724 is null,
        // because every later step dereferences field_1724.
        if (!GrandUndergroundLighting.isEnabled(field_4137.field_1687) || field_4137.field_1724 == null) {
            return;
        }

        float darknessOption = field_4137.field_1690.method_42472().method_41753().floatValue();
        // darknessOption is applied twice, once to the value passed into method_42596 and once to
        // its result. An option of 0 therefore always gives darkness 0, and with an option of 0.5
        // a result of 0.8 becomes 0.4.
        float darkness = method_42596(field_4137.field_1724, method_42597(partialTick) * darknessOption, partialTick)
                * darknessOption;
        float nightVision = 0.0F;
        // The field_5925 check wins, and nightVision comes from class_757.method_3174. Only if it
        // fails is field_5927 checked, and then method_3140 is used. If neither check holds,
        // nightVision stays 0.
        if (field_4137.field_1724.method_6059(class_1294.field_5925)) {
            nightVision = class_757.method_3174(field_4137.field_1724, partialTick);
        } else if (field_4137.field_1724.method_6059(class_1294.field_5927)) {
            nightVision = field_4137.field_1724.method_3140();
        }

        GrandUndergroundLighting.applyLightmap(
                field_4133,
                field_4137.field_1690.method_42473().method_41753(),
                darkness,
                field_4134.method_3195(partialTick),
                nightVision
        );
    }
}
