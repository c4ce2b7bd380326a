// Stand-in for Cobblemon's identifier helper: only the members this mod calls.
package com.cobblemon.mod.common.util

import net.minecraft.class_2960

/** An identifier in Cobblemon's namespace. */
fun cobblemonResource(path: String): class_2960 = class_2960.method_60655("cobblemon", path)
