/*
 * Accessor that assigns the final field_38257 router of a class_7138 random state; @Mutable
 * removes the final flag so the setter can write it.
 */
package dev.delta.deltamod.mixin;

import net.minecraft.class_6953;
import net.minecraft.class_7138;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_7138.class)
public interface CaveRandomStateAccessor {
    @Mutable
    @Accessor("field_38257")
    void delta$setRouter(class_6953 router);
}
