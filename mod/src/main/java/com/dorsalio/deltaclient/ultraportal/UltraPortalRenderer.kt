/*
 * Renders previews of linked portal destinations and draws them onto each visible portal opening.
 * A tick hook keeps the nearest portals remembered in BobbyPortalCache. beforeWorldRender then
 * picks up to eight visible portals into a Frame and refreshes a Scene for each destination.
 * render must follow it in the same frame, because it takes that Frame and draws each opening with
 * the surface shader. A Scene either feeds cached region tiles to a PortalNativeScene that renders
 * into its own texture, or builds CachedTerrainMesh tiles that renderScene draws into the shared
 * output target. All state lives in this singleton and is cleared when the server identity
 * changes, shaders are registered, the mode or distance changes, or the client stops.
 */
package com.dorsalio.deltaclient.ultraportal

import com.mojang.blaze3d.platform.GlStateManager
import com.mojang.blaze3d.systems.RenderSystem
import com.dorsalio.deltaclient.ultraportal.bobby.BobbyPortalCache
import com.dorsalio.deltaclient.ultraportal.bobby.CachedPortalRegion
import java.util.concurrent.CompletableFuture
import kotlin.jvm.JvmStatic
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents
import net.fabricmc.fabric.api.client.rendering.v1.CoreShaderRegistrationCallback
import net.minecraft.class_1059
import net.minecraft.class_2338
import net.minecraft.class_2350
import net.minecraft.class_286
import net.minecraft.class_287
import net.minecraft.class_290
import net.minecraft.class_293
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_4184
import net.minecraft.class_5944
import net.minecraft.class_6367
import net.minecraft.class_757
import net.minecraft.class_765
import net.minecraft.class_9779
import net.minecraft.class_9799
import org.joml.Matrix4f
import org.joml.Vector3d
import org.joml.Vector3f
import org.joml.Vector4f
import org.lwjgl.opengl.GL11
import org.lwjgl.opengl.GL13
import org.lwjgl.opengl.GL30
import org.slf4j.Logger
import org.slf4j.LoggerFactory

object UltraPortalRenderer {
    private val logger: Logger = LoggerFactory.getLogger("DeltaClient/UltraPortalRenderer")
    /**
     * Insertion-ordered map of live scenes. Eviction picks the smallest lastUsed, not the
     * insertion order, and every removed Scene must be closed to release its tiles and native
     * scene.
     */
    private val scenes = LinkedHashMap<SceneKey, Scene>()
    private var sceneShader: class_5944? = null
    private var surfaceShader: class_5944? = null
    private var output: class_6367? = null
    private var vertices: class_9799? = null
    /**
     * Written by beforeWorldRender and taken (set to null) by render, so each frame is drawn at
     * most once.
     */
    private var frame: Frame? = null
    /**
     * Guards initialize so the event hooks are registered only once.
     */
    private var initialized = false
    /**
     * Set once drawing in render throws. It stops scene work in beforeWorldRender until the next
     * shader registration resets it.
     */
    private var failed = false
    /**
     * Mode and scene distance of the previous frame. A change in either discards all scenes, and
     * render uses lastNative to rebuild the same scene keys that beforeWorldRender used.
     */
    private var lastNative = false
    private var lastDistance = 0

    @Suppress("UnstableApiUsage")
    fun initialize() {
        if (initialized) return
        initialized = true
        UltraPortalFallback.initialize()
        // Any change of server identity, including to null, drops every scene, since scenes hold
        // tiles from the previous server's cache.
        UltraPortalClient.onServerIdentity = { server ->
            clearScenes()
            if (server != null) {
                BobbyPortalCache.setServerIdentity(server)
            }
        }
        // Runs on each shader registration. The old programs are dropped until the callbacks below
        // hand over new ones, and a drawing failure gets another chance.
        CoreShaderRegistrationCallback.EVENT.register { registration ->
            sceneShader = null
            surfaceShader = null
            failed = false
            clearScenes()
            registration.register(
                class_2960.method_60655("delta", "ultra_portal_scene"),
                class_290.field_1575
            ) { program -> sceneShader = program }
            registration.register(
                class_2960.method_60655("delta", "ultra_portal_surface"),
                class_290.field_1575
            ) { program -> surfaceShader = program }
        }
        // Each tick, up to eight portals nearest the player on the current server and dimension
        // are remembered by block position. Nothing is done while a portal scene is rendering.
        ClientTickEvents.END_CLIENT_TICK.register { client ->
            val player = client.field_1724
            val world = client.field_1687
            val dimension = world?.method_27983()?.method_29177()?.toString() ?: return@register
            if (player == null || PortalSceneContext.isActive()) return@register
            UltraPortalClient.portals
                .asSequence()
                .filter { it.server == UltraPortalClient.currentServer && it.dimension == dimension }
                .sortedBy { it.center().distanceSquared(player.method_23317(), player.method_23318(), player.method_23321()) }
                .take(8)
                .forEach { portal ->
                    val center = portal.center()
                    BobbyPortalCache.rememberPortal(class_2338.method_49637(center.x, center.y, center.z))
                }
        }
        ClientLifecycleEvents.CLIENT_STOPPING.register { release() }
    }

