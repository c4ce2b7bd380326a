// Stand-in for Cobblemon's WallpapersScrollingWidget (the PC's wallpaper list): only the members this mod calls.
package com.cobblemon.mod.common.client.gui.pc

import net.minecraft.class_2561
import net.minecraft.class_339

class WallpapersScrollingWidget(x: Int, y: Int, width: Int, height: Int) :
    class_339(x, y, width, height, class_2561.method_43471("cobblemon.ui.pc.wallpapers")) {
    override fun method_25348(mouseX: Double, mouseY: Double) {
    }
}
