/*
 * Snapshots the OpenGL and RenderSystem state that portal drawing disturbs when constructed, then
 * writes all of it back in close(). The captured state covers viewport, clear values, color and
 * depth masks, framebuffers, shader, program, vertex array, bound textures and samplers, and the
 * depth, blend, cull, scissor and stencil flags. Create it on the render thread before drawing and
 * close it afterwards, through use, so the captured state returns even if drawing throws.
 */
package com.dorsalio.deltaclient.ultraportal

import com.mojang.blaze3d.platform.GlStateManager
import com.mojang.blaze3d.systems.RenderSystem
import net.minecraft.class_286
import org.lwjgl.opengl.GL
import org.lwjgl.opengl.GL11.GL_BLEND
import org.lwjgl.opengl.GL11.GL_COLOR_CLEAR_VALUE
import org.lwjgl.opengl.GL11.GL_COLOR_WRITEMASK
import org.lwjgl.opengl.GL11.GL_CULL_FACE
import org.lwjgl.opengl.GL11.GL_DEPTH_CLEAR_VALUE
import org.lwjgl.opengl.GL11.GL_DEPTH_FUNC
import org.lwjgl.opengl.GL11.GL_DEPTH_TEST
import org.lwjgl.opengl.GL11.GL_DEPTH_WRITEMASK
import org.lwjgl.opengl.GL11.GL_SCISSOR_TEST
import org.lwjgl.opengl.GL11.GL_STENCIL_TEST
import org.lwjgl.opengl.GL11.GL_TEXTURE_BINDING_2D
import org.lwjgl.opengl.GL11.GL_VIEWPORT
import org.lwjgl.opengl.GL11.glDisable
import org.lwjgl.opengl.GL11.glEnable
import org.lwjgl.opengl.GL11.glGetBoolean
import org.lwjgl.opengl.GL11.glGetBooleanv
import org.lwjgl.opengl.GL11.glGetDouble
import org.lwjgl.opengl.GL11.glGetFloatv
import org.lwjgl.opengl.GL11.glGetInteger
import org.lwjgl.opengl.GL11.glGetIntegerv
import org.lwjgl.opengl.GL11.glIsEnabled
import org.lwjgl.opengl.GL13.GL_ACTIVE_TEXTURE
import org.lwjgl.opengl.GL13.GL_TEXTURE0
import org.lwjgl.opengl.GL14.GL_BLEND_DST_ALPHA
import org.lwjgl.opengl.GL14.GL_BLEND_DST_RGB
import org.lwjgl.opengl.GL14.GL_BLEND_SRC_ALPHA
import org.lwjgl.opengl.GL14.GL_BLEND_SRC_RGB
import org.lwjgl.opengl.GL15.GL_ARRAY_BUFFER
import org.lwjgl.opengl.GL15.GL_ARRAY_BUFFER_BINDING
import org.lwjgl.opengl.GL20.GL_BLEND_EQUATION_ALPHA
import org.lwjgl.opengl.GL20.GL_BLEND_EQUATION_RGB
import org.lwjgl.opengl.GL20.GL_CURRENT_PROGRAM
import org.lwjgl.opengl.GL20.GL_MAX_TEXTURE_IMAGE_UNITS
import org.lwjgl.opengl.GL20.glBlendEquationSeparate
import org.lwjgl.opengl.GL30.GL_DRAW_FRAMEBUFFER
import org.lwjgl.opengl.GL30.GL_DRAW_FRAMEBUFFER_BINDING
import org.lwjgl.opengl.GL30.GL_READ_FRAMEBUFFER
import org.lwjgl.opengl.GL30.GL_READ_FRAMEBUFFER_BINDING
import org.lwjgl.opengl.GL30.GL_VERTEX_ARRAY_BINDING
import org.lwjgl.opengl.GL33.GL_SAMPLER_BINDING
import org.lwjgl.opengl.GL33.glBindSampler
import org.lwjgl.opengl.GL44.glBindSamplers
import org.lwjgl.system.MemoryStack

/**
 * Passing false for capturePackSamplers skips sampler capture and restore; the number of texture
 * units captured still depends on PortalIrisBridge.isSupported().
 */
class PortalRenderState(capturePackSamplers: Boolean = true) : AutoCloseable {
    /**
     * The init block precedes every property, so the thread check runs before any GL query.
     */
    init {
        RenderSystem.assertOnRenderThread()
    }

