/*
 * Connects VR controller motion to fishing through Vivecraft. canFishMotion is the shared gate
 * that pose, haptic and, through pose, useRod all check first. pose reads world-space and
 * room-space data for one hand, rejects non-finite or degenerate vectors, and returns a
 * FishingPose with normalised directions. haptic validates and clamps pulse parameters before
 * forwarding them. useRod runs the rod-use call inside the shared aim scope with the hand's world
 * direction, and motionUseDirection reads that scope per controller.
 */
package com.dorsalio.deltaclient.vr.vivecraft

import com.dorsalio.deltaclient.vr.VivecraftBridge
import kotlin.jvm.JvmStatic
import net.minecraft.class_1268
import net.minecraft.class_1269
import net.minecraft.class_1787
import net.minecraft.class_243
import net.minecraft.class_310
import org.joml.Vector3f
import org.joml.Vector3fc
import org.lwjgl.openvr.OpenVR
import org.lwjgl.openvr.VRSystem
import org.vivecraft.api.client.VRClientAPI
import org.vivecraft.api.data.VRBodyPart
import org.vivecraft.client.network.ClientNetworking
import org.vivecraft.client_vr.ClientDataHolderVR
import org.vivecraft.client_vr.gameplay.screenhandlers.KeyboardHandler
import org.vivecraft.client_vr.gameplay.screenhandlers.RadialHandler
import org.vivecraft.client_vr.provider.MCVR
import org.vivecraft.client_vr.provider.openvr_lwjgl.MCOpenVR
import org.vivecraft.client_vr.render.VRFirstPersonArmSwing

internal object VivecraftFishingIntegration {
    /**
     * This single scope is written by useRod through use and read by motionUseDirection, keyed by
     * the hand's ordinal.
     */
    private val aim = FishingAimScope()

    /**
     * Returns false in seated mode, with no world or player, when a screen or overlay is open, for
     * a dead, spectating or sleeping player, for view-only mode, without HMD tracking, with radial
     * or keyboard menus shown, or when there is an input conflict.
     */
    fun canFishMotion(): Boolean {
        val api = VRClientAPI.instance()
        if (!api.isVRActive() || api.isSeated()) return false
        val minecraft = class_310.method_1551()
        val player = minecraft.field_1724 ?: return false
        val provider = MCVR.get()
        if (
            minecraft.field_1687 == null ||
            minecraft.method_18506() != null ||
            minecraft.field_1755 != null ||
            minecraft.method_1493() ||
            !player.method_5805() ||
            player.method_7325() ||
            player.method_6113() ||
            ClientDataHolderVR.getInstance().viewOnly ||
            !provider.isActive ||
            !provider.isHMDTracking ||
            RadialHandler.isShowing() ||
            KeyboardHandler.SHOWING ||
            VivecraftIntegration.hasFishingInputConflict()
        ) {
            return false
        }
        // OpenVR additionally requires input focus and an unpaused application.
        return provider !is MCOpenVR ||
            (OpenVR.VRSystem != null &&
                VRSystem.VRSystem_IsInputAvailable() &&
                !VRSystem.VRSystem_ShouldApplicationPause())
    }

