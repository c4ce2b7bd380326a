/*
 * Builds, hit-tests and draws the textured battle panels shown in Vivecraft VR, turning each
 * VrBattleUi frame into a Panel worn on a wrist, held above a hand, or fixed at a world anchor set
 * by log placement. panels() rebuilds the list from the current pose on every call. Across calls
 * it keeps a session key, the canvas size, the remembered log centre and the log fade, and resets
 * them when the session, canvas or log attachment revision changes. updateLogVisibility feeds
 * head, hand and pointer state into that fade, while visibleAim, pick and pickGrab decide which
 * panel a controller ray or a hand touches, letting terrain and other panels occlude. draw and
 * drawWorld render the screen-space and world-anchored sets in separate passes, restoring the
 * render state afterwards, and add pointer beams.
 */
package com.dorsalio.deltaclient.vr.vivecraft

import com.mojang.blaze3d.systems.RenderSystem
import com.dorsalio.deltaclient.gui.battle.update.battle.BattleGUI
import com.dorsalio.deltaclient.gui.dialoguehud.DialogueHudState
import com.dorsalio.deltaclient.mixin.vivecraft.VivecraftGuiHandlerAccessor
import com.dorsalio.deltaclient.vr.VrBattleUi
import kotlin.jvm.JvmStatic
import net.minecraft.class_239
import net.minecraft.class_243
import net.minecraft.class_286
import net.minecraft.class_287
import net.minecraft.class_289
import net.minecraft.class_290
import net.minecraft.class_293
import net.minecraft.class_310
import net.minecraft.class_3959
import net.minecraft.class_408
import net.minecraft.class_4608
import net.minecraft.class_757
import org.joml.Matrix4f
import org.joml.Quaternionf
import org.joml.Vector3d
import org.joml.Vector3f
import org.lwjgl.opengl.GL11C
import org.lwjgl.opengl.GL14C
import org.lwjgl.openvr.OpenVR
import org.lwjgl.openvr.VRSystem
import org.vivecraft.api.client.VRClientAPI
import org.vivecraft.api.data.VRBodyPartData
import org.vivecraft.api.data.VRPose
import org.vivecraft.client_vr.ClientDataHolderVR
import org.vivecraft.client_vr.gameplay.screenhandlers.KeyboardHandler
import org.vivecraft.client_vr.gameplay.screenhandlers.RadialHandler
import org.vivecraft.client_vr.provider.InputSimulator
import org.vivecraft.client_vr.provider.MCVR
import org.vivecraft.client_vr.provider.openvr_lwjgl.MCOpenVR
import org.vivecraft.client_vr.render.helpers.VREffectsHelper
import org.vivecraft.mixin.client.blaze3d.RenderSystemAccessor

object VivecraftBattlePanels {
    /**
     * One placed panel, drawn as a quad of rect size times metresPerPixel, with the canvas pixel
     * (centerX, centerY) at origin and rotation giving its orientation. controller is the index
     * allowed to aim at it, or -1 for none, and scale is the world scale that sizes the hit
     * tolerances.
     */
    data class Panel(
        val frame: VrBattleUi.Frame,
        val origin: class_243,
        val rotation: Quaternionf,
        val centerX: Double,
        val centerY: Double,
        val metresPerPixel: Float,
        val controller: Int,
        val scale: Float,
        val opacity: Float = 1f,
        val interactive: Boolean = true,
        val worldAnchored: Boolean = false,
    ) {
        /**
         * Gives the world position of the rect's middle: BattlePanelLayout turns the rect's offset
         * from (centerX, centerY) into metres, the rotation maps it into world axes, and the
         * result is added to origin. drawPanel centres its quad here, and updateLogVisibility
         * measures the head-to-log direction to this point.
         */
        fun center(): class_243 {
            val rect = frame.rect
            val local = rotation.transform(
                Vector3f(
                    BattlePanelLayout.offsetX(rect.x, rect.width, centerX, metresPerPixel),
                    BattlePanelLayout.offsetY(rect.y, rect.height, centerY, metresPerPixel),
                    0f
                )
            )
            return origin.method_1031(local.x.toDouble(), local.y.toDouble(), local.z.toDouble())
        }

        /**
         * Moves the ray into panel-local space by subtracting origin and applying the conjugate
         * rotation, then lets BattlePanelLayout find the hit on the panel plane. Outside a drag,
         * hits that land off the rect are dropped. While dragging, any hit on the plane counts, so
         * a drag keeps tracking after the ray slides past the edge.
         */
        fun aim(pointerOrigin: class_243, pointerDirection: class_243, dragging: Boolean): BattlePanelLayout.RayHit? {
            val inverse = Quaternionf(rotation).conjugate()
            val localStart = inverse.transform(pointerOrigin.method_1020(origin).method_46409())
            val localDirection = inverse.transform(pointerDirection.method_46409())
            val hit = BattlePanelLayout.raycast(
                localStart, localDirection, centerX, centerY, metresPerPixel, scale
            ) ?: return null
            val rect = frame.rect
            return hit.takeIf {
                dragging || (it.pixel.x >= rect.x && it.pixel.y >= rect.y &&
                    it.pixel.x < rect.x + rect.width && it.pixel.y < rect.y + rect.height)
            }
        }

        /**
         * Grabbing by hand is limited to a LOG that is world-anchored and interactive, so
         * hand-held panels and a faded log return null. The hand is moved into local space the
         * same way aim moves the ray, and BattlePanelLayout checks it against the rect bounds.
         */
        fun grab(hand: class_243): BattlePanelLayout.RayHit? {
            if (!worldAnchored || !interactive || frame.kind != VrBattleUi.Kind.LOG) return null
            val localHand = Quaternionf(rotation).conjugate()
                .transform(hand.method_1020(origin).method_46409())
            val rect = frame.rect
            return BattlePanelLayout.grab(
                localHand, centerX, centerY, metresPerPixel, scale,
                rect.x, rect.y, rect.width, rect.height
            )
        }

        /**
         * A panel answers its own controller, and a world-anchored log also answers controller 0
         * or 1. Placed logs carry controller -1, so only the second clause makes them aimable.
         */
        fun acceptsController(index: Int) =
            controller == index || (index in 0..1 && worldAnchored && frame.kind == VrBattleUi.Kind.LOG)
    }

