/*
 * Intercepts Cobblemon's Bedrock animation run at its head. When animation settings allow it and a
 * BoundAnimation exists for this animation, bone map and armature, that binding runs instead and
 * the original is cancelled. Each animation instance carries a four-slot binding array, exposed
 * through the BoundAnimations.Holder interface. In verification mode the original run executes
 * first from a snapshot of the bones, the pose is restored and the bound run repeats it.
 * AnimationVerifier then compares the two runs, and the bound result is the one returned.
 */
package com.dorsalio.deltaclient.mixin;

import com.cobblemon.mod.common.client.render.models.blockbench.PosableState;
import com.cobblemon.mod.common.client.render.models.blockbench.bedrock.animation.BedrockAnimation;
import com.cobblemon.mod.common.client.render.models.blockbench.pose.Bone;
import com.cobblemon.mod.common.client.render.models.blockbench.repository.RenderContext;
import com.dorsalio.deltaclient.anim.AnimationDriver;
import com.dorsalio.deltaclient.anim.AnimationSettings;
import com.dorsalio.deltaclient.anim.AnimationVerifier;
import com.dorsalio.deltaclient.anim.BoundAnimation;
import com.dorsalio.deltaclient.anim.BoundAnimations;

import java.util.Map;

import net.minecraft.class_630;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/// Replaces Cobblemon's [BedrockAnimation#run] with a bound animation when enabled,
/// optionally verifying the bound result against Cobblemon's own run.
@Mixin(value = BedrockAnimation.class, remap = false)
public class BedrockAnimationMixin implements BoundAnimations.Holder {

    @Unique
    private final BoundAnimation[] deltaclient$bindings = new BoundAnimation[4];

    @Override
    public BoundAnimation[] deltaclient$bindings() {
        return this.deltaclient$bindings;
    }

    @Inject(method = "run(Lcom/cobblemon/mod/common/client/render/models/blockbench/repository/RenderContext;Ljava/util/Map;Lcom/cobblemon/mod/common/client/render/models/blockbench/pose/Bone;Lcom/cobblemon/mod/common/client/render/models/blockbench/PosableState;FFFFF)Z",
            at = @At("HEAD"), cancellable = true)
    private void deltaclient$boundRun(RenderContext pContext, Map<String, class_630> particles,
                                      Bone armature, PosableState poseState,
                                      float secondsAfterInit, float limbSwingProgress,
                                      float bob, float yawHead, float pitchHead, CallbackInfoReturnable<Boolean> cir) {
        // The reentrant check lets the self.run call made during verification reach Cobblemon's
        // body instead of landing back in this injection.
        if (!AnimationSettings.enabled || AnimationVerifier.reentrant()) return;

        BedrockAnimation self = (BedrockAnimation) (Object) this;
        BoundAnimation bound = BoundAnimations.get(self, particles, armature);
        if (bound == null) return; // no binding - Cobblemon's own run proceeds

        if (AnimationVerifier.active()) {
            class_630[] bones = bound.bones();
            // The snapshot is taken before the original run so that the bound run can start from
            // the identical pose.
            float[] before = AnimationVerifier.snapshot(bones);
            // Cobblemon's original run, with its real return value threaded back.
            boolean[] originalResult = new boolean[1];
            // originalResult is a one-element array because the lambda cannot assign a local, and
            // the bone values returned by runOriginal become the expected values.
            float[] expected = AnimationVerifier.runOriginal(bones, () -> originalResult[0] =
                    self.run(pContext, particles, armature, poseState,
                            secondsAfterInit, limbSwingProgress, bob, yawHead, pitchHead));
            AnimationVerifier.reset(bones, before);
            // DIRECT writes straight onto the bones, which lets check compare them with the
            // expected values.
            boolean result = bound.run(poseState, secondsAfterInit, limbSwingProgress, bob,
                    yawHead, pitchHead, BoundAnimation.DIRECT);
            AnimationVerifier.check(self.getName(), bones, expected, originalResult[0], result);
            if (AnimationDriver.target() != null) {
                // an external target is attached - restore the pose and drive the same
                // values through its sink
                AnimationVerifier.reset(bones, before);
                result = bound.run(poseState, secondsAfterInit, limbSwingProgress, bob,
                        yawHead, pitchHead, AnimationDriver.sink());
            }
            // Setting the return value cancels Cobblemon's run, and the bound result is returned,
            // not originalResult.
            cir.setReturnValue(result);
            return;
        }
        // direct writes, or mirrored into the external target when it is attached
        cir.setReturnValue(bound.run(poseState, secondsAfterInit, limbSwingProgress, bob,
                yawHead, pitchHead, AnimationDriver.sink()));
    }

}
