/*
 * Computes a world-space point beside the VR player's head, pushed along the body's facing and
 * lowered to shoulder height, but only during Vivecraft's first-person passes. pose() checks
 * isFirstPersonPass() first, then reads the VR player's world render data and head pose, returning
 * null when any piece is missing or unusable.
 */
package com.dorsalio.deltaclient.vr.vivecraft

import com.dorsalio.deltaclient.vr.VivecraftBridge
import net.minecraft.class_310
import org.vivecraft.api.client.VRClientAPI
import org.vivecraft.api.client.VRRenderingAPI
import org.vivecraft.api.client.data.RenderPass
import org.vivecraft.client_vr.ClientDataHolderVR
import org.vivecraft.mod_compat_vr.immersiveportals.ImmersivePortalsHelper
import org.vivecraft.mod_compat_vr.shaders.ShadersHelper
import kotlin.math.cos
import kotlin.math.sin

object VivecraftShoulderPokemon {
    fun pose(): VivecraftBridge.ShoulderPose? {
        if (!isFirstPersonPass()) return null

        val data = ClientDataHolderVR.getInstance()
        val player = data.vrPlayer ?: return null
        val renderData = player.vrdata_world_render ?: return null
        val pose = VRClientAPI.instance().worldRenderPose ?: return null
        val head = pose.head ?: return null
        val headPos = head.pos ?: return null
        val worldScale = renderData.worldScale
        val bodyYaw = renderData.bodyYaw
        // A non-finite yaw or head coordinate, or a scale at or below zero, gives null instead of
        // a NaN offset.
        if (!worldScale.isFinite() || worldScale <= 0.0f || !bodyYaw.isFinite() ||
            !headPos.field_1352.isFinite() || !headPos.field_1351.isFinite() || !headPos.field_1350.isFinite()
        ) {
            return null
        }
        // With bodyYaw 90 and worldScale 1, sin is 1 and cos is about 0, so the shoulder sits 0.10
        // along +X and 0.22 below the head.
        val bodyRad = Math.toRadians(bodyYaw.toDouble())
        // Offset from the head along the body's facing and down to shoulder height, in world scale.
        val shoulder = headPos.method_1031(
            sin(bodyRad) * 0.10 * worldScale,
            -0.22 * worldScale,
            -cos(bodyRad) * 0.10 * worldScale,
        )
        return VivecraftBridge.ShoulderPose(shoulder, bodyYaw, worldScale, data.frameIndex)
    }

    fun isFirstPersonPass(): Boolean {
        val minecraft = class_310.method_1551()
        val player = minecraft.field_1724 ?: return false
        val vivecraft = VRRenderingAPI.instance()
        // Every check must pass: the camera entity is the player, the pass is not vanilla but
        // first-person, no shadows are drawing, and no portal is rendering.
        return minecraft.field_1719 === player &&
            !vivecraft.isVanillaRenderPass &&
            RenderPass.isFirstPerson(vivecraft.currentRenderPass)
            && !ShadersHelper.isRenderingShadows()
            && (!ImmersivePortalsHelper.isLoaded() || !ImmersivePortalsHelper.isRenderingPortal())
    }
}
