/*
 * Pins Vivecraft's GUI plane to a screen anchor from a registered provider while that anchor's
 * screen is the open one, and resets Vivecraft's GUI room pose once it is not. currentFrame
 * validates the anchor and fits a layout on each call. applyGuiModelView and beforeProcessGui both
 * rebuild the room plane from that frame. applyGuiModelView also records renderFrame, which
 * beginScreen copies into drawingFrame for drawCroppedQuad until endScreen clears it. Pointer
 * state is dropped whenever the anchored screen changes, the ray misses or input is unavailable,
 * and restoreIfEnded clears all shared state once when no frame remains.
 */
package com.dorsalio.deltaclient.vr.vivecraft

import com.mojang.blaze3d.systems.RenderSystem
import com.dorsalio.deltaclient.mixin.vivecraft.VivecraftGuiHandlerAccessor
import com.dorsalio.deltaclient.vr.VivecraftBridge
import com.dorsalio.deltaclient.vr.VrPcPanelBackground
import java.util.function.Supplier
import kotlin.jvm.JvmStatic
import net.minecraft.class_239
import net.minecraft.class_243
import net.minecraft.class_276
import net.minecraft.class_286
import net.minecraft.class_289
import net.minecraft.class_290
import net.minecraft.class_293
import net.minecraft.class_310
import net.minecraft.class_3959
import net.minecraft.class_437
import net.minecraft.class_4608
import net.minecraft.class_5944
import org.joml.Matrix3f
import org.joml.Matrix4f
import org.joml.Quaternionf
import org.joml.Vector3f
import org.vivecraft.api.client.VRClientAPI
import org.vivecraft.api.data.VRBodyPart
import org.vivecraft.client_vr.ClientDataHolderVR
import org.vivecraft.client_vr.VRData
import org.vivecraft.client_vr.extensions.WindowExtension
import org.vivecraft.client_vr.gameplay.VRPlayer
import org.vivecraft.client_vr.gameplay.screenhandlers.GuiHandler
import org.vivecraft.client_vr.gameplay.screenhandlers.KeyboardHandler
import org.vivecraft.client_vr.gameplay.screenhandlers.RadialHandler
import org.vivecraft.client_vr.provider.InputSimulator
import org.vivecraft.client_vr.provider.MCVR
import org.vivecraft.client_vr.provider.openvr_lwjgl.MCOpenVR
import org.vivecraft.mixin.client.blaze3d.RenderSystemAccessor

/**
 * Runtime screen-space state for the visible in-world PC layout.
 * Geometry comes from [AnchoredScreenLayout].
 * Places Vivecraft's GUI plane on the platform anchor while the anchored screen is open,
 * then restores Vivecraft's GUI transform once that anchored screen closes.
 */
object VivecraftScreenAnchor {
    /**
     * Null until setProvider is called; while null, currentFrame returns null, so nothing is
     * anchored.
     */
    private var provider: (() -> VivecraftBridge.ScreenAnchor?)? = null
    /**
     * Snapshot of one validated anchor with its fitted layout and a normalized copy of its
     * rotation, so normalize never alters the anchor's own quaternion.
     */
    private data class Frame(
        val anchor: VivecraftBridge.ScreenAnchor,
        val layout: AnchoredScreenLayout.Layout,
        val rotation: Quaternionf,
    )

    /**
     * Screen whose anchor last set the room plane; a different screen triggers invalidatePointer,
     * and null tells restoreIfEnded there is nothing to undo.
     */
    private var anchoredScreen: class_437? = null
    /**
     * Set by the last applyGuiModelView; beginScreen uses it only while it still matches the open
     * screen.
     */
    private var renderFrame: Frame? = null
    /**
     * Non-null only between beginScreen and endScreen on the GUI framebuffer; while null,
     * drawCroppedQuad returns false.
     */
    private var drawingFrame: Frame? = null
    /**
     * Set on each ray hit; its false-to-true change gates a single haptic pulse.
     */
    private var pointerAccepted = false

    /**
     * Replaces any earlier provider, which is then invoked on every call to hasAnchor,
     * applyGuiModelView and beforeProcessGui.
     */
    fun setProvider(provider: () -> VivecraftBridge.ScreenAnchor?) {
        this.provider = provider
    }

