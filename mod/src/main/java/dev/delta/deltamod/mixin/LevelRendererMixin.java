/*
 * Changes world rendering whenever the entry that field_4085.method_23753 returns for the local
 * player's block position has the key ultraspace:ultra_desert, compared ignoring case. There, the
 * fog setup call has its boolean forced to true, the sky body is skipped while its runnable still
 * runs, and the cloud call is dropped. Elsewhere, fog keeps the caller's boolean, the sky runs
 * normally and clouds render. Each hook repeats the same lookup on every call.
 */
package dev.delta.deltamod.mixin;

import net.minecraft.class_2338;
import net.minecraft.class_310;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_638;
import net.minecraft.class_758;
import net.minecraft.class_761;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_761.class)
public abstract class LevelRendererMixin {
    @Shadow
    @Nullable
    private class_638 field_4085;

    @Shadow
    public abstract void method_3257(Matrix4f modelViewMatrix, Matrix4f projectionMatrix, float tickDelta, class_4184 camera, boolean flag, Runnable runnable);

    /**
     * Replaces the class_758.method_3211 call inside method_22710, so this method must make that
     * call itself or fog setup would not happen at all.
     */
    @Redirect(method = "method_22710(Lnet/minecraft/class_9779;ZLnet/minecraft/class_4184;Lnet/minecraft/class_757;Lnet/minecraft/class_765;Lorg/joml/Matrix4f;Lorg/joml/Matrix4f;)V",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_758;method_3211(Lnet/minecraft/class_4184;Lnet/minecraft/class_758$class_4596;FZF)V"))
    public void deltamod$renderLevel(
            class_4184 camera, class_758.class_4596 fogMode, float tickDelta, boolean flag,
            float farPlane) {
        class_2338 position = class_310.method_1551().field_1724.method_24515();
        // Because of equalsIgnoreCase, a key spelled ULTRASPACE:ULTRA_DESERT matches as well.
        if (this.field_4085.method_23753(position).method_55840().equalsIgnoreCase("ultraspace:ultra_desert")) {
            class_758.method_3211(camera, class_758.class_4596.field_20946, tickDelta, true, farPlane);
        } else {
            class_758.method_3211(camera, class_758.class_4596.field_20946, tickDelta, flag, farPlane);
        }
    }

    @Inject(method = "method_3257(Lorg/joml/Matrix4f;Lorg/joml/Matrix4f;FLnet/minecraft/class_4184;ZLjava/lang/Runnable;)V", at = @At("HEAD"), cancellable = true)
    public void deltamod$renderSky(Matrix4f modelViewMatrix, Matrix4f projectionMatrix, float tickDelta, class_4184 camera, boolean flag, Runnable runnable, CallbackInfo ci) {
        class_2338 position = class_310.method_1551().field_1724.method_24515();
        if (this.field_4085.method_23753(position).method_55840().equalsIgnoreCase("ultraspace:ultra_desert")) {
            // The runnable runs before the cancel, so its work still happens even though the rest
            // of method_3257 is skipped.
            runnable.run();
            ci.cancel();
        }
    }

    /**
     * Redirecting the method_3259 call means clouds are drawn only when this method forwards it,
     * and it forwards the original arguments unchanged.
     */
    @Redirect(method = "method_22710(Lnet/minecraft/class_9779;ZLnet/minecraft/class_4184;Lnet/minecraft/class_757;Lnet/minecraft/class_765;Lorg/joml/Matrix4f;Lorg/joml/Matrix4f;)V",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_761;method_3259(Lnet/minecraft/class_4587;Lorg/joml/Matrix4f;Lorg/joml/Matrix4f;FDDD)V"))
    public void deltamod$renderClouds(
            class_761 instance, class_4587 poseStack, Matrix4f modelViewMatrix, Matrix4f projectionMatrix, float tickDelta,
            double camX, double camY, double camZ) {
        class_2338 position = class_310.method_1551().field_1724.method_24515();
        if (!this.field_4085.method_23753(position).method_55840().equalsIgnoreCase("ultraspace:ultra_desert")) {
            instance.method_3259(poseStack, modelViewMatrix, projectionMatrix, tickDelta, camX, camY, camZ);
        }
    }
}
