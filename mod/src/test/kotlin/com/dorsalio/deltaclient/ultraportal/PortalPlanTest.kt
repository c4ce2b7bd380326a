/*
 * Checks the portal view's geometry and bookkeeping helpers as plain functions, each compared
 * against hand-derived numbers. Covered here are the tile plan through an opening, footprint and
 * half-space membership, the chunk ring, the per-round budget, render distance, view-area
 * projection and section heights. Only the last test builds world objects, a class_1937 and a
 * class_2818 over it. The two endpoints are shared fields: only source is given target as its
 * link, and both use the same dimension, axis and sizes 4 and 5.
 */
package com.dorsalio.deltaclient.ultraportal

import net.minecraft.class_1937
import net.minecraft.class_2246
import net.minecraft.class_2338
import net.minecraft.class_2350
import net.minecraft.class_2818
import org.joml.Matrix4f
import org.joml.Vector3d
import org.joml.Vector4f
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import kotlin.math.floor

class PortalPlanTest {
    private val axisX = class_2350.class_2351.field_11048
    private val target = UltraPortalEndpoint("b", "s", "minecraft:overworld", 1000, 70, 2000, axisX, 4, 5)
    private val source = UltraPortalEndpoint("a", "s", "minecraft:overworld", 0, 64, 0, axisX, 4, 5, target)

    @Test
    fun `the preview plan puts the endpoint tile first, then the nearest tiles within the radius on the far side of the portal`() {
        val plan = PortalTilePlan.throughOpening(source, target, Vector3d(2.0, 66.5, 6.0), 8)
        // The first tile is the one holding the target endpoint: 1000/64 = 15 and 2000/64 = 31.
        assertEquals(listOf(1000 / 64, 2000 / 64), plan.first().let { listOf(it.x, it.z) })
        val rest = plan.drop(1)
        assertTrue(rest.isNotEmpty())
        // The remaining tiles are ordered by distanceSquared and carry no duplicate keys.
        assertEquals(rest.sortedBy { it.distanceSquared }, rest)
        assertEquals(rest.size, rest.map { it.key }.toSet().size)
        // The destination camera sits 6 blocks in front of the target opening (z 2006); tiles reach
        // at most the view radius plus one tile from it and none lies on the camera's side.
        rest.forEach { tile ->
            assertTrue(tile.distanceSquared <= (8 * 16.0 + 64) * (8 * 16.0 + 64))
            // For radius 8 the distance bound is (128 + 64)^2 = 36864. With a tile centre at z =
            // tile.z*64 + 32, the second check allows tile 31 (centre 2016) but not tile 32
            // (centre 2080).
            assertTrue(tile.z * 64 + 32 - 2000 <= 33, "tile $tile lies behind the viewer")
        }
        val wider = PortalTilePlan.throughOpening(source, target, Vector3d(2.0, 66.5, 6.0), 16)
        // Radius 16 gives strictly more tiles and keeps every key of radius 8.
        assertTrue(wider.size > plan.size && wider.map { it.key }.containsAll(plan.map { it.key }))
        assertThrows(IllegalArgumentException::class.java) { PortalTilePlan.throughOpening(source, target, Vector3d(2.0, 66.5, 6.0), -1) }
        // Tile indices use floor division, so x -1 lands in tile -1, where the integer division
        // -1/64 would give 0. Radius 0 still returns the endpoint tile.
        assertEquals(floor(-1 / 64.0).toInt(), PortalTilePlan.throughOpening(source, target.copy(x = -1, z = -1), Vector3d(2.0, 66.5, 6.0), 0).first().x)
    }

    @Test
    fun `the footprint, its frame and the kept half-space`() {
        val footprint = PortalFootprint(10, 64, 5, true, 2, 3)
        val cells = listOf(Triple(10, 64, 5), Triple(11, 66, 5), Triple(12, 64, 5), Triple(10, 63, 5), Triple(9, 67, 5), Triple(10, 64, 6))
        // The interior spans x 10..11 and y 64..66 on z 5, a width of 2 and a height of 3. The
        // frame is the ring one block outside it, so x 12, y 63 and the corner (9, 67) count as
        // frame. z 6 is off the plane and counts as neither.
        assertEquals(listOf(true, true, false, false, false, false), cells.map { (x, y, z) -> footprint.containsInterior(x, y, z) })
        assertEquals(listOf(false, false, true, true, true, false), cells.map { (x, y, z) -> footprint.containsFrame(x, y, z) })

        val front = PortalHalfSpace(10, 5, true, 1f)
        val back = PortalHalfSpace(10, 5, true, -1f)
        // With sign 1 the kept side is z <= 5, and with -1 it is z >= 5; both keep the plane row z
        // 5.
        assertEquals(listOf(true, true, false), listOf(4, 5, 6).map { front.keepsColumn(0, it) })
        assertEquals(listOf(false, true, true), listOf(4, 5, 6).map { back.keepsColumn(0, it) })
        // Chunk 0 spans z 0..15 and crosses the plane at z 5: it keeps a column but not all of them.
        assertEquals(listOf(true, false), listOf(front.hasKeptColumn(0, 0), front.keepsWholeChunk(0, 0)))
        // Chunk -1 (z -16..-1) lies wholly on the kept side, while chunk 1 (z 16..31) has no kept
        // column at all.
        assertEquals(listOf(true, false), listOf(front.keepsWholeChunk(0, -1), front.hasKeptColumn(0, 1)))
        // With the third argument false the plane becomes x = 10, and sign 1 then keeps x 11 but
        // not x 9.
        assertEquals(listOf(true, false), listOf(PortalHalfSpace(10, 5, false, 1f).keepsColumn(11, 0), PortalHalfSpace(10, 5, false, 1f).keepsColumn(9, 0)))
        // A zero sign is refused.
        assertThrows(IllegalArgumentException::class.java) { PortalHalfSpace(0, 0, true, 0f) }
    }

