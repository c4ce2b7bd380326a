// Stand-in for Cobblemon's IconButton (a PC icon button whose label is its key): only the members
// this mod calls.
package com.cobblemon.mod.common.client.gui.pc

import net.minecraft.class_2561
import net.minecraft.class_4264

class IconButton(x: Int, y: Int, width: Int, height: Int, key: String, private val onPress: () -> Unit) :
    class_4264(x, y, width, height, class_2561.method_43470(key)) {
    /** Whether the button is drawn highlighted. */
    var highlighted = false

    override fun method_25306() = onPress()
}
