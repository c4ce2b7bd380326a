/*
 * Builds world-space panels for a PC screen in VR and draws them each frame. panels turns a screen
 * anchor and a VR pose into a list that starts with the monitor panel. For a standing player whose
 * off-hand controller tracks, it adds one party or summary panel near that hand. draw rebuilds
 * that list for the world render pose and maps each panel's region of the GUI framebuffer onto a
 * lit quad placed relative to the eye. It then adds a carried-Pokémon icon at the main hand, and a
 * laser pointer when the main-hand controller aims at a panel without touching it. Shader lights,
 * the bound texture and GL state changed along the way are restored in finally blocks.
 */
package com.dorsalio.deltaclient.vr.vivecraft

import com.cobblemon.mod.common.client.gui.pc.PCGUI
import com.mojang.blaze3d.systems.RenderSystem
import com.dorsalio.deltaclient.vr.VivecraftBridge
import com.dorsalio.deltaclient.vr.VrPcCarryRenderer
import com.dorsalio.deltaclient.vr.VrPcPanelBackground
import com.dorsalio.deltaclient.vr.VrPcUi
import java.util.function.Supplier
import kotlin.jvm.JvmStatic
import net.minecraft.class_243
import net.minecraft.class_286
import net.minecraft.class_287
import net.minecraft.class_289
import net.minecraft.class_290
import net.minecraft.class_293
import net.minecraft.class_310
import net.minecraft.class_4608
import net.minecraft.class_5944
import net.minecraft.class_757
import org.joml.Matrix3f
import org.joml.Matrix4f
import org.joml.Quaternionf
import org.joml.Vector3f
import org.lwjgl.opengl.GL11C
import org.lwjgl.opengl.GL14C
import org.vivecraft.api.client.VRClientAPI
import org.vivecraft.api.data.VRPose
import org.vivecraft.client_vr.ClientDataHolderVR
import org.vivecraft.client_vr.gameplay.screenhandlers.GuiHandler
import org.vivecraft.client_vr.provider.MCVR
import org.vivecraft.mixin.client.blaze3d.RenderSystemAccessor

/** Places the live PC framebuffer on the monitor and companion panels on motion controllers. */
object VivecraftPcPanels {
    /**
     * Which screen region a panel shows: MONITOR is always the anchor itself, PARTY and SUMMARY
     * are the two alternatives for the single off-hand panel.
     */
    enum class Kind { MONITOR, PARTY, SUMMARY }

    /**
     * One quad to draw: rect is the GUI-space region sampled from the framebuffer, while center,
     * rotation, width and height place it in the world, already multiplied by worldScale.
     */
    data class Panel(
        val kind: Kind,
        val rect: VrPcUi.Rect,
        val center: class_243,
        val rotation: Quaternionf,
        val width: Float,
        val height: Float,
    )

    /**
     * The returned list is empty only for a non-PC screen or an unusable worldScale; otherwise the
     * monitor is always element 0, so callers can rely on its position.
     */
    fun panels(
        anchor: VivecraftBridge.ScreenAnchor,
        pose: VRPose,
        worldScale: Float = VRClientAPI.instance().worldScale,
    ): List<Panel> {
        val screen = anchor.screen as? PCGUI ?: return emptyList()
        /**
         * NaN, infinite, zero or negative scales would produce degenerate or mirrored panel sizes,
         * so they yield no panels at all.
         */
        if (!worldScale.isFinite() || worldScale <= 0f) return emptyList()

        val regions = VrPcUi.regions(screen)
        val monitor = Panel(
            Kind.MONITOR,
            regions.monitor,
            anchor.center,
            Quaternionf(anchor.rotation).normalize(),
            anchor.width,
            anchor.height,
        )
        val panels = mutableListOf(monitor)
        /**
         * Controller 1 is the one whose off-hand pose is used below; a missing off-hand pose, head
         * pose or layout placement each still return the monitor-only list.
         */
        if (!pose.isSeated() && MCVR.get().isControllerTracking(1)) {
            val offhandPose = pose.getOffHand() ?: return panels
            val head = pose.getHead() ?: return panels
            val cameraPosition = head.getPos().method_1020(offhandPose.getPos()).method_46409()
            val cameraRight = head.getRotation().transform(Vector3f(1f, 0f, 0f))
            val placement = PcHandPanelLayout.offHand(
                cameraPosition,
                cameraRight,
                pose.isLeftHanded(),
                worldScale,
            ) ?: return panels

            // Summary wins only while something is hovered and nothing is carried, so picking up a
            // Pokémon switches the hand panel back to the party.
            val showSummary = VrPcUi.hoveredPokemon(screen) != null &&
                VrPcUi.carriedPokemon(screen) == null
            val rect = if (showSummary) regions.summary else regions.party
            // Height is fixed and width follows the rect's aspect ratio: at worldScale 1 and a
            // 200×100 rect, height is 0.4 and width is 0.8.
            val height = 0.4f * worldScale
            panels += Panel(
                kind = if (showSummary) Kind.SUMMARY else Kind.PARTY,
                rect = rect,
                center = offhandPose.getPos()
                    .method_1031(
                        placement.offset.x.toDouble(),
                        placement.offset.y.toDouble(),
                        placement.offset.z.toDouble(),
                    ),
                rotation = placement.rotation,
                width = height * rect.width / rect.height,
                height = height,
            )
        }
        return panels
    }