    @JvmStatic
    fun beforeWorldRender(
        tracker: class_9779,
        camera: class_4184,
        gameRenderer: class_757,
        lightTexture: class_765,
        modelView: Matrix4f,
        projection: Matrix4f
    ) {
        // Calls made while a portal scene is rendering the world are ignored, so a scene never
        // starts further scenes.
        if (PortalSceneContext.isActive()) return
        val client = class_310.method_1551()
        val dimension = client.field_1687?.method_27983()?.method_29177()?.toString() ?: return
        val server = UltraPortalClient.currentServer ?: return
        val eye = camera.method_19326()
        // The combined matrix is projection times model-view. Used with the camera-relative
        // corners from corners(), it takes a portal straight to clip space.
        val base = Frame(
            Matrix4f(projection).mul(modelView),
            Vector3d(eye.field_1352, eye.field_1351, eye.field_1350),
            dimension,
            emptyList()
        )
        // Candidates must be on the current server and dimension, within 96 blocks of the eye
        // (compared squared, 9216), and inside the view frustum. They are kept nearest first, at
        // most eight.
        val frame = base.copy(visible = UltraPortalClient.portals
            .asSequence()
            .filter { it.server == server && it.dimension == dimension }
            .filter { it.center().distanceSquared(base.camera) < 96.0 * 96.0 }
            .filter { it.visible(base) }
            .sortedBy { it.center().distanceSquared(base.camera) }
            .take(8)
            .toList())
        this.frame = frame

        val nativeMode = PortalIrisBridge.isEnabled()
        val distance = PortalRenderDistance.sceneChunks(BobbyPortalCache.renderDistanceChunks(), nativeMode)
        // Switching renderer mode or scene distance invalidates every scene. clearScenes also
        // nulls this.frame, so the frame is stored again.
        if (lastNative != nativeMode || lastDistance != distance) {
            clearScenes()
            this.frame = frame
            lastNative = nativeMode
            lastDistance = distance
        }
        val now = System.currentTimeMillis()
        // After a drawing failure only the frame is kept and no scene work is done.
        if (failed) return
        // Only textures produced during this frame are shown.
        scenes.values.forEach { it.nativeTexture = -1 }
        // Only the two nearest visible portals that have a target get scene work each frame. The
        // rest show the plain animated surface.
        for (portal in frame.visible.filter { it.target != null }.take(2)) {
            val candidate = portal.target!!
            val key = portal.sceneKey(nativeMode, frame.camera)
            try {
                // A new key evicts the least recently used scene once the cap is reached: two
                // scenes in native mode, four otherwise.
                if (key !in scenes && scenes.size >= (if (nativeMode) 2 else 4)) {
                    val oldest = scenes.entries.minBy { it.value.lastUsed }
                    scenes.remove(oldest.key)?.close()
                }
                val scene = scenes.getOrPut(key) { Scene(candidate, distance, nativeMode, key.side) }
                scene.update(now, portal, frame)
                val nativeScene = scene.native
                // The native pass waits until a loaded region contains the destination portal's
                // chunk, and stops for good once the scene has failed.
                if (nativeMode && scene.endpointKnown && nativeScene != null && !scene.nativeFailed) {
                    val projectedCorners = corners(portal, frame.camera).map {
                        frame.matrix.transform(Vector4f(it.x, it.y, it.z, 1f))
                    }
                    // The portal's projected corners give the screen rectangle to allocate, and
                    // the previous allocation is passed along. A null result skips rendering this
                    // frame.
                    val allocationArea = PortalViewArea.project(
                        projectedCorners,
                        client.method_1522().field_1482,
                        client.method_1522().field_1481,
                        scene.allocationArea
                    )
                    if (allocationArea != null) {
                        scene.allocationArea = allocationArea
                        // The native scene reports the texture size it can actually hold. The area
                        // is fitted to that capacity within the main target's size, and only then
                        // is the projection cropped to it.
                        val capacity = nativeScene.prepareTargetSize(
                            allocationArea.width,
                            allocationArea.height
                        )
                        val area = allocationArea.withCapacity(
                            capacity.first.toInt(),
                            capacity.second.toInt(),
                            client.method_1522().field_1482,
                            client.method_1522().field_1481
                        )
                        val rendered = nativeScene.render(
                            portal, camera, tracker, gameRenderer, lightTexture,
                            modelView, area.crop(projection), area.width, area.height, false
                        )
                        // viewArea is replaced only after a successful render, so render samples
                        // the rectangle that matches the texture contents.
                        if (rendered) scene.viewArea = area
                        // The texture is offered only when the native scene holds at least one
                        // chunk. Otherwise the surface uses the fallback.
                        if (nativeScene.chunkCount > 0) scene.nativeTexture = nativeScene.texture
                    }
                }
            } catch (error: Exception) {
                // The failing scene is flagged rather than removed, so it keeps its key but no
                // longer renders or updates.
                scenes[key]?.nativeFailed = true
                logger.error("Portal preview failed; using its animated surface until reload", error)
            } catch (error: LinkageError) {
                scenes[key]?.nativeFailed = true
                logger.error("Portal render stack is incompatible; using its animated surface until reload", error)
            }
        }
        // Restore the world projection after the scene passes.
        gameRenderer.method_22709(projection)
    }

