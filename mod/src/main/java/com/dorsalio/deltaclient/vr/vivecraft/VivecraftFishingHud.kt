/*
 * Draws the fishing HUD texture as a flat panel floating near the hand chosen by
 * VrFishingController, once per VR render pass. The panel's offset and rotation come from
 * PcHandPanelLayout.aboveHand, and its position is then made relative to the current pass's eye.
 * Every early return happens before any render state is touched. All shader, texture, colour,
 * light, fog, cull, blend and depth state is captured first and restored in a finally block, with
 * nausea removed and re-added around the draw. drawVertex writes each corner with opaque white
 * colour, a fixed light value and the panel's normal.
 */
package com.dorsalio.deltaclient.vr.vivecraft

import com.mojang.blaze3d.systems.RenderSystem
import com.dorsalio.deltaclient.vr.VrFishingController
import com.dorsalio.deltaclient.vr.VrFishingHud
import kotlin.jvm.JvmStatic
import net.minecraft.class_286
import net.minecraft.class_287
import net.minecraft.class_289
import net.minecraft.class_290
import net.minecraft.class_293
import net.minecraft.class_310
import net.minecraft.class_4608
import net.minecraft.class_757
import org.joml.Matrix4f
import org.joml.Vector3f
import org.lwjgl.opengl.GL11C
import org.lwjgl.opengl.GL14C
import org.vivecraft.api.client.VRClientAPI
import org.vivecraft.client_vr.ClientDataHolderVR
import org.vivecraft.client_vr.provider.MCVR
import org.vivecraft.client_vr.render.helpers.VREffectsHelper
import org.vivecraft.mixin.client.blaze3d.RenderSystemAccessor

