/*
 * Bridges Vivecraft's VR API to the client's interaction handler. initialize stores the handler
 * and registers a held-interact module plus a per-tick chat layout refresh. The module's press and
 * release callbacks toggle the shared interactionDown flag, which the blocking and motion-capture
 * checks read. captureHud must run before pointer: it stores an inverted room-space HUD transform,
 * a timestamp and the level it was taken in. pointer then projects the main hand's room ray
 * through that inverse, but only while the capture is under 250 ms old and the level is unchanged.
 */
package com.dorsalio.deltaclient.vr.vivecraft

import com.dorsalio.deltaclient.vr.VivecraftBridge
import com.dorsalio.deltaclient.vr.VrCaptureController
import com.dorsalio.deltaclient.vr.VrHudRay
import com.dorsalio.deltaclient.vr.VrRealtimeBattleHud

import kotlin.jvm.JvmStatic

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents
import net.minecraft.class_1268
import net.minecraft.class_243
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_746

import org.joml.Matrix4f
import org.joml.Quaternionf
import org.lwjgl.openvr.OpenVR
import org.lwjgl.openvr.VRSystem
import org.vivecraft.api.client.HeldInteractModule
import org.vivecraft.api.client.VRClientAPI
import org.vivecraft.api.data.VRBodyPart
import org.vivecraft.client.VivecraftVRMod
import org.vivecraft.client_vr.ClientDataHolderVR
import org.vivecraft.client_vr.gameplay.screenhandlers.GuiHandler
import org.vivecraft.client_vr.gameplay.screenhandlers.KeyboardHandler
import org.vivecraft.client_vr.gameplay.screenhandlers.RadialHandler
import org.vivecraft.client_vr.provider.ControllerType
import org.vivecraft.client_vr.provider.MCVR
import org.vivecraft.client_vr.provider.openvr_lwjgl.MCOpenVR

/** Vivecraft-backed VR input and HUD pointer integration. */
object VivecraftIntegration {
    private var handler: VivecraftBridge.InteractionHandler? = null
    private var initialized = false
    private var modulesRegistered = false
    private var interactionDown = false
    /**
     * Maps room-space points into HUD-local units; null means no usable capture.
     */
    private var hudInverse: Matrix4f? = null
    private var hudLevel: Any? = null
    /**
     * System.nanoTime of the last successful capture; pointer rejects captures older than
     * 250_000_000 ns.
     */
    private var hudCapturedAt = 0L

    fun initialize(handler: VivecraftBridge.InteractionHandler) {
        // The handler is assigned before the initialized check, so a repeat call replaces it while
        // the listeners below are registered only once.
        this.handler = handler
        if (initialized) return
        VivecraftBattleInput.initialize()
        VivecraftBattlePanelInput.initialize()
        VRClientAPI.instance().addClientRegistrationHandler { api ->
            if (!modulesRegistered) {
                api.registerInteractModules(PartyInteractionModule())
                modulesRegistered = true
            }
        }
        ClientTickEvents.END_CLIENT_TICK.register(ClientTickEvents.EndTick { VrRealtimeBattleHud.refreshChatLayout() })
        initialized = true
    }

    fun isActive(): Boolean {
        val active = VRClientAPI.instance().isVRActive
        // Besides reporting state, an inactive VR session drops the HUD capture and any held
        // press.
        if (!active) {
            hudInverse = null
            hudLevel = null
            interactionDown = false
        }
        return active
    }

    fun isSeated(): Boolean = VRClientAPI.instance().isSeated

    fun isInteractionDown(): Boolean = interactionDown

    /**
     * True when a party press, the handler, the capture controller or either battle input holds
     * input; hasFishingInputConflict checks the same conditions.
     */
    fun blocksWorldInteraction(): Boolean =
        interactionDown || handler?.wantsInput() == true || VrCaptureController.blocksWorldInput() ||
            VivecraftBattleInput.claimed() || VivecraftBattlePanelInput.blocksWorldInput()

    fun hasFishingInputConflict(): Boolean =
        interactionDown || handler?.wantsInput() == true || VrCaptureController.blocksWorldInput() ||
            VivecraftBattleInput.claimed() || VivecraftBattlePanelInput.blocksWorldInput()

    /** False while Vivecraft's own menu/keyboard interaction owns input. */
    fun canCaptureMotion(): Boolean {
        val mcvr = MCVR.get()
        if (ClientDataHolderVR.getInstance().viewOnly || !mcvr.isActive ||
            !mcvr.isHMDTracking || RadialHandler.isShowing() || KeyboardHandler.SHOWING || interactionDown ||
            handler?.wantsInput() == true || VivecraftBattleInput.claimed() ||
            VivecraftBattlePanelInput.blocksWorldInput() ||
            VivecraftVRMod.INSTANCE.keyVRInteract.isDown(ControllerType.RIGHT)
        ) return false
        // The OpenVR backend must also have VRSystem loaded, input available and no pause request;
        // other backends pass once the checks above do.
        if (mcvr is MCOpenVR) {
            return OpenVR.VRSystem != null &&
                VRSystem.VRSystem_IsInputAvailable() && !VRSystem.VRSystem_ShouldApplicationPause()
        }
        return true
    }

