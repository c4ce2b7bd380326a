/*
 * Writes values through the nullable and collection extensions on class_2540 and reads them back
 * in the same order. Null and empty stay distinct on the way back, and every written byte is
 * consumed.
 */
package com.dorsalio.deltaclient.util

import io.netty.buffer.Unpooled
import net.minecraft.class_2540
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class FriendlyByteBufExtensionsTest {
    @Test
    fun `a null value is one false flag and reads back as null, apart from an empty one`() {
        val buf = class_2540(Unpooled.buffer())
        buf.writeNullableString(null)
        // A null string costs a single zero byte: the absent flag alone.
        assertEquals(1, buf.readableBytes())
        assertEquals(0, buf.getByte(0).toInt())
        buf.writeNullableString("")
        buf.writeNullableStringList(null)
        buf.writeNullableStringList(emptyList())
        buf.writeNullableInt(null)
        buf.writeNullableInt(-7)
        buf.writeNullableBoolean(false)
        // Reads mirror the writes in order, and null and empty come back distinctly for both
        // strings and lists.
        assertEquals(null, buf.readNullableString())
        assertEquals("", buf.readNullableString())
        assertEquals(null, buf.readNullableStringList())
        assertEquals(emptyList<String>(), buf.readNullableStringList())
        assertEquals(null, buf.readNullableInt())
        assertEquals(-7, buf.readNullableInt())
        assertEquals(false, buf.readNullableBoolean())
        assertEquals(0, buf.readableBytes())
    }

    @Test
    fun `string lists keep order and repeats, string sets their members`() {
        val buf = class_2540(Unpooled.buffer())
        // A list keeps its order and its repeated entry.
        buf.writeStringList(listOf("b", "a", "b"))
        buf.writeStringSet(linkedSetOf("x", "y"))
        assertEquals(listOf("b", "a", "b"), buf.readStringList())
        // The set is compared as a set, so only membership is checked, not insertion order.
        assertEquals(setOf("x", "y"), buf.readStringSet())
        assertEquals(0, buf.readableBytes())
    }
}
