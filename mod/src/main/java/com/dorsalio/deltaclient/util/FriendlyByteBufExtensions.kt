package com.dorsalio.deltaclient.util

import com.cobblemon.mod.common.util.readString
import com.cobblemon.mod.common.util.writeString
import net.minecraft.class_2540

/**
 * Writes a nullable string into the [net.minecraft.network.FriendlyByteBuf].
 *
 * @param value the nullable string
 * @see readNullableString
 */
fun class_2540.writeNullableString(value: String?) {
    if (value == null) {
        method_52964(false)
    } else {
        method_52964(true)
        writeString(value)
    }
}

/**
 * Reads a nullable string from the [net.minecraft.network.FriendlyByteBuf].
 *
 * @return the nullable string
 * @see writeNullableString
 */
fun class_2540.readNullableString(): String? {
    return if (readBoolean()) readString() else null
}

/**
 * Writes a nullable int into the [net.minecraft.network.FriendlyByteBuf].
 *
 * @param value the nullable int
 * @see readNullableInt
 */
fun class_2540.writeNullableInt(value: Int?) {
    if (value == null) {
        method_52964(false)
    } else {
        method_52964(true)
        method_53002(value)
    }
}

/**
 * Reads a nullable int from the [net.minecraft.network.FriendlyByteBuf].
 *
 * @return the nullable int
 * @see writeNullableInt
 */
fun class_2540.readNullableInt(): Int? {
    return if (readBoolean()) readInt() else null
}

/**
 * Writes a nullable boolean into the [net.minecraft.network.FriendlyByteBuf].
 *
 * @param value the nullable boolean
 * @see readNullableBoolean
 */
fun class_2540.writeNullableBoolean(value: Boolean?) {
    if (value == null) {
        method_52964(false)
    } else {
        method_52964(true)
        method_52964(value)
    }
}

/**
 * Reads a nullable boolean from the [net.minecraft.network.FriendlyByteBuf].
 *
 * @return the nullable boolean
 * @see writeNullableBoolean
 */
fun class_2540.readNullableBoolean(): Boolean? {
    return if (readBoolean()) readBoolean() else null
}

/**
 * Writes a nullable double into the [net.minecraft.network.FriendlyByteBuf].
 *
 * @param value the nullable double
 * @see readNullableDouble
 */
fun class_2540.writeNullableDouble(value: Double?) {
    if (value == null) {
        method_52964(false)
    } else {
        method_52964(true)
        method_52940(value)
    }
}

/**
 * Reads a nullable double from the [net.minecraft.network.FriendlyByteBuf].
 *
 * @return the nullable double
 * @see writeNullableDouble
 */
fun class_2540.readNullableDouble(): Double? {
    return if (readBoolean()) readDouble() else null
}

/**
 * Writes a nullable float into the [net.minecraft.network.FriendlyByteBuf].
 *
 * @param value the nullable float
 * @see readNullableFloat
 */
fun class_2540.writeNullableFloat(value: Float?) {
    if (value == null) {
        method_52964(false)
    } else {
        method_52964(true)
        method_52941(value)
    }
}

/**
 * Reads a nullable float from the [net.minecraft.network.FriendlyByteBuf].
 *
 * @return the nullable float
 * @see writeNullableFloat
 */
fun class_2540.readNullableFloat(): Float? {
    return if (readBoolean()) readFloat() else null
}

/**
 * Writes a nullable list of strings into the [net.minecraft.network.FriendlyByteBuf].
 *
 * @param value the nullable string list
 * @see readNullableStringList
 */
fun class_2540.writeNullableStringList(value: List<String>?) {
    if (value == null) {
        method_52964(false)
    } else {
        method_52964(true)
        method_53002(value.size)
        value.forEach { writeString(it) }
    }
}

/**
 * Reads a nullable list of strings from the [net.minecraft.network.FriendlyByteBuf].
 *
 * @return the nullable string list
 * @see writeNullableStringList
 */
fun class_2540.readNullableStringList(): List<String>? {
    return if (readBoolean()) {
        val size = readInt()
        val list = ArrayList<String>(size)

        repeat(size) {
            list += readString()
        }

        list
    } else {
        null
    }
}

/**
 * Writes a list of strings into the [net.minecraft.network.FriendlyByteBuf].
 *
 * @param value the string list
 * @see readStringList
 */
fun class_2540.writeStringList(value: List<String>) {
    method_53002(value.size)
    value.forEach { writeString(it) }
}

/**
 * Reads a list of strings from the [net.minecraft.network.FriendlyByteBuf].
 *
 * @return the string list
 * @see writeStringList
 */
fun class_2540.readStringList(): List<String> {
    val size = readInt()
    val list = ArrayList<String>(size)

    repeat(size) {
        list += readString()
    }

    return list
}

/**
 * Writes a set of strings into the [net.minecraft.network.FriendlyByteBuf].
 *
 * @param value the string set
 * @see readStringSet
 */
fun class_2540.writeStringSet(value: Set<String>) {
    method_53002(value.size)
    value.forEach { writeString(it) }
}

/**
 * Reads a set of strings from the [net.minecraft.network.FriendlyByteBuf].
 *
 * @return the string set
 * @see writeStringSet
 */
fun class_2540.readStringSet(): Set<String> {
    val size = readInt()
    return (0 until size).map { readString() }.toSet()
}
