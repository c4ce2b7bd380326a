// Stand-in for Cobblemon's text helpers: only the members this mod calls.
package com.cobblemon.mod.common.api.text

import net.minecraft.class_5250

fun class_5250.bold(): class_5250 = method_27694 { it.method_10982(true) }

/** A literal text of this string. */
fun String.text(): class_5250 = net.minecraft.class_2561.method_43470(this)

/** This text with its style's font set to [font]. */
fun class_5250.font(font: net.minecraft.class_2960): class_5250 = method_27694 { it.method_27704(font) }

/** A literal text of [text]. */
@JvmName("literalText")
fun text(text: String): class_5250 = net.minecraft.class_2561.method_43470(text)