    /**
     * Session key seen by the last panels() call; a different key resets the log state.
     */
    private var session: Any? = null
    /**
     * Canvas pixel the hand-held log stays centred on. It is set to the rect centre the first time
     * the log is built and cleared on a session, canvas or attachment change.
     */
    private var logOrigin: Pair<Double, Double>? = null
    /**
     * Fade state of the hand-held log, written by updateLogVisibility and read by
     * withLogVisibility.
     */
    private val logVisibility = BattleLogVisibility()
    /**
     * Holds -1 until panels() first copies VrBattleUi.logAttachmentRevision; any later difference
     * resets the log.
     */
    private var logAttachmentRevision = -1
    /**
     * Canvas width and height from the last call; a change resets the log just as a new session
     * does.
     */
    private var canvas: Pair<Int, Int> = 0 to 0

    /**
     * Updates the fade of the hand-held log from the head and hand poses and
     * returns the panels with that fade applied. A placed log resets the fade.
     */
    fun updateLogVisibility(
        pose: VRPose?,
        scale: Float,
        nowNanos: Long,
    ): List<Panel> {
        // panels() has already applied the previous fade to the LOG panel, so the aim test below
        // sees last frame's interactivity.
        val all = if (pose != null) panels(pose, scale) else emptyList()
        if (VrBattleUi.logPlacement.anchor != null) {
            // No sticky fade residue once the user pins the log elsewhere.
            logVisibility.reset()
            return all
        }
        val log = all.firstOrNull { it.frame.kind == VrBattleUi.Kind.LOG }
        val head = pose?.getHead()
        // controllerIndex decides whether the physical right hand is the main or the off hand;
        // that hand supplies the hand-to-head vector.
        val hand = if (pose == null) {
            null
        } else if (BattlePanelLayout.controllerIndex(physicalRight = true, pose.isLeftHanded()) == 0)
            pose.getMainHand() else pose.getOffHand()
        // Without a head, a hand or a hand-held log there is nothing to measure, so the fade
        // starts over.
        if (head == null || hand == null || log == null) {
            logVisibility.reset()
        } else {
            // The log's controller is the hand that aims at it, which is the opposite hand from
            // the one wearing it, so that pose supplies the pointer ray.
            val pointerHand = if (log.controller == 0) pose?.getMainHand() else pose?.getOffHand()
            val draggingLog =
                VivecraftBattlePanelInput.draggingKind(log.controller) == VrBattleUi.Kind.LOG
            // tracking is true only when the keyboard is hidden, the pointer controller is tracked
            // and its ray reaches the log without occlusion. BattleLogVisibility receives it with
            // the gaze direction, the head-to-log direction, the hand-to-head vector and the log
            // normal.
            val tracking = pointerHand != null &&
                !KeyboardHandler.SHOWING &&
                MCVR.get().isControllerTracking(log.controller) &&
                visibleAim(all, log, pointerHand.pos, pointerHand.dir, draggingLog) != null
            val toLog = log.center().method_1020(head.pos).method_46409()
            logVisibility.update(
                head.dir.method_46409(),
                toLog,
                head.pos.method_1020(hand.pos).method_46409(),
                log.rotation.transform(Vector3f(0f, 0f, 1f)),
                scale,
                nowNanos,
                tracking,
            )
        }
        // Applies the updated fade again so callers get this frame's opacity and interactivity.
        return all.map { if (it.frame.kind == VrBattleUi.Kind.LOG) withLogVisibility(it) else it }
    }

