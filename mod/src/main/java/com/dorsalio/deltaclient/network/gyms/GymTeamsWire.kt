/*
 * Writes a list as a count followed by its elements and reads it back the same way, checking the
 * count against the caller's maximum on both sides. The string variants pass a per-string length
 * limit through to each element.
 */
package com.dorsalio.deltaclient.network.gyms

import net.minecraft.class_2540

internal object GymTeamsWire {
    fun <T> writeList(buffer: class_2540, values: List<T>, max: Int, write: (class_2540, T) -> Unit) {
        require(values.size <= max) { "Gym teams list too large (${values.size} > $max)" }
        buffer.method_10804(values.size)
        values.forEach { write(buffer, it) }
    }

    fun <T> readList(buffer: class_2540, max: Int, read: (class_2540) -> T): List<T> {
        val size = buffer.method_10816()
        // Negative counts are rejected as well as ones above max, so a corrupt count fails before
        // List allocates. For example, max 12 with a read count of 13 throws
        // IllegalArgumentException.
        require(size in 0..max) { "Invalid gym teams list length $size" }
        return List(size) { read(buffer) }
    }

    fun writeStrings(buffer: class_2540, values: List<String>, max: Int, length: Int) =
        writeList(buffer, values, max) { b, value -> b.method_10788(value, length) }

    fun readStrings(buffer: class_2540, max: Int, length: Int): List<String> =
        readList(buffer, max) { it.method_10800(length) }
}
