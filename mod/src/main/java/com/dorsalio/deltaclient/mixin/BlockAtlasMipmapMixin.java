/*
 * Before the atlas stitching method method_47663 runs, if this atlas's id equals
 * class_1059.field_5275, its sprite list is passed to BlockAtlasMipmapNormalizer.normalizeAll
 * together with the mip level and the shadowed int field; other atlases are left alone.
 */
package com.dorsalio.deltaclient.mixin;

import com.dorsalio.deltaclient.client.texture.BlockAtlasMipmapNormalizer;

import java.util.List;
import java.util.concurrent.Executor;

import net.minecraft.class_1059;
import net.minecraft.class_2960;
import net.minecraft.class_7764;
import net.minecraft.class_7766;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_7766.class)
public abstract class BlockAtlasMipmapMixin {

    /**
     * Shadowed final fields of the target class: the atlas identifier that gates the hook and an
     * int that is passed through to the normalizer.
     */
    @Shadow @Final private class_2960 field_40549;
    @Shadow @Final private int field_40550;

    @Inject(
        method = "method_47663(Ljava/util/List;ILjava/util/concurrent/Executor;)Lnet/minecraft/class_7766$class_7767;",
        at = @At("HEAD")
    )
    private void deltaclient$preserveBlockAtlasMipmaps(
        List<class_7764> sprites,
        int mipLevel,
        Executor executor,
        CallbackInfoReturnable<class_7766.class_7767> cir
    ) {
        // equals is called on the constant, so a null atlas id simply fails the check.
        if (!class_1059.field_5275.equals(field_40549)) return;
        BlockAtlasMipmapNormalizer.normalizeAll(sprites, mipLevel, field_40550);
    }
}