    private val viewport = IntArray(4).also { glGetIntegerv(GL_VIEWPORT, it) }
    private val clearColor = FloatArray(4).also { glGetFloatv(GL_COLOR_CLEAR_VALUE, it) }
    private val clearDepth = glGetDouble(GL_DEPTH_CLEAR_VALUE)
    private val colorMask = MemoryStack.stackPush().use { stack ->
        // Packs the RGBA write flags into the low four bits.
        val mask = stack.malloc(4)
        glGetBooleanv(GL_COLOR_WRITEMASK, mask)
        var bits = 0
        // For example, red, green and blue writable with alpha off gives 0b0111, which is 7.
        for (i in 0 until 4) if (mask.get(i).toInt() != 0) bits = bits or (1 shl i)
        bits
    }
    private val readFramebuffer = glGetInteger(GL_READ_FRAMEBUFFER_BINDING)
    private val drawFramebuffer = glGetInteger(GL_DRAW_FRAMEBUFFER_BINDING)
    private val shader = RenderSystem.getShader()
    private val program = glGetInteger(GL_CURRENT_PROGRAM)
    private val vertexArray = glGetInteger(GL_VERTEX_ARRAY_BINDING)
    private val arrayBuffer = glGetInteger(GL_ARRAY_BUFFER_BINDING)
    /**
     * Read before the bindings loop below, which leaves another unit active; properties initialise
     * in declaration order, so moving this after that loop would capture the wrong unit.
     */
    private val activeTexture = glGetInteger(GL_ACTIVE_TEXTURE)
    private val textures = IntArray(12) { RenderSystem.getShaderTexture(it) }
    /**
     * Switches the active unit to each of 16 or 12 units in turn to read its 2D binding; the last
     * unit stays active until close() restores activeTexture.
     */
    private val bindings = IntArray(if (PortalIrisBridge.isSupported()) 16 else 12) {
        RenderSystem.activeTexture(GL_TEXTURE0 + it)
        glGetInteger(GL_TEXTURE_BINDING_2D)
    }
    /**
     * Empty when capturePackSamplers is false or samplerCount is 0, and then close() skips sampler
     * restore entirely.
     */
    private val samplers = IntArray(if (capturePackSamplers) samplerCount else 0) {
        RenderSystem.activeTexture(GL_TEXTURE0 + it)
        glGetInteger(GL_SAMPLER_BINDING)
    }
    private val depthTest = glIsEnabled(GL_DEPTH_TEST)
    private val depthWrite = glGetBoolean(GL_DEPTH_WRITEMASK)
    private val depthFunction = glGetInteger(GL_DEPTH_FUNC)
    private val blend = glIsEnabled(GL_BLEND)
    private val blendSrc = glGetInteger(GL_BLEND_SRC_RGB)
    private val blendDst = glGetInteger(GL_BLEND_DST_RGB)
    private val blendSrcAlpha = glGetInteger(GL_BLEND_SRC_ALPHA)
    private val blendDstAlpha = glGetInteger(GL_BLEND_DST_ALPHA)
    private val blendEquationRgb = glGetInteger(GL_BLEND_EQUATION_RGB)
    private val blendEquationAlpha = glGetInteger(GL_BLEND_EQUATION_ALPHA)
    private val cull = glIsEnabled(GL_CULL_FACE)
    private val scissor = glIsEnabled(GL_SCISSOR_TEST)
    private val stencil = glIsEnabled(GL_STENCIL_TEST)

    override fun close() {
        class_286.method_43436()
        GlStateManager._glBindVertexArray(vertexArray)
        GlStateManager._glBindBuffer(GL_ARRAY_BUFFER, arrayBuffer)
        RenderSystem.setShader { shader }
        GlStateManager._glUseProgram(program)
        // The 12 shader texture slots go back first, then each unit's 2D binding, which again
        // walks the active unit through every captured unit.
        for (i in textures.indices) RenderSystem.setShaderTexture(i, textures[i])
        for (unit in bindings.indices) {
            RenderSystem.activeTexture(GL_TEXTURE0 + unit)
            RenderSystem.bindTexture(bindings[unit])
        }
        if (samplers.isNotEmpty()) {
            val caps = GL.getCapabilities()
            // glBindSamplers(0, samplers) binds the whole array to units 0 onward in one call;
            // without GL 4.4 or ARB_multi_bind each unit is bound one by one, with the same
            // result.
            if (caps.OpenGL44 || caps.GL_ARB_multi_bind) glBindSamplers(0, samplers)
            else samplers.indices.forEach { glBindSampler(it, samplers[it]) }
            // Receives the same array just bound, after GL already holds these samplers.
            PortalIrisBridge.restoreSamplerCache(samplers)
        }
        // Must follow both texture loops, since they leave the last unit active.
        RenderSystem.activeTexture(activeTexture)
        RenderSystem.depthFunc(depthFunction)
        RenderSystem.depthMask(depthWrite)
        if (depthTest) RenderSystem.enableDepthTest() else RenderSystem.disableDepthTest()
        GlStateManager._blendFuncSeparate(blendSrc, blendDst, blendSrcAlpha, blendDstAlpha)
        glBlendEquationSeparate(blendEquationRgb, blendEquationAlpha)
        if (blend) RenderSystem.enableBlend() else RenderSystem.disableBlend()
        if (cull) RenderSystem.enableCull() else RenderSystem.disableCull()
        if (scissor) GlStateManager._enableScissorTest() else GlStateManager._disableScissorTest()
        if (stencil) glEnable(GL_STENCIL_TEST) else glDisable(GL_STENCIL_TEST)
        // Bit 0 maps to red through bit 3 to alpha, so 7 gives true, true, true, false.
        RenderSystem.colorMask(colorMask and 1 != 0, colorMask and 2 != 0, colorMask and 4 != 0, colorMask and 8 != 0)
        RenderSystem.clearColor(clearColor[0], clearColor[1], clearColor[2], clearColor[3])
        RenderSystem.clearDepth(clearDepth)
        // Read and draw bindings are restored separately, so a capture where reading and drawing
        // used different framebuffers comes back as it was.
        GlStateManager._glBindFramebuffer(GL_READ_FRAMEBUFFER, readFramebuffer)
        GlStateManager._glBindFramebuffer(GL_DRAW_FRAMEBUFFER, drawFramebuffer)
        RenderSystem.viewport(viewport[0], viewport[1], viewport[2], viewport[3])
    }

    companion object {
        /**
         * Evaluated once, on the first construction with capturePackSamplers true, then shared by
         * every instance; it needs a current GL context at that moment and is 0 when
         * PortalIrisBridge.isSupported() is false.
         */
        private val samplerCount by lazy { if (PortalIrisBridge.isSupported()) glGetInteger(GL_MAX_TEXTURE_IMAGE_UNITS) else 0 }
    }
}
