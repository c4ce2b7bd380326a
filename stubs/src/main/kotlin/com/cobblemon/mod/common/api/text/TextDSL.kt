// Stand-in for Cobblemon's text helpers: only the members this mod calls.
package com.cobblemon.mod.common.api.text

import net.minecraft.class_124
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_5250

fun class_5250.bold(): class_5250 = method_27694 { it.method_10982(true) }

// Added for the cosmetic screens.
fun text(text: String): class_5250 = class_2561.method_43470(text)

@JvmName("stringText")
fun String.text(): class_5250 = text(this)

fun String.yellow(): class_5250 = text().method_27692(class_124.field_1054)

fun String.white(): class_5250 = text().method_27692(class_124.field_1068)

/** The text in this font. */
fun class_5250.font(font: class_2960): class_5250 = method_27694 { it.method_27704(font) }

operator fun class_5250.plus(other: class_2561): class_5250 = method_10852(other)

fun String.aqua(): class_5250 = text().method_27692(class_124.field_1075)

/** The text in green, red or white. */
fun green(text: String): class_5250 = text(text).method_27692(class_124.field_1060)
fun red(text: String): class_5250 = text(text).method_27692(class_124.field_1061)
@JvmName("whiteText")
fun white(text: String): class_5250 = text.white()
