// Stand-in for Cobblemon's text and resource helpers: only the members this mod calls.
package com.cobblemon.mod.common.util

import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_5250

fun cobblemonResource(path: String): class_2960 = class_2960.method_60655("cobblemon", path)

fun battleLang(key: String, vararg objects: Any): class_5250 = class_2561.method_43469("cobblemon.battle.$key", *objects)

fun String.asTranslated(): class_5250 = class_2561.method_43471(this)

fun String.asTranslated(vararg args: Any): class_5250 = class_2561.method_43469(this, *args)

/**
 * Whether the entity's line of sight from its eyes (yaw and pitch) passes through [other]'s box
 * within [maxDistance] blocks.
 */
fun net.minecraft.class_1297.isLookingAt(other: net.minecraft.class_1297, maxDistance: Float = 10F): Boolean {
    val yaw = Math.toRadians(method_36454().toDouble())
    val pitch = Math.toRadians(method_36455().toDouble())
    val dx = -Math.sin(yaw) * Math.cos(pitch)
    val dy = -Math.sin(pitch)
    val dz = Math.cos(yaw) * Math.cos(pitch)
    val eye = method_33571()
    val box = other.method_5829()
    var t = 0.0
    while (t <= maxDistance) {
        if (box.method_1008(eye.field_1352 + dx * t, eye.field_1351 + dy * t, eye.field_1350 + dz * t)) return true
        t += 0.25
    }
    return false
}

/** The text as an id; without a namespace it takes this one. */
fun String.asIdentifierDefaultingNamespace(namespace: String = "cobblemon"): class_2960 =
    if (':' in this) class_2960.method_60654(this) else class_2960.method_60655(namespace, this)

/** The world's item registry. */
val net.minecraft.class_1937.itemRegistry: net.minecraft.class_2378<net.minecraft.class_1792>
    get() = net.minecraft.class_7923.field_41178
