/*
 * Exposes CapturedRenderingState's constructor and a setter for its static INSTANCE field, so a
 * fresh state can be created and installed. @Mutable lets the setter write INSTANCE even though it
 * is final.
 */
package com.dorsalio.deltaclient.mixin.iris;

import net.irisshaders.iris.uniforms.CapturedRenderingState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(value = CapturedRenderingState.class, remap = false)
public interface IrisPortalCapturedStateAccessor {
    @Mutable
    @Accessor("INSTANCE")
    static void delta$setInstance(CapturedRenderingState state) {
        throw new AssertionError();
    }

    @Invoker("<init>")
    static CapturedRenderingState delta$create() {
        throw new AssertionError();
    }
}