    @JvmStatic
    fun hasAnchor(): Boolean = currentFrame() != null

    /**
     * Yields a frame only when VR is active, field_1687 is set, the provider returns an anchor for
     * the open screen (field_1755), center and rotation are finite, and AnchoredScreenLayout.fit
     * accepts the window sizes and content rectangle.
     */
    private fun currentFrame(): Frame? {
        val client = class_310.method_1551()
        if (!VRClientAPI.instance().isVRActive || client.field_1687 == null) return null
        val anchor = provider?.invoke() ?: return null
        if (client.field_1755 !== anchor.screen) return null
        if (!anchor.center.field_1352.isFinite() || !anchor.center.field_1351.isFinite() ||
            !anchor.center.field_1350.isFinite()
        ) return null
        if (!anchor.rotation.x.isFinite() || !anchor.rotation.y.isFinite() ||
            !anchor.rotation.z.isFinite() || !anchor.rotation.w.isFinite()
        ) return null
        // A rotation with squared length under 1e-6 cannot be normalized reliably, so the anchor
        // is rejected.
        if (anchor.rotation.lengthSquared() < 1.0e-6f) return null
        val layout = AnchoredScreenLayout.fit(
            client.method_22683().method_4486(),
            client.method_22683().method_4502(),
            anchor.contentX,
            anchor.contentY,
            anchor.contentWidth,
            anchor.contentHeight,
            anchor.width,
            anchor.height,
        ) ?: return null
        return Frame(anchor, layout, Quaternionf(anchor.rotation).normalize())
    }

    /**
     * Moves the GUI model-view onto the anchored screen. Returns the anchor center
     * while active, null otherwise.
     */
    @JvmStatic
    fun applyGuiModelView(matrix: Matrix4f): class_243? {
        // No frame means any earlier anchoring has ended, so undo it before reporting inactive.
        val frame = currentFrame() ?: run {
            restoreIfEnded()
            return null
        }
        val data = ClientDataHolderVR.getInstance()
        val pose = data.vrPlayer.vrdata_world_render
        // Bad world scale leaves the matrix untouched and returns null, but without restoring
        // state.
        if (!pose.worldScale.isFinite() || pose.worldScale <= 0f) {
            return null
        }

        updateRoomPlane(frame, pose)
        // Translation is taken from the eye of the current pass, so each pass gets its own offset
        // to the anchor center.
        val eye = pose.getEye(data.currentPass).position
        val translation = frame.anchor.center.method_1020(eye)
        // The GUI quad is 1.5 units wide (halfWidth 0.75 below), so scaling by worldWidth / 1.5
        // makes it worldWidth wide; worldWidth 0.6 gives factor 0.4.
        matrix.translate(
            translation.field_1352.toFloat(),
            translation.field_1351.toFloat(),
            translation.field_1350.toFloat(),
        ).rotate(frame.rotation).scale(frame.layout.worldWidth / 1.5f)
        // Copies the pose just written by updateRoomPlane into the render-side fields with zero
        // offset; the !! depend on that call having set both values.
        GuiHandler.GUI_SCALE_APPLIED = GuiHandler.GUI_SCALE
        GuiHandler.GUI_OFFSET_LOCAL.zero()
        GuiHandler.GUI_RENDER_POS_ROOM = Vector3f(GuiHandler.GUI_POS_ROOM!!)
        GuiHandler.GUI_RENDER_ROTATION_ROOM.set(GuiHandler.GUI_ROTATION_ROOM!!)
        renderFrame = frame
        return frame.anchor.center
    }

    /** Selects the frame used for cropped quads while drawing into the GUI framebuffer. */
    @JvmStatic
    fun beginScreen(framebuffer: class_276) {
        // Cropped drawing is enabled only for the GUI framebuffer while the open screen is still
        // the rendered frame's and the anchor still validates.
        drawingFrame = renderFrame?.takeIf {
            framebuffer === GuiHandler.GUI_FRAMEBUFFER &&
                class_310.method_1551().field_1755 === it.anchor.screen &&
                hasAnchor()
        }
    }

