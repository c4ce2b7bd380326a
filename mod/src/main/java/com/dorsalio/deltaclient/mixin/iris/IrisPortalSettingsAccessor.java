/*
 * Static setter for WorldRenderingSettings.INSTANCE; @Mutable removes the final modifier so the
 * shared settings object can be swapped out.
 */
package com.dorsalio.deltaclient.mixin.iris;

import net.irisshaders.iris.shaderpack.materialmap.WorldRenderingSettings;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = WorldRenderingSettings.class, remap = false)
public interface IrisPortalSettingsAccessor {
    @Mutable
    @Accessor("INSTANCE")
    static void delta$setInstance(WorldRenderingSettings settings) {
        throw new AssertionError();
    }
}
