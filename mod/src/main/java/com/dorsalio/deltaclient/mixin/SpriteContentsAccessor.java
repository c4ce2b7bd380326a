/*
 * Accessor interface on class_7764 with getters for field_40539 and field_40540 and setters for
 * four fields. @Mutable lets the marked setters assign fields that are declared final.
 */
package com.dorsalio.deltaclient.mixin;

import net.minecraft.class_1011;
import net.minecraft.class_7764;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_7764.class)
public interface SpriteContentsAccessor {

    @Accessor("field_40539")
    class_1011 deltaclient$getOriginalImage();

    @Accessor("field_40540")
    class_1011[] deltaclient$getByMipLevel();

    @Mutable
    @Accessor("field_40537")
    void deltaclient$setWidth(int value);

    @Mutable
    @Accessor("field_40538")
    void deltaclient$setHeight(int value);

    @Mutable
    @Accessor("field_40539")
    void deltaclient$setOriginalImage(class_1011 value);

    /**
     * This setter hands over the array reference itself, so the caller's array becomes the field's
     * value.
     */
    @Accessor("field_40540")
    void deltaclient$setByMipLevel(class_1011[] value);
}
