/*
 * Adjusts Vivecraft's VR effects pass so that it draws the mod's battle panels, world battle
 * elements and fishing HUD, and so that it renders the GUI screen through the screen anchor when
 * one exists. In the fabulous path the GUI layer is drawn early, just before the first
 * shouldOccludeGui check. A flag set there makes later renderGuiLayer calls in the same pass
 * return at once, so the screen is not drawn twice. While an anchor exists, the screen quad goes
 * to VivecraftScreenAnchor for a cropped draw, bracketed by beginScreen and endScreen.
 */
package com.dorsalio.deltaclient.mixin.vivecraft;

import com.dorsalio.deltaclient.vr.vivecraft.VivecraftBattlePanels;
import com.dorsalio.deltaclient.vr.vivecraft.VivecraftFishingHud;
import com.dorsalio.deltaclient.vr.vivecraft.VivecraftScreenAnchor;

import java.util.function.Supplier;

import net.minecraft.class_243;
import net.minecraft.class_276;
import net.minecraft.class_5944;
import net.minecraft.class_761;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;
import org.vivecraft.client_vr.render.helpers.RenderHelper;
import org.vivecraft.client_vr.render.helpers.VREffectsHelper;

@Pseudo
@Mixin(
    targets = "org/vivecraft/client_vr/render/helpers/VREffectsHelper",
    remap = false
)
public abstract class VivecraftScreenEffectsMixin {
    /**
     * This body never runs because Mixin binds it to Vivecraft's own private method. The redirect
     * below calls it to keep the original answer when no anchor exists.
     */
    @Shadow
    private static boolean shouldOccludeGui() {
        throw new AssertionError();
    }

    /**
     * Static and shared across passes; it is true only from the early GUI draw until
     * renderVRFabulous returns.
     */
    @Unique
    private static boolean deltaclient$monitorRenderedInFabulous;

    @Inject(
        method = "renderVRFabulous(FLnet/minecraft/class_761;)V",
        at = @At(value = "INVOKE",
            target = "Lorg/vivecraft/client_vr/render/helpers/VREffectsHelper;renderVRSelfEffects(FZ)V"),
        remap = false
    )
    private static void deltaclient$battleFabulous(float partialTick, class_761 worldRenderer, CallbackInfo ci) {
        // In the fabulous path these draw just before renderVRSelfEffects; drawWorld is called
        // separately at the occlusion check.
        VivecraftBattlePanels.draw(partialTick);
        VivecraftFishingHud.draw(partialTick);
    }

    @Inject(
        method = "renderVrFast(FZ)V",
        at = @At(value = "INVOKE",
            target = "Lorg/vivecraft/client_vr/render/helpers/VREffectsHelper;renderGuiAndShadow(FZZ)V",
            shift = At.Shift.AFTER),
        remap = false
    )
    private static void deltaclient$battleFast(float partialTick, boolean secondPass, CallbackInfo ci) {
        // Runs after renderGuiAndShadow returns and ignores secondPass, so it fires on each
        // renderVrFast call that reaches that draw.
        VivecraftBattlePanels.drawWorld(partialTick);
        VivecraftBattlePanels.draw(partialTick);
        VivecraftFishingHud.draw(partialTick);
    }

