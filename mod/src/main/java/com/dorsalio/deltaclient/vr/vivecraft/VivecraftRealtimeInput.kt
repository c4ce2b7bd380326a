/*
 * Each poll finds the analog stick behind Vivecraft's rotate, free-move and flick actions on the
 * main-hand controller and feeds its deflection and press into a VrRealtimeStick. A returned index
 * becomes a move request against the realtime battle state or the pre-battle state, with a haptic
 * pulse when the request is accepted. While the stick is claimed, filterNativeActions records
 * analog channels bound to the same physical component for suppresses and rewrites boolean action
 * data through per-channel filters. suppresses and hoveredMove report what the most recent poll
 * left behind.
 */
package com.dorsalio.deltaclient.vr.vivecraft

import com.dorsalio.deltaclient.battle.realtime.RealtimeBattleClientState
import com.dorsalio.deltaclient.battle.realtime.RealtimePreBattleClientState
import com.dorsalio.deltaclient.mixin.vivecraft.VivecraftInputOriginAccessor
import com.dorsalio.deltaclient.vr.VrDigitalActionFilter
import com.dorsalio.deltaclient.vr.VrRealtimeStick

import net.minecraft.class_310

import org.lwjgl.openvr.OpenVR
import org.lwjgl.openvr.VRSystem
import org.vivecraft.api.client.VRClientAPI
import org.vivecraft.api.data.VRBodyPart
import org.vivecraft.client.VivecraftVRMod
import org.vivecraft.client_vr.ClientDataHolderVR
import org.vivecraft.client_vr.gameplay.screenhandlers.KeyboardHandler
import org.vivecraft.client_vr.gameplay.screenhandlers.RadialHandler
import org.vivecraft.client_vr.provider.ControllerType
import org.vivecraft.client_vr.provider.openvr_lwjgl.MCOpenVR
import org.vivecraft.client_vr.provider.openvr_lwjgl.VRInputAction

object VivecraftRealtimeInput {
    private val stick = VrRealtimeStick()
    /**
     * Keys are actions and values are channel numbers: hand ordinal for handed actions, 0
     * otherwise. It is replaced as a whole by filterNativeActions or emptied by clear.
     */
    private var consumed: Map<VRInputAction, Set<Int>> = emptyMap()

    private data class Filter(
        val component: OpenVrPhysicalStick.Component,
        val state: VrDigitalActionFilter
    )

    private data class DigitalChannel(val action: VRInputAction, val index: Int)

    /**
     * These survive across polls and are sampled with capture false after a claim ends. An entry
     * is removed only when its channel's component changes or the provider instance changes.
     */
    private val digitalFilters = mutableMapOf<DigitalChannel, Filter>()
    private var inputProvider: Any? = null

    // This is only a scope change detector.
    private var level: Any? = null
    /**
     * Holds battleId during a realtime battle, else the controlled entity id, and is compared by
     * equality; level is compared by identity.
     */
    private var controlId: Any? = null

    @JvmStatic
    fun poll(provider: MCOpenVR) {
        val minecraft = class_310.method_1551()
        val api = VRClientAPI.instance()
        // When any of these holds, the stick resets and filtering runs with no physical state and
        // no claim. That empties consumed unless digital filters remain.
        if (
            !api.isVRActive() || api.isSeated() || !provider.isActive()
            || !provider.isHMDTracking() || ClientDataHolderVR.getInstance().viewOnly
            || OpenVR.VRSystem == null || !VRSystem.VRSystem_IsInputAvailable()
            || VRSystem.VRSystem_ShouldApplicationPause()
        ) {
            clear(true)
            filterNativeActions(provider, null, false)
            return
        }

        val main = if (api.isLeftHanded()) ControllerType.LEFT else ControllerType.RIGHT
        val accessor = provider as VivecraftInputOriginAccessor
        val mod = VivecraftVRMod.INSTANCE
        // Only enabled, active actions whose last origin resolves to the main controller qualify.
        val candidates = listOf(
            mod.keyRotateAxis,
            mod.keyFreeMoveRotate,
            mod.keyFreeMoveStrafe,
            mod.keyFlickStick
        )
            .mapNotNull { provider.getInputAction(it) }
            .filter { it.isActive && it.isEnabled && it.pollOnRight(accessor, main) }
        // The largest squared deflection of channel 0 wins: (0.6, 0.8) scores 1.0 and beats (0.9,
        // 0) at 0.81. An empty list gives a null source, so physical is null and pressed is false.
        val source = candidates.maxByOrNull {
            val axis = it.analogData[0]
            axis.x * axis.x + axis.y * axis.y
        }
        val physical = source?.let { OpenVrPhysicalStick.read(it.lastOrigin) }
        val pressed = physical?.pressed ?: false
        val activeBattle = RealtimeBattleClientState.isRealtimeBattle()
        val target: Any? = if (activeBattle) RealtimeBattleClientState.battleId else RealtimePreBattleClientState.controlledEntityId
        // A new world object or target resets the stick, passing the current press.
        if (minecraft.field_1687 !== level || target != controlId) {
            clear(pressed)
            level = minecraft.field_1687
            controlId = target
        }

        val player = minecraft.field_1724
        // The player cannot act here, so the stick resets. Existing filters still see the real
        // physical state but capture nothing.
        if (
            player == null || minecraft.field_1687 == null || !player.method_5805()
            || player.method_7325() || player.method_6113() || minecraft.field_1755 != null
            || minecraft.method_18506() != null || minecraft.method_1493()
            || minecraft.field_1690.field_1842 || RadialHandler.isShowing()
            || KeyboardHandler.SHOWING
        ) {
            clear(pressed)
            filterNativeActions(provider, physical, false)
            return
        }

        val data = source?.analogData?.get(0)
        val hasPhysicalTarget =
            physical != null &&
                RealtimePreBattleClientState.hasCurrentVrTarget()
        // A missing source reads as (0, 0). A negative index means nothing is selected this poll.
        val index = stick.sample(pressed, hasPhysicalTarget, data?.x ?: 0F, data?.y ?: 0F)
        // Vivecraft exposes the same OpenVR slots through many logical actions; suppress all
        // aliases for the physical component that cycles moves.
        filterNativeActions(provider, physical, stick.claimed())
        // Filtering has already run, so suppression applies even on polls without a selection.
        if (index < 0) return

        val battle = RealtimeBattleClientState.isRealtimeBattle()
        val moves = if (battle) RealtimeBattleClientState.moves else RealtimePreBattleClientState.moves
        // An index past the end of the move list ends the poll silently.
        val move = moves.getOrNull(index) ?: return
        val selected = if (battle)
            RealtimeBattleClientState.requestMove(move.slot)
        else
            RealtimePreBattleClientState.requestMove(move.slot)
        // Haptics fire only when requestMove returns true, on OFF_HAND for left-handed users and
        // MAIN_HAND otherwise.
        if (selected) {
            api.triggerHapticPulse(
                if (api.isLeftHanded()) VRBodyPart.OFF_HAND else VRBodyPart.MAIN_HAND,
                0.004F
            )
        }
    }

