/*
 * Wraps asExpression with an ExpressionCache lookup at HEAD and a store at RETURN.
 */
package com.dorsalio.deltaclient.mixin;

import com.bedrockk.molang.Expression;
import com.dorsalio.deltaclient.bedrock.ExpressionCache;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Caches expressions by source string, so a source that was already parsed
 * returns the cached expression instead of being parsed again.
 */
@Mixin(targets = "com/cobblemon/mod/common/util/MoLangExtensionsKt", remap = false)
public class MoLangExpressionMixin {
    @Inject(method = "asExpression(Ljava/lang/String;)Lcom/bedrockk/molang/Expression;", at = @At("HEAD"), cancellable = true, remap = false)
    private static void deltaclient$asExprLookup(String source, CallbackInfoReturnable<Expression> cir) {
        // An empty source is keyed as "0.0" in both hooks, so it shares an entry with the literal
        // "0.0". A null source throws at isEmpty.
        Expression cached = ExpressionCache.get(source.isEmpty() ? "0.0" : source);
        if (cached != null) cir.setReturnValue(cached);
    }

    @Inject(method = "asExpression(Ljava/lang/String;)Lcom/bedrockk/molang/Expression;", at = @At("RETURN"), remap = false)
    private static void deltaclient$asExprStore(String source, CallbackInfoReturnable<Expression> cir) {
        Expression result = cir.getReturnValue();
        // Null results are not stored, so those sources are parsed again on every call.
        if (result != null) ExpressionCache.put(source.isEmpty() ? "0.0" : source, result);
    }
}