    @Test
    fun `the chunk ring and the per-round budget`() {
        val key = PortalChunkRing.key(-1, 2)
        // A key packs x and z so both come back intact, negative x included.
        assertEquals(listOf(-1, 2), listOf(PortalChunkRing.x(key), PortalChunkRing.z(key)))
        val ring = PortalChunkRing.required(setOf(PortalChunkRing.key(0, 0), PortalChunkRing.key(1, 0)), 0, 0, 1)
        // Radius 1 around chunk 0,0 gives the 3x3 square minus the two chunks already in the given
        // set.
        assertEquals(setOf(-1 to -1, -1 to 0, -1 to 1, 0 to -1, 0 to 1, 1 to -1, 1 to 1), ring.map { PortalChunkRing.x(it) to PortalChunkRing.z(it) }.toSet())

        val budget = PortalChunkBudget()
        budget.beginPreparation(0L, 14)
        // With 14 as the second argument, two calls at 10 pass and a third is refused.
        assertEquals(listOf(true, true, false), List(3) { budget.tryPrepare(10L) })
        budget.beginPreparation(0L, 0)
        // With 0, one call still passes even at 2,000,000, and the next is refused. With 16, even
        // a call at 0 is refused.
        assertEquals(listOf(true, false), listOf(budget.tryPrepare(2_000_000L), budget.tryPrepare(2_000_000L)))
        budget.beginPreparation(0L, 16)
        assertEquals(false, budget.tryPrepare(0L))
        budget.beginUpload()
        // Each beginUpload opens a new round. An oversized first upload of 3 MiB still passes but
        // ends the round, two 1 MiB uploads fill a round, and even 1-byte uploads stop after four.
        assertEquals(listOf(true, false), listOf(3L * 1024 * 1024, 1L).map { budget.tryUpload(it) })
        budget.beginUpload()
        assertEquals(listOf(true, true, false), listOf(1L shl 20, 1L shl 20, 1L).map { budget.tryUpload(it) })
        budget.beginUpload()
        assertEquals(listOf(true, true, true, true, false), List(5) { budget.tryUpload(1L) })
    }

    @Test
    fun `render distance, far plane and the view area`() {
        // 1 with true is raised to 4, and 12 stays 12 with false but becomes 14 with true.
        assertEquals(listOf(4, 12, 14), listOf(PortalRenderDistance.sceneChunks(1, true), PortalRenderDistance.sceneChunks(12, false), PortalRenderDistance.sceneChunks(12, true)))
        val projection = Matrix4f().setPerspective(1.2f, 1.5f, 0.05f, 1000f)
        val far = PortalRenderDistance.projection(projection, 8)
        // Only the far plane is replaced, becoming 512 for 8 chunks, while the near plane is kept.
        assertEquals(512f, far.perspectiveFar(), 0.5f)
        assertEquals(projection.perspectiveNear(), far.perspectiveNear(), 1e-4f)
        // An identity matrix is no perspective projection and is refused.
        assertThrows(IllegalArgumentException::class.java) { PortalRenderDistance.projection(Matrix4f(), 8) }

        val area = PortalViewArea(0.9f, 0.2f, 0.05f, 0.1f, 64, 64).withCapacity(512, 256, 1024, 512)
        assertEquals(listOf(0.5f, 0.5f, 0.5f), listOf(area.u0, area.uSize, area.vSize))
        // A single point encloses no area and projects to null.
        assertNull(PortalViewArea.project(listOf(Vector4f(0f, 0f, 0f, 1f)), 800, 600))
        val square = listOf(Vector4f(-0.5f, -0.5f, 0.5f, 1f), Vector4f(0.5f, -0.5f, 0.5f, 1f), Vector4f(0.5f, 0.5f, 0.5f, 1f), Vector4f(-0.5f, 0.5f, 0.5f, 1f))
        val projected = PortalViewArea.project(square, 800, 600)!!
        // The square spans x -0.5..0.5 in clip space with w 1, which maps to u 0.25..0.75 and so
        // to at least 400 of 800 pixels.
        assertTrue(projected.u0 <= 0.25f && projected.u0 + projected.uSize >= 0.75f && projected.width >= 400)
    }

    @Test
    fun `section heights count from the world bottom, one column per x and z`() {
        val level = class_1937()
        level.method_8652(class_2338(3, 3, 2), class_2246.field_10340.method_9564(), 3)
        val heights = PortalSectionHeights(-64, 384)
        val chunk = class_2818(level, 0, 0)
        // Each of the chunk's sections is passed with the value method_31604 gives for its index.
        chunk.method_12006().forEachIndexed { index, section -> heights.include(section, chunk.method_31604(index)) }
        val tag = heights.tag()
        // After one block is set at (3, 3, 2), the tag holds every one of the three listed keys.
        assertTrue(listOf("field_13197", "field_13203", "field_13194").all(tag::method_10545))
    }
}
