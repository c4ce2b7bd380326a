/*
 * Accessor interface that reads class_4618's private field_21059, typed as a
 * class_4597.class_4598.
 */
package com.dorsalio.deltaclient.mixin;

import net.minecraft.class_4597;
import net.minecraft.class_4618;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_4618.class)
public interface PortalOutlineBufferAccessor {
    @Accessor("field_21059")
    class_4597.class_4598 delta$outlineBuffer();
}
