// Stand-in for Cobblemon's SummaryButton: only the members this mod calls (it names the type).
package com.cobblemon.mod.common.client.gui.summary

import net.minecraft.class_2561
import net.minecraft.class_4264

class SummaryButton(x: Int, y: Int, width: Int, height: Int, private val onPress: () -> Unit) :
    class_4264(x, y, width, height, class_2561.method_43473()) {
    override fun method_25306() = onPress()
}
