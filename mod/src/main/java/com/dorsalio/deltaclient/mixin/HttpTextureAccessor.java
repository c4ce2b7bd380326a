package com.dorsalio.deltaclient.mixin;

import java.io.File;

import net.minecraft.class_1046;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_1046.class)
public interface HttpTextureAccessor {
    /**
     * Exposes the file the downloaded texture is cached in.
     */
    @Accessor("field_5210")
    File getFile();
}
