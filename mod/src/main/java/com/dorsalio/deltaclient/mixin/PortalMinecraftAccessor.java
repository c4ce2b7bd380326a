/*
 * Accessor interface on class_310 with setters only. Each is marked @Mutable so it can replace
 * field_1769 (class_761), field_1689 (class_276) or field_20909 (class_4599) even if those fields
 * are final.
 */
package com.dorsalio.deltaclient.mixin;

import net.minecraft.class_276;
import net.minecraft.class_310;
import net.minecraft.class_4599;
import net.minecraft.class_761;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_310.class)
public interface PortalMinecraftAccessor {
    @Mutable
    @Accessor("field_1769")
    void delta$portalRenderer(class_761 renderer);

    @Mutable
    @Accessor("field_1689")
    void delta$portalTarget(class_276 target);

    @Mutable
    @Accessor("field_20909")
    void delta$portalBuffers(class_4599 buffers);
}