internal object VivecraftFishingHud {
    @JvmStatic
    fun draw(partialTick: Float) {
        // Both early returns come before any state is captured, so nothing needs restoring when
        // there is no texture or no HUD hand.
        val texture = VrFishingHud.texture() ?: return
        val bridgeHand = VrFishingController.hudHand() ?: return
        val provider = MCVR.get()
        // The hand's ordinal is used as the controller index for the tracking check.
        if (!provider.isControllerTracking(bridgeHand.ordinal)) return

        val renderData = VRClientAPI.instance().getWorldRenderPose() ?: return
        val hand = renderData.getHand(bridgeHand) ?: return
        val head = renderData.head ?: return
        val holder = ClientDataHolderVR.getInstance()
        val world = holder.vrPlayer.vrdata_world_render
        val scale = world.worldScale
        val handToHead = head.pos.method_1020(hand.pos).method_46409()
        // The head-minus-hand direction, a 0.16 distance and the world scale pick the placement; a
        // null result means no panel this frame.
        val placement = PcHandPanelLayout.aboveHand(
            handToHead, 0.16f, scale,
        ) ?: return
        // Using the eye of the current pass gives each eye its own camera-relative translation, so
        // the panel stays fixed in the world across both eyes.
        val eye = world.getEye(holder.currentPass).position
        val worldPosition = hand.pos.method_1031(
            placement.offset.x.toDouble(),
            placement.offset.y.toDouble(),
            placement.offset.z.toDouble(),
        )
        val cameraPosition = worldPosition.method_1020(eye)
        // translation followed by rotate gives translate times rotate, so vertices are rotated in
        // panel space first and then moved to the camera-relative position.
        val transform = Matrix4f()
            .translation(
                cameraPosition.field_1352.toFloat(),
                cameraPosition.field_1351.toFloat(),
                cameraPosition.field_1350.toFloat(),
            )
            .rotate(placement.rotation)

        val width = 0.6f * scale
        // The height keeps a 288:96 aspect ratio; at scale 1 the width is 0.6 and the height is
        // 0.2.
        val height = width * 96 / 288
        val minecraft = class_310.method_1551()
        // Capture shader and GL state so it can be restored after drawing the panel.
        val previousShader = RenderSystem.getShader()
        val previousTexture = RenderSystem.getShaderTexture(0)
        val previousOverlay = RenderSystem.getShaderTexture(1)
        // copyOf keeps the saved arrays from changing when the setter calls below overwrite the
        // live values.
        val previousColor = RenderSystem.getShaderColor().copyOf()
        val previousLights = RenderSystemAccessor.getShaderLightDirections().copyOf()
        val previousFog = RenderSystem.getShaderFogStart()
        val cull = GL11C.glIsEnabled(GL11C.GL_CULL_FACE)
        val blend = GL11C.glIsEnabled(GL11C.GL_BLEND)
        val depth = GL11C.glIsEnabled(GL11C.GL_DEPTH_TEST)
        val depthMask = GL11C.glGetBoolean(GL11C.GL_DEPTH_WRITEMASK)
        val depthFunction = GL11C.glGetInteger(GL11C.GL_DEPTH_FUNC)
        val blendFunction = intArrayOf(
            GL11C.glGetInteger(GL14C.GL_BLEND_SRC_RGB),
            GL11C.glGetInteger(GL14C.GL_BLEND_DST_RGB),
            GL11C.glGetInteger(GL14C.GL_BLEND_SRC_ALPHA),
            GL11C.glGetInteger(GL14C.GL_BLEND_DST_ALPHA),
        )

        // This call is paired with reAddNausea in the finally block, so nausea is restored even if
        // drawing throws.
        VREffectsHelper.removeNausea(partialTick)
        try {
            RenderSystem.setShader { class_757.method_34508() }
            RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f)
            // Pushing fog start to Float.MAX_VALUE keeps the panel unfogged at any distance.
            RenderSystem.setShaderFogStart(Float.MAX_VALUE)
            // With culling off, the quad stays visible from behind as well.
            RenderSystem.disableCull()
            RenderSystem.enableBlend()
            // Colour is blended by source alpha, while destination alpha is built up with ONE and
            // ONE_MINUS_SRC_ALPHA.
            RenderSystem.blendFuncSeparate(
                GL11C.GL_SRC_ALPHA,
                GL11C.GL_ONE_MINUS_SRC_ALPHA,
                GL11C.GL_ONE,
                GL11C.GL_ONE_MINUS_SRC_ALPHA,
            )
            RenderSystem.enableDepthTest()
            // GL_ALWAYS with depth writes on draws the panel over existing geometry while still
            // recording its depth.
            RenderSystem.depthFunc(GL11C.GL_ALWAYS)
            RenderSystem.depthMask(true)

            // The method_3316 call here is undone by the method_3315 call at the start of the
            // finally block.
            minecraft.field_1773.method_22974().method_3316()
            minecraft.field_1773.method_22975().method_23209()

            // The panel's local +Z, rotated into place, serves as both light direction and vertex
            // normal, so the face is lit head-on.
            val normal = placement.rotation.transform(Vector3f(0.0f, 0.0f, 1.0f))
            RenderSystem.setShaderLights(normal, normal)
            // Lights are pushed into the newly set shader only after setShaderLights has stored
            // them.
            RenderSystem.getShader()?.let(RenderSystem::setupShaderLights)
            RenderSystem.setShaderTexture(0, texture)

            val buffer = class_289.method_1348().method_60827(
                class_293.class_5596.field_27382,
                class_290.field_1580,
            )
            // The corners run (-w/2,-h/2) with UV (0,0), then (w/2,-h/2) with (1,0), (w/2,h/2)
            // with (1,1) and (-w/2,h/2) with (0,1), so v increases with y.
            buffer.drawVertex(transform, normal, -width / 2.0f, -height / 2.0f, 0.0f, 0.0f)
            buffer.drawVertex(transform, normal, width / 2.0f, -height / 2.0f, 1.0f, 0.0f)
            buffer.drawVertex(transform, normal, width / 2.0f, height / 2.0f, 1.0f, 1.0f)
            buffer.drawVertex(transform, normal, -width / 2.0f, height / 2.0f, 0.0f, 1.0f)
            class_286.method_43433(buffer.method_60800())
        } finally {
            minecraft.field_1773.method_22974().method_3315()
            RenderSystem.setShaderTexture(0, previousTexture)
            RenderSystem.setShaderTexture(1, previousOverlay)
            RenderSystem.setShaderColor(
                previousColor[0],
                previousColor[1],
                previousColor[2],
                previousColor[3],
            )
            RenderSystem.setShaderFogStart(previousFog)
            RenderSystem.setShaderLights(previousLights[0], previousLights[1])
            // A null saved shader leaves the panel shader in place, because there is nothing to
            // restore.
            if (previousShader != null) RenderSystem.setShader { previousShader }
            RenderSystem.blendFuncSeparate(
                blendFunction[0],
                blendFunction[1],
                blendFunction[2],
                blendFunction[3],
            )
            // Each capability goes back to its captured on or off state, not to a fixed default.
            cull.also { state -> if (state) RenderSystem.enableCull() else RenderSystem.disableCull() }
            blend.also { state -> if (state) RenderSystem.enableBlend() else RenderSystem.disableBlend() }
            depth.also { state ->
                if (state) RenderSystem.enableDepthTest() else RenderSystem.disableDepthTest()
            }
            RenderSystem.depthFunc(depthFunction)
            RenderSystem.depthMask(depthMask)
            VREffectsHelper.reAddNausea()
        }
    }

    /**
     * The chained calls follow the vertex format chosen at buffer start: position, then colour,
     * texture, overlay, light and normal.
     */
    @Suppress("DEPRECATION")
    private fun class_287.drawVertex(
        matrix: Matrix4f,
        normal: Vector3f,
        x: Float,
        y: Float,
        u: Float,
        v: Float,
    ) {
        method_22918(matrix, x, y, 0.0f)
            .method_1336(255, 255, 255, 255)
            .method_22913(u, v)
            .method_22922(class_4608.field_21444)
            .method_60803(15728880)
            .method_22914(normal.x, normal.y, normal.z)
    }
}