    @JvmStatic
    fun endScreen() {
        // Clearing here makes later drawCroppedQuad calls fall back to returning false.
        drawingFrame = null
    }

    /** Draws the anchored screen's quad; returns false when no anchored screen is being drawn. */
    @JvmStatic
    fun drawCroppedQuad(
        matrix: Matrix4f,
        shader: Supplier<class_5944>,
        color: FloatArray,
        flipY: Boolean,
    ): Boolean {
        val frame = drawingFrame ?: return false
        // Standing play draws through VivecraftPcPanels; only seated mode draws the single cropped
        // quad below.
        if (!ClientDataHolderVR.getInstance().vrSettings.seated) {
            return VivecraftPcPanels.draw(frame.anchor, shader, color, flipY)
        }

        val layout = frame.layout
        val halfWidth = 0.75f
        // Width is fixed at 1.5 and height keeps the content aspect; content 400 by 300 gives
        // halfHeight 0.5625.
        val halfHeight = halfWidth * layout.contentHeight / layout.contentWidth
        // flipY mirrors the V range, so vBottom 0.8 becomes 0.2.
        val v0 = if (flipY) 1f - layout.vBottom else layout.vBottom
        val v1 = if (flipY) 1f - layout.vTop else layout.vTop
        val minecraft = class_310.method_1551()
        RenderSystem.setShader(shader)
        minecraft.field_1773.method_22974().method_3316()
        minecraft.field_1773.method_22975().method_23209()
        // Saved so the finally block can put back both shader light directions.
        val oldLight0 = RenderSystemAccessor.getShaderLightDirections()[0]
        val oldLight1 = RenderSystemAccessor.getShaderLightDirections()[1]
        // Both lights are set to the matrix's transformed +Z axis, the same normal written on
        // every vertex.
        val normal = Matrix3f(matrix).transform(Vector3f(0f, 0f, 1f)).normalize()
        RenderSystem.setShaderLights(normal, normal)
        RenderSystem.setupShaderLights(RenderSystem.getShader())
        try {
            VrPcPanelBackground.draw(matrix, halfWidth * 2f, halfHeight * 2f) {
                val buffer = class_289.method_1348().method_60827(
                    class_293.class_5596.field_27382,
                    class_290.field_1580,
                )

            // Each vertex carries the color's RGB with alpha 1, the given UV and the shared
            // normal.
            fun vertex(x: Float, y: Float, u: Float, v: Float) {
                buffer.method_22918(matrix, x, y, 0f)
                    .method_22915(color[0], color[1], color[2], 1f)
                    .method_22913(u, v)
                    .method_22922(class_4608.field_21444)
                    .method_60803(0xF000F0)
                    .method_22914(normal.x, normal.y, normal.z)
            }

            // Corners run from bottom-left counter-clockwise; left edge uses uLeft and the bottom
            // edge v0.
            vertex(-halfWidth, -halfHeight, layout.uLeft, v0)
            vertex(halfWidth, -halfHeight, layout.uRight, v0)
            vertex(halfWidth, halfHeight, layout.uRight, v1)
            vertex(-halfWidth, halfHeight, layout.uLeft, v1)
            class_286.method_43433(buffer.method_60800())
            }
        } finally {
            // Runs even if drawing throws; lights are restored only when both saved directions
            // were non-null.
            minecraft.field_1773.method_22974().method_3315()
            if (oldLight0 != null && oldLight1 != null) {
                RenderSystem.setShaderLights(oldLight0, oldLight1)
                RenderSystem.setupShaderLights(RenderSystem.getShader())
            }
        }
        return true
    }

