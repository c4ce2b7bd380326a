/*
 * After Iris has registered its non-dynamic uniforms, three more uniforms are added, each backed
 * by a supplier that is re-read every frame. deltaCaveLighting reports whether
 * GrandUndergroundLighting is enabled for the current client level. The other two uniforms split
 * the camera position into an integer block coordinate and a fractional offset within that block.
 * Sending the whole part as ints and only the remainder as floats keeps the sub-block detail that
 * a single float would lose at large coordinates.
 */
package com.dorsalio.deltaclient.mixin.grandunderground;

import com.dorsalio.deltaclient.grandunderground.GrandUndergroundLighting;

import net.irisshaders.iris.gl.uniform.UniformHolder;
import net.irisshaders.iris.gl.uniform.UniformUpdateFrequency;
import net.irisshaders.iris.shaderpack.IdMap;
import net.irisshaders.iris.shaderpack.properties.PackDirectives;
import net.irisshaders.iris.uniforms.FrameUpdateNotifier;
import net.minecraft.class_243;
import net.minecraft.class_310;

import org.joml.Vector3f;
import org.joml.Vector3i;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "net/irisshaders/iris/uniforms/CommonUniforms", remap = false)
public abstract class IrisCaveUniformsMixin {
    @Inject(
            method = "addNonDynamicUniforms(Lnet/irisshaders/iris/gl/uniform/UniformHolder;Lnet/irisshaders/iris/shaderpack/IdMap;Lnet/irisshaders/iris/shaderpack/properties/PackDirectives;Lnet/irisshaders/iris/uniforms/FrameUpdateNotifier;)V",
            at = @At("RETURN"),
            remap = false
    )
    private static void delta$addCaveLightingUniform(
            UniformHolder uniforms,
            IdMap idMap,
            PackDirectives directives,
            FrameUpdateNotifier notifier,
            CallbackInfo ci
    ) {
        // The supplier is evaluated each frame, so the flag follows whichever level is current,
        // including after a level change.
        uniforms.uniform1b(UniformUpdateFrequency.PER_FRAME, "deltaCaveLighting", () ->
                GrandUndergroundLighting.isEnabled(class_310.method_1551().field_1687)
        );
        uniforms.uniform3i(UniformUpdateFrequency.PER_FRAME, "deltaCaveCameraBlock",
                IrisCaveUniformsMixin::delta$caveCameraBlock);
        uniforms.uniform3f(UniformUpdateFrequency.PER_FRAME, "deltaCaveCameraFraction",
                IrisCaveUniformsMixin::delta$caveCameraFraction);
    }

    @Unique
    private static Vector3i delta$caveCameraBlock() {
        class_243 camera = class_310.method_1551().field_1773.method_19418().method_19326();
        // Math.floor is used rather than an int cast so that negative coordinates round down: x =
        // -2.3 gives block -3, whereas a cast would give -2.
        return new Vector3i(
                (int) Math.floor(camera.field_1352),
                (int) Math.floor(camera.field_1351),
                (int) Math.floor(camera.field_1350)
        );
    }

    @Unique
    private static Vector3f delta$caveCameraFraction() {
        class_243 camera = class_310.method_1551().field_1773.method_19418().method_19326();
        // The fraction is x minus its floor, so it lies between 0 and 1 even for negative x. For
        // example, -2.3 - (-3) = 0.7, which pairs with block -3.
        return new Vector3f(
                (float) (camera.field_1352 - Math.floor(camera.field_1352)),
                (float) (camera.field_1351 - Math.floor(camera.field_1351)),
                (float) (camera.field_1350 - Math.floor(camera.field_1350))
        );
    }
}