    /**
     * The panel takes rays only while the fade is at least 0.2. For example, an opacity of 0.15
     * gives interactive = false, so a nearly faded log can't be clicked.
     */
    private fun withLogVisibility(panel: Panel): Panel =
        panel.copy(opacity = logVisibility.opacity, interactive = logVisibility.opacity >= 0.2f)

    /** Hit on [target] unless it is not interactive, hidden behind terrain
     * (world-anchored panels only) or covered by another panel. */
    fun visibleAim(
        panels: List<Panel>,
        target: Panel,
        origin: class_243,
        direction: class_243,
        dragging: Boolean,
    ): BattlePanelLayout.RayHit? {
        if (!target.interactive) return null
        val hit = target.aim(origin, direction, dragging) ?: return null
        // The terrain test is skipped while the log is being placed, so the preview stays aimable
        // even inside blocks.
        if (target.worldAnchored && !VrBattleUi.logPlacement.placing) {
            val client = class_310.method_1551()
            val player = client.field_1724 ?: return null
            // The terrain ray stops at the panel hit, so blocks behind the panel never count.
            val rayEnd = origin.method_1019(direction.method_1029().method_1021(hit.distance))
            val terrain = client.field_1687?.method_17742(class_3959(
                origin,
                rayEnd,
                class_3959.class_3960.field_17558,
                class_3959.class_242.field_1348,
                player,
            ))
            // A terrain hit hides the panel only if it is closer by more than 0.002 × scale. At
            // scale 1 with the panel 1.5 m away, a block face at 1.499 m still lets the hit
            // through, while one at 1.49 m hides it.
            if (terrain != null && terrain.method_17783() != class_239.class_240.field_1333 &&
                terrain.method_17784().method_1022(origin) < hit.distance - 0.002 * target.scale
            ) return null
        }
        // The hit is cancelled when another interactive panel, other than portraits, is in the
        // way. Screen-space panels always cover world-anchored ones, and a world-anchored panel
        // never covers a screen-space one. Within the same space, the other panel wins only if it
        // is more than 0.001 × scale nearer. The other panel is tested without drag mode, so it
        // must be hit inside its rect.
        return hit.takeUnless { _ ->
            panels.any { other ->
                other !== target &&
                    other.interactive &&
                    other.frame.kind != VrBattleUi.Kind.PORTRAITS &&
                    other.aim(origin, direction, dragging = false)?.let { otherHit ->
                        // Cross-space panels never compare distances; their layers decide.
                        if (!other.worldAnchored && target.worldAnchored) return@let true
                        if (other.worldAnchored != target.worldAnchored) return@let false
                        otherHit.distance < hit.distance - 0.001 * target.scale
                    } == true
            }
        }
    }

    /**
     * Returns the nearest hit among panels that accept the controller; during a drag, only panels
     * of the dragged kind are considered. While placing, aim runs in drag mode and skips the
     * interactivity, terrain and overlap checks, so the preview stays under the ray. On equal
     * distances the earlier panel in the list wins.
     */
    fun pick(
        panels: List<Panel>,
        controller: Int,
        origin: class_243,
        direction: class_243,
        dragging: VrBattleUi.Kind? = null,
        placing: Boolean = false,
    ): Pair<Panel, BattlePanelLayout.RayHit>? =
        panels.asSequence()
            .filter { it.acceptsController(controller) && (dragging == null || it.frame.kind == dragging) }
            .mapNotNull { panel ->
                (if (placing) panel.aim(origin, direction, dragging = true)
                else visibleAim(panels, panel, origin, direction, dragging != null))?.let { panel to it }
            }
            .minByOrNull { it.second.distance }

