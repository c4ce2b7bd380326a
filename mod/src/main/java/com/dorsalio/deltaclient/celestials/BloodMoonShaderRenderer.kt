/*
 * Tints the sky by drawing one full-screen triangle over the main render target, passing only
 * where stored depth already sits at the far plane. It runs only while a shader pack is reported
 * in use through IrisApi reflection and the distanthorizons mod is absent. initialize registers
 * the core shader and hooks disconnect and client stop to free the scene copy and vertex storage.
 * render copies the target's color into sceneCopy, samples that copy with a SkyTint uniform from
 * the palette, then restores all GL state it captured. Any Exception or LinkageError goes through
 * disable, which turns the pass off for the rest of the session.
 */
package com.dorsalio.deltaclient.celestials

import com.mojang.blaze3d.platform.GlStateManager
import com.mojang.blaze3d.systems.RenderSystem

import java.lang.reflect.Method

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents
import net.fabricmc.fabric.api.client.rendering.v1.CoreShaderRegistrationCallback
import net.fabricmc.loader.api.FabricLoader
import net.minecraft.class_1294
import net.minecraft.class_1309
import net.minecraft.class_286
import net.minecraft.class_287
import net.minecraft.class_290
import net.minecraft.class_293
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_5636
import net.minecraft.class_5944
import net.minecraft.class_6367
import net.minecraft.class_9799

import org.lwjgl.opengl.GL11
import org.lwjgl.opengl.GL13
import org.lwjgl.opengl.GL14
import org.lwjgl.opengl.GL15
import org.lwjgl.opengl.GL20
import org.lwjgl.opengl.GL30
import org.lwjgl.system.MemoryStack
import org.slf4j.LoggerFactory

/**
 * Optional late sky compositor for Iris shader rendering.
 *
 * This supplies an additional post-shader color pass when an Iris shader pack
 * is in use and Distant Horizons is not loaded.
 */
object BloodMoonShaderRenderer {

    private val logger = LoggerFactory.getLogger(BloodMoonShaderRenderer::class.java)

    /**
     * Key passed to context.register in initialize; the registration callback stores the resulting
     * program in shader.
     */
    private val shaderId: class_2960 = class_2960.method_60655(
        "delta",
        "blood_moon_sky",
    )

    /**
     * Guards initialize so a second call cannot register the three callbacks twice.
     */
    private var initialized = false
    /**
     * Set only by disable and never reset, so once true shouldUseShaderPass stays false until the
     * client restarts.
     */
    private var failed = false
    /**
     * Cleared at the start of every registration callback, so a registration that throws leaves it
     * null and render skips the pass.
     */
    private var shader: class_5944? = null
    /**
     * Created lazily by render at the target's size, resized when that size changes, and deleted
     * and nulled by releaseResources.
     */
    private var sceneCopy: class_6367? = null
    /**
     * Storage reused by every render call's vertex builder; created once on demand and closed in
     * releaseResources.
     */
    private var vertices: class_9799? = null

    fun initialize() {
        if (initialized) return
        initialized = true

        // The shader is reset before registering so a failed registration cannot leave an older
        // program in place.
        CoreShaderRegistrationCallback.EVENT.register { context ->
            shader = null
            try {
                context.register(
                    shaderId,
                    class_290.field_1592,
                ) { shader = it }
            } catch (failure: Exception) {
                disable(failure)
            }
        }
        // Deferred through client.execute so the GL deletes run on the client's own thread rather
        // than inside the disconnect callback.
        ClientPlayConnectionEvents.DISCONNECT.register { _, client ->
            client.execute { releaseResources() }
        }
        ClientLifecycleEvents.CLIENT_STOPPING.register { releaseResources() }
    }

    /**
     * True only when nothing has failed, a shader is loaded, iris access resolved, and
     * isShaderPackInUse answers true; a null iris turns the chain into null, which the trailing ==
     * true maps to false. Reflection failures disable the pass for good.
     */
    @JvmStatic
    fun shouldUseShaderPass(): Boolean =
        !failed && shader != null && iris?.let { access ->
            try {
                // invoke returns Any?, so comparing with true treats a null or non-Boolean result
                // as false.
                access.isShaderPackInUse.invoke(access.instance) == true
            } catch (failure: Exception) {
                disable(failure)
                false
            } catch (failure: LinkageError) {
                disable(failure)
                false
            }
        } == true

