/*
 * Bakes the blocks and fluids of a cached portal region into two vertex buffers, one opaque and
 * one translucent, then draws them at positions relative to a fixed center. advance does the
 * baking on the render thread in time-sliced steps and visits sections nearest the center first.
 * It reads each block through SnapshotView, which can mask states and serves light and biome
 * colour from the region. The tessellated output goes into SnapshotConsumer, which groups vertices
 * into quads, bakes light into their colour and writes them to a MeshPart. Once every section is
 * visited, both parts upload and the region is released; the draw methods do nothing before then,
 * and after close every call does nothing.
 */
package com.dorsalio.deltaclient.ultraportal

import com.mojang.blaze3d.systems.RenderSystem
import com.dorsalio.deltaclient.ultraportal.bobby.CachedPortalRegion
import dev.delta.deltamod.blocks.UltraPortalFrameBlock
import dev.delta.deltamod.client.UltraPortalFrameModels
import net.fabricmc.fabric.api.renderer.v1.model.SpriteFinder
import net.minecraft.class_1059
import net.minecraft.class_1920
import net.minecraft.class_1921
import net.minecraft.class_1922
import net.minecraft.class_1923
import net.minecraft.class_1944
import net.minecraft.class_2248
import net.minecraft.class_2338
import net.minecraft.class_2350
import net.minecraft.class_2464
import net.minecraft.class_2586
import net.minecraft.class_2680
import net.minecraft.class_2823
import net.minecraft.class_287
import net.minecraft.class_290
import net.minecraft.class_291
import net.minecraft.class_293
import net.minecraft.class_310
import net.minecraft.class_3568
import net.minecraft.class_3610
import net.minecraft.class_4587
import net.minecraft.class_4588
import net.minecraft.class_4608
import net.minecraft.class_4696
import net.minecraft.class_5819
import net.minecraft.class_5944
import net.minecraft.class_6539
import net.minecraft.class_765
import net.minecraft.class_8251
import net.minecraft.class_8527
import net.minecraft.class_9799
import org.joml.Vector3d
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import kotlin.math.max