    /** Nearest panel the hand position can grab, skipping ones behind terrain. */
    fun pickGrab(panels: List<Panel>, hand: class_243): Pair<Panel, BattlePanelLayout.RayHit>? =
        panels.asSequence().mapNotNull { panel ->
            val hit = panel.grab(hand) ?: return@mapNotNull null
            // Grab only what the hand can see: terrain between hand and log
            // must occlude it like any other ray.
            val local = panel.rotation.transform(Vector3f(
                ((hit.pixel.x - panel.centerX) * panel.metresPerPixel).toFloat(),
                ((panel.centerY - hit.pixel.y) * panel.metresPerPixel).toFloat(),
                0f,
            ))
            // The grabbed pixel is turned back into a world point on the panel surface, using
            // centerY minus y because pixel rows grow downward. The terrain ray then runs from the
            // hand to that exact spot.
            val surface = panel.origin.method_1031(local.x.toDouble(), local.y.toDouble(), local.z.toDouble())
            val client = class_310.method_1551()
            val player = client.field_1724 ?: return@mapNotNull null
            val terrain = client.field_1687?.method_17742(class_3959(
                hand,
                surface,
                class_3959.class_3960.field_17558,
                class_3959.class_242.field_1348,
                player,
            ))
            // Uses the same 0.002 × scale tolerance as visibleAim, measured from the hand, so a
            // block flush with the log surface doesn't block the grab.
            if (terrain != null && terrain.method_17783() != class_239.class_240.field_1333 &&
                terrain.method_17784().method_1022(hand) < hit.distance - 0.002 * panel.scale
            ) return@mapNotNull null
            panel to hit
        }.minByOrNull { it.second.distance }

    /**
     * Requires all of the following: standing VR on the OpenVR backend, a present player passing
     * method_5805, a loaded world, method_18506 null, method_1493 false, and no screen or only a
     * battle or class_408 screen. It also requires view-only off, an active and tracked headset,
     * the radial menu closed, field_1842 off and OpenVR input available. A single failed check
     * hides the panels for that frame.
     */
    @JvmStatic
    fun isEligible(): Boolean {
        val api = VRClientAPI.instance()
        if (!api.isVRActive || api.isSeated) return false
        val client = class_310.method_1551()
        val vr = MCVR.get() as? MCOpenVR ?: return false
        return client.field_1724?.method_5805() == true && client.field_1687 != null &&
            client.method_18506() == null && !client.method_1493() &&
            (client.field_1755 == null || VrBattleUi.isBattleScreen(client.field_1755) ||
                client.field_1755 is class_408) && !ClientDataHolderVR.getInstance().viewOnly &&
            vr.isActive && vr.isHMDTracking && !RadialHandler.isShowing() &&
            !client.field_1690.field_1842 && inputAvailable()
    }

    /** Whether OpenVR input is available and the application is not asked to pause. */
    fun inputAvailable(): Boolean =
        OpenVR.VRInput != null && OpenVR.VRSystem != null &&
            VRSystem.VRSystem_IsInputAvailable() &&
            !VRSystem.VRSystem_ShouldApplicationPause()

    /**
     * panels() and drawPass both start from this check, so panels appear only when the headset
     * state allows it and VrBattleUi asks for them.
     */
    @JvmStatic
    fun active(): Boolean = isEligible() && VrBattleUi.shouldUsePanels()

    /** True while the panels are active and the battle GUI is open. */
    @JvmStatic
    fun replacesScreenPointer(): Boolean =
        active() && class_310.method_1551().field_1755 is BattleGUI

    /** Parks Vivecraft's controller mouse and the simulated cursor at `-1,-1`
     * and marks the controller mouse invalid while the battle GUI is shown. */
    @JvmStatic
    fun beforeProcessGui(): Boolean {
        // Returns false and changes nothing unless the battle GUI is open under active panels.
        if (!replacesScreenPointer()) return false
        VivecraftGuiHandlerAccessor.`deltaclient$setControllerMouseX`(-1.0)
        VivecraftGuiHandlerAccessor.`deltaclient$setControllerMouseY`(-1.0)
        VivecraftGuiHandlerAccessor.`deltaclient$setControllerMouseValid`(false)
        InputSimulator.setMousePos(-1.0, -1.0)
        return true
    }