    @JvmStatic
    fun render() {
        val client = class_310.method_1551()
        // Without a palette for the current world value there is nothing to tint, so the cheapest
        // check runs first.
        val palette = CelestialClientState.palette(client.field_1687) ?: return
        if (!shouldUseShaderPass()) return
        val camera = client.field_1773.method_19418()
        if (camera.method_19334() != class_5636.field_27888) return
        // A camera entity that is not a class_1309 casts to null and does not block the pass; one
        // that has either status effect below does.
        val viewer = camera.method_19331() as? class_1309
        if (viewer?.method_6059(class_1294.field_5919) == true ||
            viewer?.method_6059(class_1294.field_38092) == true
        ) return

        // Local copy so the lambda given to RenderSystem.setShader captures a non-null program.
        val activeShader = shader ?: return
        val target = client.method_1522()
        // Skips zero-size targets, whose two dimensions become the blit extent and the copy's size
        // below, and a negative method_30278 value.
        if (target.field_1482 <= 0 || target.field_1481 <= 0 || target.method_30278() < 0) return

        try {
            // Off the render thread this throws, which the outer catch turns into a permanent
            // disable.
            RenderSystem.assertOnRenderThread()
            // The stack buffers are freed when use ends, which is after the finally block has read
            // them back.
            MemoryStack.stackPush().use { stack ->
                val previousViewport = stack.mallocInt(4)
                val previousColorMask = stack.malloc(4)
                val previousClearColor = stack.mallocFloat(4)
                val previousDepthRange = stack.mallocDouble(2)
                // Every piece of GL state the pass changes is captured here so the finally block
                // can hand the caller back exactly what it had.
                GL11.glGetIntegerv(GL11.GL_VIEWPORT, previousViewport)
                GL11.glGetBooleanv(GL11.GL_COLOR_WRITEMASK, previousColorMask)
                GL11.glGetFloatv(GL11.GL_COLOR_CLEAR_VALUE, previousClearColor)
                GL11.glGetDoublev(GL11.GL_DEPTH_RANGE, previousDepthRange)
                // Read and draw bindings are saved separately because the blit binds them to two
                // different framebuffers.
                val previousRead = GL11.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING)
                val previousDraw = GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING)
                val previousShader = RenderSystem.getShader()
                val previousProgram = GL11.glGetInteger(GL20.GL_CURRENT_PROGRAM)
                val previousVao = GL11.glGetInteger(GL30.GL_VERTEX_ARRAY_BINDING)
                val previousArrayBuffer = GL11.glGetInteger(GL15.GL_ARRAY_BUFFER_BINDING)
                val previousActiveTexture = GL11.glGetInteger(GL13.GL_ACTIVE_TEXTURE)
                val previousSamplerTexture = RenderSystem.getShaderTexture(0)
                val previousDepthTest = GL11.glIsEnabled(GL11.GL_DEPTH_TEST)
                val previousDepthFunc = GL11.glGetInteger(GL11.GL_DEPTH_FUNC)
                val previousDepthMask = GL11.glGetBoolean(GL11.GL_DEPTH_WRITEMASK)
                val previousBlend = GL11.glIsEnabled(GL11.GL_BLEND)
                val previousSrcRgb = GL11.glGetInteger(GL14.GL_BLEND_SRC_RGB)
                val previousDstRgb = GL11.glGetInteger(GL14.GL_BLEND_DST_RGB)
                val previousSrcAlpha = GL11.glGetInteger(GL14.GL_BLEND_SRC_ALPHA)
                val previousDstAlpha = GL11.glGetInteger(GL14.GL_BLEND_DST_ALPHA)
                val previousEquationRgb = GL11.glGetInteger(GL20.GL_BLEND_EQUATION_RGB)
                val previousEquationAlpha = GL11.glGetInteger(GL20.GL_BLEND_EQUATION_ALPHA)
                val previousCull = GL11.glIsEnabled(GL11.GL_CULL_FACE)
                val previousScissor = GL11.glIsEnabled(GL11.GL_SCISSOR_TEST)
                val previousStencil = GL11.glIsEnabled(GL11.GL_STENCIL_TEST)
                // The 2D binding is per texture unit, so unit 0 is selected before reading it; the
                // original unit was saved first.
                RenderSystem.activeTexture(GL13.GL_TEXTURE0)
                val previous2DTexture = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D)

