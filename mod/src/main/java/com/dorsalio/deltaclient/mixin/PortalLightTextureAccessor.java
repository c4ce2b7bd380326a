/*
 * Accessor interface on class_765 that reads the class_2960 field_4136, reads and writes the float
 * field_21528, and writes the boolean field_4135.
 */
package com.dorsalio.deltaclient.mixin;

import net.minecraft.class_2960;
import net.minecraft.class_765;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_765.class)
public interface PortalLightTextureAccessor {
    @Accessor("field_4136")
    class_2960 delta$portalLocation();

    @Accessor("field_21528")
    float delta$portalFlicker();

    @Accessor("field_21528")
    void delta$portalFlicker(float flicker);

    @Accessor("field_4135")
    void delta$portalDirty(boolean dirty);
}
