/*
 * Adds a replayable message feed to ClientBattleMessageQueue: each batch passed to deltaclient$add
 * is stored and pushed to every subscriber. A new subscriber first receives the whole stored
 * history, so every listener sees the same messages in the same order whenever it joins.
 */
package com.dorsalio.deltaclient.mixin;

import com.cobblemon.mod.common.client.battle.ClientBattleMessageQueue;
import com.dorsalio.deltaclient.interfaces.ResizeableTextQueue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.class_2561;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(ClientBattleMessageQueue.class)
public class ClientBattleMessageQueueMixin implements ResizeableTextQueue {
    @Unique
    private final List<Consumer<class_2561>> battleMessageListeners = new ArrayList<>();

    @Unique
    private final List<class_2561> battleMessages = new ArrayList<>();

    @Override
    public void deltaclient$subscribe(Consumer<class_2561> listener) {
        battleMessageListeners.add(listener);
        // Send existing messages to the new listener
        battleMessages.forEach(listener);
    }

    @Override
    public void deltaclient$add(Collection<class_2561> message) {
        // Neither method removes entries, so the stored list grows with every batch; a null
        // collection makes addAll throw before any listener is called.
        battleMessages.addAll(message);
        // Send new messages to all listeners
        battleMessageListeners.forEach(listener -> message.forEach(listener));
    }
}