                try {
                    // Keeps the full-screen draw from being clipped; the saved scissor state is
                    // put back afterwards.
                    RenderSystem.disableScissor()
                    val copy = sceneCopy ?: class_6367(
                        target.field_1482,
                        target.field_1481,
                        false,
                        class_310.field_1703,
                    ).also { sceneCopy = it }
                    // Keeps the copy matched to the window, e.g. a 1920x1080 target with a
                    // 1280x720 copy rebuilds the copy at 1920x1080 before the blit.
                    if (copy.field_1482 != target.field_1482 || copy.field_1481 != target.field_1481) {
                        copy.method_1234(target.field_1482, target.field_1481, class_310.field_1703)
                    }

                    GlStateManager._glBindFramebuffer(
                        GL30.GL_READ_FRAMEBUFFER,
                        target.field_1476,
                    )
                    GlStateManager._glBindFramebuffer(
                        GL30.GL_DRAW_FRAMEBUFFER,
                        copy.field_1476,
                    )
                    // Color only and the same size on both sides, so the copy is pixel for pixel.
                    // The shader then samples the copy instead of the target it draws into, since
                    // reading and writing one texture in the same draw is undefined in OpenGL.
                    GlStateManager._glBlitFrameBuffer(
                        0,
                        0,
                        target.field_1482,
                        target.field_1481,
                        0,
                        0,
                        copy.field_1482,
                        copy.field_1481,
                        GL11.GL_COLOR_BUFFER_BIT,
                        GL11.GL_NEAREST,
                    )

                    // The blit left the draw binding on the copy; the fragments below must land in
                    // target.
                    target.method_1235(true)
                    RenderSystem.enableDepthTest()
                    // Only fragments at the far plane (the sky) pass
                    RenderSystem.depthFunc(GL11.GL_EQUAL)
                    // The sky pass writes no depth, so any later depth test sees the same values
                    // as before.
                    RenderSystem.depthMask(false)
                    // With range 0..1 a vertex z of 1.0 becomes depth 1.0, exactly what GL_EQUAL
                    // compares against at the far plane.
                    GL11.glDepthRange(0.0, 1.0)
                    // Shader output replaces the sky color outright instead of mixing with it.
                    RenderSystem.disableBlend()
                    // Culling off, so the triangle's winding order does not matter.
                    RenderSystem.disableCull()
                    // Leftover stencil values cannot mask out sky pixels.
                    GL11.glDisable(GL11.GL_STENCIL_TEST)
                    RenderSystem.colorMask(true, true, true, true)
                    RenderSystem.setShader { activeShader }
                    // Both the RenderSystem slot 0 and the program's Sampler0 point at the copy's
                    // texture.
                    RenderSystem.setShaderTexture(0, copy.method_30277())
                    activeShader.method_34583("Sampler0", copy.method_30277())
                    // A shader without a SkyTint uniform returns null here and the upload is
                    // skipped.
                    activeShader.method_34582("SkyTint")?.method_1249(
                        palette.shader.field_1352.toFloat(),
                        palette.shader.field_1351.toFloat(),
                        palette.shader.field_1350.toFloat(),
                    )

                    val storage = vertices ?: class_9799(128).also { vertices = it }
                    // Uses the same vertex format the shader was registered with in initialize;
                    // only positions are written.
                    val builder = class_287(
                        storage,
                        class_293.class_5596.field_27379,
                        class_290.field_1592,
                    )
                    // One oversized triangle covering the whole screen
                    builder.method_22912(-1.0f, -1.0f, 1.0f)
                    // The far edge runs from (3,-1) to (-1,3), the line x+y=2, which passes
                    // through (1,1), so the whole clip square from -1 to 1 lies inside the
                    // triangle.
                    builder.method_22912(3.0f, -1.0f, 1.0f)
                    builder.method_22912(-1.0f, 3.0f, 1.0f)
                    class_286.method_43433(builder.method_60800())
                } finally {
                    class_286.method_43436()
                    // Vertex array, buffer, shader and program are restored before any texture
                    // state.
                    GlStateManager._glBindVertexArray(previousVao)
                    GlStateManager._glBindBuffer(GL15.GL_ARRAY_BUFFER, previousArrayBuffer)
                    RenderSystem.setShader { previousShader }
                    GlStateManager._glUseProgram(previousProgram)
                    RenderSystem.setShaderTexture(0, previousSamplerTexture)
                    // Unit 0 is selected to rebind its saved 2D texture, and the original unit is
                    // restored last so that rebind does not leave the wrong unit active.
                    RenderSystem.activeTexture(GL13.GL_TEXTURE0)
                    RenderSystem.bindTexture(previous2DTexture)
                    RenderSystem.activeTexture(previousActiveTexture)
                    RenderSystem.depthFunc(previousDepthFunc)
                    RenderSystem.depthMask(previousDepthMask)
                    // Each toggle mirrors the boolean captured before the pass.
                    if (previousDepthTest) RenderSystem.enableDepthTest()
                    else RenderSystem.disableDepthTest()
                    GL11.glDepthRange(previousDepthRange.get(0), previousDepthRange.get(1))
                    // The four saved factors and the two equations are restored as separate RGB
                    // and alpha values.
                    GlStateManager._blendFuncSeparate(
                        previousSrcRgb,
                        previousDstRgb,
                        previousSrcAlpha,
                        previousDstAlpha,
                    )
                    GL20.glBlendEquationSeparate(
                        previousEquationRgb,
                        previousEquationAlpha,
                    )
                    if (previousBlend) RenderSystem.enableBlend()
                    else RenderSystem.disableBlend()
                    if (previousCull) RenderSystem.enableCull()
                    else RenderSystem.disableCull()
                    if (previousScissor) GlStateManager._enableScissorTest()
                    else GlStateManager._disableScissorTest()
                    if (previousStencil) GL11.glEnable(GL11.GL_STENCIL_TEST)
                    else GL11.glDisable(GL11.GL_STENCIL_TEST)
                    // The saved mask bytes are nonzero for true.
                    RenderSystem.colorMask(
                        previousColorMask.get(0).toInt() != 0,
                        previousColorMask.get(1).toInt() != 0,
                        previousColorMask.get(2).toInt() != 0,
                        previousColorMask.get(3).toInt() != 0,
                    )
                    RenderSystem.clearColor(
                        previousClearColor.get(0),
                        previousClearColor.get(1),
                        previousClearColor.get(2),
                        previousClearColor.get(3),
                    )
                    // Undoes both the blit bindings and the later switch to target.
                    GlStateManager._glBindFramebuffer(
                        GL30.GL_READ_FRAMEBUFFER,
                        previousRead,
                    )
                    GlStateManager._glBindFramebuffer(
                        GL30.GL_DRAW_FRAMEBUFFER,
                        previousDraw,
                    )
                    RenderSystem.viewport(
                        previousViewport.get(0),
                        previousViewport.get(1),
                        previousViewport.get(2),
                        previousViewport.get(3),
                    )
                }
            }
        } catch (failure: Exception) {
            // LinkageError is not an Exception, so it is caught separately; both end in disable.
            disable(failure)
        } catch (failure: LinkageError) {
            disable(failure)
        }
    }

    /**
     * Holds the reflected IrisApi instance and its isShaderPackInUse method so each frame needs
     * only invoke.
     */
    private class IrisAccess(
        val instance: Any,
        val isShaderPackInUse: Method,
    )

    /**
     * Resolved once, on the first shouldUseShaderPass call, and cached; a null from a missing
     * iris, a loaded distanthorizons or a reflection failure is never retried.
     */
    private val iris: IrisAccess? by lazy {
        val loader = FabricLoader.getInstance()
        if (!loader.isModLoaded("iris") || loader.isModLoaded("distanthorizons")) {
            null
        } else {
            try {
                // Reflection keeps IrisApi out of this class's compile-time dependencies; the
                // lookup happens only at runtime.
                val cls = Class.forName("net.irisshaders.iris.api.v0.IrisApi")
                val instance = cls.getMethod("getInstance").invoke(null)
                val method = cls.getMethod("isShaderPackInUse")
                IrisAccess(instance, method)
            } catch (failure: Exception) {
                disable(failure)
                null
            } catch (failure: LinkageError) {
                disable(failure)
                null
            }
        }
    }

    /**
     * Idempotent: only the first failure is logged, and later calls return at once.
     */
    private fun disable(failure: Throwable) {
        if (failed) return
        failed = true
        logger.warn(
            "Blood Moon shader compatibility pass disabled for this client session; using the normal sky renderer.",
            failure,
        )
    }

    /**
     * Fields are cleared before deleting, so even if deletion throws, the next render builds fresh
     * objects instead of reusing freed ones.
     */
    private fun releaseResources() {
        val copy = sceneCopy
        val builder = vertices
        sceneCopy = null
        vertices = null
        try {
            copy?.let { target ->
                val previousRead = GL11.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING)
                val previousDraw = GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING)
                val previous2DTexture = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D)
                val deletedFramebufferId = target.field_1476
                val deletedTextureId = target.method_30277()
                try {
                    target.method_1238()
                } finally {
                    // A binding that pointed at the deleted framebuffer or texture falls back to 0
                    // instead of a dead id.
                    GlStateManager._glBindFramebuffer(
                        GL30.GL_READ_FRAMEBUFFER,
                        if (previousRead == deletedFramebufferId) 0 else previousRead,
                    )
                    GlStateManager._glBindFramebuffer(
                        GL30.GL_DRAW_FRAMEBUFFER,
                        if (previousDraw == deletedFramebufferId) 0 else previousDraw,
                    )
                    RenderSystem.bindTexture(
                        if (previous2DTexture == deletedTextureId) 0 else previous2DTexture,
                    )
                }
            }
        } catch (failure: Exception) {
            disable(failure)
        } finally {
            // Runs in finally so the vertex storage is closed even when deleting the copy threw.
            try {
                builder?.close()
            } catch (failure: Exception) {
                disable(failure)
            }
        }
    }
}
