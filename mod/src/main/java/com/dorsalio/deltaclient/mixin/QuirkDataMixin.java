/*
 * Replaces QuirkData.run while AnimationSettings.enabled is set, and leaves the stock method
 * running otherwise. It first clears the quirk's primary animation if the state now holds a
 * different one. It then runs each active animation once and drops those that return false,
 * editing the quirk's own list in place.
 */
package com.dorsalio.deltaclient.mixin;

import com.cobblemon.mod.common.client.render.models.blockbench.PosableModel;
import com.cobblemon.mod.common.client.render.models.blockbench.PosableState;
import com.cobblemon.mod.common.client.render.models.blockbench.animation.ActiveAnimation;
import com.cobblemon.mod.common.client.render.models.blockbench.quirk.QuirkData;
import com.cobblemon.mod.common.client.render.models.blockbench.repository.RenderContext;
import com.dorsalio.deltaclient.anim.AnimationSettings;

import java.util.List;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Replaces {@link QuirkData#run} while animations are enabled: drops a stale
 * primary animation, runs every active animation and removes those that
 * report they are finished.
 */
@Mixin(value = QuirkData.class, remap = false)
public class QuirkDataMixin {

    @Inject(method = "run(Lcom/cobblemon/mod/common/client/render/models/blockbench/repository/RenderContext;Lcom/cobblemon/mod/common/client/render/models/blockbench/PosableModel;Lcom/cobblemon/mod/common/client/render/models/blockbench/PosableState;FFFFFF)V",
            at = @At("HEAD"), cancellable = true)
    private void deltaclient$run(RenderContext context, PosableModel model, PosableState state,
                                 float limbSwing, float limbSwingAmount, float ageInTicks,
                                 float headYaw, float headPitch, float intensity, CallbackInfo ci) {
        // Returning without cancelling hands control back to the stock body.
        if (!AnimationSettings.enabled) return;
        QuirkData self = (QuirkData) (Object) this;

        // This is an identity comparison, so the quirk's primary is kept only while it is the very
        // object the state holds as primary.
        if (self.getPrimaryAnimation() != null
                && state.getPrimaryAnimation() != self.getPrimaryAnimation()) {
            self.setPrimaryAnimation(null);
        }

        List<ActiveAnimation> animations = self.getAnimations();
        // The index advances only when an animation is kept, because remove(i) shifts the next
        // element into slot i. For example, with [a, b, c] and b finished, the loop runs a, then
        // b, then c at index 1, and ends with [a, c].
        int i = 0;
        while (i < animations.size()) {
            ActiveAnimation animation = animations.get(i);
            if (animation.run(context, model, state, limbSwing, limbSwingAmount, ageInTicks, headYaw, headPitch, intensity)) {
                i++;
            } else {
                animations.remove(i);
            }
        }
        // Cancelling keeps the stock run from running the same animations a second time.
        ci.cancel();
    }
}
