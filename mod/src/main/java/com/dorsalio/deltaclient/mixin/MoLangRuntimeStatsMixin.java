/*
 * Counts every call to either MoLangRuntime.execute overload into AnimationStats.executes at HEAD.
 * Nested executes are counted each time.
 */
package com.dorsalio.deltaclient.mixin;

import com.bedrockk.molang.Expression;
import com.bedrockk.molang.runtime.MoLangRuntime;
import com.bedrockk.molang.runtime.value.MoValue;
import com.dorsalio.deltaclient.anim.AnimationStats;

import java.util.List;
import java.util.Map;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = MoLangRuntime.class, remap = false)
public class MoLangRuntimeStatsMixin {
    @Inject(method = "execute(Lcom/bedrockk/molang/Expression;Ljava/util/Map;)Lcom/bedrockk/molang/runtime/value/MoValue;", at = @At("HEAD"))
    private void deltaclient$countExecute(Expression expression, Map<String, MoValue> context, CallbackInfoReturnable<MoValue> cir) {
        // Unlike the depth counter in MoLangRuntimeMixin, this total only ever rises; nothing here
        // resets it.
        AnimationStats.executes++;
    }

    @Inject(method = "execute(Ljava/util/List;Ljava/util/Map;)Lcom/bedrockk/molang/runtime/value/MoValue;", at = @At("HEAD"))
    private void deltaclient$countExecuteList(List<Expression> expressions, Map<String, MoValue> context, CallbackInfoReturnable<MoValue> cir) {
        AnimationStats.executes++;
    }
}
