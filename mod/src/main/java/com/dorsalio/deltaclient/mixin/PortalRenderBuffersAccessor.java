/*
 * Accessor interface on class_4599 that returns the raw values of field_46901 and field_20959,
 * both class_4597.class_4598, and of field_20961, a class_4618.
 */
package com.dorsalio.deltaclient.mixin;

import net.minecraft.class_4597;
import net.minecraft.class_4599;
import net.minecraft.class_4618;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_4599.class)
public interface PortalRenderBuffersAccessor {
    @Accessor("field_46901")
    class_4597.class_4598 delta$rawBufferSource();

    @Accessor("field_20959")
    class_4597.class_4598 delta$rawCrumblingSource();

    @Accessor("field_20961")
    class_4618 delta$rawOutlineSource();
}
