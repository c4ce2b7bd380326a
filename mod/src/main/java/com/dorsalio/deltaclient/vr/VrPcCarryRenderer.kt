/*
 * Renders the Pokemon carried in the VR PC screen into a SIZE-by-SIZE offscreen target and hands
 * out that target's texture id for drawing elsewhere. prepare runs on the render thread, flushes
 * the pending GUI batch and calls preparePortrait. preparePortrait resets the floating animation
 * state only when the carried Pokemon changes, and records which Pokemon the texture holds.
 * textureFor and preparedTextureFor return the texture only while that recorded Pokemon matches
 * the one asked for, so prepare must run earlier in the frame. An exception during preparation
 * sets a failed flag that nothing here clears, which keeps the portrait off from then on.
 */
package com.dorsalio.deltaclient.vr

import com.cobblemon.mod.common.client.gui.drawProfilePokemon
import com.cobblemon.mod.common.client.gui.pc.PCGUI
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.cobblemon.mod.common.pokemon.Pokemon
import com.cobblemon.mod.common.util.math.fromEulerXYZDegrees
import com.mojang.blaze3d.platform.GlStateManager
import com.mojang.blaze3d.systems.RenderSystem
import com.dorsalio.deltaclient.DeltaClient
import java.util.UUID
import net.minecraft.class_286
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_4587
import net.minecraft.class_6367
import net.minecraft.class_8251
import org.joml.Matrix4f
import org.joml.Quaternionf
import org.joml.Vector3f
import org.lwjgl.BufferUtils
import org.lwjgl.opengl.GL11
import org.lwjgl.opengl.GL13
import org.lwjgl.opengl.GL14
import org.lwjgl.opengl.GL15
import org.lwjgl.opengl.GL20
import org.lwjgl.opengl.GL30

internal object VrPcCarryRenderer {
    /** Edge length of the offscreen portrait surface. */
    const val SIZE = 128

    /**
     * Created on first render and reused for every later portrait.
     */
    private var target: class_6367? = null
    /**
     * Animation state for the portrait; it is replaced whenever a different Pokemon is carried, so
     * that Pokemon's animation starts fresh.
     */
    private var state = FloatingState()
    /**
     * Pokemon whose image the target currently holds. It is set only after a render completes, so
     * a half-finished render is never served.
     */
    private var preparedPokemon: UUID? = null
    /**
     * Pokemon that state belongs to, kept apart from preparedPokemon. State therefore survives
     * frames where nothing is carried, and it continues if the same Pokemon is picked up again.
     */
    private var statePokemon: UUID? = null
    /**
     * Set when any preparation throws; afterwards prepare skips rendering and no texture is
     * returned.
     */
    private var failed = false

    @JvmStatic
    fun textureFor(pokemon: Pokemon, partialTick: Float): Int? {
        // Also requires the Pokemon to still be the one VrPcUi reports as carried, so a stale
        // portrait is not shown after a drop.
        return preparedTextureFor(pokemon)?.takeIf {
            VrPcUi.carriedPokemon()?.uuid == pokemon.uuid
        }
    }

    internal fun preparedTextureFor(pokemon: Pokemon): Int? {
        // Yields null before the first render, after a failure, or when the target holds a
        // different Pokemon.
        return target?.method_30277()?.takeIf {
            !failed && preparedPokemon == pokemon.uuid
        }
    }

    @JvmStatic
    fun prepare(screen: PCGUI, graphics: class_332, partialTick: Float) {
        val carried = VrPcUi.carriedPokemon(screen)
        if (carried == null || failed) {
            // Clearing this stops readers from getting last frame's image once nothing is carried.
            preparedPokemon = null
            return
        }
        // Flush the pending UI batch before rendering the portrait offscreen.
        graphics.method_51452()
        // GL state is read and changed below, so this must run on the render thread.
        RenderSystem.assertOnRenderThread()
        try {
            preparePortrait(carried, partialTick)
        } catch (e: Exception) {
            // preparePortrait already cleared preparedPokemon before the throw, so the broken
            // image is never served.
            failed = true
            DeltaClient.logger.warn("Could not prepare the VR PC carried Pokemon portrait", e)
        }
    }

    internal fun preparePortrait(pokemon: Pokemon?, partialTick: Float) {
        // Cleared first so that, if render throws, no stale or partial texture is reported as
        // ready.
        preparedPokemon = null
        if (pokemon == null) return
        if (statePokemon != pokemon.uuid) {
            statePokemon = pokemon.uuid
            state = FloatingState()
        }
        render(pokemon, partialTick)
        preparedPokemon = pokemon.uuid
    }