    fun panels(
        pose: VRPose,
        scale: Float = VRClientAPI.instance().getWorldScale(),
    ): List<Panel> {
        // A non-finite or non-positive world scale would make every size and tolerance
        // meaningless, so no panels are built.
        if (!active() || !scale.isFinite() || scale <= 0f) return emptyList()
        val frames = VrBattleUi.frames()
        // The first frame's canvas size stands for the canvas shared by all frames.
        val first = frames.firstOrNull() ?: return emptyList()
        val size = first.canvasWidth to first.canvasHeight
        if (session != VrBattleUi.sessionKey() || canvas != size) {
            // New session or canvas: start the log from scratch.
            session = VrBattleUi.sessionKey()
            canvas = size
            logOrigin = null
            logVisibility.reset()
        }
        if (logAttachmentRevision != VrBattleUi.logAttachmentRevision) {
            // Attachment changed: drop the remembered log origin and fade.
            logAttachmentRevision = VrBattleUi.logAttachmentRevision
            logOrigin = null
            logVisibility.reset()
        }

        val head = pose.getHead() ?: return emptyList()
        val placingController = VivecraftBattlePanelInput.placingController()
        // While placing, the placing controller's hand pose produces a preview anchor; otherwise
        // the stored anchor places the log, and a null placedLog means the log is hand-held.
        val preview = (when (placingController) {
            0 -> pose.getMainHand()
            1 -> pose.getOffHand()
            else -> null
        }?.takeIf { VrBattleUi.logPlacement.placing })?.let {
            VrBattleUi.logPlacement.preview(Vector3d(it.pos.field_1352, it.pos.field_1351, it.pos.field_1350), it.rotation)
        }
        val placedLog = preview ?: VrBattleUi.logPlacement.anchor
        // Portraits are derived from the actions panel below, so they are
        // left out here.
        val descriptions = frames.filter { it.kind != VrBattleUi.Kind.PORTRAITS }.mapNotNull { frame ->
            val rect = frame.rect
            // Empty rects and negative texture ids produce no panel.
            if (rect.width <= 0 || rect.height <= 0 || frame.texture < 0) return@mapNotNull null
            if (frame.kind == VrBattleUi.Kind.LOG && placedLog != null) {
                // A placed log takes its position, rotation, centre and density from the anchor
                // and stays fully opaque, since the fade applies only to the hand-held log. Its
                // controller of -1 leaves aiming to the world-anchored rule in acceptsController.
                return@mapNotNull Panel(
                    frame,
                    class_243(placedLog.origin.x, placedLog.origin.y, placedLog.origin.z),
                    Quaternionf(placedLog.rotation),
                    placedLog.centerX,
                    placedLog.centerY,
                    placedLog.metresPerPixel,
                    controller = -1,
                    scale = scale,
                    opacity = 1f,
                    interactive = true,
                    worldAnchored = true,
                )
            }
            // The return button only exists while the log is placed.
            if (frame.kind == VrBattleUi.Kind.LOG_RETURN && placedLog == null) return@mapNotNull null
            // ACTIONS sits above the physical left hand; every other kind sits on the physical
            // right wrist.
            val right = frame.kind != VrBattleUi.Kind.ACTIONS
            // With left-handed controls the cards stay on their physical hand.
            val controller = BattlePanelLayout.controllerIndex(right, pose.isLeftHanded())
            // An untracked or missing hand hides its panel rather than leaving it at a stale pose.
            if (!MCVR.get().isControllerTracking(controller)) return@mapNotNull null
            val hand = (if (controller == 0) pose.getMainHand() else pose.getOffHand())
                ?: return@mapNotNull null
            val handFromHead = head.pos.method_1020(hand.pos).method_46409()
            // A non-finite head-to-hand vector would feed NaN into the layout, so the panel is
            // dropped.
            if (!handFromHead.isFinite()) return@mapNotNull null
            // Only the layout matching right is computed, and if it yields nothing the panel is
            // dropped.
            val pose = if (right) {
                BattlePanelLayout.wrist(hand.rotation, physicalRight = right, worldScale = scale)
            } else {
                null
            }
            val pcPose = if (!right) {
                PcHandPanelLayout.aboveHand(handFromHead, 0.2f, scale)
            } else {
                null
            }
            val chosen = pose?.let { it.offset to it.rotation }
                ?: pcPose?.let { it.offset to it.rotation }
                ?: return@mapNotNull null
            val (offset, rotation) = chosen
            val anchor = when (frame.kind) {
                // The log keeps the centre it first opened with until reset.
                VrBattleUi.Kind.LOG -> (logOrigin ?: run {
                    // Example: a log rect at x 100, y 50, 400 by 200 px starts centred on pixel
                    // (300.0, 150.0).
                    val initial = rect.x + rect.width * 0.5 to rect.y + rect.height * 0.5
                    logOrigin = initial
                    initial
                })
                else -> frame.anchorX to frame.anchorY
            }
            // Example: a card 300 px wide gets min(0.003, 0.65 / 300 ≈ 0.00217), which is 0.65 m
            // across. One 200 px wide keeps 0.003 m/px, which is 0.6 m across.
            val density = when (frame.kind) {
                VrBattleUi.Kind.LOG -> 0.0025f
                VrBattleUi.Kind.LOG_RETURN -> 0.0075f
                // Caps the card at 0.65 m wide for large GUI scales.
                else -> minOf(0.003f, 0.65f / rect.width)
            }
            // With controller = 1 - controller, a panel worn on hand 0 is aimed at with hand 1 and
            // vice versa. metresPerPixel is multiplied by the world scale.
            Panel(
                frame = frame,
                origin = hand.pos.method_1031(offset.x.toDouble(), offset.y.toDouble(), offset.z.toDouble()),
                rotation = rotation,
                centerX = anchor.first.toDouble(),
                centerY = anchor.second.toDouble(),
                metresPerPixel = density * scale,
                controller = 1 - controller,
                scale = scale,
            ).let { if (frame.kind == VrBattleUi.Kind.LOG) withLogVisibility(it) else it }
        }
        // Portraits panel follows the action panel's position, orientation
        // and scale.
        val actions = descriptions.firstOrNull { it.frame.kind == VrBattleUi.Kind.ACTIONS }
            ?: return descriptions
        // Portraits are appended only when both an ACTIONS panel and a non-empty PORTRAITS frame
        // exist.
        val portraits = frames.firstOrNull { it.kind == VrBattleUi.Kind.PORTRAITS }
            ?: return descriptions
        if (portraits.rect.width <= 0 || portraits.rect.height <= 0) return descriptions
        return descriptions + portraitPanel(actions, portraits)
    }

