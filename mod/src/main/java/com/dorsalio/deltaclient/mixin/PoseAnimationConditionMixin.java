/*
 * Wraps the Function1 invocation in PoseAnimation.apply so the condition's result is cached in
 * ConditionMemo. The cache key is the state together with this animation instance. Only calls
 * whose argument is a PosableState are cached, and results are reduced to true or false before
 * being stored.
 */
package com.dorsalio.deltaclient.mixin;

import com.cobblemon.mod.common.client.render.models.blockbench.PosableState;
import com.cobblemon.mod.common.client.render.models.blockbench.animation.PoseAnimation;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.dorsalio.deltaclient.anim.ConditionMemo;

import kotlin.jvm.functions.Function1;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Memoizes the condition a {@link PoseAnimation} evaluates in {@code apply}
 * per state through {@link ConditionMemo}.
 */
@Mixin(value = PoseAnimation.class, remap = false)
public class PoseAnimationConditionMixin {

    @WrapOperation(method = "apply(Lcom/cobblemon/mod/common/client/render/models/blockbench/repository/RenderContext;Lcom/cobblemon/mod/common/client/render/models/blockbench/PosableModel;Lcom/cobblemon/mod/common/client/render/models/blockbench/PosableState;FFFFFF)V",
            at = @At(value = "INVOKE",
                    target = "Lkotlin/jvm/functions/Function1;invoke(Ljava/lang/Object;)Ljava/lang/Object;"))
    private Object deltaclient$memoCondition(Function1<Object, Object> condition, Object argument,
                                             Operation<Object> original) {
        // An argument that is not a PosableState cannot serve as a key, so the original invoke
        // runs uncached.
        if (!(argument instanceof PosableState state)) {
            return original.call(condition, argument);
        }
        // A negative result is treated as a miss, and 1 as a stored true. For example, a stored
        // false yields 0 and returns Boolean false without calling the condition.
        int cached = ConditionMemo.lookup(state, this);
        if (cached >= 0) return cached == 1;
        // Boolean.TRUE.equals turns a null or non-Boolean result into false, and store's boolean
        // result is returned boxed as the Object invoke would give.
        return ConditionMemo.store(state, this,
                Boolean.TRUE.equals(original.call(condition, argument)));
    }
}
