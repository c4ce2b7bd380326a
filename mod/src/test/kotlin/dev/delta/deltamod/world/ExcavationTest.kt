/*
 * Tests how ExcavationTerrain holds blocks in a level. reserve claims cells with their expected
 * states, and claimed cells report protection against outside changes. set can still write them,
 * release gives them up, and a server tick refills the released air. The journal attached to each
 * chunk records the held cells and is serialised when the chunk saves. The level is given the
 * grandunderground dimension from the start, and each test calls StandInHost.start() before
 * touching ExcavationTerrain.
 */
package dev.delta.deltamod.world

import com.mojang.serialization.JsonOps
import dev.delta.deltamod.world.excavation.ExcavationTerrain
import net.fabricmc.fabric.api.attachment.v1.AttachmentType
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents
import net.fabricmc.loader.impl.StandInHost
import net.minecraft.class_2246
import net.minecraft.class_2338
import net.minecraft.class_2960
import net.minecraft.class_3218
import net.minecraft.class_5321
import net.minecraft.class_7924
import net.minecraft.server.MinecraftServer
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class ExcavationTest {
    private val server = MinecraftServer()
    private val level = class_3218(server).also {
        it.setDimension(class_5321.method_29179(class_7924.field_41223, class_2960.method_60655("grandunderground", "grandunderground")))
    }
    private val stone = class_2246.field_10340.method_9564()

    @Test
    fun `blocks held by an excavation are shielded, and restored once released`() {
        StandInHost.start()
        val cells = (0..2).map { class_2338(it, 40, 0) }
        cells.forEach { level.method_8501(it, stone) }
        // A reservation succeeds only as a whole. Asking again for a cell already held returns
        // false, so a cell belongs to at most one reservation.
        assertTrue(ExcavationTerrain.reserve(level, cells.associateWith { stone }))
        assertFalse(ExcavationTerrain.reserve(level, mapOf(cells[0] to stone)))
        assertTrue(ExcavationTerrain.isProtected(level, cells[0]) && ExcavationTerrain.blocksExternalChange(level, cells[0]))
        // Protection belongs to the level the cells were reserved in, and a new level sees none.
        assertFalse(ExcavationTerrain.isProtected(class_3218(), cells[0]))

        // ExcavationTerrain.set can still write a held cell even though outside changes are
        // blocked.
        assertTrue(ExcavationTerrain.set(level, cells[1], class_2246.field_10124.method_9564()))
        assertTrue(level.method_8320(cells[1]).method_26215())
        // release takes the same cells but not their states, and the refill below restores the
        // stone that was given to reserve.
        ExcavationTerrain.release(level, cells)
        // released air with no one near is filled again on the next twentieth tick
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server)
        assertTrue(level.method_8320(cells[1]) == stone)
        assertFalse(ExcavationTerrain.isProtected(level, cells[0]) || ExcavationTerrain.blocksExternalChange(level, cells[1]))
    }

    @Test
    @Suppress("UNCHECKED_CAST")
    fun `a chunk journal of more than 4096 cells is still written when the chunk saves`() {
        StandInHost.start()
        // Index i maps to x = i % 16, z = i / 16 % 16 and y = 40 + i / 256, which gives 17 full
        // layers of 256 cells in chunk (0, 0). For example, i = 4351 gives x 15, y 56, z 15.
        val cells = (0 until 4352).map { class_2338(it % 16, 40 + it / 256, it / 16 % 16) }
        cells.forEach { level.method_8501(it, stone) }
        // Reservations go in batches of 512, so the journal is built up over nine calls, the last
        // with 256 cells, rather than in one.
        cells.chunked(512).forEach { assertTrue(ExcavationTerrain.reserve(level, it.associateWith { stone })) }
        // JOURNAL is a private static field, so it is read by reflection to reach the attachment
        // type and its persistence codec.
        val journal = ExcavationTerrain::class.java.getDeclaredField("JOURNAL").apply { isAccessible = true }.get(null) as AttachmentType<Any>
        // Encodes chunk (0, 0)'s attached journal the way a save would. One array entry per held
        // cell means the size must equal all 4352 cells.
        val saved = journal.persistenceCodec().encodeStart(JsonOps.INSTANCE, level.method_14178().method_21730(0, 0).getAttached(journal))
        assertEquals(4352, saved.getOrThrow().asJsonArray.size())
    }
}