    /** The portraits panel, offset vertically from the action panel with the
     * same rotation and scale and the same width in metres. */
    fun portraitPanel(actions: Panel, portraits: VrBattleUi.Frame): Panel {
        val rect = portraits.rect
        // The density gives both panels the same width in metres. Example: actions 400 px at 0.002
        // m/px is 0.8 m, so portraits 320 px wide get 0.8 / 320 = 0.0025 m/px.
        val density = actions.frame.rect.width * actions.metresPerPixel / rect.width
        val pixelY = BattlePanelLayout.portraitOffsetY(
            actions.frame.rect.y,
            actions.centerY,
            actions.metresPerPixel,
            rect.height,
            density,
            actions.scale,
        )
        // The vertical offset is rotated with the actions panel, so the portraits stay stacked
        // along its local Y axis.
        val offset = actions.rotation.transform(Vector3f(0f, pixelY, 0f))
        // The portraits panel centres on its own rect's middle. Its controller of -1 means it
        // answers no controller.
        return Panel(
            frame = portraits,
            origin = actions.origin.method_1031(
                offset.x.toDouble(), offset.y.toDouble(), offset.z.toDouble()
            ),
            rotation = Quaternionf(actions.rotation),
            centerX = rect.x + rect.width * 0.5,
            centerY = rect.y + rect.height * 0.5,
            metresPerPixel = density,
            controller = -1,
            scale = actions.scale,
            // Display only.
            interactive = false,
        )
    }

    @JvmStatic
    fun draw(partialTick: Float) = drawPass(partialTick, worldAnchored = false)

    /** Draws the world-anchored panels with depth testing. */
    @JvmStatic
    fun drawWorld(partialTick: Float) = drawPass(partialTick, worldAnchored = true)

