package com.dorsalio.deltaclient.mixin;

import com.dorsalio.deltaclient.bedrock.CobblemonBakeScope;
import com.dorsalio.deltaclient.bedrock.Vec3fInternPool;

import net.minecraft.class_630;

import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * During the bake scope the polygon's normal reference is swapped to a canonical
 * shared instance from {@link Vec3fInternPool}, so equal normals share one object.
 *
 * <p>Outside the bake scope the constructor keeps its own normal vector.
 */
@Mixin(class_630.class_593.class)
public class ModelPartPolygonMixin {
    @Mutable
    @Shadow
    @Final
    public Vector3f field_21618;

    @Inject(method = "<init>([Lnet/minecraft/class_630$class_618;FFFFFFZLnet/minecraft/class_2350;)V", at = @At("RETURN"))
    private void deltaclient$internNormal(CallbackInfo ci) {
        // Outside the bake scope no interning happens. A shared instance must not be changed in
        // place, or every polygon holding it would change.
        if (CobblemonBakeScope.active()) {
            field_21618 = Vec3fInternPool.canonical(field_21618);
        }
    }
}
