// Stand-in for Cobblemon's key-binding helpers: only the members this mod calls.
package com.cobblemon.mod.common.client.keybind

import net.minecraft.class_304
import net.minecraft.class_3675

/** The key the binding is bound to now. */
fun class_304.boundKey(): class_3675.class_306 = currentKey()
