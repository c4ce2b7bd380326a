// Stand-in for Cobblemon's NavigationButton (the PC's previous/next box arrow): only the members
// this mod calls.
package com.cobblemon.mod.common.client.gui.pc

import net.minecraft.class_2561
import net.minecraft.class_4185

class NavigationButton(
    pX: Int,
    pY: Int,
    val forward: Boolean,
    onPress: class_4185.class_4241,
) : class_4185(pX, pY, 9, 16, class_2561.method_43473(), onPress)
