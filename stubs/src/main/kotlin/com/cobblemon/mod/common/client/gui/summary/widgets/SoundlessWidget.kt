// Stand-in for Cobblemon's SoundlessWidget (a widget that plays no click sound and holds child
// widgets): only the members this mod calls. A press goes to the children, first taker wins.
package com.cobblemon.mod.common.client.gui.summary.widgets

import net.minecraft.class_1144
import net.minecraft.class_2561
import net.minecraft.class_339

abstract class SoundlessWidget(x: Int, y: Int, width: Int, height: Int, message: class_2561) : class_339(x, y, width, height, message) {
    val children = mutableListOf<class_339>()

    fun addWidget(widget: class_339) {
        children.add(widget)
    }

    fun removeWidget(widget: class_339) {
        children.remove(widget)
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean =
        children.toList().any { it.method_25402(mouseX, mouseY, button) }

    override fun method_25348(mouseX: Double, mouseY: Double) {}

    override fun method_25354(soundManager: class_1144) {}
}
