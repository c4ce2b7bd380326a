// Stand-in for Cobblemon's small utility functions: only the members this mod calls.
package com.cobblemon.mod.common.util

import net.minecraft.class_310
import net.minecraft.class_437

/** GLFW's key code of E. */
private const val KEY_E = 69

/** Whether a key event is the inventory key (E in the stand-in, which keeps default bindings). */
fun isInventoryKeyPressed(client: class_310?, keyCode: Int, scanCode: Int): Boolean =
    client != null && keyCode == KEY_E

/** The same check, called from a screen. */
fun isInventoryKeyPressed(screen: class_437, client: class_310?, keyCode: Int, scanCode: Int): Boolean =
    isInventoryKeyPressed(client, keyCode, scanCode)
