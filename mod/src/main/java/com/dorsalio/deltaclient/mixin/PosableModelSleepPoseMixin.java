/*
 * Wraps the pose-type read inside validatePose. A SLEEP request survives only if one of the
 * model's poses lists SLEEP and accepts the current state; otherwise STAND is reported, and
 * validatePose resolves a standing pose instead. Every other pose type passes through unchanged.
 * The PosableState comes from validatePose's own arguments through @Local.
 */
package com.dorsalio.deltaclient.mixin;

import com.cobblemon.mod.common.client.render.models.blockbench.PosableModel;
import com.cobblemon.mod.common.client.render.models.blockbench.PosableState;
import com.cobblemon.mod.common.client.render.models.blockbench.pose.Pose;
import com.cobblemon.mod.common.entity.PosableEntity;
import com.cobblemon.mod.common.entity.PoseType;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

/**
 * During pose validation, presents a sleeping entity as standing when the
 * model has no suitable SLEEP pose. Models with a suitable SLEEP pose pass
 * through untouched.
 */
@Mixin(value = PosableModel.class, remap = false)
public abstract class PosableModelSleepPoseMixin {

    @WrapOperation(method = "validatePose(Lcom/cobblemon/mod/common/entity/PosableEntity;Lcom/cobblemon/mod/common/client/render/models/blockbench/PosableState;)Lcom/cobblemon/mod/common/client/render/models/blockbench/pose/Pose;",
            at = @At(value = "INVOKE", target = "Lcom/cobblemon/mod/common/entity/PosableEntity;getCurrentPoseType()Lcom/cobblemon/mod/common/entity/PoseType;"))
    private PoseType deltaclient$sleepOrIdle(PosableEntity entity, Operation<PoseType> original,
                                             @Local(argsOnly = true) PosableState state) {
        // The entity's real pose type is read first, and only a SLEEP answer is ever altered.
        PoseType requested = original.call(entity);
        if (requested != PoseType.SLEEP) {
            return requested;
        }
        PosableModel self = (PosableModel) (Object) this;
        return deltaclient$hasSuitableSleepPose(self, state) ? PoseType.SLEEP : PoseType.STAND;
    }

    /** Whether any of the model's SLEEP poses is suitable for the state. */
    @Unique
    private static boolean deltaclient$hasSuitableSleepPose(PosableModel self, PosableState state) {
        // The scan stops at the first match. A pose tagged with several types, e.g. SLEEP and
        // STAND, counts if isSuitable accepts the state, and with PoseConditionMixin applied that
        // answer is memoised per state.
        for (Pose pose : self.getPoses().values()) {
            if (pose.getPoseTypes().contains(PoseType.SLEEP) && pose.isSuitable(state)) {
                return true;
            }
        }
        // An empty pose map, no SLEEP pose, or no suitable one all yield false, and the caller
        // then reports STAND.
        return false;
    }
}
