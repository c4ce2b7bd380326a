/*
 * Reads the level renderer's render buffers, whose buffer source the shader-pack batch writes its
 * marker quads and CPU-skinned layers into.
 */
package com.dorsalio.deltaclient.mixin;

import net.minecraft.class_4599;
import net.minecraft.class_761;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_761.class)
public interface LevelRendererBuffersAccessor {
    @Accessor("field_20951")
    class_4599 deltaclient$renderBuffers();
}