    @Inject(method = "shouldOccludeGui()Z", at = @At("HEAD"), cancellable = true, remap = false)
    private static void deltaclient$occludeMonitor(CallbackInfoReturnable<Boolean> cir) {
        // With an anchor every caller sees true, except the checks inside renderVRFabulous, which
        // the redirect answers instead.
        if (VivecraftScreenAnchor.hasAnchor()) {
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "renderVRFabulous(FLnet/minecraft/class_761;)V", at = @At("HEAD"), remap = false)
    private static void deltaclient$beginFabulousMonitor(CallbackInfo ci) {
        deltaclient$monitorRenderedInFabulous = false;
    }

    @Inject(method = "renderVRFabulous(FLnet/minecraft/class_761;)V", at = @At(value = "INVOKE",
        target = "Lorg/vivecraft/client_vr/render/helpers/VREffectsHelper;shouldOccludeGui()Z", ordinal = 0), remap = false)
    private static void deltaclient$renderOccludedMonitor(float partialTick, class_761 worldRenderer, CallbackInfo ci) {
        VivecraftBattlePanels.drawWorld(partialTick);
        if (VivecraftScreenAnchor.hasAnchor()) {
            VREffectsHelper.renderGuiLayer(partialTick, false);
            deltaclient$monitorRenderedInFabulous = true;
        }
    }

    @Redirect(method = "renderVRFabulous(FLnet/minecraft/class_761;)V", at = @At(value = "INVOKE",
        target = "Lorg/vivecraft/client_vr/render/helpers/VREffectsHelper;shouldOccludeGui()Z"), remap = false)
    private static boolean deltaclient$keepNativeMenuLayer() {
        // With an anchor this short-circuits to false without calling shouldOccludeGui, so the
        // forced true above does not apply here. The redirect covers every such call in
        // renderVRFabulous, not only ordinal 0.
        return !VivecraftScreenAnchor.hasAnchor() && shouldOccludeGui();
    }

    @Inject(method = "renderVRFabulous(FLnet/minecraft/class_761;)V", at = @At("RETURN"), remap = false)
    private static void deltaclient$endFabulousMonitor(CallbackInfo ci) {
        // The flag is reset at both ends so it cannot carry into the next pass or into
        // renderGuiLayer calls made outside renderVRFabulous.
        deltaclient$monitorRenderedInFabulous = false;
    }

    @Inject(method = "renderGuiLayer(FZ)V", at = @At("HEAD"), cancellable = true, remap = false)
    private static void deltaclient$skipDuplicateMonitor(CallbackInfo ci) {
        if (deltaclient$monitorRenderedInFabulous && VivecraftScreenAnchor.hasAnchor()) {
            ci.cancel();
        }
    }

    @ModifyVariable(method = "renderGuiLayer(FZ)V", at = @At("HEAD"), argsOnly = true, ordinal = 0, remap = false)
    private static boolean deltaclient$monitorUsesWorldDepth(boolean depthAlways) {
        // With an anchor the only boolean parameter is forced false; without one the caller's
        // value is kept.
        return VivecraftScreenAnchor.hasAnchor() ? false : depthAlways;
    }

    @ModifyVariable(method = "render2D(FLnet/minecraft/class_276;Lorg/joml/Vector3fc;Lorg/joml/Matrix4f;Z)V",
        at = @At("HEAD"), argsOnly = true, ordinal = 0, remap = false)
    private static boolean deltaclient$keepNativeKeyboardDepth(boolean depthAlways) {
        // This is the opposite of renderGuiLayer above: the first boolean is forced true while an
        // anchor exists and is otherwise left unchanged.
        return VivecraftScreenAnchor.hasAnchor() || depthAlways;
    }

    @Inject(method = "renderScreen(Lnet/minecraft/class_276;ZZLnet/minecraft/class_243;Lorg/joml/Matrix4f;)V",
        at = @At("HEAD"), remap = false)
    private static void deltaclient$beginMonitorQuad(class_276 framebuffer, boolean depthAlways,
                                                     boolean noFog, class_243 position,
                                                     Matrix4f modelView, CallbackInfo ci) {
        // beginScreen and endScreen bracket each renderScreen call, so the quad redirect below
        // runs between them for this framebuffer.
        VivecraftScreenAnchor.beginScreen(framebuffer);
    }

    @Inject(method = "renderScreen(Lnet/minecraft/class_276;ZZLnet/minecraft/class_243;Lorg/joml/Matrix4f;)V",
        at = @At("RETURN"), remap = false)
    private static void deltaclient$endMonitorQuad(CallbackInfo ci) {
        VivecraftScreenAnchor.endScreen();
    }

    @Redirect(method = "renderScreen(Lnet/minecraft/class_276;ZZLnet/minecraft/class_243;Lorg/joml/Matrix4f;)V",
        at = @At(value = "INVOKE",
            target = "Lorg/vivecraft/client_vr/render/helpers/RenderHelper;drawSizedQuadWithLightmap(FFFI[FLorg/joml/Matrix4f;Ljava/util/function/Supplier;Z)V"),
        remap = false)
    private static void deltaclient$drawMonitorQuad(float displayWidth, float displayHeight, float size, int light,
                                                    float[] color, Matrix4f modelView,
                                                    Supplier<class_5944> shader, boolean flipY) {
        // A true result means the cropped quad was drawn, and the native draw is skipped. On false
        // the original call runs with unchanged arguments, and that call is the only use of size,
        // light and the display dimensions.
        if (VivecraftScreenAnchor.drawCroppedQuad(modelView, shader, color, flipY)) {
            return;
        }
        RenderHelper.drawSizedQuadWithLightmap(displayWidth, displayHeight, size, light, color,
            modelView, shader, flipY);
    }
}
