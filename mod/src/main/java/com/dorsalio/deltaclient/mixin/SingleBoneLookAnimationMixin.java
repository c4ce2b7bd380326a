/*
 * While AnimationDriver has an active pose buffer, replaces setupAnim with a version that computes
 * the head's pitch and yaw and records them in that buffer instead of applying them. Pitch and yaw
 * are clamped to the animation's limits and scaled by its multipliers. A pitch tilt correction,
 * read from the state's numbers and render markers, is then subtracted from the pitch. The
 * correction is written back to the state under the corrected-angle key.
 */
package com.dorsalio.deltaclient.mixin;

import com.cobblemon.mod.common.client.render.models.blockbench.PosableModel;
import com.cobblemon.mod.common.client.render.models.blockbench.PosableState;
import com.cobblemon.mod.common.client.render.models.blockbench.animation.SingleBoneLookAnimation;
import com.cobblemon.mod.common.client.render.models.blockbench.repository.RenderContext;
import com.dorsalio.deltaclient.anim.AnimationDriver;
import com.dorsalio.deltaclient.anim.PoseBuffer;

import net.minecraft.class_630;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = SingleBoneLookAnimation.class, remap = false)
public class SingleBoneLookAnimationMixin {

    // Degrees per radian; head angles arrive in degrees.
    private static final float RADIAN_IN_DEGREES = 57.2958f;

    /**
     * These keys are looked up in the state's numbers map and render markers; when one is absent,
     * the correction stays at 0.
     */
    private static final String PREVIOUS_ANGLE = "previous_pitch_tilt_angle";
    private static final String CORRECTED_ANGLE = "corrected_pitch_tilt_angle";
    private static final String PITCHED_TILT = "has_pitched_tilt";

    /**
     * While an animation driver is buffering poses, writes the head look rotation into the
     * pose buffer instead of running the original method.
     */
    @Inject(
            method = "setupAnim(Lcom/cobblemon/mod/common/client/render/models/blockbench/repository/RenderContext;Lcom/cobblemon/mod/common/client/render/models/blockbench/PosableModel;Lcom/cobblemon/mod/common/client/render/models/blockbench/PosableState;FFFFFF)V",
            at = @At("HEAD"),
            cancellable = true
    )
    private void deltaclient$bufferedLook(
            RenderContext context, PosableModel model, PosableState state,
            float limbSwing, float limbSwingAmount, float ageInTicks,
            float headYaw, float headPitch, float intensity,
            CallbackInfo ci
    ) {
        // Only when a pose buffer is active: write into the buffer
        PoseBuffer buf = AnimationDriver.target();
        // Without a buffer the original method runs unchanged. With one, the original is cancelled
        // even if no rotation gets written, for example when the bone is null.
        if (buf == null) return;
        ci.cancel();

        SingleBoneLookAnimation self = (SingleBoneLookAnimation) (Object) this;
        if (self.getBone() == null)
        {
            return;
        }

        // Clamp first, then scale: with limits -30 to 30 and multiplier 0.5, a pitch of 50 becomes
        // 30 and then 15. An inverted range makes coerceIn throw.
        headPitch = self.getPitchMultiplier() * coerceIn(headPitch, self.getMinPitch(), self.getMaxPitch());

        headYaw = self.getYawMultiplier() * coerceIn(headYaw, self.getMinYaw(), self.getMaxYaw());

        // Counter the pitch tilt recorded on the state
        float correctedXRotationAngle = 0.0f;
        // The correction is the previous tilt minus any stored corrected angle, and both parts
        // need the has_pitched_tilt marker. For example, previous 10 and stored 4 give 6; without
        // the marker the correction is 0.
        if (state.getRenderMarkers().contains(PITCHED_TILT)) {
            Float prevPitchTiltAngleObj = state.getNumbers().get(PREVIOUS_ANGLE);
            correctedXRotationAngle = prevPitchTiltAngleObj != null ? prevPitchTiltAngleObj : 0.0f;
        }

        // subtract the already corrected angle when one is stored
        if (state.getNumbers().containsKey(CORRECTED_ANGLE) && state.getRenderMarkers().contains(PITCHED_TILT)) {
            Float correctedPitchTiltAngleObj = state.getNumbers().get(CORRECTED_ANGLE);
            correctedXRotationAngle -= correctedPitchTiltAngleObj != null ? correctedPitchTiltAngleObj : 0.0f;
        }

        // only store the corrected angle when it changed
        Float correctedAnglePrevious = state.getNumbers().get(CORRECTED_ANGLE);
        // The stored Float is unboxed and compared by value, so an equal angle does not rewrite
        // the entry.
        if (correctedAnglePrevious == null || correctedAnglePrevious != correctedXRotationAngle) {
            state.getNumbers().put(CORRECTED_ANGLE, correctedXRotationAngle);
        }

        if (self.getBone() instanceof class_630 head) {
            // Intensity scales pitch and yaw but not the correction. For example, pitch 15,
            // intensity 1 and correction 6 give (15 - 6) / 57.2958, about 0.157 radians.
            float rx = ((headPitch / RADIAN_IN_DEGREES) * intensity - (correctedXRotationAngle / RADIAN_IN_DEGREES));
            float ry = headYaw / RADIAN_IN_DEGREES * intensity;
            buf.addRotation(head, rx, ry);
        }
    }

    /**
     * Same behaviour as Kotlin's {@code coerceIn} for floats.
     */
    private static float coerceIn(float value, float min, float max) {
        if (min > max) throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + max + " is less than minimum " + min + ".");
        return value < min ? min : Math.min(value, max);
    }
}
