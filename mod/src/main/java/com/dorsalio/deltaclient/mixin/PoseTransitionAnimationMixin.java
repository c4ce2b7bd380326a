/*
 * Takes over PoseTransitionAnimation.run whenever AnimationDriver exposes a target PoseBuffer,
 * blending the transition into that buffer instead of running the stock body. The buffer is reset
 * from its own layout. It then receives the model's transformed parts, the outgoing pose and the
 * incoming pose in that order. The two poses are cross-faded with complementary weights taken from
 * the transition curve, and each pose's animations are applied with that pose's weight.
 */
package com.dorsalio.deltaclient.mixin;

import com.cobblemon.mod.common.client.render.models.blockbench.PosableModel;
import com.cobblemon.mod.common.client.render.models.blockbench.PosableState;
import com.cobblemon.mod.common.client.render.models.blockbench.animation.PoseAnimation;
import com.cobblemon.mod.common.client.render.models.blockbench.animation.PoseTransitionAnimation;
import com.cobblemon.mod.common.client.render.models.blockbench.pose.ModelPartTransformation;
import com.cobblemon.mod.common.client.render.models.blockbench.repository.RenderContext;
import com.dorsalio.deltaclient.anim.AnimationDriver;
import com.dorsalio.deltaclient.anim.PoseBuffer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Runs {@link PoseTransitionAnimation} into the active {@link PoseBuffer}
 * while {@link AnimationDriver} has one; otherwise the stock body runs.
 */
@Mixin(value = PoseTransitionAnimation.class, remap = false)
public class PoseTransitionAnimationMixin {

    @Inject(method = "run(Lcom/cobblemon/mod/common/client/render/models/blockbench/repository/RenderContext;Lcom/cobblemon/mod/common/client/render/models/blockbench/PosableModel;Lcom/cobblemon/mod/common/client/render/models/blockbench/PosableState;FFFFFF)Z",
            at = @At("HEAD"), cancellable = true)
    private void deltaclient$bufferedTransition(RenderContext context, PosableModel model, PosableState state,
                                                float limbSwing, float limbSwingAmount, float ageInTicks,
                                                float headYaw, float headPitch, float intensity,
                                                CallbackInfoReturnable<Boolean> cir) {
        PoseBuffer buffer = AnimationDriver.target();
        // With no active buffer the injector returns without setting a value, so the stock run
        // executes.
        if (buffer == null) return;

        PoseTransitionAnimation self = (PoseTransitionAnimation) (Object) this;
        // initialize(state) runs once per transition, before its start and end times are read
        // below.
        if (!self.getInitialized()) self.initialize(state);

        float now = state.getAnimationSeconds();
        float durationSeconds = self.getEndTime() - self.getStartTime();
        float passedSeconds = now - self.getStartTime();
        // Progress is capped at 1 but not floored. For example, start 2.0s, end 2.5s and now 2.2s
        // give 0.2 / 0.5 = 0.4.
        float ratio = Math.min(passedSeconds / durationSeconds, 1F);
        // The curve's output is clamped to [0, 1], so neither pose is weighted above full or below
        // zero, and the two pose weights always sum to 1.
        float newIntensity = Math.max(0.0F, Math.min(1.0F, self.getCurve().invoke(ratio)));
        float oldIntensity = 1.0F - newIntensity;

        // The reset comes before any weighted application, so the layers below start from the
        // buffer's layout rather than from whatever the buffer last held.
        buffer.resetFrom(buffer.layout());
        // 1) the model's own transformed parts at full weight;
        // 2) beforePose at 1 - newIntensity;
        // 3) afterPose at newIntensity.
        for (ModelPartTransformation transformation : model.getTransformedParts()) {
            buffer.applyTransformation(transformation, 1F);
        }
        for (ModelPartTransformation transformation : self.getBeforePose().getTransformedParts()) {
            buffer.applyTransformation(transformation, oldIntensity);
        }
        for (PoseAnimation animation : self.getBeforePose().getAnimations()) {
            animation.apply(context, model, state, limbSwing, limbSwingAmount, ageInTicks, headYaw, headPitch, oldIntensity);
        }
        for (ModelPartTransformation transformation : self.getAfterPose().getTransformedParts()) {
            buffer.applyTransformation(transformation, newIntensity);
        }
        for (PoseAnimation animation : self.getAfterPose().getAnimations()) {
            animation.apply(context, model, state, limbSwing, limbSwingAmount, ageInTicks, headYaw, headPitch, newIntensity);
        }

        // The transition keeps running while ratio is below 1 and reports completion once it reaches 1.
        cir.setReturnValue(ratio < 1.0F);
    }
}
