package dev.delta.deltamod.client

import dev.delta.deltamod.client.excavation.ExcavationHud
import dev.delta.deltamod.client.ore.CaveOreHostClient
import dev.delta.deltamod.world.excavation.ExcavationHudPayload
import dev.delta.deltamod.world.excavation.ExcavationVisualsPayload
import dev.delta.deltamod.world.ore.CaveOreHost
import dev.delta.deltamod.world.ore.CaveOreHostStorage
import dev.delta.deltamod.world.ore.CaveOreHostsPayload
import net.fabricmc.loader.impl.StandInHost
import net.minecraft.class_2246
import net.minecraft.class_2338
import net.minecraft.class_2960
import net.minecraft.class_638
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.util.UUID

class CaveOreAndExcavationClientTest {
    private val caves = class_2960.method_60655("grandunderground", "grandunderground")
    private val host = StandInHost.start().also { it.join() }
    private val level = class_638(caves).also { host.client().field_1687 = it }
    private val origin = class_2338(0, 0, 0)
    private val id = UUID.randomUUID()

    private fun hud(stability: Int, sequence: Int, closed: Boolean = false) = ExcavationHudPayload(id, caves, origin, 0, "Dig",
        stability, 40, 0, closed, "", null, 0, listOf(), sequence, 0, origin)

    @Test
    fun `the ore hosts of a chunk reach the client, which answers each ore's host rock and rebuilds its sections`() {
        val ore = class_2246.field_10212.method_9564()
        val pos = class_2338(3, 20, 5)
        val stone = CaveOreHost.of(ore, class_2246.field_10340.method_9564())
        host.deliver(CaveOreHostsPayload(caves, 0, 0, 2, mapOf(CaveOreHostStorage.localKey(pos) to stone)))
        assertTrue(CaveOreHostClient.isActive(level))
        assertEquals(class_2246.field_10340.method_9564(), CaveOreHostClient.host(level, pos, ore))
        assertEquals(listOf(0, 1, 0), host.client().field_1769.dirtySections().last().toList())
        // another block there now, an older snapshot, then a newer one without the cell
        assertNull(CaveOreHostClient.host(level, pos, class_2246.field_10340.method_9564()))
        host.deliver(CaveOreHostsPayload(caves, 0, 0, 1, mapOf()))
        assertEquals(class_2246.field_10340.method_9564(), CaveOreHostClient.host(level, pos, ore))
        host.deliver(CaveOreHostsPayload(caves, 0, 0, 3, mapOf()))
        assertNull(CaveOreHostClient.host(level, pos, ore))
        assertFalse(CaveOreHostClient.isActive(class_638(class_2960.method_60656("overworld"))))
    }

    @Test
    fun `the excavation HUD payload draws the stability bar and hides Jade until it is closed`() {
        host.deliver(hud(30, 1))
        Thread.sleep(60)
        val bar = "delta:textures/gui/excavation/mining_progress.png"
        assertTrue(host.renderHud().any { it.text == bar })
        assertTrue(ExcavationHud.isActive())
        host.deliver(hud(30, 2, closed = true))
        assertFalse(ExcavationHud.isActive())
        assertFalse(host.renderHud().any { it.text == bar })
    }

    @Test
    fun `the visuals payload draws strands on the hazard faces near the player`() {
        val wall = class_2338(1, 0, 0)
        level.method_8501(wall, class_2246.field_10340.method_9564())
        host.deliver(ExcavationVisualsPayload(id, caves, origin, 0xFF8000, 0, 0.8f,
            listOf(ExcavationVisualsPayload.Surface(wall, 1 shl 2, ExcavationVisualsPayload.WEAK))))
        host.tick(12)
        assertTrue(level.particlesAdded.size >= 5)
        host.deliver(ExcavationVisualsPayload(id, caves, origin, 0xFF8000, 0, 0.8f, listOf()))
        level.particlesAdded.clear()
        host.tick(12)
        assertTrue(level.particlesAdded.isEmpty())
    }
}
