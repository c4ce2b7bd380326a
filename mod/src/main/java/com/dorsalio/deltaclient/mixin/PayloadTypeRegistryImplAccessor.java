/*
 * Exposes the packetTypes map in Fabric's PayloadTypeRegistryImpl, keyed by class_2960, through a
 * getter that Mixin generates.
 */
package com.dorsalio.deltaclient.mixin;

import java.util.Map;

import net.fabricmc.fabric.impl.networking.PayloadTypeRegistryImpl;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(PayloadTypeRegistryImpl.class)
public interface PayloadTypeRegistryImplAccessor<B extends class_2540> {
    @Accessor("packetTypes")
    Map<class_2960, class_8710.class_9155<B, ? extends class_8710>> getPacketTypes();
}
