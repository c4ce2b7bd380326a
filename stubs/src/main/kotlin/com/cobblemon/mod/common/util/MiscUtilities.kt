// Stand-in for Cobblemon's text and resource helpers: only the members this mod calls.
package com.cobblemon.mod.common.util

import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_5250

fun cobblemonResource(path: String): class_2960 = class_2960.method_60655("cobblemon", path)

fun battleLang(key: String, vararg objects: Any): class_5250 = class_2561.method_43469("cobblemon.battle.$key", *objects)

fun String.asTranslated(): class_5250 = class_2561.method_43471(this)

fun String.asTranslated(vararg args: Any): class_5250 = class_2561.method_43469(this, *args)
