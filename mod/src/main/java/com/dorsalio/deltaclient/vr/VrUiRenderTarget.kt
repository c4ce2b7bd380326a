/*
 * Renders GUI draw calls into an offscreen framebuffer of guiWidth by guiHeight GUI units, scaled
 * by pixelScale, and registers that framebuffer's color texture under a per-instance identifier.
 * render and close both run inside the companion's batch. Before the outermost call, batch saves
 * GL and RenderSystem state in a State and puts it back afterwards. The framebuffer is created on
 * the first render, and colorTextureId throws until then. TargetGraphics draws through this
 * instance's own buffers and keeps a stack of scissor boxes that it maps into framebuffer pixels.
 */
package com.dorsalio.deltaclient.vr

import com.mojang.blaze3d.platform.GlStateManager
import com.mojang.blaze3d.systems.RenderSystem
import net.minecraft.class_1044
import net.minecraft.class_286
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_3300
import net.minecraft.class_4597
import net.minecraft.class_6367
import net.minecraft.class_8030
import net.minecraft.class_8251
import net.minecraft.class_9799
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
import kotlin.math.max

internal class VrUiRenderTarget(
    val guiWidth: Int,
    val guiHeight: Int,
    val pixelScale: Int = 2,
) : AutoCloseable {
    init {
        // Zero or negative sizes are rejected at construction, and so is any scale outside 1 to 4.
        require(guiWidth > 0 && guiHeight > 0 && pixelScale in 1..4)
    }

    /**
     * multiplyExact throws ArithmeticException instead of wrapping on overflow; for example, a
     * guiWidth of 320 at scale 2 gives 640 pixels.
     */
    val pixelWidth = Math.multiplyExact(guiWidth, pixelScale)
    val pixelHeight = Math.multiplyExact(guiHeight, pixelScale)

    /**
     * Each construction takes the next counter value, so instances get distinct paths such as
     * vr_ui/0, then vr_ui/1.
     */
    val texture: class_2960 = class_2960.method_60655("delta", "vr_ui/${nextId++}")

    private var target: class_6367? = null
    /**
     * This buffer is 0x40000 = 262144 bytes and belongs to this instance; close() ends the buffers
     * wrapping it before closing it.
     */
    private val byteBuffer = class_9799(0x40000)
    private val buffers = class_4597.method_22991(byteBuffer)
    private var closed = false

    /**
     * Throws IllegalStateException before the first render and again after close(), because
     * close() sets target back to null.
     */
    val colorTextureId: Int
        get() = checkNotNull(target) { "GUI texture has not been prepared" }.method_30277()

    fun render(draw: class_332.() -> Unit) = batch {
        // Calling render after close() throws; close() itself can be called again without error.
        if (closed) throw IllegalStateException("GUI texture has been closed")
        val client = class_310.method_1551()
        // These calls put the GL state into a known form so that the caller's scissor, stencil,
        // mask or depth settings cannot leak into the GUI; the surrounding batch undoes them
        // afterwards.
        RenderSystem.activeTexture(GL13.GL_TEXTURE0)
        RenderSystem.disableScissor()
        GL11.glDisable(GL11.GL_STENCIL_TEST)
        RenderSystem.colorMask(true, true, true, true)
        RenderSystem.depthMask(true)
        RenderSystem.enableDepthTest()
        RenderSystem.depthFunc(GL11.GL_LEQUAL)
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f)

        // The framebuffer is created lazily and exposed through the texture manager under [texture].
        val output = target ?: class_6367(pixelWidth, pixelHeight, true, class_310.field_1703).also { created ->
            created.method_1236(0f, 0f, 0f, 0f)
            // target is assigned before registration, so a later render reuses this framebuffer
            // instead of creating another.
            target = created
            // The registered texture object only reports the framebuffer's id; its load and close
            // overrides do nothing, so the framebuffer is deleted only in close().
            client.field_1764.method_4616(texture, object : class_1044() {
                override fun method_4625(manager: class_3300) = Unit

                override fun method_4624(): Int = created.method_30277()

                override fun method_4528() = Unit

                override fun close() = Unit
            })
        }
        output.method_1230(class_310.field_1703)
        output.method_1235(true)

        // The orthographic projection maps x from 0 to guiWidth and y from 0 at the top down to
        // guiHeight, so draw code works in GUI units whatever pixelScale is.
        RenderSystem.setProjectionMatrix(
            Matrix4f().setOrtho(0f, guiWidth.toFloat(), guiHeight.toFloat(), 0f, 1000f, 21000f),
            class_8251.field_43361,
        )
        // Moving by -11000 puts z = 0 in the middle of the 1000 to 21000 depth range, so GUI z
        // offsets of up to ±10000 stay inside it (11000 − 10000 = 1000, 11000 + 10000 = 21000).
        // The stack was already pushed by State, so setting identity here does not lose the
        // caller's matrix.
        RenderSystem.getModelViewStack()
            .identity()
            .translate(0f, 0f, -11000f)
        RenderSystem.applyModelViewMatrix()

        val graphics = TargetGraphics(client)
        try {
            graphics.draw()
        } finally {
            // The nested finally blocks flush the graphics buffers and then the client's buffers
            // even when draw or the first flush throws.
            try {
                graphics.method_51452()
            } finally {
                client.method_22940().method_23000().method_22993()
            }
        }
    }

    /**
     * Repeated calls return at once after the first call succeeds.
     */
    override fun close() {
        if (closed) return
        batch {
            // Pending vertices are ended here, before the byte buffer under them is closed below.
            buffers.method_22993()
            class_310.method_1551().field_1764.method_4615(texture)
            // If close() runs inside an outer batch, the saved snapshot may still hold this
            // framebuffer's ids; forget clears them before the delete, so restore() will not
            // rebind deleted objects.
            target?.let { output ->
                activeState?.forget(output)
                output.method_1238()
            }
            target = null
            byteBuffer.close()
            // closed is set last, so it stays false if an earlier step throws.
            closed = true
        }
    }

    // Snapshot of the GL and render-system state taken before a batch and put back afterwards.
    private class State {
        private val client = class_310.method_1551()
        /**
         * Every field is read when State is constructed, so constructing it is the snapshot
         * itself.
         */
        private val viewport = IntArray(4).also { GL11.glGetIntegerv(GL11.GL_VIEWPORT, it) }
        private val scissorBox = IntArray(4).also { GL11.glGetIntegerv(GL11.GL_SCISSOR_BOX, it) }
        private val clearColor = FloatArray(4).also { GL11.glGetFloatv(GL11.GL_COLOR_CLEAR_VALUE, it) }
        private val colorMask = BufferUtils.createByteBuffer(4)
            .apply { GL11.glGetBooleanv(GL11.GL_COLOR_WRITEMASK, this) }
            .let { buffer -> BooleanArray(4) { buffer[it].toInt() != 0 } }
        private var readFramebuffer = GL11.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING)
        private var drawFramebuffer = GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING)
        private val projection = Matrix4f(RenderSystem.getProjectionMatrix())
        private val sorting = RenderSystem.getVertexSorting()
        private val shader = RenderSystem.getShader()
        private val program = GL11.glGetInteger(GL20.GL_CURRENT_PROGRAM)
        private val vertexArray = GL11.glGetInteger(GL30.GL_VERTEX_ARRAY_BINDING)
        private val arrayBuffer = GL11.glGetInteger(GL15.GL_ARRAY_BUFFER_BINDING)
        /**
         * copyOf keeps the saved values apart from the returned array.
         */
        private val shaderColor = RenderSystem.getShaderColor().copyOf()
        /**
         * Each light direction is copied into a new vector; null entries stay null.
         */
        private val lights = RenderSystem.shaderLightDirections.map { it?.let(::Vector3f) }
        private val camera = Quaternionf(client.method_1561().method_24197())
        private val activeTexture = GL11.glGetInteger(GL13.GL_ACTIVE_TEXTURE)
        private val textures = IntArray(12) { RenderSystem.getShaderTexture(it) }
        /**
         * Reading each binding switches the active texture unit, which is why activeTexture is
         * read on the line before and restored separately.
         */
        private val bindings = IntArray(12) { unit ->
            RenderSystem.activeTexture(GL13.GL_TEXTURE0 + unit)
            GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D)
        }
        private val depthTest = GL11.glIsEnabled(GL11.GL_DEPTH_TEST)
        private val depthWrite = GL11.glGetBoolean(GL11.GL_DEPTH_WRITEMASK)
        private val depthFunction = GL11.glGetInteger(GL11.GL_DEPTH_FUNC)
        private val blend = GL11.glIsEnabled(GL11.GL_BLEND)
        private val blendSrc = GL11.glGetInteger(GL14.GL_BLEND_SRC_RGB)
        private val blendDst = GL11.glGetInteger(GL14.GL_BLEND_DST_RGB)
        private val blendSrcAlpha = GL11.glGetInteger(GL14.GL_BLEND_SRC_ALPHA)
        private val blendDstAlpha = GL11.glGetInteger(GL14.GL_BLEND_DST_ALPHA)
        private val blendEquationRgb = GL11.glGetInteger(GL20.GL_BLEND_EQUATION_RGB)
        private val blendEquationAlpha = GL11.glGetInteger(GL20.GL_BLEND_EQUATION_ALPHA)
        private val cull = GL11.glIsEnabled(GL11.GL_CULL_FACE)
        private val scissor = GL11.glIsEnabled(GL11.GL_SCISSOR_TEST)
        private val stencil = GL11.glIsEnabled(GL11.GL_STENCIL_TEST)
        /**
         * The push here pairs with the pop at the start of restore().
         */
        private val modelView = RenderSystem.getModelViewStack().also { it.pushMatrix() }

        // Drops references to a framebuffer that is about to be deleted so restore() won't rebind it.
        fun forget(output: class_6367) {
            val color = output.method_30277()
            val depth = output.method_30278()
            // Only positive ids count, so empty slots holding 0 are never treated as deleted.
            fun deleted(id: Int) = id > 0 && (id == color || id == depth)
            for (i in textures.indices) {
                if (deleted(textures[i])) textures[i] = 0
                if (deleted(bindings[i])) bindings[i] = 0
                // The live RenderSystem slots are cleared as well as the saved copies.
                if (deleted(RenderSystem.getShaderTexture(i))) RenderSystem.setShaderTexture(i, 0)
            }
            // A saved read or draw binding that points at this framebuffer falls back to 0.
            if (readFramebuffer == output.field_1476) readFramebuffer = 0
            if (drawFramebuffer == output.field_1476) drawFramebuffer = 0
        }

        fun restore() {
            // The pop comes first and undoes the push made in the constructor.
            modelView.popMatrix()
            RenderSystem.applyModelViewMatrix()
            RenderSystem.setProjectionMatrix(projection, sorting)
            client.method_1561().method_24196(camera)
            val first = lights[0]
            val second = lights[1]
            // The lights are put back only when both saved directions are non-null.
            if (first != null && second != null) RenderSystem.setShaderLights(first, second)
            RenderSystem.setShaderColor(
                shaderColor[0],
                shaderColor[1],
                shaderColor[2],
                shaderColor[3],
            )
            class_286.method_43436()
            GlStateManager._glBindVertexArray(vertexArray)
            GlStateManager._glBindBuffer(GL15.GL_ARRAY_BUFFER, arrayBuffer)
            // The shader is restored through RenderSystem, and the raw program binding is set
            // after it.
            RenderSystem.setShader { shader }
            GlStateManager._glUseProgram(program)
            // This loop leaves the last unit active; the active unit is set back right after it.
            for (unit in textures.indices) {
                RenderSystem.setShaderTexture(unit, textures[unit])
                RenderSystem.activeTexture(GL13.GL_TEXTURE0 + unit)
                RenderSystem.bindTexture(bindings[unit])
            }
            RenderSystem.activeTexture(activeTexture)
            RenderSystem.depthFunc(depthFunction)
            RenderSystem.depthMask(depthWrite)
            if (depthTest) RenderSystem.enableDepthTest() else RenderSystem.disableDepthTest()
            GlStateManager._blendFuncSeparate(blendSrc, blendDst, blendSrcAlpha, blendDstAlpha)
            GL20.glBlendEquationSeparate(blendEquationRgb, blendEquationAlpha)
            if (blend) RenderSystem.enableBlend() else RenderSystem.disableBlend()
            if (cull) RenderSystem.enableCull() else RenderSystem.disableCull()
            // The box is set first so it is kept even when the scissor test was off.
            RenderSystem.enableScissor(scissorBox[0], scissorBox[1], scissorBox[2], scissorBox[3])
            if (!scissor) RenderSystem.disableScissor()
            if (stencil) GL11.glEnable(GL11.GL_STENCIL_TEST) else GL11.glDisable(GL11.GL_STENCIL_TEST)
            RenderSystem.colorMask(colorMask[0], colorMask[1], colorMask[2], colorMask[3])
            RenderSystem.clearColor(
                clearColor[0],
                clearColor[1],
                clearColor[2],
                clearColor[3],
            )
            // The framebuffer bindings are restored before the viewport, which is the last step.
            GlStateManager._glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, readFramebuffer)
            GlStateManager._glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, drawFramebuffer)
            RenderSystem.viewport(viewport[0], viewport[1], viewport[2], viewport[3])
        }
    }

    /**
     * Passing buffers sends this object's geometry into the instance's own buffer source, and the
     * width and height overrides report the GUI size.
     */
    private inner class TargetGraphics(client: class_310) : class_332(client, buffers) {
        private val scissors = ArrayDeque<class_8030>()
        private var managed = false

        override fun method_51421(): Int = guiWidth

        override fun method_51443(): Int = guiHeight

        override fun method_51741(draw: Runnable) {
            super.method_51741 {
                // managed is true only while the wrapped draw runs, so applyScissor flushes
                // pending geometry only inside it.
                managed = true
                try {
                    draw.run()
                } finally {
                    managed = false
                }
            }
        }

        override fun method_44379(left: Int, top: Int, right: Int, bottom: Int) {
            // The edges become x, y, width and height; for example, left 10, top 20, right 50,
            // bottom 40 gives (10, 20, 40, 20).
            val requested = class_8030(left, top, right - left, bottom - top)
            val previous = scissors.lastOrNull()
            scissors.addLast(
                if (previous == null) requested else previous.method_49701(requested) ?: class_8030.method_48248()
            )
            applyScissor()
        }

        override fun method_44380() {
            // A pop on an empty stack is ignored, and the scissor is then turned off.
            if (scissors.isNotEmpty()) scissors.removeLast()
            applyScissor()
        }

        /**
         * With no box on the stack, every point passes.
         */
        override fun method_58135(x: Int, y: Int): Boolean =
            scissors.lastOrNull()?.method_58137(x, y) ?: true

        // Converts the GUI-space box to framebuffer pixels, with the GL origin at the bottom.
        private fun applyScissor() {
            // Geometry already drawn under the old box is flushed before the scissor changes.
            if (managed) method_51452()
            val box = scissors.lastOrNull()
            if (box == null) {
                RenderSystem.disableScissor()
            } else {
                // Every coordinate is multiplied by pixelScale, and max(0, …) clamps a negative
                // width or height to zero.
                RenderSystem.enableScissor(
                    box.method_49620() * pixelScale,
                    pixelHeight - box.method_49619() * pixelScale,
                    max(0, box.comp_1196()) * pixelScale,
                    max(0, box.comp_1197()) * pixelScale,
                )
            }
        }
    }

    companion object {
        private var nextId = 0
        /**
         * batchDepth counts nested batch calls across all instances, and activeState is the
         * snapshot of the outermost one.
         */
        private var batchDepth = 0
        private var activeState: State? = null

        // Nested calls share the outermost snapshot; only the outermost call restores the state.
        fun batch(draw: () -> Unit) {
            // Every caller must be on the render thread.
            RenderSystem.assertOnRenderThread()
            if (batchDepth > 0) {
                draw()
                return
            }
            // The client's pending geometry is flushed first, so it is drawn under the caller's
            // state before the snapshot is taken.
            class_310.method_1551().method_22940().method_23000().method_22993()
            val state = State()
            activeState = state
            // The depth is raised only after State is built, so a failing snapshot leaves
            // batchDepth unchanged.
            batchDepth++
            try {
                draw()
            } finally {
                // The depth is lowered before restore(), so a restore that throws still leaves the
                // counter balanced, and activeState is cleared in any case.
                batchDepth--
                try {
                    state.restore()
                } finally {
                    activeState = null
                }
            }
        }
    }
}