    /** Updates Vivecraft's GUI room pose and the controller pointer on the anchored screen. */
    @JvmStatic
    fun beforeProcessGui(): Boolean {
        // Returns true when this anchor handles the pointer for the tick, false when nothing is
        // anchored or seated mode leaves the pointer to Vivecraft.
        val frame = currentFrame() ?: run {
            restoreIfEnded()
            return false
        }
        val data = ClientDataHolderVR.getInstance()
        // Uses the pre-tick pose, unlike the render pose in applyGuiModelView.
        val pose = data.vrPlayer.vrdata_world_pre
        if (!pose.worldScale.isFinite() || pose.worldScale <= 0f) {
            // Bad world scale: park the mouse off-window and claim the tick without moving the
            // plane.
            invalidatePointer(sendMouseToCamera = true)
            return true
        }
        updateRoomPlane(frame, pose)
        // Seated mode keeps the updated plane but leaves pointer handling to Vivecraft.
        if (data.vrSettings.seated) return false
        val vrPose = VRClientAPI.instance().getPreTickWorldPose()
        if (!pointerInputAvailable() || vrPose == null) {
            invalidatePointer(sendMouseToCamera = true)
            return true
        }

        val controller = vrPose.mainHand
        // Panels are built from the pre-tick pose so the ray and the panels share one moment.
        val panels = VivecraftPcPanels.panels(frame.anchor, vrPose, pose.worldScale)
        val origin = controller.pos
        val direction = controller.dir
        val contact = pointerHit(
            frame.anchor,
            panels,
            origin,
            direction,
            pose.worldScale,
        ) ?: run {
            // A miss drops acceptance and parks the mouse, yet still claims the tick.
            invalidatePointer(sendMouseToCamera = true)
            return true
        }

        // True only on the first hit after an invalidation.
        val accepted = !pointerAccepted
        pointerAccepted = true
        val window = class_310.method_1551().method_22683()
        // Converts contact from the sizes given to AnchoredScreenLayout.fit into
        // method_4489/method_4506 units; a ratio of 2 turns x 100 into 200.
        val virtualMouseX = contact.x * window.method_4489() / window.method_4486().toDouble()
        val virtualMouseY = contact.y * window.method_4506() / window.method_4502().toDouble()
        VivecraftGuiHandlerAccessor.`deltaclient$setControllerMouseX`(virtualMouseX)
        VivecraftGuiHandlerAccessor.`deltaclient$setControllerMouseY`(virtualMouseY)
        VivecraftGuiHandlerAccessor.`deltaclient$setControllerMouseValid`(true)
        val windowExtension = window as WindowExtension
        // The simulated mouse is rescaled again to Vivecraft's actual screen size.
        InputSimulator.setMousePos(
            virtualMouseX * windowExtension.`vivecraft$getActualScreenWidth`() / window.method_4480(),
            virtualMouseY * windowExtension.`vivecraft$getActualScreenHeight`() / window.method_4507(),
        )
        if (accepted) {
            // Pulse fires once per acceptance, not on every tick of a held hit.
            VRClientAPI.instance().triggerHapticPulse(VRBodyPart.MAIN_HAND, 0.003f)
        }
        return true
    }

    /** Vivecraft's platform input availability, independent of this anchor's dispatch state. */
    fun pointerInputAvailable(): Boolean {
        // All conditions must hold, including standing play, a player for which method_5805 is
        // true, controller 0 tracking, no keyboard or radial overlay, and on OpenVR
        // VivecraftBattlePanels allowing input.
        val client = class_310.method_1551()
        val data = ClientDataHolderVR.getInstance()
        // No MCVR instance means no input.
        val interaction = MCVR.get() ?: return false
        return VRClientAPI.instance().isVRActive &&
            !data.vrSettings.seated &&
            !data.viewOnly &&
            client.field_1724 != null &&
            client.field_1724!!.method_5805() &&
            client.method_18506() == null &&
            !client.method_1493() &&
            interaction.isActive &&
            interaction.isHMDTracking &&
            interaction.isControllerTracking(0) &&
            !KeyboardHandler.SHOWING &&
            !RadialHandler.isShowing() &&
            (interaction !is MCOpenVR || VivecraftBattlePanels.inputAvailable())
    }

    /**
     * Delegates picking to VivecraftPcPointer, accepting a candidate point only when
     * visibleContact finds the path from origin to it open.
     */
    fun pointerHit(
        anchor: VivecraftBridge.ScreenAnchor,
        panels: List<VivecraftPcPanels.Panel>,
        origin: class_243,
        direction: class_243,
        scale: Float,
    ): VivecraftPcPointer.Hit? = VivecraftPcPointer.pick(panels, origin, direction, scale) { panel, target ->
        visibleContact(anchor, panel.kind, origin, target)
    }

