// Stand-in for Cobblemon's ScrollingWidget (a list of slots with its own scrollbar): only the
// members this mod calls. The scrollbar is drawn after the rows while the list can scroll.
package com.cobblemon.mod.common.client.gui

import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_350

abstract class ScrollingWidget<T : ScrollingWidget.Slot<T>>(
    top: Int,
    val left: Int,
    width: Int,
    height: Int,
    slotHeight: Int,
    val scrollBarWidth: Int = 3,
) : class_350<T>(left, top, width, height, slotHeight) {

    override fun method_48579(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        super.method_48579(context, mouseX, mouseY, delta)
        if (method_25331() > 0) renderScrollbar(context, mouseX, mouseY, delta)
    }

    abstract fun renderScrollbar(context: class_332, mouseX: Int, mouseY: Int, delta: Float)

    abstract class Slot<T : Slot<T>> : class_350.class_351<T>() {
        /** What a screen reader says for the slot. */
        abstract fun method_37006(): class_2561
    }
}
