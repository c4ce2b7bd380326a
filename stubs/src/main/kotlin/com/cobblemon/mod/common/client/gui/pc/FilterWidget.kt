// Stand-in for Cobblemon's FilterWidget (the PC's search box): only the members this mod calls.
package com.cobblemon.mod.common.client.gui.pc

import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_342

class FilterWidget(x: Int, y: Int, width: Int, height: Int) :
    class_342(class_310.method_1551().field_1772, x, y, width, height, class_2561.method_43471("cobblemon.ui.pc.search"))