    @JvmStatic
    fun draw(
        anchor: VivecraftBridge.ScreenAnchor,
        shader: Supplier<class_5944>,
        color: FloatArray,
        flipY: Boolean,
    ): Boolean {
        val client = class_310.method_1551()
        val screen = anchor.screen as? PCGUI ?: return false
        if (client.field_1755 !== screen || !VRClientAPI.instance().isVRActive()) return false
        val pose = VRClientAPI.instance().getWorldRenderPose() ?: return false
        val dataHolder = ClientDataHolderVR.getInstance()
        val worldData = dataHolder.vrPlayer.vrdata_world_render
        val worldScale = worldData.worldScale
        val panels = panels(anchor, pose, worldScale)
        if (panels.isEmpty()) return false

        val eye = worldData.getEye(dataHolder.currentPass).getPosition()
        val carried = VrPcUi.carriedPokemon(screen)
        // Resolved before any render state changes, and only when controller 0 tracks in standing
        // mode, matching the conditions under which the main hand is used later.
        val carriedTexture = if (carried != null && !pose.isSeated() && MCVR.get().isControllerTracking(0)) {
            VrPcCarryRenderer.textureFor(carried, client.method_60646().method_60637(false))
        } else null

        // Captured up front because drawQuad overwrites both shader lights for every quad; the
        // finally block puts them back.
        val oldLight0 = RenderSystemAccessor.getShaderLightDirections()[0]
        val oldLight1 = RenderSystemAccessor.getShaderLightDirections()[1]
        RenderSystem.setShader(shader)
        client.field_1773.method_22974().method_3316()
        // The method_22974 call here is paired with method_3315 on the same object in the finally
        // block, so it is undone even if drawing throws.
        client.field_1773.method_22975().method_23209()
        try {
            GuiHandler.GUI_FRAMEBUFFER.method_35610()
            RenderSystem.setShaderTexture(0, GuiHandler.GUI_FRAMEBUFFER.method_30277())
            for (panel in panels) {
                // A null fit skips only that panel; the others and the pointer are still drawn.
                val uv = AnchoredScreenLayout.fit(
                    client.method_22683().method_4486(),
                    client.method_22683().method_4502(),
                    panel.rect.x,
                    panel.rect.y,
                    panel.rect.width,
                    panel.rect.height,
                    1f,
                    1f,
                ) ?: continue
                drawQuad(
                    center = panel.center,
                    rotation = panel.rotation,
                    width = panel.width,
                    height = panel.height,
                    eye = eye,
                    color = color,
                    uLeft = uv.uLeft,
                    uRight = uv.uRight,
                    vBottom = if (flipY) 1f - uv.vBottom else uv.vBottom,
                    vTop = if (flipY) 1f - uv.vTop else uv.vTop,
                    opaquePanel = true,
                )
            }

            val mainPose = pose.getMainHand()
            val head = pose.getHead()
            // The icon needs the texture plus both main-hand and head poses; if any is missing, or
            // the layout returns no placement, nothing is drawn for the carried Pokémon.
            if (carriedTexture != null && mainPose != null && head != null) {
                val placement = PcHandPanelLayout.carried(
                    head.getPos()
                        .method_1020(mainPose.getPos())
                        .method_46409(),
                    mainPose.getDir().method_46409(),
                    worldScale,
                )
                if (placement != null) {
                    val center = mainPose.getPos().method_1031(
                        placement.offset.x.toDouble(),
                        placement.offset.y.toDouble(),
                        placement.offset.z.toDouble(),
                    )
                    // This rebinds texture unit 0 away from the GUI framebuffer, which is why the
                    // finally block binds the framebuffer texture again.
                    RenderSystem.setShaderTexture(0, carriedTexture)
                    drawQuad(
                        center = center,
                        rotation = placement.rotation,
                        width = 0.11f * worldScale,
                        height = 0.11f * worldScale,
                        eye = eye,
                        color = color,
                        uLeft = 0f,
                        uRight = 1f,
                        vBottom = 0f,
                        vTop = 1f,
                    )
                }
            }

            if (
                mainPose != null &&
                !pose.isSeated() &&
                MCVR.get().isControllerTracking(0) &&
                VivecraftScreenAnchor.pointerInputAvailable()
            ) {
                val from = mainPose.getPos()
                val direction = mainPose.getDir()
                // Hit testing uses the same panel list just drawn, so the beam can only land on a
                // visible panel.
                val hit = VivecraftScreenAnchor.pointerHit(anchor, panels, from, direction, worldScale)
                // A touch hit means the controller is at the panel, so no beam is drawn then.
                if (hit != null && !hit.touch) {
                    val distance = mainPose.getPos().method_1022(hit.target)
                    // The beam starts 0.04×worldScale along the controller direction, capped at
                    // the hit distance: with scale 1 and a hit 0.02 away, it starts 0.02 out,
                    // exactly at the target rather than past it.
                    val laserOrigin = mainPose.getPos().method_1019(
                        mainPose.getDir()
                            .method_1029()
                            .method_1021(minOf(
                                0.04 * worldScale,
                                distance,
                            )),
                    )
                    drawPointer(laserOrigin, hit.target, eye, worldScale)
                }
            }
        } finally {
            RenderSystem.setShaderTexture(0, GuiHandler.GUI_FRAMEBUFFER.method_30277())
            client.field_1773.method_22974().method_3315()
            // Lights are restored only when both old directions were present, and then re-applied
            // to whatever shader is current.
            if (oldLight0 != null && oldLight1 != null) {
                RenderSystem.setShaderLights(oldLight0, oldLight1)
                RenderSystem.setupShaderLights(RenderSystem.getShader())
            }
        }
        return true
    }

