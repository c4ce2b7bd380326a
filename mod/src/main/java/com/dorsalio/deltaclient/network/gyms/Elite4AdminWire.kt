/*
 * Frames each list as a count followed by its items, which a caller-supplied lambda writes or
 * reads, and checks a maximum on both sides; string lists reuse this with a fixed limit of 64
 * entries and 64 per string.
 */
package com.dorsalio.deltaclient.network.gyms

import net.minecraft.class_2540

internal object Elite4AdminWire {
    fun <T> writeList(buffer: class_2540, values: List<T>, max: Int, write: (class_2540, T) -> Unit) {
        require(values.size <= max) { "Elite 4 admin list too large (${values.size} > $max)" }
        buffer.method_10804(values.size)
        values.forEach { write(buffer, it) }
    }

    fun <T> readList(buffer: class_2540, max: Int, read: (class_2540) -> T): List<T> {
        val size = buffer.method_10816()
        // A negative or too-large count throws before any list is built, so a count of 1000
        // against a max of 512 fails instead of reading 1000 items.
        require(size in 0..max) { "Invalid Elite 4 admin list length $size" }
        return List(size) { read(buffer) }
    }

    fun writeStrings(buffer: class_2540, values: List<String>) =
        writeList(buffer, values, 64) { target, value ->
            target.method_10788(value, 64)
        }

    fun readStrings(buffer: class_2540): List<String> =
        readList(buffer, 64) { it.method_10800(64) }
}
