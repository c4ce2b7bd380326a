// Stand-in for Cobblemon's text helpers: only the members this mod calls.
package com.cobblemon.mod.common.api.text

import net.minecraft.class_5250

fun class_5250.bold(): class_5250 = method_27694 { it.method_10982(true) }
