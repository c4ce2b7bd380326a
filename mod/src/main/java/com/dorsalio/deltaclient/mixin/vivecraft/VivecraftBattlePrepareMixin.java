/*
 * Prepares the battle panel frames and the fishing HUD inside renderAndSubmit, just before the
 * render pass list is requested. The frame timer passed into renderAndSubmit is forwarded to both.
 */
package com.dorsalio.deltaclient.mixin.vivecraft;

import com.dorsalio.deltaclient.vr.VrBattleUi;
import com.dorsalio.deltaclient.vr.VrFishingHud;

import net.minecraft.class_9779;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "org/vivecraft/client_vr/render/helpers/VRPassHelper", remap = false)
public abstract class VivecraftBattlePrepareMixin {
	@Inject(method = "renderAndSubmit(ZLnet/minecraft/class_9779$class_9781;)V",
			at = @At(value = "INVOKE", target = "Lorg/vivecraft/client_vr/provider/VRRenderer;getRenderPasses(Z)Ljava/util/List;"),
			remap = false)
	private static void deltaclient$prepareBattlePanels(boolean renderLevel, class_9779.class_9781 timer, CallbackInfo ci) {
		// Battle frames are prepared before the fishing HUD, and both receive the same timer
		// object.
		VrBattleUi.prepareFrames(timer);
		VrFishingHud.prepare(timer);
	}
}
