// Stand-in for Cobblemon's MoLang parameter helpers: only the members this mod calls. A missing
// argument reads as null.
package com.cobblemon.mod.common.util

import com.bedrockk.molang.runtime.MoParams

fun MoParams.getDoubleOrNull(index: Int): Double? = params.getOrNull(index)?.asDouble()

fun MoParams.getIntOrNull(index: Int): Int? = getDoubleOrNull(index)?.toInt()
