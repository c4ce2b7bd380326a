/*
 * Increments AnimationStats.animations at the head of every Bedrock animation run, before the
 * original body executes.
 */
package com.dorsalio.deltaclient.mixin;

import com.cobblemon.mod.common.client.render.models.blockbench.bedrock.animation.BedrockAnimation;
import com.dorsalio.deltaclient.anim.AnimationStats;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/// Counts every Bedrock animation run for the animation stats.
@Mixin(value = BedrockAnimation.class, remap = false)
public class BedrockAnimationStatsMixin {

    @Inject(method = "run(Lcom/cobblemon/mod/common/client/render/models/blockbench/repository/RenderContext;Ljava/util/Map;Lcom/cobblemon/mod/common/client/render/models/blockbench/pose/Bone;Lcom/cobblemon/mod/common/client/render/models/blockbench/PosableState;FFFFF)Z",
            at = @At("HEAD"))
    private void deltaclient$countAnimation(CallbackInfoReturnable<Boolean> cir) {
        // The handler declares only the callback info because it ignores the run's arguments, and
        // nothing here reads or resets the counter.
        AnimationStats.animations++;
    }
}
