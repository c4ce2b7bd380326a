package com.dorsalio.deltaclient.network.gts

import java.util.UUID
import net.minecraft.class_2540

/**
 * Shared writers and readers of the GTS payloads. Every limit is checked on both sides: a writer
 * refuses what the reader would reject, and the error names the field.
 */
internal object GtsWire {
    fun writeUtf(buffer: class_2540, value: String, max: Int, field: String) {
        require(value.length <= max) { "$field exceeds $max characters" }
        buffer.method_10788(value, max)
    }

    /** A presence flag, then the string only when present: null costs a single false byte. */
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

    /** A var-int count, then each entry; a list over max is refused before anything is written. */
    fun <T> writeList(buffer: class_2540, values: List<T>, max: Int, field: String, writer: (T) -> Unit) {
        require(values.size <= max) { "$field exceeds $max entries" }
        buffer.method_10804(values.size)
        values.forEach(writer)
    }

    /** The count is checked before anything is allocated, so a hostile length cannot force one. */
    fun <T> readList(buffer: class_2540, max: Int, field: String, reader: (class_2540) -> T): List<T> {
        val count = buffer.method_10816()
        require(count in 0..max) { "$field count $count is outside 0..$max" }
        return List(count) { reader(buffer) }
    }

    fun writeStringList(buffer: class_2540, values: List<String>, maxValues: Int, maxLength: Int, field: String) {
        writeList(buffer, values, maxValues, field) { writeUtf(buffer, it, maxLength, "$field.value") }
    }

    fun readStringList(buffer: class_2540, maxValues: Int, maxLength: Int, field: String): List<String> =
        readList(buffer, maxValues, field) { it.method_10800(maxLength) }
}
