/*
 * Exposes a screen's protected widget add and remove methods, method_37063 as
 * invokeAddRenderableWidget and method_37066 as invokeRemoveWidget, for code that edits the
 * widgets of a screen it does not own (the fainted archive on the PC screen).
 */
package com.dorsalio.deltaclient.mixin;

import net.minecraft.class_364;
import net.minecraft.class_437;
import net.minecraft.class_4068;
import net.minecraft.class_6379;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(class_437.class)
public interface ScreenAccessor {
    @Invoker("method_37063")
    <T extends class_364 & class_4068 & class_6379> T invokeAddRenderableWidget(T widget);

    @Invoker("method_37066")
    void invokeRemoveWidget(class_364 widget);
}
