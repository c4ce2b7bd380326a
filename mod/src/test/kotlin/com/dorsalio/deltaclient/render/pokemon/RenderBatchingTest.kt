/*
 * Exercises the Pokemon render path without a GL context. A world render calls PosableBatch and
 * PokemonRenderPipeline, which fall back to skinning on the CPU, and the Recorder captures the
 * vertices they write. The test also drives SkinnedModel, BonePalette and CpuSkinner by hand in
 * the order bake, build, skin, write. LayerPlan is checked for how it splits a model's layers into
 * GPU slots and passes and which layers it leaves to the CPU. DeltaSpawnerRenderer is checked for
 * drawing a spawner's Pokemon from its NBT entry.
 */
package com.dorsalio.deltaclient.render.pokemon

import com.cobblemon.mod.common.client.render.ModelLayer
import com.cobblemon.mod.common.client.render.ModelTextureSupplier
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.cobblemon.mod.common.client.render.models.blockbench.PosableModel
import com.cobblemon.mod.common.client.render.models.blockbench.repository.RenderContext
import com.cobblemon.mod.common.client.render.models.blockbench.repository.VaryingModelRepository
import com.cobblemon.mod.common.entity.PoseType
import com.dorsalio.deltaclient.util.DeltaSpawnerRenderer
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents
import net.fabricmc.loader.impl.StandInHost
import net.minecraft.class_1921
import net.minecraft.class_2487
import net.minecraft.class_2960
import net.minecraft.class_4587
import net.minecraft.class_4588
import net.minecraft.class_4597
import net.minecraft.class_630
import org.joml.Vector2f
import org.joml.Vector3f
import org.joml.Vector4f
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class RenderBatchingTest {
    /** Records each vertex as {x, y, z, nx, ny, nz}. */
    private class Recorder : class_4588 {
        val vertices = mutableListOf<FloatArray>()
        override fun method_23919(x: Float, y: Float, z: Float, color: Int, u: Float, v: Float, overlay: Int, light: Int, nx: Float, ny: Float, nz: Float) {
            vertices += floatArrayOf(x, y, z, nx, ny, nz)
        }
    }

    /** A part with one face at x = 16 model units (one block), facing +x. */
    private fun part(children: Map<String, class_630> = emptyMap()): class_630 {
        // The corners span y and z from 0 to 16 at a fixed x, so each part adds one quad of four
        // vertices.
        val corners = arrayOf(Vector3f(16f, 0f, 0f), Vector3f(16f, 16f, 0f), Vector3f(16f, 16f, 16f), Vector3f(16f, 0f, 16f))
        val face = class_630.class_593(corners.map { class_630.class_618(it, 0f, 0f) }.toTypedArray(), Vector3f(1f, 0f, 0f))
        return class_630(listOf(class_630.class_628(arrayOf(face))), children)
    }

    /**
     * Positions and normals are compared to within 1e-5 to allow for float error after the
     * rotation.
     */
    private fun assertVertex(expected: FloatArray, actual: FloatArray) = assertArrayEquals(expected, actual, 1e-5f)

    @Test
    fun `a frame runs through the pipeline and the CPU skinner moves vertices by the bone palette`() {
        val host = StandInHost.start()
        // These two fields give the child the one-block pivot and the quarter turn that the vertex
        // checks below rely on.
        val child = part().apply { field_3657 = 16f; field_3675 = (Math.PI / 2).toFloat() }
        val model = PosableModel(part(mapOf("child" to child)))
        val texture = class_2960.method_60655("deltaclient", "textures/pokemon/test.png")
        val recorder = Recorder()
        var drawn = false
        var batched = true
        var handedToBatcher = true
        // The draw runs inside the BEFORE_ENTITIES callback, so it happens within the frame that
        // renderWorld starts.
        WorldRenderEvents.BEFORE_ENTITIES.register {
            // The pose lifts everything by 2 on y, which is why every expected vertex has y = 2.
            val stack = class_4587().apply { method_46416(0f, 2f, 0f) }
            batched = PokemonRenderPipeline.batchingNow()
            handedToBatcher = PosableBatch.render(model, RenderContext(), texture, stack, 0, 0, -1)
            drawn = PokemonRenderPipeline.onRender(model, stack, recorder, 0xF000F0, 0, -1)
        }
        // The frame count is read before rendering, so the check below shows that exactly one
        // frame passed.
        val frame = PokemonRenderStats.frame
        host.renderWorld()

        assertEquals(frame + 1, PokemonRenderStats.frame)
        // Without a GL context no GPU path opens, so the model is skinned on the CPU.
        assertFalse(batched)
        assertFalse(handedToBatcher)
        assertTrue(drawn)
        // The root's quad gives four vertices and the child's quad gives four more.
        assertEquals(8, recorder.vertices.size)
        // The root face stays where it was, lifted by the pose; the child's face turns a quarter
        // about y around its pivot one block out, and its normal turns with it.
        assertVertex(floatArrayOf(1f, 2f, 0f, 1f, 0f, 0f), recorder.vertices[0])
        // The child's first corner, (1, 0, 0) in blocks, turns to (0, 0, -1), and the pivot adds 1
        // on x, which gives (1, 2, -1) after the lift.
        assertVertex(floatArrayOf(1f, 2f, -1f, 0f, 0f, -1f), recorder.vertices[4])
        // The last corner, (1, 0, 1) in blocks, turns to (1, 0, -1), and the pivot makes it (2, 2,
        // -1).
        assertVertex(floatArrayOf(2f, 2f, -1f, 0f, 0f, -1f), recorder.vertices[7])

        // A hidden child's quads are skipped.
        child.field_3665 = false
        recorder.vertices.clear()
        host.renderWorld()
        // Only the root's four vertices remain.
        assertEquals(4, recorder.vertices.size)
    }

    @Test
    fun `a mirrored bone mirrors its normals and a zero scale gives a zero normal`() {
        val root = part().apply { field_37938 = -1f }
        val skinned = SkinnedModel.bake(PosableModel(root))!!
        val palette = BonePalette()
        val skinner = CpuSkinner()
        val recorder = Recorder()
        // The palette is built again after each change to the part, before the next skin and
        // write.
        palette.build(skinned)
        skinner.skin(palette, class_4587().method_23760())
        skinner.write(recorder, -1, 0, 0)
        assertVertex(floatArrayOf(-1f, 0f, 0f, -1f, 0f, 0f), recorder.vertices[0])

        root.field_37938 = 0f
        // With both of these at zero the vertex collapses to the origin, and the expected normal
        // is zero rather than a unit vector.
        root.field_37939 = 0f
        recorder.vertices.clear()
        palette.build(skinned)
        skinner.skin(palette, class_4587().method_23760())
        skinner.write(recorder, -1, 0, 0)
        assertVertex(floatArrayOf(0f, 0f, 0f, 0f, 0f, 0f), recorder.vertices[0])
    }

    private fun layer(texture: String, emissive: Boolean = false, translucent: Boolean = false, cull: Boolean = false,
                      tint: Vector4f = Vector4f(1f, 1f, 1f, 1f), scrolling: Vector2f? = null) = ModelLayer().apply {
        val id = class_2960.method_60655("deltaclient", texture)
        this.texture = ModelTextureSupplier { id }
        this.emissive = emissive
        this.translucent = translucent
        this.translucent_cull = cull
        this.tint = tint
        this.scrolling = scrolling
    }

    @Test
    fun `the layer plan groups adjacent slots of one cull and blend state into passes of at most five`() {
        val model = PosableModel(part())
        val primary = class_2960.method_60655("deltaclient", "body")
        val plan = LayerPlan()
        // The primary texture plus five layers: eyes is emissive, glass is translucent at half
        // alpha, shell is translucent and culled, and water scrolls.
        plan.build(model, primary, -1, listOf(
            layer("eyes", emissive = true),
            layer("glass", translucent = true, tint = Vector4f(1f, 1f, 1f, 0.5f)),
            layer("shell", translucent = true, cull = true),
            layer("water", scrolling = Vector2f(0f, 1f)),
            layer("after"),
        ), FloatingState(), 1f, 1f, 1f, 1f)

        // The primary and the first three layers take GPU slots; water and after do not.
        assertEquals(4, plan.slotCount)
        assertEquals(3, plan.passCount)
        assertEquals(listOf(0, 2, 3), plan.passStart.take(3))
        // Pass 0 holds the primary and eyes, culled and unblended. Glass breaks off as unculled
        // and blended. Shell is blended but culled, so it opens a third pass.
        assertEquals(listOf(2, 1, 1), plan.passLength.take(3))
        assertEquals(listOf(true, false, true), plan.passCull.take(3).toList())
        assertEquals(listOf(false, true, true), plan.passBlend.take(3).toList())
        assertEquals(listOf(0, 2, 4, 5), plan.flags.take(4))
        // Slot 2 is glass, and its half-alpha tint is expected packed with alpha 0x7F over full
        // colour channels.
        assertEquals(0x7FFFFFFF, plan.tints[2])
        assertTrue(plan.translucent())
        // The scrolling layer and every layer after it are left to the CPU renderer, in order.
        assertEquals(listOf("water", "after"), plan.cpuLayers.map { it.texture!!.invoke(FloatingState())!!.method_12832() })

        // Six slots, the primary and five plain layers, exceed the limit of five per pass, so they
        // split 5 and 1.
        plan.build(model, primary, -1, (1..5).map { layer("plain$it") }, null, 1f, 1f, 1f, 1f)
        assertEquals(2, plan.passCount)
        assertEquals(listOf(5, 1), plan.passLength.take(2))
        // None of the plain layers is translucent.
        assertFalse(plan.translucent())
    }

    @Test
    fun `a Pokemon in a spawner is drawn from its entry's species and aspects, and the pose stack is left as found`() {
        val model = PosableModel(part())
        val texture = class_2960.method_60655("cobblemon", "textures/pokemon/bulbasaur.png")
        // Registering the model and texture under bulbasaur lets the spawner find them from the
        // species name in the NBT.
        VaryingModelRepository.registerPoser(class_2960.method_60655("cobblemon", "bulbasaur"), model, texture)
        val nbt = class_2487().apply {
            method_10582("species", "bulbasaur")
            // The aspects compound has a shiny key with an empty value, and the assertion below
            // expects its keys as the aspects.
            method_10566("aspects", class_2487().apply { method_10582("shiny", "") })
        }
        val entry = class_2487().apply { method_10582("id", "cobblemon:pokemon"); method_10566("nbt", nbt) }
        val layers = mutableListOf<class_1921>()
        val stack = class_4587()
        // The buffer source records each render layer it is asked for and hands back a fresh
        // Recorder for the vertices.
        DeltaSpawnerRenderer.renderPokemonInSpawner(0.5f, stack, class_4597 { layers += it; Recorder() }, 0xF000F0, entry, 0.0, 9.0)

        // Exactly one layer is requested, and it is built from the registered texture.
        assertEquals(listOf(class_1921.method_23576(texture)), layers)
        val state = model.context.request(RenderContext.POSABLE_STATE)!!
        assertEquals(setOf("shiny"), state.currentAspects)
        assertEquals(PoseType.STAND, state.currentPoseType)
        assertTrue(stack.method_22911())
    }
}