    private fun render(pokemon: Pokemon, partialTick: Float) {
        val client = class_310.method_1551()
        // Each piece of GL and RenderSystem state the portrait pass can disturb is captured here
        // and put back in the finally block, so the caller's frame continues unchanged.
        val viewport = IntArray(4).also { GL11.glGetIntegerv(GL11.GL_VIEWPORT, it) }
        val clearColor = FloatArray(4).also { GL11.glGetFloatv(GL11.GL_COLOR_CLEAR_VALUE, it) }
        val colorMask = BooleanArray(4).also {
            val bytes = BufferUtils.createByteBuffer(4)
            GL11.glGetBooleanv(GL11.GL_COLOR_WRITEMASK, bytes)
            for (i in it.indices) it[i] = bytes[i] != 0.toByte()
        }
        val readFramebuffer = GL11.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING)
        val drawFramebuffer = GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING)
        val oldProjection = Matrix4f(RenderSystem.getProjectionMatrix())
        val oldVertexSorting = RenderSystem.getVertexSorting()
        val oldShader = RenderSystem.getShader()
        val oldProgram = GL11.glGetInteger(GL20.GL_CURRENT_PROGRAM)
        val oldVertexArray = GL11.glGetInteger(GL30.GL_VERTEX_ARRAY_BINDING)
        val oldArrayBuffer = GL11.glGetInteger(GL15.GL_ARRAY_BUFFER_BINDING)
        val oldShaderColor = RenderSystem.getShaderColor().copyOf()
        val oldLights = RenderSystem.shaderLightDirections.map { it?.let(::Vector3f) }
        val oldCamera = Quaternionf(client.method_1561().method_24197())
        val oldActiveTexture = GL11.glGetInteger(GL13.GL_ACTIVE_TEXTURE)
        // Reading each unit's binding switches the active unit, which is why the original active
        // unit was read on the line before.
        val oldTextures = IntArray(12) { RenderSystem.getShaderTexture(it) }
        val oldBindings = IntArray(12) {
            RenderSystem.activeTexture(GL13.GL_TEXTURE0 + it)
            GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D)
        }
        val oldDepthTest = GL11.glIsEnabled(GL11.GL_DEPTH_TEST)
        val oldDepthMask = GL11.glGetBoolean(GL11.GL_DEPTH_WRITEMASK)
        val oldDepthFunc = GL11.glGetInteger(GL11.GL_DEPTH_FUNC)
        val oldBlend = GL11.glIsEnabled(GL11.GL_BLEND)
        val oldBlendSrc = GL11.glGetInteger(GL14.GL_BLEND_SRC_RGB)
        val oldBlendDst = GL11.glGetInteger(GL14.GL_BLEND_DST_RGB)
        val oldBlendSrcAlpha = GL11.glGetInteger(GL14.GL_BLEND_SRC_ALPHA)
        val oldBlendDstAlpha = GL11.glGetInteger(GL14.GL_BLEND_DST_ALPHA)
        val oldBlendEquationRgb = GL11.glGetInteger(GL20.GL_BLEND_EQUATION_RGB)
        val oldBlendEquationAlpha = GL11.glGetInteger(GL20.GL_BLEND_EQUATION_ALPHA)
        val oldCull = GL11.glIsEnabled(GL11.GL_CULL_FACE)
        val oldScissor = GL11.glIsEnabled(GL11.GL_SCISSOR_TEST)
        val oldStencil = GL11.glIsEnabled(GL11.GL_STENCIL_TEST)
        val modelViewStack = RenderSystem.getModelViewStack()
        // Pushed so that the identity and translate below change only a copy; it is popped in
        // finally.
        modelViewStack.pushMatrix()
        try {
            // Render through texture unit 0; every unit captured above is restored afterwards.
            RenderSystem.activeTexture(GL13.GL_TEXTURE0)
            // Clear scissor, stencil and write masks for the offscreen pass.
            RenderSystem.disableScissor()
            GL11.glDisable(GL11.GL_STENCIL_TEST)
            RenderSystem.colorMask(true, true, true, true)
            RenderSystem.depthMask(true)
            RenderSystem.enableDepthTest()
            RenderSystem.depthFunc(GL11.GL_LEQUAL)
            RenderSystem.setShaderColor(1F, 1F, 1F, 1F)

            // Created with depth on first use and given a transparent black clear colour.
            val output = target ?: class_6367(SIZE, SIZE, true, class_310.field_1703).apply {
                method_1236(0F, 0F, 0F, 0F)
                target = this
            }
            output.method_1230(class_310.field_1703)
            output.method_1235(true)
            // x runs 0..128 left to right and y runs 0..128 top to bottom, with depth 1000..21000.
            // The model-view shift of -11000 puts the model exactly midway, (1000 + 21000) / 2.
            RenderSystem.setProjectionMatrix(
                Matrix4f().setOrtho(0F, SIZE.toFloat(), SIZE.toFloat(), 0F, 1_000F, 21_000F),
                class_8251.field_43361,
            )
            modelViewStack.identity().translate(0F, 0F, -11_000F)
            RenderSystem.applyModelViewMatrix()

            // With SIZE 128, scale is 5.12, so the pose origin sits at (64, 5.12) and x and y are
            // scaled by 12.8. The draw call also gets scale 4.5.
            val scale = SIZE * 0.04F
            val pose = class_4587().apply {
                method_22904(SIZE / 2.0, scale.toDouble(), 0.0)
                method_22905(scale * 2.5F, scale * 2.5F, 1F)
            }
            drawProfilePokemon(
                renderablePokemon = pokemon.asRenderablePokemon(),
                matrixStack = pose,
                rotation = fromEulerXYZDegrees(Quaternionf(), Vector3f(13F, 35F, 0F)),
                state = state,
                partialTicks = partialTick,
                scale = 4.5F,
            )
        } finally {
            // Runs even when drawing throws, so the caller's state is restored before prepare
            // records the failure.
            modelViewStack.popMatrix()
            RenderSystem.applyModelViewMatrix()
            RenderSystem.setProjectionMatrix(oldProjection, oldVertexSorting)
            client.method_1561().method_24196(oldCamera)
            // Lights are restored only when both captured directions are non-null.
            oldLights[0]?.let { first -> oldLights[1]?.let { second -> RenderSystem.setShaderLights(first, second) } }
            RenderSystem.setShaderColor(
                oldShaderColor[0],
                oldShaderColor[1],
                oldShaderColor[2],
                oldShaderColor[3],
            )
            // Reset the buffer uploader, then restore the captured VAO, array buffer and program.
            class_286.method_43436()
            GlStateManager._glBindVertexArray(oldVertexArray)
            GlStateManager._glBindBuffer(GL15.GL_ARRAY_BUFFER, oldArrayBuffer)
            // The tracked shader is set through RenderSystem, and then the captured GL program is
            // bound directly.
            RenderSystem.setShader { oldShader }
            GlStateManager._glUseProgram(oldProgram)
            // For each unit, the shader texture slot is reset, then that unit is made active and
            // its 2D binding restored. The loop changes the active unit, so the original unit is
            // restored only afterwards.
            for (unit in oldTextures.indices) {
                RenderSystem.setShaderTexture(unit, oldTextures[unit])
                RenderSystem.activeTexture(GL13.GL_TEXTURE0 + unit)
                RenderSystem.bindTexture(oldBindings[unit])
            }
            RenderSystem.activeTexture(oldActiveTexture)
            RenderSystem.depthFunc(oldDepthFunc)
            RenderSystem.depthMask(oldDepthMask)
            if (oldDepthTest) RenderSystem.enableDepthTest() else RenderSystem.disableDepthTest()
            GlStateManager._blendFuncSeparate(
                oldBlendSrc,
                oldBlendDst,
                oldBlendSrcAlpha,
                oldBlendDstAlpha,
            )
            GL20.glBlendEquationSeparate(oldBlendEquationRgb, oldBlendEquationAlpha)
            if (oldBlend) RenderSystem.enableBlend() else RenderSystem.disableBlend()
            if (oldCull) RenderSystem.enableCull() else RenderSystem.disableCull()
            if (oldScissor) GlStateManager._enableScissorTest() else GlStateManager._disableScissorTest()
            if (oldStencil) GL11.glEnable(GL11.GL_STENCIL_TEST) else GL11.glDisable(GL11.GL_STENCIL_TEST)
            RenderSystem.colorMask(colorMask[0], colorMask[1], colorMask[2], colorMask[3])
            RenderSystem.clearColor(clearColor[0], clearColor[1], clearColor[2], clearColor[3])
            // Read and draw framebuffers are rebound separately because they may have differed
            // before the pass. The viewport comes last, undoing the target's size.
            GlStateManager._glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, readFramebuffer)
            GlStateManager._glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, drawFramebuffer)
            RenderSystem.viewport(viewport[0], viewport[1], viewport[2], viewport[3])
        }
    }
}
