/*
 * Changes Cobblemon's resolve extension so that, instead of building a new ContextStruct, it asks
 * the runtime for its cached one. It shares that cache with MoLangRuntimeMixin.
 */
package com.dorsalio.deltaclient.mixin;

import com.bedrockk.molang.runtime.MoLangRuntime;
import com.bedrockk.molang.runtime.struct.ContextStruct;
import com.bedrockk.molang.runtime.value.MoValue;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;
import com.dorsalio.deltaclient.molang.DeltaRuntime;

import java.util.Map;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(targets = "com/cobblemon/mod/common/util/MoLangExtensionsKt", remap = false)
public class MoLangResolveMixin {
    @WrapOperation(
            method = "resolve(Lcom/bedrockk/molang/runtime/MoLangRuntime;Lcom/bedrockk/molang/Expression;Ljava/util/Map;)Lcom/bedrockk/molang/runtime/value/MoValue;",
            at = @At(value = "NEW", target = "Lcom/bedrockk/molang/runtime/struct/ContextStruct;")
    )
    private static ContextStruct deltaclient$reuseContext(Map<String, MoValue> map, Operation<ContextStruct> original, @Local(argsOnly = true) MoLangRuntime runtime) {
        // The original constructor is never called. The cast works because MoLangRuntimeMixin
        // makes every MoLangRuntime implement DeltaRuntime. A struct for the same map instance is
        // reused; any other map builds a new struct and replaces the cache.
        return ((DeltaRuntime) runtime).deltaclient$context(map);
    }
}