    /** True while an anchored screen is open but the controller pointer is not accepted on it. */
    @JvmStatic
    fun blocksPointerInput(): Boolean = hasAnchor() &&
        !ClientDataHolderVR.getInstance().vrSettings.seated &&
        (anchoredScreen !== class_310.method_1551().field_1755 || !pointerAccepted || !pointerInputAvailable())

    /**
     * Casts a block ray from origin to target; a result of type field_1333 counts as visible,
     * otherwise only MONITOR panels accept a hit on the anchor block or its method_10084 neighbor.
     */
    private fun visibleContact(
        anchor: VivecraftBridge.ScreenAnchor,
        kind: VivecraftPcPanels.Kind,
        origin: class_243,
        target: class_243,
    ): Boolean {
        val client = class_310.method_1551()
        val level = client.field_1687 ?: return false
        val player = client.field_1724 ?: return false
        val block = level.method_17742(
            class_3959(
                origin,
                target,
                class_3959.class_3960.field_17558,
                class_3959.class_242.field_1348,
                player,
            ),
        )
        return block.method_17783() == class_239.class_240.field_1333 ||
            (
                kind == VivecraftPcPanels.Kind.MONITOR &&
                    (
                        block.method_17777() == anchor.blockPos ||
                            block.method_17777() == anchor.blockPos.method_10084()
                    )
            )
    }

    /**
     * Puts Vivecraft's full GUI plane at the anchor center plus the layout's full-plane offset
     * rotated into anchor space, converted to room space for this pose.
     */
    private fun updateRoomPlane(frame: Frame, pose: VRData) {
        // A new anchored screen must not inherit the previous screen's pointer acceptance.
        if (anchoredScreen !== frame.anchor.screen) {
            invalidatePointer()
        }
        anchoredScreen = frame.anchor.screen
        val localOffset = frame.rotation.transform(Vector3f(
            frame.layout.fullPlaneOffsetX,
            frame.layout.fullPlaneOffsetY,
            0f,
        ))
        GuiHandler.GUI_POS_ROOM = VRPlayer.worldToRoomPos(frame.anchor.center.method_1031(
            localOffset.x.toDouble(),
            localOffset.y.toDouble(),
            localOffset.z.toDouble(),
        ), pose)
        // Removes the pose's yaw and then applies the anchor rotation, giving the rotation in room
        // space.
        GuiHandler.GUI_ROTATION_ROOM = Matrix4f().rotationY(-pose.rotation_radians).rotate(frame.rotation)
        // Divides out the 1.5-unit base width and world scale; fullPlaneWidth 0.9 at worldScale 1
        // gives 0.6.
        GuiHandler.GUI_SCALE = frame.layout.fullPlaneWidth / (1.5f * pose.worldScale)
    }

    /**
     * Writes -1 coordinates with the valid flag false; sendMouseToCamera also moves the simulated
     * mouse to negative window size, outside the window.
     */
    private fun invalidatePointer(sendMouseToCamera: Boolean = false) {
        pointerAccepted = false
        VivecraftGuiHandlerAccessor.`deltaclient$setControllerMouseX`(-1.0)
        VivecraftGuiHandlerAccessor.`deltaclient$setControllerMouseY`(-1.0)
        VivecraftGuiHandlerAccessor.`deltaclient$setControllerMouseValid`(false)
        if (sendMouseToCamera) {
            val window = class_310.method_1551().method_22683()
            InputSimulator.setMousePos(
                -window.method_4489().toDouble(),
                -window.method_4506().toDouble(),
            )
        }
    }

    /**
     * anchoredScreen doubles as the guard, so repeated calls after the first do nothing.
     */
    private fun restoreIfEnded() {
        if (anchoredScreen == null) return
        anchoredScreen = null
        renderFrame = null
        drawingFrame = null
        invalidatePointer()
        GuiHandler.GUI_POS_ROOM = null
        GuiHandler.GUI_ROTATION_ROOM = null
        GuiHandler.GUI_SCALE = 1f
        // Runs Vivecraft's own screen-change handling from no screen to the current one after its
        // GUI pose fields are cleared.
        GuiHandler.onScreenChanged(null, class_310.method_1551().field_1755, false)
    }
}