    /**
     * Draws the beam with its own shader, colour and GL state, saving every value it changes and
     * restoring each one afterwards so the panel pass sees no difference.
     */
    private fun drawPointer(
        start: class_243,
        end: class_243,
        eye: class_243,
        worldScale: Float,
    ) {
        val previousShader = RenderSystem.getShader()
        // Copied because the returned array may be the live colour that setShaderColor overwrites
        // next.
        val previousColor = RenderSystem.getShaderColor().copyOf()
        val cull = GL11C.glIsEnabled(GL11C.GL_CULL_FACE)
        val blend = GL11C.glIsEnabled(GL11C.GL_BLEND)
        val depth = GL11C.glIsEnabled(GL11C.GL_DEPTH_TEST)
        val depthMask = GL11C.glGetBoolean(GL11C.GL_DEPTH_WRITEMASK)
        val depthFunction = GL11C.glGetInteger(GL11C.GL_DEPTH_FUNC)
        val srcColorBlend = GL11C.glGetInteger(GL14C.GL_BLEND_SRC_RGB)
        val dstColorBlend = GL11C.glGetInteger(GL14C.GL_BLEND_DST_RGB)
        val srcAlphaBlend = GL11C.glGetInteger(GL14C.GL_BLEND_SRC_ALPHA)
        val dstAlphaBlend = GL11C.glGetInteger(GL14C.GL_BLEND_DST_ALPHA)
        try {
            RenderSystem.setShader(class_757::method_34540)
            RenderSystem.setShaderColor(1f, 1f, 1f, 1f)
            RenderSystem.disableCull()
            RenderSystem.enableBlend()
            // Colour uses standard alpha blending while alpha accumulates as one plus destination
            // scaled by one minus source alpha.
            RenderSystem.blendFuncSeparate(
                GL11C.GL_SRC_ALPHA,
                GL11C.GL_ONE_MINUS_SRC_ALPHA,
                GL11C.GL_ONE,
                GL11C.GL_ONE_MINUS_SRC_ALPHA,
            )
            // LEQUAL with depth writes on lets the beam sit flush on a panel at equal depth and
            // still occlude things behind it.
            RenderSystem.enableDepthTest()
            RenderSystem.depthFunc(GL11C.GL_LEQUAL)
            RenderSystem.depthMask(true)
            VivecraftLaserPointer.drawBeam(start, end, eye, worldScale)
        } finally {
            // The saved shader instance is wrapped in a supplier because setShader takes a
            // supplier rather than an instance.
            RenderSystem.setShader { previousShader }
            RenderSystem.setShaderColor(
                previousColor[0],
                previousColor[1],
                previousColor[2],
                previousColor[3],
            )
            RenderSystem.blendFuncSeparate(
                srcColorBlend,
                dstColorBlend,
                srcAlphaBlend,
                dstAlphaBlend,
            )
            if (cull) RenderSystem.enableCull() else RenderSystem.disableCull()
            if (blend) RenderSystem.enableBlend() else RenderSystem.disableBlend()
            if (depth) RenderSystem.enableDepthTest() else RenderSystem.disableDepthTest()
            RenderSystem.depthFunc(depthFunction)
            RenderSystem.depthMask(depthMask)
        }
    }

