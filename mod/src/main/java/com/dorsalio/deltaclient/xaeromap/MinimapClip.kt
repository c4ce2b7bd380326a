/*
 * Keeps a rectangular clip for the minimap in GUI coordinates so it can be restored after elements
 * that change the scissor themselves. begin and end only record the rectangle and flags; the
 * scissor is touched only by suspend and resume. Calls are expected in the order begin, any number
 * of suspend and resume pairs, then end. The flags make suspend and resume do nothing outside
 * begin and end, and make repeated calls do nothing.
 */
package com.dorsalio.deltaclient.xaeromap

import com.mojang.blaze3d.systems.RenderSystem
import net.minecraft.class_310

/**
 * Rectangular scissor clip for the minimap. Elements that set scissors of
 * their own can suspend it and resume it afterwards.
 */
object MinimapClip {
    private var active = false
    private var suspended = false
    private var minX = 0;
    private var minY = 0;
    private var maxX = 0;
    private var maxY = 0

    @JvmStatic
    fun begin(minX: Int, minY: Int, maxX: Int, maxY: Int) {
        this.minX = minX; this.minY = minY; this.maxX = maxX; this.maxY = maxY
        active = true
        suspended = false
    }

    @JvmStatic
    fun end() {
        active = false
        suspended = false
    }

    /** Temporarily disable (element renders real scissors of its own). */
    @JvmStatic
    fun suspend() {
        if (!active || suspended) return
        RenderSystem.disableScissor()
        suspended = true
    }

    /** Re-enable the clip scissor after an element that set its own. */
    @JvmStatic
    fun resume() {
        // Clearing suspended first means a second resume returns early instead of enabling the
        // scissor again.
        if (!active || !suspended) return
        suspended = false
        val window = class_310.method_1551().method_22683()
        val scale = window.method_4495()
        val x = (minX * scale).toInt()
        // Example: with a scale of 2, minY 100, maxY 300 and a method_4506 value of 1080, y = 1080
        // - 600 = 480 and h = 400 pixels.
        val y = (window.method_4506() - maxY * scale).toInt() // GL y is bottom-up
        // coerceAtLeast(0) keeps width and height from going negative when max is below min.
        val w = ((maxX - minX) * scale).toInt().coerceAtLeast(0)
        val h = ((maxY - minY) * scale).toInt().coerceAtLeast(0)
        RenderSystem.enableScissor(x, y, w, h)
    }
}
