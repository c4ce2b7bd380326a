/*
 * When the mod is enabled, takes over battle message packets: their messages are added in bulk to
 * the current battle's queue through ResizeableTextQueue, and the original handler is cancelled.
 * When the mod is disabled, the original handler runs.
 */
package com.dorsalio.deltaclient.mixin;

import com.cobblemon.mod.common.api.net.ClientNetworkPacketHandler;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.net.battle.BattleMessageHandler;
import com.cobblemon.mod.common.net.messages.client.battle.BattleMessagePacket;
import com.dorsalio.deltaclient.DeltaClient;
import com.dorsalio.deltaclient.interfaces.ResizeableTextQueue;

import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(BattleMessageHandler.class)
public abstract class BattleMessageHandlerMixin implements ClientNetworkPacketHandler<BattleMessagePacket> {

    // Route battle messages into the resizeable text queue.
    @Inject(
        method = "handle(Lcom/cobblemon/mod/common/net/messages/client/battle/BattleMessagePacket;Lnet/minecraft/class_310;)V",
        at = @At("HEAD"),
        cancellable = true
    )
    public void handle(BattleMessagePacket packet, class_310 client, CallbackInfo ci) {
        if (DeltaClient.INSTANCE.isDisabled()) return;
        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        if (battle != null) {
            // The cast requires the queue returned by getMessages to implement
            // ResizeableTextQueue; otherwise it throws ClassCastException.
            var messageQueue = (ResizeableTextQueue) battle.getMessages();
            messageQueue.deltaclient$add(packet.getMessages());
        }

        // The cancel happens even when there is no battle, so those messages are dropped rather
        // than passed to the original handler.
        ci.cancel();
    }
}
