/*
 * The battle log in the corner of the battle screen. It subscribes to the battle's message queue
 * (which the queue mixin makes resizeable) and so first gets every line so far, then each new one.
 * The newest lines are shown; the mouse wheel scrolls back. The layout decides where it sits.
 */
package com.dorsalio.deltaclient.gui.battle.update.battle.widgets

import com.cobblemon.mod.common.client.CobblemonClient
import com.dorsalio.deltaclient.interfaces.ResizeableTextQueue
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_364
import net.minecraft.class_4068

class BattleMessagePane(val layout: BattleMessagePaneLayout) : class_4068, class_364 {
    companion object {
        const val WIDTH = 180
        const val VISIBLE_LINES = 6
        const val LINE_HEIGHT = 10
    }

    private val messages = mutableListOf<class_2561>()

    /** How many lines the view is scrolled back from the newest. */
    var scrolled = 0
        private set

    private var focused = false

    init {
        (CobblemonClient.battle?.messages as? ResizeableTextQueue)?.`deltaclient$subscribe` { messages.add(it) }
    }

    private fun left(): Int {
        val width = class_310.method_1551().method_22683().method_4486()
        return if (layout == BattleMessagePaneLayout.VR) 12 else width - WIDTH - 12
    }

    private fun top(): Int = class_310.method_1551().method_22683().method_4502() - 12 - VISIBLE_LINES * LINE_HEIGHT

    /** Whether the pane is drawn; the VR log sets it each frame. */
    var field_22764 = true

    private var opacity = 1F

    fun setOpacity(opacity: Float) {
        this.opacity = opacity.coerceIn(0F, 1F)
    }

    /** The drawn frame, background included. */
    val frameX: Float get() = left() - 4F
    val frameY: Float get() = top() - 4F
    val frameWidth: Float get() = WIDTH + 8F
    val frameHeight: Float get() = VISIBLE_LINES * LINE_HEIGHT + 8F

    /** The corner button that moves the VR log between hand and world: the frame's top-right 12 pixels. */
    fun isVrPlacementButton(x: Double, y: Double): Boolean =
        x >= frameX + frameWidth - 12 && x <= frameX + frameWidth && y >= frameY && y <= frameY + 12

    /** A placed log moves by its whole frame; one in the hand only by the placement button. */
    fun isVrWorldMoveTarget(x: Double, y: Double, placed: Boolean): Boolean =
        if (placed) x >= frameX && x <= frameX + frameWidth && y >= frameY && y <= frameY + frameHeight
        else isVrPlacementButton(x, y)

    /** Ends a press without a release: the pane loses focus. */
    fun cancelPointer() {
        focused = false
    }

    /** The lines in view, oldest first. */
    fun visibleLines(): List<class_2561> {
        val end = messages.size - scrolled
        return messages.subList((end - VISIBLE_LINES).coerceAtLeast(0), end)
    }

    override fun method_25394(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        if (!field_22764) return
        val x = left()
        val y = top()
        context.method_25294(x - 4, y - 4, x + WIDTH + 4, y + VISIBLE_LINES * LINE_HEIGHT + 4, ((opacity * 0x90).toInt() shl 24))
        val font = class_310.method_1551().field_1772
        visibleLines().forEachIndexed { i, line -> context.method_51439(font, line, x, y + i * LINE_HEIGHT, 0xFFFFFFFF.toInt(), true) }
    }

    override fun method_25401(mouseX: Double, mouseY: Double, scrollX: Double, scrollY: Double): Boolean {
        val x = left()
        val y = top()
        if (mouseX < x || mouseX > x + WIDTH || mouseY < y || mouseY > y + VISIBLE_LINES * LINE_HEIGHT) return false
        scrolled = (scrolled + if (scrollY > 0) 1 else -1).coerceIn(0, (messages.size - VISIBLE_LINES).coerceAtLeast(0))
        return true
    }

    override fun method_25365(focused: Boolean) {
        this.focused = focused
    }

    override fun method_25370(): Boolean = focused
}
