/*
 * After Cobblemon's registerMessages has run to its end, calls
 * DeltaCommon.replaceCobblemonPackets, so the replacement comes after Cobblemon's own
 * registrations; remap = false keeps the target name as written.
 */
package com.dorsalio.deltaclient.mixin;

import com.cobblemon.mod.fabric.net.CobblemonFabricNetworkManager;
import com.dorsalio.deltaclient.DeltaCommon;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(CobblemonFabricNetworkManager.class)
public class CobblemonFabricNetworkManagerMixin {
    @Inject(method = "registerMessages()V", remap = false, at = @At("TAIL"))
    public void registerMessages(CallbackInfo ci) {
        DeltaCommon.INSTANCE.replaceCobblemonPackets();
    }
}