    /**
     * An action missing from consumed gives an empty set, so the result is false.
     */
    @JvmStatic
    fun suppresses(action: VRInputAction): Boolean =
        VRClientAPI.instance().isVRActive() &&
            (consumed[action] ?: emptySet())
                .contains(if (action.isHanded()) action.currentHand.ordinal else 0)

    private fun filterNativeActions(
        provider: MCOpenVR,
        physical: OpenVrPhysicalStick.State?,
        claimed: Boolean
    ) {
        // Filters are tied to the provider instance by identity.
        if (inputProvider !== provider) {
            digitalFilters.clear()
            inputProvider = provider
        }
        // With no claim and no filters to maintain, there is nothing to capture or release.
        if (!claimed && digitalFilters.isEmpty()) {
            consumed = emptyMap()
            return
        }
        val result = mutableMapOf<VRInputAction, MutableSet<Int>>()
        val componentCache = mutableMapOf<Long, OpenVrPhysicalStick.Component?>()
        // A claim scans every provider action; otherwise only actions that still own filters are
        // scanned.
        val actions = if (claimed) provider.getInputActions() else digitalFilters.keys.map { it.action }.distinct()
        actions.forEach { action ->
            val channels = if (action.isHanded()) 0..1 else 0..0
            channels.forEach { channel ->
                val digital = action.type == "boolean"
                val origin = if (digital) action.digitalData[channel].activeOrigin else action.analogData[channel].activeOrigin
                val active = if (digital) action.digitalData[channel].isActive else action.analogData[channel].isActive
                // Inactive channels and a zero origin are skipped.
                if (!active || origin == 0L) return@forEach
                val component = componentCache.getOrPut(origin, { OpenVrPhysicalStick.component(origin) }) ?: return@forEach
                // Capture requires both a claim and the same physical component as the stick being
                // read.
                val capture = claimed && physical != null && component == physical.component
                // Analog channels are only recorded for suppresses; their data is never rewritten.
                if (!digital) {
                    if (capture) result.getOrPut(action, ::mutableSetOf).add(channel)
                    return@forEach
                }
                val channelKey = DigitalChannel(action, channel)
                var filter = digitalFilters[channelKey]
                // A filter whose channel now reports another component is discarded, so its state
                // is not applied to a different control.
                if (filter != null && filter.component != component) {
                    digitalFilters.remove(channelKey)
                    filter = null
                }
                // New filters start only while capturing; existing ones keep running after capture
                // stops.
                if (filter == null && capture) {
                    filter = Filter(component, VrDigitalActionFilter())
                    digitalFilters[channelKey] = filter
                }
                if (filter != null) {
                    val data = action.digitalData[channel]
                    val sampled = filter.state.samplePhysical(
                        data.state,
                        data.isChanged,
                        capture,
                        physical?.takeIf { it.component == component }?.pressed
                    )
                    // The filtered values are written back into the action's digital data in
                    // place.
                    data.state = sampled.down()
                    data.isChanged = sampled.changed()
                }
            }
        }
        // Only captured analog channels reach consumed; boolean channels are handled by rewriting
        // instead.
        consumed = result
    }

    /**
     * Returns -1 whenever VR is inactive.
     */
    fun hoveredMove(): Int =
        if (VRClientAPI.instance().isVRActive()) stick.hovered() else -1

    /**
     * digitalFilters are left intact here, so pending filters continue on the next filtering pass.
     */
    private fun clear(pressed: Boolean) {
        stick.reset(pressed)
        consumed = emptyMap()
    }

    /**
     * True only for a nonzero last origin that the accessor maps to the controller passed as
     * right, which poll supplies as the main hand.
     */
    private fun VRInputAction.pollOnRight(
        accessor: VivecraftInputOriginAccessor,
        right: ControllerType
    ): Boolean =
        lastOrigin != 0L && accessor.`deltaclient$controllerForOrigin`(lastOrigin) == right
}
