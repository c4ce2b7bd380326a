package com.dorsalio.deltaclient.mixin;

import com.bedrockk.molang.Expression;
import com.cobblemon.mod.common.util.adapters.ExpressionAdapter;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.dorsalio.deltaclient.bedrock.ExpressionCache;

import java.lang.reflect.Type;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Memoizes Molang expressions parsed by Cobblemon's ExpressionAdapter,
 * keyed by their source string. A cached parse is returned before
 * deserialization runs, and every newly parsed primitive is stored in
 * {@link ExpressionCache}. The same Expression instance is therefore
 * shared between all callers with the same source string.
 */
@Mixin(value = ExpressionAdapter.class, remap = false)
public class ExpressionAdapterMixin {

    /**
     * A cache hit skips parsing entirely; non-primitive JSON is never looked up.
     */
    @Inject(
            method = "deserialize(Lcom/google/gson/JsonElement;Ljava/lang/reflect/Type;Lcom/google/gson/JsonDeserializationContext;)Lcom/bedrockk/molang/Expression;",
            at = @At("HEAD"),
            cancellable = true,
            remap = false
    )
    private void deltaclient$exprLookup(JsonElement element, Type type, JsonDeserializationContext ctx,
                                CallbackInfoReturnable<Expression> cir) {
        // Only string-like primitives have a source string usable as the cache key.
        if (!element.isJsonPrimitive()) return;
        Expression cached = ExpressionCache.get(element.getAsString());
        // Returning early means the RETURN hook below stores the cached instance again under its
        // own key.
        if (cached != null) cir.setReturnValue(cached);
    }

    @Inject(
            method = "deserialize(Lcom/google/gson/JsonElement;Ljava/lang/reflect/Type;Lcom/google/gson/JsonDeserializationContext;)Lcom/bedrockk/molang/Expression;",
            at = @At("RETURN"),
            remap = false
    )
    private void deltaclient$exprStore(JsonElement element, Type type, JsonDeserializationContext ctx,
                               CallbackInfoReturnable<Expression> cir) {
        // Only non-null results from primitive input are stored, matching the lookup rule above.
        Expression result = cir.getReturnValue();
        if (result != null && element.isJsonPrimitive()) {
            ExpressionCache.put(element.getAsString(), result);
        }
    }
}
