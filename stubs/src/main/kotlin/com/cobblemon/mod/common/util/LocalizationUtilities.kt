// Stand-in for Cobblemon's lang helper: only the members this mod calls. The key is Cobblemon's.
package com.cobblemon.mod.common.util

import net.minecraft.class_2561
import net.minecraft.class_5250

fun lang(key: String): class_5250 = class_2561.method_43471("cobblemon.$key")
