/*
 * Lets the screen anchor and the battle panels take over GUI processing and placement. processGui
 * is cancelled when either of them says it handled the pass. applyGUIModelView returns the
 * anchor's position whenever the anchor gives one. The HUD plane is captured on either path:
 * inside the head injector when the anchor places the GUI, or at return otherwise.
 */
package com.dorsalio.deltaclient.mixin.vivecraft;

import com.dorsalio.deltaclient.vr.vivecraft.VivecraftBattlePanels;
import com.dorsalio.deltaclient.vr.vivecraft.VivecraftIntegration;
import com.dorsalio.deltaclient.vr.vivecraft.VivecraftScreenAnchor;

import net.minecraft.class_243;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;
import org.vivecraft.api.client.data.RenderPass;

@Pseudo
@Mixin(targets = "org/vivecraft/client_vr/gameplay/screenhandlers/GuiHandler", remap = false)
public abstract class VivecraftGuiHandlerMixin {
	@Inject(method = "processGui()V", at = @At("HEAD"), cancellable = true, remap = false)
	private static void deltaclient$positionMonitorInput(CallbackInfo ci) {
		// The anchor is asked first, and because the || short-circuits, the battle panels' hook
		// runs only when the anchor did not take the pass.
		if (VivecraftScreenAnchor.beforeProcessGui() || VivecraftBattlePanels.beforeProcessGui()) ci.cancel();
	}

	@Inject(method = "applyGUIModelView(Lorg/vivecraft/api/client/data/RenderPass;Lorg/joml/Matrix4f;)Lnet/minecraft/class_243;", at = @At("HEAD"), cancellable = true, remap = false)
	private static void deltaclient$positionMonitor(RenderPass currentPass, Matrix4f poseMatrix,
			CallbackInfoReturnable<class_243> cir) {
		class_243 position = VivecraftScreenAnchor.applyGuiModelView(poseMatrix);
		// A null position means the anchor is not placing the GUI. In that case the original
		// placement runs and the RETURN injector below captures the HUD.
		if (position != null) {
			VivecraftIntegration.captureHud();
			cir.setReturnValue(position);
		}
	}

	/**
	 * Runs at RETURN, capturing the HUD plane after Vivecraft's placement has been applied; the
	 * anchored placement is captured in the head injector, since it returns early.
	 */
	@Inject(method = "applyGUIModelView(Lorg/vivecraft/api/client/data/RenderPass;Lorg/joml/Matrix4f;)Lnet/minecraft/class_243;", at = @At("RETURN"), remap = false)
	private static void deltaclient$captureHudPlane(CallbackInfoReturnable<class_243> cir) {
		// Both injectors make the same capture call, so each placement path captures the HUD once.
		VivecraftIntegration.captureHud();
	}
}
