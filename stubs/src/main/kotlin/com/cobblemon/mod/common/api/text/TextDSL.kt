// Stand-in for Cobblemon's text helpers: only the members this mod calls. Text styles are not
// modelled by the text stand-in, so bold gives the text as it is.
package com.cobblemon.mod.common.api.text

import net.minecraft.class_2561

fun class_2561.bold(): class_2561 = this
