/*
 * Wraps the whole of Pose.isSuitable. Each pose's answer for a state is read from ConditionMemo
 * when present, and otherwise computed by the stock body and stored, keyed by the state and this
 * pose.
 */
package com.dorsalio.deltaclient.mixin;

import com.cobblemon.mod.common.client.render.models.blockbench.PosableState;
import com.cobblemon.mod.common.client.render.models.blockbench.pose.Pose;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.dorsalio.deltaclient.anim.ConditionMemo;

import org.spongepowered.asm.mixin.Mixin;

/** Memoizes {@link Pose#isSuitable} per state through {@link ConditionMemo}. */
@Mixin(value = Pose.class, remap = false)
public class PoseConditionMixin {

    @WrapMethod(method = "isSuitable(Lcom/cobblemon/mod/common/client/render/models/blockbench/PosableState;)Z")
    private boolean deltaclient$memoSuitable(PosableState state, Operation<Boolean> original) {
        int cached = ConditionMemo.lookup(state, this);
        // A negative value counts as a miss; 1 means true, and any other non-negative value means
        // false.
        if (cached >= 0) return cached == 1;
        return ConditionMemo.store(state, this, original.call(state));
    }
}