    /**
     * Draws one textured quad centred at center and rotated by rotation, with coordinates relative
     * to eye; opaquePanel forces alpha to 1 and draws a background behind the contents.
     */
    private fun drawQuad(
        center: class_243,
        rotation: Quaternionf,
        width: Float,
        height: Float,
        eye: class_243,
        color: FloatArray,
        uLeft: Float,
        uRight: Float,
        vBottom: Float,
        vTop: Float,
        opaquePanel: Boolean = false,
    ) {
        val relative = center.method_1020(eye)
        // Vertices are given in panel-local units and then moved into place by this translation
        // and rotation, so a panel can be built as a simple axis-aligned rectangle.
        val matrix = Matrix4f()
            .translation(
                relative.field_1352.toFloat(),
                relative.field_1351.toFloat(),
                relative.field_1350.toFloat(),
            )
            .rotate(rotation)
        // The panel faces local +Z, and both shader lights are set to that normal so the panel is
        // lit straight on regardless of world lighting.
        val normal = Matrix3f(matrix).transform(Vector3f(0f, 0f, 1f)).normalize()
        RenderSystem.setShaderLights(normal, normal)
        RenderSystem.setupShaderLights(RenderSystem.getShader())

        fun drawContents() {
            val buffer = class_289.method_1348().method_60827(
                class_293.class_5596.field_27382,
                class_290.field_1580,
            )
            // Every vertex carries the same colour, overlay, light and normal; only the position
            // and UV differ.
            fun vertex(x: Float, y: Float, u: Float, v: Float) {
                buffer.method_22918(matrix, x, y, 0f)
                    .method_22915(
                        color[0],
                        color[1],
                        color[2],
                        if (opaquePanel) 1f else color[3],
                    )
                    .method_22913(u, v)
                    .method_22922(class_4608.field_21444)
                    // Full block and sky light.
                    .method_60803(15728880)
                    .method_22914(normal.x, normal.y, normal.z)
            }
            // Corners go bottom-left, bottom-right, top-right, top-left: with width 0.8, x runs
            // from -0.4 to 0.4.
            vertex(-width * 0.5f, -height * 0.5f, uLeft, vBottom)
            vertex(width * 0.5f, -height * 0.5f, uRight, vBottom)
            vertex(width * 0.5f, height * 0.5f, uRight, vTop)
            vertex(-width * 0.5f, height * 0.5f, uLeft, vTop)
            class_286.method_43433(buffer.method_60800())
        }

        // For opaque panels, the background draws with the same matrix and size and is given
        // drawContents to call, rather than this method calling it directly.
        if (opaquePanel) VrPcPanelBackground.draw(matrix, width, height, ::drawContents) else drawContents()
    }
}
