/*
 * Times each Cobblemon data registry sync on the client by wrapping
 * DataRegistrySyncPacketHandler.handle in a SwitchTimeline stage. The stage name is the packet
 * id's path with a cobblemon: prefix. Begin and end build the same string, so they pair up. Unlike
 * the vanilla hooks, neither side checks the thread.
 */
package com.dorsalio.deltaclient.mixin.perf;

import com.cobblemon.mod.common.client.net.data.DataRegistrySyncPacketHandler;
import com.cobblemon.mod.common.net.messages.client.data.DataRegistrySyncPacket;
import com.dorsalio.deltaclient.perf.SwitchTimeline;

import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = DataRegistrySyncPacketHandler.class, remap = false)
public class DataRegistrySyncPacketHandlerMixin {

    @Inject(method = "handle(Lcom/cobblemon/mod/common/net/messages/client/data/DataRegistrySyncPacket;Lnet/minecraft/class_310;)V", at = @At("HEAD"))
    private void deltaclient$syncBegin(DataRegistrySyncPacket<?, ?> packet, class_310 client, CallbackInfo ci) {
        // For a packet whose id path is species, this opens the stage cobblemon:species.
        SwitchTimeline.INSTANCE.stageBegin("cobblemon:" + packet.getId().method_12832());
    }

    @Inject(method = "handle(Lcom/cobblemon/mod/common/net/messages/client/data/DataRegistrySyncPacket;Lnet/minecraft/class_310;)V", at = @At("TAIL"))
    private void deltaclient$syncEnd(DataRegistrySyncPacket<?, ?> packet, class_310 client, CallbackInfo ci) {
        // Closes with the packet's entry count, read through the getEntries$common accessor.
        SwitchTimeline.INSTANCE.stageEnd("cobblemon:" + packet.getId().method_12832(),
                packet.getEntries$common().size());
    }
}