    @JvmStatic
    fun render() {
        // Taking the frame means a stale Frame is never drawn if beforeWorldRender does not store
        // a new one.
        val frame = frame ?: return
        this.frame = null
        val surfaceShader = surfaceShader ?: return
        if (frame.visible.isEmpty()) return
        try {
            // All drawing happens inside the use block of PortalRenderState, which closes it on
            // every exit, including the early return below.
            PortalRenderState(false).use {
                RenderSystem.activeTexture(GL13.GL_TEXTURE0)
                RenderSystem.disableScissor()
                GL11.glDisable(GL11.GL_STENCIL_TEST)
                RenderSystem.colorMask(true, true, true, true)
                RenderSystem.enableDepthTest()
                RenderSystem.depthFunc(GL11.GL_LEQUAL)
                RenderSystem.depthMask(true)
                RenderSystem.disableCull()
                RenderSystem.disableBlend()

                // The bound framebuffer and viewport are captured so each portal can rebind them
                // after renderScene has switched to the output target.
                val destinationFramebuffer = GL11.glGetInteger(GL30.GL_FRAMEBUFFER_BINDING)
                val destinationViewport = IntArray(4)
                GL11.glGetIntegerv(GL11.GL_VIEWPORT, destinationViewport)
                // A zero-sized viewport leaves nothing to draw into and would also size the output
                // target to zero.
                if (destinationViewport[2] <= 0 || destinationViewport[3] <= 0) return

                for (endpoint in frame.visible) {
                    val target = endpoint.target
                    // The key is rebuilt with lastNative, the mode beforeWorldRender just used, so
                    // it finds the same scene. Failed scenes are treated as missing.
                    val scene = target?.let { scenes[endpoint.sceneKey(lastNative, frame.camera)] }
                        ?.takeIf { !it.nativeFailed }
                    // Native scenes supply their texture directly. -1 means no texture and selects
                    // the fallback texture below.
                    var sceneTexture = if (scene?.endpointKnown == true) scene.nativeTexture else -1
                    // Mesh scenes are drawn into the shared output target just before their own
                    // opening, because the next portal's pass overwrites it.
                    if (target != null && scene?.endpointKnown == true && !scene.nativeMode && sceneShader != null) {
                        if (scene.tiles.values.any { it.mesh != null }) {
                            renderScene(frame, endpoint, target, scene, destinationViewport[2], destinationViewport[3])
                            sceneTexture = output!!.method_30277()
                        }
                    }

                    GlStateManager._glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, destinationFramebuffer)
                    RenderSystem.viewport(
                        destinationViewport[0],
                        destinationViewport[1],
                        destinationViewport[2],
                        destinationViewport[3]
                    )
                    RenderSystem.depthMask(true)
                    RenderSystem.disableBlend()
                    RenderSystem.setShader { surfaceShader }
                    surfaceShader.method_34582("PortalMatrix")?.method_1250(frame.matrix)
                    // CachedView tells the shader whether a scene texture is bound (1) or the
                    // fallback is used (0).
                    surfaceShader.method_34582("CachedView")?.method_1251(if (sceneTexture >= 0) 1f else 0f)
                    // Only native textures are cropped. Otherwise the full 0..1 rectangle is
                    // sampled, as for the output target, which covers the whole viewport.
                    val viewArea = scene?.viewArea?.takeIf { scene.nativeMode && sceneTexture >= 0 }
                    surfaceShader.method_34582("ViewUvRect")
                        ?.method_1254(viewArea?.u0 ?: 0f, viewArea?.v0 ?: 0f, viewArea?.uSize ?: 1f, viewArea?.vSize ?: 1f)
                    if (sceneTexture >= 0) {
                        RenderSystem.setShaderTexture(0, sceneTexture)
                    } else {
                        RenderSystem.setShaderTexture(0, class_1059.field_5275)
                    }
                    surfaceShader.method_34583("Sampler0", RenderSystem.getShaderTexture(0))
                    UltraPortalFallback.bind(surfaceShader)
                    drawOpening(endpoint, frame.camera)
                }
            }
        } catch (error: Exception) {
            // Logged only on the first failure. failed then stays set until shaders are registered
            // again.
            if (!failed) logger.error("Portal compositing failed; retry after resource reload", error)
            failed = true
        }
    }

    private fun renderScene(
        frame: Frame,
        source: UltraPortalEndpoint,
        target: UltraPortalEndpoint,
        scene: Scene,
        width: Int,
        height: Int
    ) {
        val program = sceneShader ?: return
        // The output target is created on first use at viewport size. On later calls method_1234
        // is called whenever its field_1482 and field_1481 differ from the viewport.
        val framebuffer = output ?: class_6367(
            width,
            height,
            true,
            class_310.field_1703
        ).also { output = it }
        if (framebuffer.field_1482 != width || framebuffer.field_1481 != height) {
            framebuffer.method_1234(width, height, class_310.field_1703)
        }
        // The target dimension selects one colour that is used both to clear the target and as fog
        // colour, so distant terrain fades into the background.
        val fog = if (target.dimension == "ultraspace:ultraspace") {
            floatArrayOf(0.12f, 0.08f, 0.19f)
        } else {
            floatArrayOf(0.53f, 0.68f, 0.85f)
        }
        framebuffer.method_1236(fog[0], fog[1], fog[2], 1f)
        framebuffer.method_1230(class_310.field_1703)
        framebuffer.method_1235(true)
        RenderSystem.enableDepthTest()
        RenderSystem.depthMask(true)
        RenderSystem.disableBlend()

        val sourceCenter = source.center()
        val sourceCameraX = source.axis == class_2350.class_2351.field_11048
        val destinationCameraX = target.axis == class_2350.class_2351.field_11048
        // Destination geometry is mapped into source space and then through the frame matrix, so
        // destination terrain appears behind the source opening.
        val transform = PortalGeometry.destinationToSource(
            sourceCenter,
            sourceCameraX,
            destinationCameraX,
            frame.camera
        )
        program.method_34582("PortalMatrix")?.method_1250(Matrix4f(frame.matrix).mul(transform))
        // The clip plane is the destination portal's normal, flipped to match the side the viewer
        // is on, with 0.01 as its fourth component. This lets the shader cut geometry against the
        // destination plane on that side.
        val viewingSide = PortalGeometry.viewerSide(source.center(), sourceCameraX, frame.camera)
        val clipNormal = PortalGeometry.normal(destinationCameraX).mul(viewingSide.toDouble())
        program.method_34582("ClipPlane")
            ?.method_1254(clipNormal.x.toFloat(), 0f, clipNormal.z.toFloat(), 0.01f)
        program.method_34582("PortalFogColor")?.method_1249(fog[0], fog[1], fog[2])
        // The fog radius is the scene distance times 16: a distance of 8 gives 128.
        program.method_34582("FogRadius")?.method_1251((scene.distance * 16).toFloat())
        RenderSystem.setShaderTexture(0, class_1059.field_5275)
        program.method_34583("Sampler0", RenderSystem.getShaderTexture(0))
        RenderSystem.setShader { program }
        // Opaque meshes are drawn first, in plan order. Translucent ones follow so they blend over
        // finished opaque terrain.
        scene.renderedTiles().forEach { it.mesh?.drawOpaque(program) }
        val virtualEye = PortalGeometry.destinationCamera(
            source.center(),
            target.center(),
            sourceCameraX,
            destinationCameraX,
            frame.camera
        )
        // Translucent geometry is drawn farthest tile first.
        scene.renderedTiles().sortedByDescending {
            // Tiles are 64 blocks wide, so position times 64 plus 32 is the tile centre: tile x =
            // 2 gives 160. Distances are measured horizontally from the virtual eye in the
            // destination.
            val dx = it.position.x * 64.0 + 32.0 - virtualEye.x
            val dz = it.position.z * 64.0 + 32.0 - virtualEye.z
            dx * dx + dz * dz
        }.forEach { it.mesh?.drawTranslucent(program) }
    }

    /**
     * A clip-space frustum test on the four corners. The portal is hidden only if every corner is
     * behind the eye (w <= 0) or beyond the same plane, so a portal straddling an edge stays
     * visible.
     */
    private fun UltraPortalEndpoint.visible(frame: Frame): Boolean {
        val corners = corners(this, frame.camera).map {
            frame.matrix.transform(Vector4f(it.x, it.y, it.z, 1f))
        }
        if (corners.all { it.w <= 0f }) return false
        if (corners.all { it.x < -it.w }) return false
        if (corners.all { it.x > it.w }) return false
        if (corners.all { it.y < -it.w }) return false
        if (corners.all { it.y > it.w }) return false
        if (corners.all { it.z > it.w }) return false
        return true
    }

    private fun drawOpening(endpoint: UltraPortalEndpoint, camera: Vector3d) {
        // The vertex allocation of 1024 is created once and reused for every opening until release
        // closes it.
        val allocation = vertices ?: class_9799(1024).also { vertices = it }
        val builder = class_287(
            allocation,
            class_293.class_5596.field_27382,
            class_290.field_1575
        )
        // Corners arrive in the order corners() returns them: -half then +half at the bottom, then
        // +half and -half at the top. A 3 by 4 portal gets UVs (0,4), (3,4), (3,0), (0,0),
        // measured in blocks.
        corners(endpoint, camera).forEachIndexed { index, point ->
            val u = if (index == 1 || index == 2) endpoint.width.toFloat() else 0f
            val v = if (index >= 2) 0f else endpoint.height.toFloat()
            builder.method_22912(point.x, point.y, point.z).method_22913(u, v).method_1336(255, 255, 255, 255)
        }
        class_286.method_43436()
        class_286.method_43433(builder.method_60800())
    }

    /**
     * Corners are relative to the camera, which keeps float coordinates small. The width spreads
     * along x for a field_11048 axis and along z for field_11051, and the height always rises from
     * the centre's y.
     */
    private fun corners(portal: UltraPortalEndpoint, camera: Vector3d): List<Vector3f> {
        val center = portal.center().sub(camera)
        val half = portal.width / 2f
        fun point(u: Float, v: Float) = Vector3f(
            center.x.toFloat() + if (portal.axis == class_2350.class_2351.field_11048) u else 0f,
            center.y.toFloat() + v,
            center.z.toFloat() + if (portal.axis == class_2350.class_2351.field_11051) u else 0f
        )
        return listOf(
            point(-half, 0f),
            point(half, 0f),
            point(half, portal.height.toFloat()),
            point(-half, portal.height.toFloat())
        )
    }

    fun UltraPortalEndpoint.center(): Vector3d = PortalGeometry.center(
        x,
        y,
        z,
        axis == class_2350.class_2351.field_11048,
        width
    )

    /**
     * In native mode the viewer's side is part of the key, so each side of a portal gets its own
     * scene. Otherwise both sides share side 0. The endpoint must have a target, or requireNotNull
     * throws.
     */
    private fun UltraPortalEndpoint.sceneKey(nativeMode: Boolean, camera: Vector3d): SceneKey =
        SceneKey(
            requireNotNull(target),
            if (nativeMode) {
                PortalGeometry.viewerSide(center(), axis == class_2350.class_2351.field_11048, camera)
            } else {
                0f
            }
        )

    /**
     * Closing scenes releases their meshes and native scenes, so this is kept to the render
     * thread. The pending frame is dropped too, so render does not draw against emptied scenes.
     */
    private fun clearScenes() {
        RenderSystem.assertOnRenderThread()
        scenes.values.forEach(Scene::close)
        scenes.clear()
        PortalIrisBridge.clear()
        frame = null
    }

    /**
     * Runs when the client stops. After the scenes, the shared output target and vertex allocation
     * are freed and nulled.
     */
    private fun release() {
        clearScenes()
        output?.method_1238()
        output = null
        vertices?.close()
        vertices = null
    }

    private data class Frame(
        val matrix: Matrix4f,
        val camera: Vector3d,
        val dimension: String,
        val visible: List<UltraPortalEndpoint>
    )

    /**
     * Keyed by the destination endpoint and the viewing side. Data class equality lets equal pairs
     * share one scene.
     */
    private data class SceneKey(val endpoint: UltraPortalEndpoint, val side: Float)

    /**
     * One scene per destination and side. It plans the tiles seen through the opening, requests
     * them from BobbyPortalCache, and either queues them into a native scene or builds meshes. It
     * must be closed to release them.
     */
    private class Scene(
        val endpoint: UltraPortalEndpoint,
        val distance: Int,
        val nativeMode: Boolean,
        private val viewingSide: Float
    ) : AutoCloseable {
        val tiles = LinkedHashMap<Long, Tile>()
        /**
         * Tiles compare this watch's version with their requestedCacheVersion to decide when to
         * request again.
         */
        private val cacheWatch = BobbyPortalCache.watchDestination(endpoint.server, endpoint.dimension)
        var native: PortalNativeScene? = null
        /**
         * -1 means no texture for this frame. It is reset on every update and set again only after
         * a native render that holds chunks.
         */
        var nativeTexture = -1
        var viewArea: PortalViewArea? = null
        var allocationArea: PortalViewArea? = null
        var lastUsed = 0L
        /**
         * Becomes true once any loaded region contains the destination endpoint's chunk. Until
         * then only the endpoint's own tile is requested.
         */
        var endpointKnown = false
        var nativeFailed = false
        private var plan: List<PortalTilePlan.Tile> = emptyList()
        /**
         * nextPlan is the earliest time of the next replan, and plannedCamera is the eye position
         * the current plan was made for.
         */
        private var nextPlan = 0L
        private var plannedCamera: Vector3d? = null

        /**
         * Tiles in plan order, skipping planned keys that have no tile entry.
         */
        fun renderedTiles(): List<Tile> = plan.mapNotNull { tiles[it.key] }

        fun update(now: Long, source: UltraPortalEndpoint, frame: Frame) {
            lastUsed = now
            nativeTexture = -1
            if (nativeFailed) return
            // Changes whenever the destination cache data changes.
            val cacheVersion = cacheWatch.version()
            // Replanning happens at most every 500 ms, and only when the eye has moved more than
            // 0.0001 blocks (1e-8 squared). A null plannedCamera forces the first plan.
            if (now >= nextPlan && (plannedCamera?.distanceSquared(frame.camera) ?: Double.MAX_VALUE) > 1.0e-8) {
                nextPlan = now + 500L
                plannedCamera = Vector3d(frame.camera)
                val maximumSceneTiles = if (nativeMode) 256 else 160
                val planned = PortalTilePlan.throughOpening(
                    source,
                    endpoint,
                    frame.camera,
                    distance
                ).take(maximumSceneTiles)
                // When the plan changes, the rank of the last planned tile with a mesh is the
                // threshold. With meshes up to rank 6, blocked tiles at ranks 0 to 5 are reset; if
                // no tile has a mesh, all blocked tiles are reset.
                if (planned.map { it.key } != plan.map { it.key }) {
                    val lastResidentPlanRank = planned.indexOfLast { tiles[it.key]?.mesh != null }
                    planned.forEachIndexed { rank, tileKey ->
                        val tile = tiles[tileKey.key]
                        if (tile?.budgetBlocked == true &&
                            (lastResidentPlanRank < 0 || rank < lastResidentPlanRank)
                        ) {
                            // A budget-blocked tile before the last resident tile becomes eligible again.
                            tile.budgetBlocked = false
                            // A MIN_VALUE revision and cache version mark the tile as never
                            // loaded. It is then requested again and sorted to the front of the
                            // request loop below.
                            tile.revision = Long.MIN_VALUE
                            tile.requestedCacheVersion = Long.MIN_VALUE
                        }
                    }
                }
                plan = planned
                val plannedKeys = plan.mapTo(hashSetOf(), PortalTilePlan.Tile::key)
                // Every planned tile gets an entry and a fresh lastWanted, which decides the order
                // of later removal and budget eviction.
                plan.forEach { tiles.getOrPut(it.key) { Tile(it) }.lastWanted = now }
                if (nativeMode) {
                    for (tileKey in plan) {
                        val tile = tiles[tileKey.key] ?: continue
                        // A loaded tile that the native scene no longer holds is requested again.
                        if (tile.revision != Long.MIN_VALUE &&
                            tile.request == null &&
                            native?.isPending(tileKey.x, tileKey.z) != true &&
                            native?.needsTile(tileKey.x, tileKey.z) == true
                        ) {
                            tile.requestedCacheVersion = Long.MIN_VALUE
                        }
                    }
                }
                // Beyond the tile limit, drop the least recently wanted tiles outside the plan.
                val removalCount = tiles.size - maximumSceneTiles
                if (removalCount > 0) {
                    tiles.entries
                        .filter { it.key !in plannedKeys }
                        .sortedBy { it.value.lastWanted }
                        .take(removalCount)
                        .forEach { entry ->
                            val tile = entry.value
                            // The native scene evicts the tile as well, so it keeps no data for an
                            // entry that is gone.
                            native?.evict(tile.position.x, tile.position.z)
                            tile.close()
                            tiles.remove(entry.key)
                        }
                }
            }

            val endpointChunkX = endpoint.x shr 4
            val endpointChunkZ = endpoint.z shr 4
            // Finished requests are collected without blocking. getNow on a completed future
            // returns its value or throws, and runCatching turns the throw into a failure.
            tiles.values.forEach { tile ->
                val request = tile.request ?: return@forEach
                if (!request.isDone()) return@forEach
                tile.request = null
                val result = runCatching { request.getNow(null) }
                val region = result.getOrNull()
                if (result.isFailure) {
                    // Each failure is counted. The first retry waits 5 s and the second waits 10
                    // s. After a third failure no retry is scheduled until the cache version
                    // changes.
                    tile.failures++
                    if (tile.failures <= 2) {
                        // Retry after a growing back-off.
                        tile.retryPending = true
                        tile.retryAt = now + 5_000L * tile.failures
                    }
                } else if (region != null) {
                    tile.failures = 0
                    if (region.hasChunk(endpointChunkX, endpointChunkZ)) endpointKnown = true
                    // A region with an unchanged revision is ignored, unless the native scene
                    // reports that it needs the tile again.
                    if (region.revision() == tile.revision) {
                        if (!nativeMode || native?.needsTile(tile.position.x, tile.position.z) != true) return@forEach
                    }
                    // New data lifts the budget block. Native mode hands the region to a native
                    // scene created on first use. Mesh mode starts a new mesh build and closes any
                    // unfinished one.
                    tile.budgetBlocked = false
                    if (nativeMode) {
                        (native ?: PortalNativeScene(endpoint, distance, viewingSide).also { native = it })
                            .enqueue(tile.position.key, region)
                    } else {
                        tile.building?.close()
                        tile.building = CachedTerrainMesh(region, endpoint.center(), endpoint)
                    }
                    tile.revision = region.revision()
                }
            }
            // Only one build advances per update, with 1_500_000L as its argument. When advance
            // returns true, the finished mesh replaces the old one, which keeps drawing until
            // then.
            tiles.values.firstOrNull { it.building != null }?.let { tile ->
                if (tile.building!!.advance(1_500_000L)) {
                    tile.mesh?.close()
                    tile.mesh = tile.building
                    tile.building = null
                }
            }
            if (!nativeMode) {
                // Mesh mode keeps the total of estimated bytes at or under 96 MiB (100,663,296
                // bytes). An evicted tile loses its mesh and keeps its revision, so the same
                // region is not rebuilt until the plan-change reset clears it.
                var budget = tiles.values.sumOf { it.mesh?.estimatedBytes ?: 0L }
                val wanted = plan.mapTo(hashSetOf(), PortalTilePlan.Tile::key)
                // Offscreen tiles pay first; wanted tiles are evicted only from the far end.
                val evictionOrder = tiles.values.filter { it.position.key !in wanted }
                    .sortedBy(Tile::lastWanted) +
                    plan.asReversed().mapNotNull { tiles[it.key] }
                for (tile in evictionOrder) {
                    if (budget <= 96L * 1024L * 1024L) break
                    val mesh = tile.mesh ?: continue
                    budget -= mesh.estimatedBytes
                    mesh.close()
                    tile.mesh = null
                    tile.budgetBlocked = true
                }
            }

            // At most two pieces of work run at once, counting open requests, builds and the
            // native scene's pending tiles. One open request plus one pending tile allows no new
            // request.
            val activeRequests = tiles.values.count { it.request != null || it.building != null } +
                (native?.pendingCount ?: 0)
            var allowedNewRequests = (2 - activeRequests).coerceAtLeast(0)
            // Never-loaded tiles (revision MIN_VALUE) go first, and the stable sort keeps plan
            // order within each group. The endpoint tile check uses floorDiv, so x = -1 falls in
            // tile -1, not tile 0.
            plan.sortedBy { tiles[it.key]?.revision != Long.MIN_VALUE }.forEach { tileKey ->
                if (allowedNewRequests <= 0) return@forEach
                // Until the endpoint is known, only its own tile is requested.
                if (!endpointKnown && (tileKey.x != Math.floorDiv(endpoint.x, 64) ||
                        tileKey.z != Math.floorDiv(endpoint.z, 64))
                ) return@forEach
                val tile = tiles[tileKey.key] ?: return@forEach
                // A tile is requested when it is idle, past its back-off, and either the cache
                // version has moved or a retry is due. A version change also clears the failure
                // count.
                if (tile.request == null && tile.building == null && now >= tile.retryAt &&
                    (tile.requestedCacheVersion != cacheVersion || tile.retryPending)
                ) {
                    // Tiles the native scene is still processing are not requested again.
                    if (native?.isPending(tileKey.x, tileKey.z) != true) {
                        if (tile.requestedCacheVersion != cacheVersion) tile.failures = 0
                        tile.requestedCacheVersion = cacheVersion
                        tile.retryPending = false
                        tile.request = BobbyPortalCache.requestTile(endpoint.server, endpoint.dimension, tileKey.x, tileKey.z)
                        allowedNewRequests--
                    }
                }
            }
        }

        /**
         * Closes the cache watch, every tile and the native scene, and empties the tile map.
         */
        override fun close() {
            cacheWatch.close()
            tiles.values.forEach(Tile::close)
            tiles.clear()
            native?.close()
            native = null
        }
    }

    /**
     * Per-tile load state. revision and requestedCacheVersion use Long.MIN_VALUE to mean never
     * loaded and never requested.
     */
    private class Tile(val position: PortalTilePlan.Tile) : AutoCloseable {
        var request: CompletableFuture<CachedPortalRegion>? = null
        var revision = Long.MIN_VALUE
        var requestedCacheVersion = Long.MIN_VALUE
        var retryAt = 0L
        var failures = 0
        var retryPending = false
        var budgetBlocked = false
        var lastWanted = 0L
        /**
         * mesh is what gets drawn. building is the mesh in progress that replaces it once
         * finished.
         */
        var mesh: CachedTerrainMesh? = null
        var building: CachedTerrainMesh? = null

        /**
         * Closes both meshes and forgets the request reference. The future itself is not cancelled
         * here.
         */
        override fun close() {
            mesh?.close()
            building?.close()
            mesh = null
            building = null
            request = null
        }
    }
}
