/*
 * The GTS packets' shared wire rules. Strings and lists are checked against the caller's limit
 * before anything is written, and the error names the field, so an oversize value fails on the
 * sending side. Lists are a var-int count followed by the elements; the reader rejects a count
 * outside 0..max before reading any element. A nullable value is a presence flag followed by the
 * value only when it is present, so null costs one false byte.
 */
package com.dorsalio.deltaclient.network.gts

import java.util.UUID
import net.minecraft.class_2540

internal object GtsWire {
    fun writeUtf(buffer: class_2540, value: String, max: Int, field: String) {
        require(value.length <= max) { "$field is longer than $max characters" }
        buffer.method_10788(value, max)
    }

    fun <T> writeList(buffer: class_2540, values: List<T>, max: Int, field: String, write: (T) -> Unit) {
        require(values.size <= max) { "$field has more than $max entries" }
        buffer.method_10804(values.size)
        values.forEach(write)
    }

    fun <T> readList(buffer: class_2540, max: Int, field: String, read: () -> T): List<T> {
        val size = buffer.method_10816()
        require(size in 0..max) { "$field has an invalid length $size" }
        return List(size) { read() }
    }

    fun writeStringList(buffer: class_2540, values: List<String>, max: Int, length: Int, field: String) =
        writeList(buffer, values, max, field) { writeUtf(buffer, it, length, field) }

    fun readStringList(buffer: class_2540, max: Int, length: Int, field: String): List<String> =
        readList(buffer, max, field) { buffer.method_10800(length) }

    fun writeNullableUtf(buffer: class_2540, value: String?, max: Int, field: String) {
        buffer.method_52964(value != null)
        if (value != null) writeUtf(buffer, value, max, field)
    }

    fun readNullableUtf(buffer: class_2540, max: Int): String? =
        if (buffer.readBoolean()) buffer.method_10800(max) else null

    fun writeNullableUuid(buffer: class_2540, value: UUID?) {
        buffer.method_52964(value != null)
        if (value != null) buffer.method_10797(value)
    }

    fun readNullableUuid(buffer: class_2540): UUID? =
        if (buffer.readBoolean()) buffer.method_10790() else null

    fun writeNullableLong(buffer: class_2540, value: Long?) {
        buffer.method_52964(value != null)
        if (value != null) buffer.method_52974(value)
    }

    fun readNullableLong(buffer: class_2540): Long? =
        if (buffer.readBoolean()) buffer.readLong() else null
}
