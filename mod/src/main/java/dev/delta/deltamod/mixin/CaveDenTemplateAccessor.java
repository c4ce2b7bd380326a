/*
 * Mixin accessor that reads field_15586 from a class_3499 template as its list of
 * class_3499.class_5162 palettes.
 */
package dev.delta.deltamod.mixin;

import java.util.List;

import net.minecraft.class_3499;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes the palettes of a structure template. */
@Mixin(class_3499.class)
public interface CaveDenTemplateAccessor {
    @Accessor("field_15586")
    List<class_3499.class_5162> delta$getPalettes();
}
