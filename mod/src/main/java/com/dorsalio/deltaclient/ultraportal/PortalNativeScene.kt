/*
 * Renders the world seen from a portal's target endpoint into an offscreen color target, using its
 * own renderer, buffer set, camera, light texture and a cached level that is filled tile by tile.
 * Callers queue tiles with enqueue and evict, and each render call first drops every evicted tile,
 * then runs one install or maintenance step, then draws. Every such step runs inside scoped, which
 * puts this scene's level, renderer, buffers, target and camera on the client and restores the
 * previous ones afterwards. The first render hands the level to the renderer, and close releases
 * everything in a fixed order on the render thread.
 */
package com.dorsalio.deltaclient.ultraportal

import com.mojang.blaze3d.systems.RenderSystem
import com.dorsalio.deltaclient.mixin.PortalGameRendererAccessor
import com.dorsalio.deltaclient.mixin.PortalMinecraftAccessor
import com.dorsalio.deltaclient.ultraportal.bobby.CachedPortalRegion
import java.util.ArrayDeque
import java.util.LinkedHashMap
import kotlin.math.floor
import net.minecraft.class_2350
import net.minecraft.class_243
import net.minecraft.class_310
import net.minecraft.class_4184
import net.minecraft.class_4599
import net.minecraft.class_6367
import net.minecraft.class_638
import net.minecraft.class_757
import net.minecraft.class_761
import net.minecraft.class_765
import net.minecraft.class_9779
import org.joml.Matrix4f
import org.joml.Vector3d

/**
 * distance is passed to the cached level and the projection, and scoped multiplies it by 16 for
 * the render distance, so 8 becomes 128f.
 */
