/*
 * Adds per-runtime reuse to MoLangRuntime. A depth counter tracks nesting across both execute
 * overloads. One MoScope is handed out again only to the outermost execute call on the render
 * thread, while nested calls still get fresh scopes, so their break, continue and return state
 * cannot clobber the outer one. A single cached ContextStruct, matched by map identity, replaces
 * each new ContextStruct. Runtimes built on the render thread also get SlotMap-backed variable and
 * temp structs. The class implements DeltaRuntime so MoLangResolveMixin can use the same cache.
 */
package com.dorsalio.deltaclient.mixin;

import com.bedrockk.molang.runtime.MoLangEnvironment;
import com.bedrockk.molang.runtime.MoLangRuntime;
import com.bedrockk.molang.runtime.MoScope;
import com.bedrockk.molang.runtime.struct.ContextStruct;
import com.bedrockk.molang.runtime.struct.VariableStruct;
import com.bedrockk.molang.runtime.value.MoValue;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.mojang.blaze3d.systems.RenderSystem;
import com.dorsalio.deltaclient.molang.DeltaRuntime;
import com.dorsalio.deltaclient.molang.SlotMap;

import java.util.Map;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = MoLangRuntime.class, remap = false)
public class MoLangRuntimeMixin implements DeltaRuntime {
    @Shadow
    @Final
    private MoLangEnvironment environment;

    /**
     * Raised at HEAD and lowered at RETURN of either execute overload. For example, an outer call
     * is at 1 and an execute nested inside it is at 2.
     */
    @Unique
    private int deltaclient$depth;

    /**
     * One scope per runtime, handed to every outermost render-thread call in turn.
     */
    @Unique
    private final MoScope deltaclient$scope = new MoScope();

    /**
     * The last struct built, or null before the first call; only one is held at a time.
     */
    @Unique
    private ContextStruct deltaclient$context;

    @Inject(method = "<init>()V", at = @At("TAIL"))
    private void deltaclient$slotVariables(CallbackInfo ci) {
        // Checked once at construction, so runtimes created on other threads keep their default
        // structs.
        if (RenderSystem.isOnRenderThread()) {
            environment.setStruct("variable", new VariableStruct(new SlotMap()));
            environment.setStruct("temp", new VariableStruct(new SlotMap()));
        }
    }

    @Inject(method = {"execute(Lcom/bedrockk/molang/Expression;Ljava/util/Map;)Lcom/bedrockk/molang/runtime/value/MoValue;", "execute(Ljava/util/List;Ljava/util/Map;)Lcom/bedrockk/molang/runtime/value/MoValue;"}, at = @At("HEAD"))
    private void deltaclient$enter(CallbackInfoReturnable<MoValue> cir) {
        deltaclient$depth++;
    }

    @Inject(method = {"execute(Lcom/bedrockk/molang/Expression;Ljava/util/Map;)Lcom/bedrockk/molang/runtime/value/MoValue;", "execute(Ljava/util/List;Ljava/util/Map;)Lcom/bedrockk/molang/runtime/value/MoValue;"}, at = @At("RETURN"))
    private void deltaclient$exit(CallbackInfoReturnable<MoValue> cir) {
        deltaclient$depth--;
    }

    @WrapOperation(
            method = {"execute(Lcom/bedrockk/molang/Expression;Ljava/util/Map;)Lcom/bedrockk/molang/runtime/value/MoValue;", "execute(Ljava/util/List;Ljava/util/Map;)Lcom/bedrockk/molang/runtime/value/MoValue;"},
            at = @At(value = "NEW", target = "Lcom/bedrockk/molang/runtime/MoScope;")
    )
    private MoScope deltaclient$reuseScope(Operation<MoScope> original) {
        // Depth 1 means this is the outermost execute call. Any other depth, or another thread,
        // builds a fresh scope as before.
        if (deltaclient$depth != 1 || !RenderSystem.isOnRenderThread()) return original.call();
        MoScope scope = deltaclient$scope;
        // Clears the flags and return value left by the previous run before the scope is reused.
        scope.setBreak(false);
        scope.setContinue(false);
        scope.setReturnValue(null);
        return scope;
    }

    @WrapOperation(
            method = {"execute(Lcom/bedrockk/molang/Expression;Ljava/util/Map;)Lcom/bedrockk/molang/runtime/value/MoValue;", "execute(Ljava/util/List;Ljava/util/Map;)Lcom/bedrockk/molang/runtime/value/MoValue;"},
            at = @At(value = "NEW", target = "Lcom/bedrockk/molang/runtime/struct/ContextStruct;")
    )
    private ContextStruct deltaclient$reuseContext(Map<String, MoValue> map, Operation<ContextStruct> original) {
        return deltaclient$context(map);
    }

    @Override
    public ContextStruct deltaclient$context(Map<String, MoValue> map) {
        ContextStruct cached = deltaclient$context;
        // Compares with == rather than equals, so a different map with equal contents still builds
        // a new struct and evicts the cached one.
        if (cached != null && cached.getMap() == map) return cached;
        cached = new ContextStruct(map);
        deltaclient$context = cached;
        return cached;
    }
}
