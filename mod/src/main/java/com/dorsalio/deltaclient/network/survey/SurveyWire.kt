/*
 * Converts survey summaries and questions to and from a network buffer. Each write method emits
 * fields in exactly the order its read counterpart consumes them, so the two must change together.
 * String caps and list caps are repeated on both sides and must match. Lists carry a size prefix
 * and are bounded on both write and read.
 */
package com.dorsalio.deltaclient.network.survey

import net.minecraft.class_2540

internal object SurveyWire {
    fun <T> writeList(b: class_2540, values: List<T>, max: Int, write: (class_2540, T) -> Unit) {
        // Throws before writing anything, so an oversized list leaves the buffer untouched.
        if (values.size > max) throw IllegalArgumentException("Survey list is too large")
        b.method_10804(values.size)
        values.forEach { write(b, it) }
    }

    fun <T> readList(b: class_2540, max: Int, read: (class_2540) -> T): List<T> {
        val size = b.method_10816()
        // A negative or over-cap length from the peer is rejected before any element is read, e.g.
        // size 40 with max 32 throws.
        if (size !in 0..max) throw IllegalArgumentException("Invalid survey list length")
        return List(size) { read(b) }
    }

    fun writeSummary(b: class_2540, s: SurveyUiSummary) {
        b.method_10788(s.id, 64); b.method_10788(s.title, 96)
        b.method_10788(s.description, 1000); b.method_52974(s.endsAt)
        b.method_52964(s.completed); b.method_10788(s.rewardDescription, 1000)
    }

    fun readSummary(b: class_2540) = SurveyUiSummary(
        b.method_10800(64), b.method_10800(96), b.method_10800(1000), b.readLong(), b.readBoolean(), b.method_10800(1000)
    )

    fun writeQuestion(b: class_2540, q: SurveyUiQuestion) {
        b.method_10788(q.id, 64); b.method_10788(q.prompt, 600); b.method_10788(q.type, 32)
        b.method_52964(q.required); b.method_10804(q.minSelections); b.method_10804(q.maxSelections)
        b.method_10804(q.minLength); b.method_10804(q.maxLength)
        writeList(b, q.options, 32) { buf, o -> buf.method_10788(o.id, 64); buf.method_10788(o.label, 100) }
    }

    fun readQuestion(b: class_2540) = SurveyUiQuestion(
        b.method_10800(64), b.method_10800(600), b.method_10800(32), b.readBoolean(),
        b.method_10816(), b.method_10816(), b.method_10816(), b.method_10816(),
        readList(b, 32) { SurveyUiOption(it.method_10800(64), it.method_10800(100)) }
    )
}