/** Block mesh baked from a [CachedPortalRegion]. Built incrementally and drawn on the render thread. */
class CachedTerrainMesh(
    region: CachedPortalRegion,
    private val center: Vector3d,
    destination: UltraPortalEndpoint? = null,
) : AutoCloseable {
    /**
     * Held only while baking; advance treats a null source as finished.
     */
    private var source: CachedPortalRegion? = region
    /**
     * A mask exists only when a destination was given.
     */
    private var view: SnapshotView? = SnapshotView(region, destination?.let(::PortalPreviewMask))
    private val solid = MeshPart(transparent = false)
    private val translucent = MeshPart(transparent = true)
    private val pose = class_4587()
    private val random = class_5819.method_43047()
    private val pos = class_2338.class_2339()
    /**
     * Lists every 16-block section the region reports, sorted by squared distance from the
     * section's middle to center, so a bake cut short by MAX_VERTICES keeps the nearest terrain.
     * For example, section (0, 0, 0) has its middle at (8, 8, 8); with center (8, 70, 8), dy is
     * -62 and the key is 3844.
     */
    private val sections = region.chunkPositions().flatMap { packed ->
        val x = class_1923.method_8325(packed)
        val z = class_1923.method_8332(packed)
        region.sectionYs(x, z).map { Section(x, it, z) }
    }.sortedBy { section ->
        val dx = section.chunkX * 16 + 8 - center.x
        val dy = section.sectionY * 16 + 8 - center.y
        val dz = section.chunkZ * 16 + 8 - center.z
        dx * dx + dy * dy + dz * dz
    }

    /**
     * These cursors persist across advance calls, so each call resumes at the next unvisited
     * block.
     */
    private var sectionIndex = 0
    private var localIndex = 0
    /**
     * Counts vertices actually written to either builder, so MAX_VERTICES caps both parts
     * together.
     */
    private var vertices = 0
    private var complete = false
    private var closed = false
    private var loggedModelFailure = false

    val vertexCount: Int get() = vertices

    /**
     * Per-vertex size of the vertex format plus 6 bytes, times vertices written; upload does not
     * lower it.
     */
    val estimatedBytes: Long
        get() = vertices.toLong() * (class_290.field_1575.method_1362() + 6)

    /**
     * Returns false when the time budget runs out with work left, and true once finished or
     * closed; call it repeatedly on the render thread until it returns true.
     */
    fun advance(maxNanos: Long = 2_000_000): Boolean {
        if (complete || closed) return true
        RenderSystem.assertOnRenderThread()
        val region = source ?: return true
        val view = checkNotNull(view)
        val started = System.nanoTime()
        val dispatcher = class_310.method_1551().method_1541()

        var checked = 0
        // Reaching the cap ends the loop early: remaining sections are skipped and the mesh is
        // uploaded as it stands.
        while (sectionIndex < sections.size && vertices < MAX_VERTICES) {
            val section = sections[sectionIndex]
            // localIndex packs x in bits 0–3, z in bits 4–7 and y in bits 8–11. For example, 291
            // (0x123) gives offsets x 3, z 2, y 1.
            val x = section.chunkX * 16 + (localIndex and 15)
            val z = section.chunkZ * 16 + ((localIndex shr 4) and 15)
            val y = section.sectionY * 16 + (localIndex shr 8)
            localIndex++
            if (localIndex >= 16 * 16 * 16) { localIndex = 0; sectionIndex++ }
            // Sections are whole 16-cubes but the region bounds can be narrower; blocks outside
            // them are skipped yet still count toward the timing check.
            if (x in region.minX..region.maxX && y in region.minY..region.maxY && z in region.minZ..region.maxZ) {
                pos.method_10103(x, y, z)
                val state = view.method_8320(pos)
                if (!state.method_26215()) {
                    // Only states whose layer equals the translucent layer go to translucent;
                    // every other layer is baked into solid.
                    val part = if (class_4696.method_23679(state) == class_1921.method_23583()) translucent else solid
                    try {
                        // Only states with this render shape take the model path; every non-air
                        // state still reaches the fluid step below.
                        if (state.method_26217() == class_2464.field_11458) {
                            pose.method_22903()
                            try {
                                // Here the pose carries the block position, so the consumer offset
                                // is zeroed, unlike the fluid path.
                                pose.method_22904(x - center.x, y - center.y, z - center.z)
                                part.consumer.offset(0f, 0f, 0f)
                                // The split path applies only to a lit UltraPortalFrameBlock whose
                                // model yields an eye layer from findEyeLayer.
                                val ultraPortal = (state.method_26204() as? UltraPortalFrameBlock)?.takeIf { state.method_11654(UltraPortalFrameBlock.LIT) }
                                val split = ultraPortal?.let { UltraPortalFrameModels.findEyeLayer(dispatcher.method_3349(state)) }
                                if (split == null) {
                                    dispatcher.method_3355(state, pos, view, pose, part.consumer, true, random)
                                } else {
                                    dispatcher.method_3350().method_3374(
                                        view,
                                        split.base(),
                                        state,
                                        pos,
                                        pose,
                                        part.consumer,
                                        true,
                                        random,
                                        state.method_26190(pos),
                                        class_4608.field_21444,
                                    )
                                    // Ends the base geometry first so leftover base vertices never
                                    // join overlay vertices when part is the translucent part
                                    // itself.
                                    part.consumer.finishBlock()

                                    // Overlay quads always go to the translucent part with white
                                    // colour and fixed full light, whatever light the region
                                    // stores.
                                    val overlayConsumer = translucent.consumer
                                    overlayConsumer.offset(0f, 0f, 0f)
                                    val sprites = SpriteFinder.get(
                                        class_310.method_1551().method_1554().method_24153(class_1059.field_5275),
                                    )
                                    split.overlay().forEach { quad ->
                                        val face = quad.cullFace()
                                        // Quads with a cull face are drawn only when method_9607
                                        // reports that face against its neighbour; quads without
                                        // one are always drawn.
                                        if (face == null || class_2248.method_9607(state, view, pos, face, pos.method_10093(face))) {
                                            overlayConsumer.method_22919(
                                                pose.method_23760(),
                                                quad.toBakedQuad(sprites.find(quad)),
                                                1f,
                                                1f,
                                                1f,
                                                1f,
                                                // full block and sky light
                                                15728880,
                                                class_4608.field_21444,
                                            )
                                        }
                                    }
                                    overlayConsumer.finishBlock()
                                }
                                // In the split path this is a no-op, since finishBlock already
                                // cleared pending and count.
                                part.consumer.finishBlock()
                            } finally { pose.method_22909() }
                        }

                        val fluid = state.method_26227()
                        if (!fluid.method_15769()) {
                            val fluidPart = if (class_4696.method_23680(fluid) == class_1921.method_23583()) translucent else solid
                            // Clearing the low four bits gives the 16-aligned corner holding the
                            // block: 37 becomes 32 and -3 becomes -16. The offset is that corner
                            // minus center, added to every position the fluid renderer writes.
                            val chunkX = x and 15.inv()
                            val chunkY = y and 15.inv()
                            val chunkZ = z and 15.inv()
                            fluidPart.consumer.offset((chunkX - center.x).toFloat(), (chunkY - center.y).toFloat(), (chunkZ - center.z).toFloat())
                            dispatcher.method_3352(pos, view, fluidPart.consumer, state, fluid)
                            fluidPart.consumer.finishBlock()
                        }
                    } catch (ex: RuntimeException) {
                        solid.consumer.discardPartialQuad()
                        translucent.consumer.discardPartialQuad()
                        if (!loggedModelFailure) {
                            LOGGER.warn("Skipping unsupported cached portal block model at {}: {}", pos.method_10062(), ex.message)
                            loggedModelFailure = true
                        }
                    }
                }
            }

            // The clock is read only every 32 blocks; the budget is raised to at least 1 ns, so a
            // zero or negative maxNanos still returns after each 32 blocks.
            if ((++checked and 31) == 0 && System.nanoTime() - started >= maxNanos.coerceAtLeast(1)) return false
        }

        // After both uploads the region and view are dropped, and complete lets the draw methods
        // run.
        solid.upload()
        translucent.upload()
        complete = true
        source = null
        this.view = null
        return true
    }

    /**
     * Opaque terrain goes first with depth writes on, so translucent terrain is then blended over
     * it.
     */
    fun draw(shader: class_5944) {
        drawOpaque(shader)
        drawTranslucent(shader)
    }

    /** Draws only the opaque cached terrain. */
    fun drawOpaque(shader: class_5944) {
        if (!complete || closed) return
        RenderSystem.assertOnRenderThread()
        // The finally block runs the closing shader call and the buffer unbind even if drawing
        // throws.
        shader.method_34586()
        try {
            RenderSystem.depthMask(true)
            RenderSystem.disableBlend()
            solid.draw()
        } finally {
            class_291.method_1354()
            shader.method_34585()
        }
    }

    /** Draws only the translucent cached terrain. */
    fun drawTranslucent(shader: class_5944) {
        if (!complete || closed) return
        RenderSystem.assertOnRenderThread()
        shader.method_34586()
        try {
            RenderSystem.enableBlend()
            RenderSystem.defaultBlendFunc()
            // Depth writes are off so translucent faces don't hide each other; the finally
            // restores depth writes and turns blending off.
            RenderSystem.depthMask(false)
            translucent.draw()
        } finally {
            class_291.method_1354()
            RenderSystem.depthMask(true)
            RenderSystem.disableBlend()
            shader.method_34585()
        }
    }

    /**
     * Can be called more than once and at any point, before or after upload.
     */
    override fun close() {
        if (closed) return
        closed = true
        source = null
        view = null
        solid.close()
        translucent.close()
    }

    /**
     * Holds a 65,536-byte allocation, a builder writing quads in the field_1575 format, and the
     * vertex buffer made at upload.
     */
    private inner class MeshPart(private val transparent: Boolean) : AutoCloseable {
        private var memory: class_9799? = class_9799(65_536)
        private val builder = class_287(memory!!, class_293.class_5596.field_27382, class_290.field_1575)
        val consumer = SnapshotConsumer(builder)
        private var buffer: class_291? = null

        fun upload() {
            // If this yields null, buffer stays null and draw does nothing.
            val mesh = builder.method_60794()
            try {
                if (mesh != null) {
                    // Transparent meshes take an extra step that uses memory, which is why memory
                    // is freed only afterwards.
                    if (transparent) mesh.method_60819(memory!!, class_8251.field_43360)
                    buffer = class_291(class_291.class_8555.field_44793).also { uploaded ->
                        uploaded.method_1353()
                        uploaded.method_1352(mesh)
                    }
                }
            } finally {
                // Runs even when upload fails; memory is nulled so close never frees it twice.
                class_291.method_1354()
                memory?.close()
                memory = null
            }
        }

        fun draw() {
            buffer?.apply {
                method_1353()
                method_35665()
            }
        }

        override fun close() {
            buffer?.close()
            buffer = null
            memory?.close()
            memory = null
        }
    }

    private data class Section(val chunkX: Int, val sectionY: Int, val chunkZ: Int)

    /**
     * Renderer calls arrive one vertex at a time; a vertex is committed when the next one begins
     * or on finishBlock. Every four committed vertices form a quad written with position, UV and
     * colour only, and overlay, second UV and normal calls are ignored.
     */
    private inner class SnapshotConsumer(private val builder: class_287) : class_4588 {
        /**
         * Room for 4 vertices of 9 floats each: x, y, z, u, v, r, g, b, a.
         */
        private val quad = FloatArray(36)
        private var count = 0
        private var pending = false
        private var x = 0f
        private var y = 0f
        private var z = 0f
        private var u = 0f
        private var v = 0f
        private var r = 1f
        private var g = 1f
        private var b = 1f
        private var a = 1f
        private var light = 1f
        private var offsetX = 0f
        private var offsetY = 0f
        private var offsetZ = 0f

        fun offset(x: Float, y: Float, z: Float) {
            offsetX = x; offsetY = y; offsetZ = z
        }

        override fun method_22912(x: Float, y: Float, z: Float): class_4588 {
            flushVertex()
            this.x = x + offsetX
            this.y = y + offsetY
            this.z = z + offsetZ
            // Each new vertex starts white at full light, so calls a renderer leaves out keep
            // these values.
            u = 0f; v = 0f; r = 1f; g = 1f; b = 1f; a = 1f; light = 1f
            pending = true
            return this
        }

        override fun method_1336(r: Int, g: Int, b: Int, a: Int): class_4588 {
            this.r = r / 255f; this.g = g / 255f; this.b = b / 255f; this.a = a / 255f
            return this
        }

        override fun method_22913(u: Float, v: Float): class_4588 { this.u = u; this.v = v; return this }
        override fun method_60796(u: Int, v: Int): class_4588 = this
        /**
         * The larger of the two light values, clamped to 0..240, maps to a factor from 0.15 to 1:
         * 240 gives 1.0, 120 gives 0.575 and 0 gives 0.15.
         */
        override fun method_22921(u: Int, v: Int): class_4588 {
            val sky = max(u, v).coerceIn(0, 240) / 240f
            light = 0.15f + 0.85f * sky
            return this
        }
        override fun method_22914(x: Float, y: Float, z: Float): class_4588 = this

        private fun flushVertex() {
            if (!pending) return
            pending = false
            val i = count++ * 9
            quad[i] = x; quad[i + 1] = y; quad[i + 2] = z
            quad[i + 3] = u; quad[i + 4] = v
            // Light scales only the RGB channels; alpha is kept.
            quad[i + 5] = r * light; quad[i + 6] = g * light; quad[i + 7] = b * light; quad[i + 8] = a
            if (count != 4) return
            count = 0
            // A quad that would pass the cap is dropped, but count is already reset, so the next
            // quad starts clean and vertices never exceeds MAX_VERTICES.
            if (vertices + 4 > MAX_VERTICES) return
            repeat(4) { vertex ->
                val i = vertex * 9
                builder.method_22912(quad[i], quad[i + 1], quad[i + 2])
                    .method_22913(quad[i + 3], quad[i + 4])
                    .method_22915(quad[i + 5], quad[i + 6], quad[i + 7], quad[i + 8])
            }
            vertices += 4
        }

        /** Flushes the pending vertex and drops any incomplete quad at the end of a block. */
        fun finishBlock() {
            flushVertex()
            count = 0
        }

        /** Drop a partial emitter quad after a block-model failure; never splice it into another block. */
        fun discardPartialQuad() {
            pending = false
            count = 0
        }
    }

    /**
     * A read-only world view over the region, with no block entities.
     */
    private class SnapshotView(
        private val region: CachedPortalRegion,
        private val mask: PortalPreviewMask?,
    ) : class_1920 {
        /**
         * The light engine's provider returns no chunks; light levels come from method_8314
         * instead, read from packed region light.
         */
        private val lightEngine = class_3568(object : class_2823 {
            override fun method_12246(x: Int, z: Int): class_8527? = null
            override fun method_16399(): class_1922 = this@SnapshotView
        }, false, false)

        override fun method_8320(pos: class_2338): class_2680 {
            val state = region.blockState(pos.method_10263(), pos.method_10264(), pos.method_10260())
            // A null from the mask keeps the stored state.
            return mask?.filter(state, pos.method_10263(), pos.method_10264(), pos.method_10260()) ?: state
        }
        override fun method_8316(pos: class_2338): class_3610 = method_8320(pos).method_26227()
        override fun method_8321(pos: class_2338): class_2586? = null
        /**
         * Counts rows inclusively: minY -64 and maxY 319 give 384.
         */
        override fun method_31605(): Int = region.maxY - region.minY + 1
        override fun method_31607(): Int = region.minY
        override fun method_22336(): class_3568 = lightEngine

        override fun method_8314(layer: class_1944, pos: class_2338): Int {
            val packed = region.packedLight(pos.method_10263(), pos.method_10264(), pos.method_10260())
            // The layer chooses which of the two packed components is returned.
            return if (layer == class_1944.field_9284) class_765.method_24187(packed) else class_765.method_24186(packed)
        }

        /**
         * The larger of the field_9282 level and the field_9284 level less skyDarken.
         */
        override fun method_22335(pos: class_2338, skyDarken: Int): Int =
            max(method_8314(class_1944.field_9282, pos), method_8314(class_1944.field_9284, pos) - skyDarken)

        override fun method_23752(pos: class_2338, resolver: class_6539): Int =
            region.biomeColor(pos.method_10263(), pos.method_10264(), pos.method_10260(), resolver)

        /**
         * A fixed shade factor per face; without shading every face gets 1.
         */
        override fun method_24852(direction: class_2350, shade: Boolean): Float {
            if (!shade) return 1f
            return when (direction) {
                class_2350.field_11033 -> 0.5f
                class_2350.field_11036 -> 1f
                class_2350.field_11043, class_2350.field_11035 -> 0.8f
                class_2350.field_11039, class_2350.field_11034 -> 0.6f
            }
        }
    }

    companion object {
        /**
         * 262,144 vertices is 65,536 quads shared by both parts.
         */
        private const val MAX_VERTICES = 262_144
        private val LOGGER: Logger = LoggerFactory.getLogger("DeltaClient/UltraPortalTerrain")
    }
}
