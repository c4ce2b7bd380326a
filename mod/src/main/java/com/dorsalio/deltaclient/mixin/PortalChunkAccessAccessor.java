/*
 * Accessor interface that lets other code assign the private class_8528 field field_44708 on any
 * class_2791 instance.
 */
package com.dorsalio.deltaclient.mixin;

import net.minecraft.class_2791;
import net.minecraft.class_8528;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_2791.class)
public interface PortalChunkAccessAccessor {
    @Accessor("field_44708")
    void delta$preparedSkyLight(class_8528 skyLight);
}
