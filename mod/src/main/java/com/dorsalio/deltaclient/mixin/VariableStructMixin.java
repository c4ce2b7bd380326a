/*
 * Avoids building a zero DoubleValue on every VariableStruct lookup. The constructed default is
 * replaced by one shared sentinel, and a fresh value is created only when getOrDefault actually
 * returns it. The two wrappers depend on each other: the NEW hook supplies the sentinel as the
 * default, and the INVOKE hook recognises it by identity.
 */
package com.dorsalio.deltaclient.mixin;

import com.bedrockk.molang.runtime.struct.VariableStruct;
import com.bedrockk.molang.runtime.value.DoubleValue;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.dorsalio.deltaclient.molang.FastDouble;

import java.util.Map;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

// VariableStruct.get builds a new DoubleValue(0.0) default for every lookup. A shared sentinel is
// passed to getOrDefault instead, and a fresh FastDouble(0.0) is only created when the key is missing.
@Mixin(value = VariableStruct.class, remap = false)
public class VariableStructMixin {

    /**
     * The sentinel is never returned to callers, because the getOrDefault wrapper swaps it for a
     * new FastDouble on every miss. This keeps the shared instance inside this mixin.
     */
    @Unique
    private static final DoubleValue deltaclient$MISSING = new FastDouble(0.0);

    // Replace the eagerly built default with the shared sentinel.
    @WrapOperation(
            method = "get(Ljava/util/Iterator;Lcom/bedrockk/molang/runtime/MoParams;)Lcom/bedrockk/molang/runtime/value/MoValue;",
            at = @At(value = "NEW", target = "Lcom/bedrockk/molang/runtime/value/DoubleValue;"))
    private DoubleValue deltaclient$deferDefault(Object value, Operation<DoubleValue> original) {
        // The constructor argument is ignored and the original constructor never runs, so no
        // object is allocated here.
        return VariableStructMixin.deltaclient$MISSING;
    }

    // On a miss (sentinel returned), hand out a fresh zero value instead of the shared one.
    @WrapOperation(
            method = "get(Ljava/util/Iterator;Lcom/bedrockk/molang/runtime/MoParams;)Lcom/bedrockk/molang/runtime/value/MoValue;",
            at = @At(value = "INVOKE", target = "Ljava/util/Map;getOrDefault(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;"))
    private Object deltaclient$lazyDefault(Map<?, ?> fields, Object key, Object def, Operation<Object> original) {
        Object value = original.call(fields, key, def);
        // The identity check means a stored value that merely equals zero is still returned as is;
        // only the sentinel itself is replaced.
        return value == VariableStructMixin.deltaclient$MISSING ? new FastDouble(0.0) : value;
    }
}
