// Stand-in for Cobblemon's BoxNameWidget (the PC's box-name field): only the members this mod calls
// (it names the type).
package com.cobblemon.mod.common.client.gui.pc

import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_342

class BoxNameWidget(x: Int, y: Int) : class_342(class_310.method_1551().field_1772, x, y, 60, 12, class_2561.method_43473())
