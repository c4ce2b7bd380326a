/*
 * Accessor interface over class_757 that gives a getter and a setter for four private fields: the
 * class_4184 field_18765, the boolean field_3992, the class_765 field_4028 and the float
 * field_4025.
 */
package com.dorsalio.deltaclient.mixin;

import net.minecraft.class_4184;
import net.minecraft.class_757;
import net.minecraft.class_765;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_757.class)
public interface PortalGameRendererAccessor {
    @Accessor("field_18765")
    class_4184 delta$portalCamera();

    @Mutable
    @Accessor("field_18765")
    void delta$portalCamera(class_4184 camera);

    @Accessor("field_3992")
    boolean delta$portalRenderHand();

    @Accessor("field_3992")
    void delta$portalRenderHand(boolean renderHand);

    @Accessor("field_4028")
    class_765 delta$portalLightTexture();

    @Mutable
    @Accessor("field_4028")
    void delta$portalLightTexture(class_765 lightTexture);

    @Accessor("field_4025")
    float delta$portalRenderDistance();

    @Accessor("field_4025")
    void delta$portalRenderDistance(float distance);
}
