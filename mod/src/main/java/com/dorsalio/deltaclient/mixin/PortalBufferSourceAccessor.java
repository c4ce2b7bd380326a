/*
 * Accessor interface that exposes two private fields of class_4597.class_4598: field_52156 as a
 * class_9799, and field_20953 as a SequencedMap from class_1921 keys to class_9799 values.
 */
package com.dorsalio.deltaclient.mixin;

import java.util.SequencedMap;

import net.minecraft.class_1921;
import net.minecraft.class_4597;
import net.minecraft.class_9799;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_4597.class_4598.class)
public interface PortalBufferSourceAccessor {
    @Accessor("field_52156")
    class_9799 delta$sharedBuffer();

    @Accessor("field_20953")
    SequencedMap<class_1921, class_9799> delta$fixedBuffers();
}