class PortalNativeScene(
    private val target: UltraPortalEndpoint,
    private val distance: Int,
    private val viewingSide: Float
) : AutoCloseable {
    private val client = class_310.method_1551()
    private val sourceLevel: class_638
    private val buffers: class_4599
    private val renderer: class_761
    private val camera: PreviewCamera
    private val previewLight: PortalLightTexture
    private val level: PortalCachedLevel
    /**
     * Stays null until the first render creates it at the requested size, so texture reports -1
     * before then and after close.
     */
    private var output: class_6367? = null
    /**
     * Set by the first render that completes the renderer setup; until then prepareTargetSize
     * never consults PortalIrisBridge.
     */
    private var initialized = false
    private var closed = false
    /**
     * Insertion-ordered, so tiles install oldest first; enqueueing an existing key replaces the
     * region but keeps its place in the queue.
     */
    private val pending = LinkedHashMap<Long, CachedPortalRegion>()
    /**
     * Filled by evict and drained completely at the start of the next render, before any install
     * step.
     */
    private val removals = ArrayDeque<Pair<Int, Int>>()
    var lastUploadNanos: Long = 0
        private set
    var initializationCount: Int = 0
        private set
    var targetResizeCount: Int = 0
        private set
    var lastTargetResizeNanos: Long = 0
        private set
    var lastPrepareNanos: Long = 0
        private set
    var lastWorldRenderNanos: Long = 0
        private set
    var renderCount: Long = 0
        private set
    /**
     * Stays true across frames while the bridge reports the resize as not ready, and render
     * returns false without drawing until it clears.
     */
    var targetResizePending: Boolean = false
        private set
    /**
     * Copied from the real level each time scoped runs, then applied to the cached level so its
     * time follows the real one; 6000 is used when there is no level.
     */
    private var clientLevelTime: Long = 0
    private var clientLevelDayTime: Long = 6000L

    init {
        // Throws IllegalArgumentException when the client has no level or no registry access,
        // before anything is allocated.
        sourceLevel = requireNotNull(client.field_1687) { "Portal scene requires a live level" }
        requireNotNull(client.method_1562()) { "Portal scene requires registry access" }
        // Runs before the buffers and renderer exist, so a throw here leaves nothing to release.
        PortalCachedLevel.resolveDimensionType(sourceLevel, target)
        buffers = class_4599(1)
        renderer = class_761(
            client,
            client.method_1561(),
            client.method_31975(),
            buffers
        )
        camera = PreviewCamera()
        previewLight = PortalLightTexture()
        // If building the cached level fails, the renderer and buffers just created are closed;
        // runCatching keeps a cleanup error from replacing the original failure.
        try {
            level = PortalSceneContext.enter().use {
                PortalCachedLevel(sourceLevel, target, renderer, distance, viewingSide)
            }
        } catch (failure: Throwable) {
            runCatching { renderer.close() }
            runCatching { PortalBufferCleanup.close(buffers) }
            throw failure
        }
    }

    val texture: Int get() = output?.method_30277() ?: -1
    val chunkCount: Int get() = level.chunkCount
    val pendingCount: Int get() = pending.size
    val installedChunkCount: Long get() = level.installedChunkCount

    fun needsTile(tileX: Int, tileZ: Int): Boolean = level.needsTile(tileX, tileZ)
    /**
     * Uses the same packing as tileKey, so callers must enqueue with tileKey(tileX, tileZ) for
     * this check and evict to find the entry.
     */
    fun isPending(tileX: Int, tileZ: Int): Boolean = pending.containsKey(tileKey(tileX, tileZ))

    fun enqueue(key: Long, region: CachedPortalRegion) {
        pending[key] = region
    }

    /**
     * Removes a queued tile that has not been installed yet and also schedules the drop, so the
     * cached level loses the tile either way.
     */
    fun evict(tileX: Int, tileZ: Int) {
        pending.remove(tileKey(tileX, tileZ))
        removals.add(tileX to tileZ)
    }

    /**
     * Returns the size to render at: the requested size, or the current output size while a bridge
     * resize is still pending.
     */
    fun prepareTargetSize(width: Int, height: Int): Pair<Int, Int> {
        check(!closed)
        // Reset here so the figure covers only this frame; render then adds any time spent
        // creating or resizing output.
        lastTargetResizeNanos = 0
        // Before initialization the bridge is never asked, and the pending flag is simply cleared.
        if (initialized && (targetResizePending ||
                PortalIrisBridge.needsTargetResize(this, width, height))) {
            val started = System.nanoTime()
            val ready = scoped {
                PortalIrisBridge.prepare(level.method_27983(), this).use {
                    PortalIrisBridge.beginTargetResize(this, width, height)
                }
            }
            lastTargetResizeNanos = System.nanoTime() - started
            // If not ready, output must already exist, because checkNotNull throws otherwise; the
            // caller keeps the old size until a later call succeeds.
            targetResizePending = !ready
            if (!ready) return checkNotNull(output).let { it.field_1482 to it.field_1481 }
        } else {
            targetResizePending = false
        }
        return width to height
    }

    fun render(
        source: UltraPortalEndpoint,
        sourceCamera: class_4184,
        tracker: class_9779,
        gameRenderer: class_757,
        lightTexture: class_765,
        modelView: Matrix4f,
        projection: Matrix4f,
        width: Int,
        height: Int,
        prepareResize: Boolean = true
    ): Boolean {
        // Every timing is reset so that a frame that returns early reports zero for the stages it
        // skipped.
        check(!closed)
        lastPrepareNanos = 0
        lastUploadNanos = 0
        lastWorldRenderNanos = 0
        // With prepareResize false the caller is expected to have called prepareTargetSize
        // already, and this frame never returns false.
        if (prepareResize) {
            prepareTargetSize(width, height)
            if (targetResizePending) return false
        }
        // Reuses output when it matches the size; otherwise creates it or resizes it, and both
        // cases count in targetResizeCount.
        val color = output?.takeIf {
            it.field_1482 == width && it.field_1481 == height
        } ?: run {
            val resizeStart = System.nanoTime()
            PortalRenderState(false).use {
                (output ?: class_6367(width, height, true, class_310.field_1703).also { created ->
                    output = created
                }).also { target ->
                    if (target.field_1482 != width || target.field_1481 != height) {
                        target.method_1234(width, height, class_310.field_1703)
                    }
                    targetResizeCount++
                    lastTargetResizeNanos += System.nanoTime() - resizeStart
                }
            }
        }

        // Counts frames that reach drawing, including ones whose drawing later throws.
        renderCount++
        val sourceCenter = PortalGeometry.center(
            source.x,
            source.y,
            source.z,
            source.axis == class_2350.class_2351.field_11048,
            source.width
        )
        val targetCenter = PortalGeometry.center(
            target.x,
            target.y,
            target.z,
            target.axis == class_2350.class_2351.field_11048,
            target.width
        )
        val sourcePosition = sourceCamera.method_19326()
        // Maps the source camera's position from the source portal's center to the matching point
        // at the target portal, taking both portals' axes into account.
        val eye = PortalGeometry.destinationCamera(
            sourceCenter,
            targetCenter,
            source.axis == class_2350.class_2351.field_11048,
            target.axis == class_2350.class_2351.field_11048,
            Vector3d(sourcePosition.field_1352, sourcePosition.field_1351, sourcePosition.field_1350)
        )
        // The same angle turns the preview camera in degrees and the view matrix in radians, so
        // both agree.
        val angle = PortalGeometry.rotation(
            source.axis == class_2350.class_2351.field_11048,
            target.axis == class_2350.class_2351.field_11048
        )
        camera.move(level, sourceCamera, eye, Math.toDegrees(angle).toFloat())
        val view = Matrix4f(modelView).rotateY(angle.toFloat())
        val nativeProjection = PortalRenderDistance.projection(projection, distance)

        // The freshly ensured color target is passed explicitly so the client draws into it while
        // the block runs.
        scoped(color) {
            val prepareStart = System.nanoTime()
            val scope = PortalIrisBridge.prepare(level.method_27983(), this)
            lastPrepareNanos = System.nanoTime() - prepareStart
            scope.use {
                // One-time setup happens inside the scope, because it needs the client swapped to
                // this scene.
                if (!initialized) {
                    renderer.method_14491(client.method_1478())
                    renderer.method_3244(level)
                    initialized = true
                    initializationCount++
                }
                // clientLevelTime and clientLevelDayTime were captured by scoped just before this
                // block, from the level the client had before the swap.
                level.method_29089(clientLevelTime)
                level.method_8435(clientLevelDayTime)
                level.method_8533()
                previewLight.update(lightTexture, tracker.method_60637(false))
                // floor keeps negative coordinates rounding down: eye.x of -5 gives floor(-0.3125)
                // = -1, while toInt alone would give 0.
                level.updateViewCenter(floor(eye.x / 16).toInt(), floor(eye.z / 16).toInt())
                val uploadStart = System.nanoTime()
                client.method_16011().method_15396("delta_portal_upload")
                try {
                    // All evictions are applied before an install, so a tile evicted and then
                    // enqueued again is dropped first and reinstalled.
                    while (removals.isNotEmpty()) {
                        val it = removals.removeFirst()
                        level.dropTile(it.first, it.second)
                    }
                    // At most one install step runs per frame; if installStep returns false the
                    // entry stays first and is retried next frame, and an empty queue runs
                    // maintenance instead.
                    val entry = pending.entries.firstOrNull()
                    if (entry == null) {
                        level.maintainStep()
                    } else if (level.installStep(entry.value)) {
                        pending.remove(entry.key)
                    }
                } finally {
                    // The finally closes the section opened by method_15396 even if an install
                    // throws.
                    lastUploadNanos = System.nanoTime() - uploadStart
                    client.method_16011().method_15407()
                }
                color.method_1235(true)
                // The projection set here is undone after the scope, once drawing is finished.
                gameRenderer.method_22709(nativeProjection)
                renderer.method_32133(
                    class_243(eye.x, eye.y, eye.z),
                    view,
                    nativeProjection
                )
                client.method_16011().method_15396("delta_portal_world")
                val renderStart = System.nanoTime()
                try {
                    renderer.method_22710(
                        tracker,
                        false,
                        camera,
                        gameRenderer,
                        previewLight.get(gameRenderer),
                        view,
                        nativeProjection
                    )
                } finally {
                    lastWorldRenderNanos = System.nanoTime() - renderStart
                    client.method_16011().method_15407()
                }
            }
        }
        // Puts back the caller's projection, replacing the one used for the portal view.
        gameRenderer.method_22709(projection)
        return true
    }

    // Swaps the client's level, renderer, target, buffers and camera state to this scene while block runs.
    private inline fun <T> scoped(targetBuffer: class_6367? = output, block: () -> T): T {
        // Every value is captured before anything is swapped, so the finally block can restore it
        // in reverse order.
        val oldLevel = client.field_1687
        val oldRenderer = client.field_1769
        val oldTarget = client.method_1522()
        val oldBuffers = client.method_22940()
        val access = client as PortalMinecraftAccessor
        val gameAccess = client.field_1773 as PortalGameRendererAccessor
        val oldCamera = gameAccess.`delta$portalCamera`()
        val oldHand = gameAccess.`delta$portalRenderHand`()
        val oldLight = gameAccess.`delta$portalLightTexture`()
        val oldDistance = gameAccess.`delta$portalRenderDistance`()
        clientLevelTime = oldLevel?.method_8510() ?: 0L
        clientLevelDayTime = oldLevel?.method_8532() ?: 6000L
        return PortalRenderState().use {
            PortalSceneContext.enter().use {
                try {
                    client.field_1687 = level
                    access.`delta$portalRenderer`(renderer)
                    access.`delta$portalBuffers`(buffers)
                    // With no target the client keeps its current one, yet the finally still
                    // writes oldTarget back, which does not change it.
                    if (targetBuffer != null) access.`delta$portalTarget`(targetBuffer)
                    gameAccess.`delta$portalCamera`(camera)
                    gameAccess.`delta$portalRenderHand`(false)
                    gameAccess.`delta$portalLightTexture`(previewLight.get(client.field_1773))
                    gameAccess.`delta$portalRenderDistance`(distance * 16f)
                    block()
                } finally {
                    // Runs even when block throws, so the client never keeps this scene's level,
                    // renderer or camera.
                    gameAccess.`delta$portalRenderDistance`(oldDistance)
                    gameAccess.`delta$portalLightTexture`(oldLight)
                    gameAccess.`delta$portalRenderHand`(oldHand)
                    gameAccess.`delta$portalCamera`(oldCamera)
                    access.`delta$portalTarget`(oldTarget)
                    access.`delta$portalBuffers`(oldBuffers)
                    access.`delta$portalRenderer`(oldRenderer)
                    client.field_1687 = oldLevel
                }
            }
        }
    }

    /**
     * Must run on the render thread; the closed flag makes repeat calls do nothing, and render or
     * prepareTargetSize afterwards fail their check.
     */
    override fun close() {
        RenderSystem.assertOnRenderThread()
        if (closed) return
        closed = true
        pending.clear()
        try {
            // Teardown runs inside scoped so the client points at this scene while its level and
            // renderer are released; each nested finally lets later steps run even if an earlier
            // one throws.
            scoped {
                try {
                    level.close()
                } finally {
                    try {
                        renderer.method_3244(null)
                    } finally {
                        try {
                            renderer.close()
                        } finally {
                            try {
                                PortalIrisBridge.release(this)
                            } finally {
                                try {
                                    PortalBufferCleanup.close(buffers)
                                } finally {
                                    previewLight.close()
                                }
                            }
                        }
                    }
                }
            }
        } finally {
            // output is deleted after scoped has restored the client's own target, and is set to
            // null even if deletion throws.
            try { PortalRenderState(false).use { output?.method_1238() } } finally { output = null }
        }
    }

    private class PreviewCamera : class_4184() {
        /**
         * Copies the source camera's setup onto the cached level, adds yawOffset to the first
         * angle read from source while keeping the second, then places the camera at eye.
         */
        fun move(level: PortalCachedLevel, source: class_4184, eye: Vector3d, yawOffset: Float) {
            method_19321(level, source.method_19331(), false, false, source.method_55437())
            method_19325(source.method_19330() + yawOffset, source.method_19329())
            method_19327(eye.x, eye.y, eye.z)
        }
    }

    companion object {
        /**
         * x fills the low 32 bits, masked so a negative x cannot spill into z's bits, and z fills
         * the high 32 bits; tileKey(1, 2) = 8589934593 and tileKey(-1, 0) = 4294967295.
         */
        fun tileKey(x: Int, z: Int): Long = (x.toLong() and 0xffffffffL) or
            (z.toLong() shl 32)
    }
}
