/*
 * Casting a PosableState to this accessor interface lets client code read its age counter through
 * deltaclient$age.
 */
package com.dorsalio.deltaclient.mixin;

import com.cobblemon.mod.common.client.render.models.blockbench.PosableState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes {@link PosableState}'s {@code age} field. */
@Mixin(value = PosableState.class, remap = false)
public interface PosableStateAccessor {
    @Accessor("age")
    int deltaclient$age();
}
