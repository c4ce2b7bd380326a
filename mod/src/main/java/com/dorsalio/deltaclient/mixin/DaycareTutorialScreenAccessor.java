/*
 * Exposes the container screen's int fields field_2776 and field_2800 as daycareTutorialLeft and
 * daycareTutorialTop, for tutorial code to read.
 */
package com.dorsalio.deltaclient.mixin;

import net.minecraft.class_465;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_465.class)
public interface DaycareTutorialScreenAccessor {
    @Accessor("field_2776")
    int daycareTutorialLeft();

    @Accessor("field_2800")
    int daycareTutorialTop();
}