    /**
     * Each call handles one pass, either screen-space or world-anchored panels. Only that pass's
     * panels are drawn, but the full list goes to drawPointers so beams are picked against every
     * panel.
     */
    private fun drawPass(partialTick: Float, worldAnchored: Boolean) {
        if (!active()) return
        val pose = VRClientAPI.instance().getWorldRenderPose() ?: return
        val dataHolder = ClientDataHolderVR.getInstance()
        val allPanels = panels(pose, dataHolder.vrPlayer.vrdata_world_render.worldScale)
        val momentPanels = allPanels.filter { it.worldAnchored == worldAnchored }
        if (momentPanels.isEmpty()) return
        val client = class_310.method_1551()
        val pass = dataHolder.currentPass
        val eye = dataHolder.vrPlayer.vrdata_world_render.getEye(pass).position
        // Shader, textures, colour, lights, fog start and the GL cull, blend, depth and
        // blend-function state are captured here. The finally block restores them, so later
        // rendering is unaffected even if drawing throws.
        val shader = RenderSystem.getShader()
        val texture = RenderSystem.getShaderTexture(0)
        val overlayTexture = RenderSystem.getShaderTexture(1)
        val color = RenderSystem.getShaderColor().copyOf()
        val lights = RenderSystemAccessor.getShaderLightDirections().copyOf()
        val fogStart = RenderSystem.getShaderFogStart()
        val cull = GL11C.glIsEnabled(GL11C.GL_CULL_FACE)
        val blend = GL11C.glIsEnabled(GL11C.GL_BLEND)
        val depth = GL11C.glIsEnabled(GL11C.GL_DEPTH_TEST)
        val depthMask = GL11C.glGetBoolean(GL11C.GL_DEPTH_WRITEMASK)
        val depthFunction = GL11C.glGetInteger(GL11C.GL_DEPTH_FUNC)
        val blendState = IntArray(4)
        blendState[0] = GL11C.glGetInteger(GL14C.GL_BLEND_SRC_RGB)
        blendState[1] = GL11C.glGetInteger(GL14C.GL_BLEND_DST_RGB)
        blendState[2] = GL11C.glGetInteger(GL14C.GL_BLEND_SRC_ALPHA)
        blendState[3] = GL11C.glGetInteger(GL14C.GL_BLEND_DST_ALPHA)

        // Nausea is removed before drawing and re-added in finally, so the two calls stay paired.
        VREffectsHelper.removeNausea(partialTick)
        try {
            RenderSystem.setShader(class_757::method_34508)
            RenderSystem.setShaderColor(1f, 1f, 1f, 1f)
            // Setting the fog start to Float.MAX_VALUE keeps fog off the panels.
            RenderSystem.setShaderFogStart(Float.MAX_VALUE)
            RenderSystem.disableCull()
            RenderSystem.enableBlend()
            RenderSystem.blendFuncSeparate(
                GL11C.GL_SRC_ALPHA, GL11C.GL_ONE_MINUS_SRC_ALPHA,
                GL11C.GL_ONE, GL11C.GL_ONE_MINUS_SRC_ALPHA,
            )
            RenderSystem.enableDepthTest()
            // World-anchored panels test depth with LEQUAL so terrain can hide them. Screen-space
            // panels use ALWAYS, which draws them over the world while they still write depth.
            RenderSystem.depthFunc(if (worldAnchored) GL11C.GL_LEQUAL else GL11C.GL_ALWAYS)
            RenderSystem.depthMask(true)
            client.field_1773.method_22974().method_3316()
            client.field_1773.method_22975().method_23209()
            momentPanels.forEach {
                // Only fully opaque panels write depth.
                if (it.opacity > 0.001f) {
                    RenderSystem.depthMask(it.opacity >= 0.999f)
                    drawPanel(it, eye)
                }
            }
            drawPointers(allPanels, pose, eye, worldAnchored)
        } finally {
            // Undoes the method_3316 call made before drawing.
            client.field_1773.method_22974().method_3315()
            RenderSystem.setShaderTexture(0, texture)
            RenderSystem.setShaderTexture(1, overlayTexture)
            RenderSystem.setShaderColor(color[0], color[1], color[2], color[3])
            RenderSystem.setShaderFogStart(fogStart)
            RenderSystem.setShaderLights(lights[0], lights[1])
            shader?.let { RenderSystem.setShader { it } }
            RenderSystem.blendFuncSeparate(blendState[0], blendState[1], blendState[2], blendState[3])
            if (cull) RenderSystem.enableCull() else RenderSystem.disableCull()
            if (blend) RenderSystem.enableBlend() else RenderSystem.disableBlend()
            if (depth) RenderSystem.enableDepthTest() else RenderSystem.disableDepthTest()
            RenderSystem.depthFunc(depthFunction)
            RenderSystem.depthMask(depthMask)
            VREffectsHelper.reAddNausea()
        }
    }