    fun poses(): VivecraftBridge.Pose? {
        val api = VRClientAPI.instance()
        // Null in seated mode, when controller 0 is untracked, or when either pose snapshot is
        // missing.
        if (api.isSeated || !MCVR.get().isControllerTracking(0)) return null
        val world = api.preTickWorldPose ?: return null
        val room = api.getLatestRoomPose() ?: return null
        val vrData = ClientDataHolderVR.getInstance().vrPlayer.vrdata_world_pre
        val scale = vrData.worldScale
        val yaw = vrData.rotation_radians
        // Rejects NaN, infinite or non-positive world scale and a non-finite yaw before they reach
        // the pose.
        if (!scale.isFinite() || scale <= 0f || !yaw.isFinite()) return null

        // Mixes spaces: main-hand position in world and room, direction in world only; head
        // position and direction in both; yaw becomes a rotation about Y.
        return VivecraftBridge.Pose(
            world.getMainHand().pos,
            room.getMainHand().pos,
            world.getMainHand().dir,
            world.getHead().pos,
            room.getHead().pos,
            world.getHead().dir,
            room.getHead().dir,
            scale,
            Quaternionf().rotationY(yaw),
        )
    }

    @JvmStatic
    fun captureHud() {
        val client = class_310.method_1551()
        // Any failing gate clears hudInverse. The early returns below keep the old inverse, but
        // hudCapturedAt then ages past pointer's limit.
        if (client.field_1755 != null || client.field_1687 == null || client.field_1690.field_1842 ||
            !isActive() || !hudRendered()
        ) {
            hudInverse = null
            return
        }
        val position = GuiHandler.GUI_RENDER_POS_ROOM ?: return
        val scale = GuiHandler.GUI_SCALE_APPLIED
        if (!scale.isFinite() || scale <= 0f) return
        // The model matrix translates to the room position, rotates, offsets locally, then scales.
        // Inverting it maps room points to unscaled HUD space: with scale 2, a room point 2 units
        // along the rotated local X from the offset origin becomes (1, 0, 0).
        hudInverse = Matrix4f()
            .translation(position)
            .mul(GuiHandler.GUI_RENDER_ROTATION_ROOM)
            .translate(GuiHandler.GUI_OFFSET_LOCAL)
            .scale(scale)
            .invert()
        hudCapturedAt = System.nanoTime()
        hudLevel = client.field_1687
    }

    fun pointer(guiWidth: Int, guiHeight: Int): VivecraftBridge.Pointer? {
        val client = class_310.method_1551()
        // The identity check (!==) rejects a capture taken in a different level; 250_000_000 ns is
        // 250 ms.
        if (guiWidth <= 0 || guiHeight <= 0 || client.field_1755 != null || client.field_1690.field_1842 ||
            client.field_1687 == null || client.field_1687 !== hudLevel || isSeated() || !hudRendered() ||
            System.nanoTime() - hudCapturedAt > 250_000_000L
        ) return null
        val inverse = hudInverse ?: return null
        val hand = VRClientAPI.instance().getLatestRoomPose()?.getMainHand() ?: return null
        // The room-space hand position and direction are converted with method_46409 and cast
        // through the inverse; a null projection yields no pointer.
        val point = VrHudRay.project(
            inverse,
            hand.pos.method_46409(),
            hand.dir.method_46409(),
            guiWidth,
            guiHeight,
        ) ?: return null
        return VivecraftBridge.Pointer(point.x, point.y)
    }

    fun haptic() = VRClientAPI.instance().triggerHapticPulse(VRBodyPart.MAIN_HAND, 0.003f)

    private fun hudRendered(): Boolean {
        val data = ClientDataHolderVR.getInstance()
        // The HUD counts as shown only when no bow is being drawn, the radial menu is hidden and
        // HUD opacity is above zero.
        return !data.bowTracker.isDrawing && !RadialHandler.isShowing() && data.vrSettings.hudOpacity > 0f
    }

    private class PartyInteractionModule : HeldInteractModule {
        override fun getId(): class_2960 = class_2960.method_60655("deltaclient", "vr_party")

        /**
         * Priority -100; the module claims only hand field_5808, and only while the handler wants
         * input.
         */
        override fun getPriority(): Int = -100

        override fun swingsArm(): Boolean = false

        override fun isActive(player: class_746, hand: class_1268, handPosition: class_243): Boolean =
            hand == class_1268.field_5808 && !player.method_6115() &&
                class_310.method_1551().field_1755 == null && !class_310.method_1551().field_1690.field_1842 &&
                handler?.wantsInput() == true

        override fun onPress(player: class_746, hand: class_1268): Boolean {
            if (hand != class_1268.field_5808) return false
            // The flag is set before notifying the handler, so blocksWorldInteraction already
            // reports true inside handler.onPress.
            interactionDown = true
            handler?.onPress()
            return true
        }

        override fun onHoldTick(player: class_746, hand: class_1268): Boolean =
            hand == class_1268.field_5808 && interactionDown &&
                class_310.method_1551().field_1755 == null && !class_310.method_1551().field_1690.field_1842

        override fun onRelease(player: class_746?, hand: class_1268) {
            // Release acts only after a recorded press, so an unmatched release never reaches
            // handler.onRelease.
            if (hand == class_1268.field_5808 && interactionDown) {
                interactionDown = false
                handler?.onRelease()
            }
        }
    }
}