    fun pose(hand: class_1268): VivecraftBridge.FishingPose? {
        if (!canFishMotion() || !MCVR.get().isControllerTracking(hand.ordinal)) return null
        val api = VRClientAPI.instance()
        // The pre-tick world pose supplies world position and direction, and the latest room pose
        // supplies room-space data; if either pose or body part is missing, the result is null.
        val worldPose = api.getPreTickWorldPose() ?: return null
        val roomPose = api.getLatestRoomPose() ?: return null
        val bodyPart = VRBodyPart.fromInteractionHand(hand)
        val worldController = worldPose.getBodyPartData(bodyPart) ?: return null
        val roomController = roomPose.getBodyPartData(bodyPart) ?: return null
        val roomUp = class_243(
            roomController.rotation
                .transform(Vector3f(0.0f, 1.0f, 0.0f))
        )
        val vectors = listOf(
            worldController.pos,
            roomController.pos,
            roomPose.head.pos,
        )
        val directions = listOf(
            worldController.dir,
            roomController.dir,
            roomUp,
            roomPose.head.dir,
        )
        // Any non-finite position, or any direction with a non-finite or below 1.0e-6 method_1027,
        // rejects the pose before the method_1029 calls below.
        if (
            vectors.any { !it.finite() } ||
            directions.any { !it.finite() || !it.method_1027().isFinite() || it.method_1027() < 1.0e-6 }
        ) {
            return null
        }
        return VivecraftBridge.FishingPose(
            worldController.pos,
            worldController.dir.method_1029(),
            roomController.pos,
            roomController.dir.method_1029(),
            roomUp.method_1029(),
            roomPose.head.pos,
            roomPose.head.dir.method_1029(),
        )
    }

    fun haptic(
        hand: class_1268,
        duration: Float,
        frequency: Float,
        amplitude: Float,
    ) {
        if (!canFishMotion() || !MCVR.get().isControllerTracking(hand.ordinal)) return
        // Non-finite or non-positive values are dropped; larger values are capped, so 0.5 s, 2000
        // Hz and 1.5 become 0.25, 1000 and 1.0.
        if (
            !duration.isFinite() || !frequency.isFinite() || !amplitude.isFinite() ||
            duration <= 0.0f || frequency <= 0.0f || amplitude <= 0.0f
        ) return
        VRClientAPI.instance().triggerHapticPulse(
            VRBodyPart.fromInteractionHand(hand),
            duration.coerceAtMost(MAX_HAPTIC_DURATION_SECONDS),
            frequency.coerceAtMost(MAX_HAPTIC_FREQUENCY_HERTZ),
            amplitude.coerceAtMost(1.0f),
            0.0f,
        )
    }

    fun useRod(hand: class_1268): class_1269? {
        val motionPose = pose(hand) ?: return null
        val minecraft = class_310.method_1551()
        val player = minecraft.field_1724 ?: return null
        val controller = minecraft.field_1761 ?: return null
        val stack = player.method_5998(hand)
        // Nothing happens unless the held item is a class_1787, with no active use, no
        // method_2923, the key not held down and no cooldown on the item.
        if (
            stack.method_7909() !is class_1787 ||
            player.method_6115() ||
            controller.method_2923() ||
            minecraft.field_1690.field_1904.method_1434() ||
            player.method_7357().method_7904(stack.method_7909())
        ) {
            return null
        }
        // The value returned by the lambda becomes the value useRod returns.
        return aim.use(hand.ordinal, motionPose.handWorldDirection.method_46409()) {
            // The finally block undoes sendActiveHand even if method_2919 throws.
            try {
                ClientNetworking.sendActiveHand(hand, true)
                val result = controller.method_2919(player, hand)
                if (result.method_23666()) {
                    // The swing type is set to USE before method_6104, so the swing is treated as
                    // an item use.
                    ClientDataHolderVR.getInstance().swingType = VRFirstPersonArmSwing.USE
                    player.method_6104(hand)
                }
                if (result.method_23665()) {
                    minecraft.field_1773.field_4012.method_3215(hand)
                }
                result
            } finally {
                ClientNetworking.restoreLook()
                ClientNetworking.resetActiveBodyPart()
            }
        }
    }

    /**
     * JvmStatic exposes this to Java as a static method; it takes a controller index matching the
     * ordinal used in useRod.
     */
    @JvmStatic
    fun motionUseDirection(controller: Int): Vector3fc? = aim.direction(controller)

    private fun class_243.finite(): Boolean =
        field_1352.isFinite() && field_1351.isFinite() && field_1350.isFinite()

    private const val MAX_HAPTIC_DURATION_SECONDS = 0.25f
    private const val MAX_HAPTIC_FREQUENCY_HERTZ = 1_000.0f
}