    private fun drawPointers(
        panels: List<Panel>,
        pose: VRPose,
        eye: class_243,
        worldAnchored: Boolean,
    ) {
        // No pointer beams while the keyboard or the battle dialogue is showing.
        if (KeyboardHandler.SHOWING || DialogueHudState.active) return
        // Beams test depth with LEQUAL in both passes, so already drawn panels and terrain can
        // hide parts of them.
        RenderSystem.setShader(class_757::method_34540)
        RenderSystem.depthFunc(GL11C.GL_LEQUAL)
        RenderSystem.depthMask(true)
        // Controllers 0 and 1 each get at most one beam per pass.
        repeat(2) { controller ->
            if (!MCVR.get().isControllerTracking(controller)) return@repeat
            // A gripping hand draws no pointer.
            if (VivecraftBattlePanelInput.gripping(controller)) return@repeat
            val hand = (if (controller == 0) pose.getMainHand() else pose.getOffHand())
                ?: return@repeat
            // capturedRight is the kind this controller is dragging, which limits pick to panels
            // of that kind.
            val capturedRight = VivecraftBattlePanelInput.draggingKind(controller)
            val hit = pick(
                panels, controller, hand.pos, hand.dir, capturedRight,
                placing = VivecraftBattlePanelInput.placingController() == controller,
            ) ?: return@repeat
            // Each beam belongs to the rendered panel it hits.
            if (hit.first.worldAnchored != worldAnchored) return@repeat
            val direction = hand.dir.method_1029()
            // The beam takes the opacity of the panel it hits, so it fades together with the log.
            RenderSystem.setShaderColor(1f, 1f, 1f, hit.first.opacity)
            // The beam starts 0.04 × scale along the ray, or at the hit if that is nearer, and
            // ends at the hit. At scale 1, a hit 0.5 m away gives a beam from 0.04 m to 0.5 m, and
            // a hit 0.02 m away gives a zero-length beam.
            drawBeam(
                hand.pos.method_1019(direction.method_1021(minOf(0.04 * hit.first.scale, hit.second.distance))),
                hand.pos.method_1019(direction.method_1021(hit.second.distance)),
                eye,
                hit.first.scale,
            )
        }
    }

    private fun drawBeam(start: class_243, end: class_243, eye: class_243, scale: Float) {
        VivecraftLaserPointer.drawBeam(start, end, eye, scale)
    }

    /**
     * Vertices are relative to the eye, so the panel centre minus the eye position becomes the
     * matrix translation, and the panel rotation follows.
     */
    private fun drawPanel(panel: Panel, eye: class_243) {
        val frame = panel.frame
        val rect = frame.rect
        val center = panel.center().method_1020(eye)
        val matrix = Matrix4f()
            .translation(center.field_1352.toFloat(), center.field_1351.toFloat(), center.field_1350.toFloat())
            .rotate(panel.rotation)
        // Point the shader lights along the panel normal.
        val normal = panel.rotation.transform(Vector3f(0f, 0f, 1f))
        // Both shader lights point along the panel normal, so the lit face looks the same from any
        // view direction.
        RenderSystem.setShaderLights(normal, normal)
        RenderSystem.getShader()?.let { RenderSystem.setupShaderLights(it) }
        RenderSystem.setShaderTexture(0, frame.texture)
        val width = (rect.width * panel.metresPerPixel).toFloat()
        val height = (rect.height * panel.metresPerPixel).toFloat()
        // The UVs cut the frame's rect out of the canvas texture, with V flipped. Example: on a
        // canvas 1000 px high, a rect at y 100 and 200 px high gives v0 0.9 at the top edge and v1
        // 0.7 at the bottom edge.
        val u0 = rect.x.toFloat() / frame.canvasWidth
        val u1 = (rect.x + rect.width).toFloat() / frame.canvasWidth
        val v0 = 1f - rect.y.toFloat() / frame.canvasHeight
        val v1 = 1f - (rect.y + rect.height).toFloat() / frame.canvasHeight
        val builder = class_289.method_1348().method_60827(
            class_293.class_5596.field_27382,
            class_290.field_1580,
        )

        // Each vertex gets white colour with the panel opacity, clamped to 0..1, as alpha; for
        // example, 0.5 becomes 127. It also gets fixed overlay and light values and the panel
        // normal.
        fun vertex(x: Float, y: Float, u: Float, v: Float) {
            builder.method_22918(matrix, x, y, 0f)
                .method_1336(255, 255, 255, (panel.opacity.coerceIn(0f, 1f) * 255f).toInt())
                .method_22913(u, v)
                .method_22922(class_4608.field_21444)
                .method_60803(15728880)
                .method_22914(normal.x, normal.y, normal.z)
        }
        // Corners run counter-clockwise from bottom-left in the panel's local plane, and culling
        // is disabled, so both sides show.
        vertex(-width / 2f, -height / 2f, u0, v1)
        vertex(width / 2f, -height / 2f, u1, v1)
        vertex(width / 2f, height / 2f, u1, v0)
        vertex(-width / 2f, height / 2f, u0, v0)
        // The four corners are submitted as a single quad draw.
        class_286.method_43433(builder.method_60800())
    }
}
