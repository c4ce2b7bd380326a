/*
 * Routes the client's VR features through one facade that checks Vivecraft availability before
 * delegating to the specific integration objects. isSupported asks VivecraftSupport, and isActive
 * also needs VivecraftIntegration to report activity. Each query checks isActive first and
 * otherwise returns a neutral value: false, null, an empty string or -1. Only the two setup calls,
 * initialize and setScreenAnchorProvider, check support alone, so they can run before a VR session
 * is active. @JvmStatic lets Java callers reach these members as static ones.
 */
package com.dorsalio.deltaclient.vr

import com.dorsalio.deltaclient.compat.vivecraft.VivecraftSupport
import com.dorsalio.deltaclient.vr.vivecraft.VivecraftBattleInput
import com.dorsalio.deltaclient.vr.vivecraft.VivecraftBattlePanelInput
import com.dorsalio.deltaclient.vr.vivecraft.VivecraftBattlePanels
import com.dorsalio.deltaclient.vr.vivecraft.VivecraftFishingIntegration
import com.dorsalio.deltaclient.vr.vivecraft.VivecraftIntegration
import com.dorsalio.deltaclient.vr.vivecraft.VivecraftRealtimeInput
import com.dorsalio.deltaclient.vr.vivecraft.VivecraftScreenAnchor
import com.dorsalio.deltaclient.vr.vivecraft.VivecraftShoulderPokemon

import kotlin.jvm.JvmStatic

import net.minecraft.class_1268
import net.minecraft.class_1269
import net.minecraft.class_2338
import net.minecraft.class_243
import net.minecraft.class_437

import org.joml.Quaternionf

object VivecraftBridge {
	/**
	 * Carries main-hand and head data in both world and room coordinates, together with the world
	 * scale and the room-to-world rotation.
	 */
	data class Pose(
		val mainHandWorldPosition: class_243,
		val mainHandRoomPosition: class_243,
		val mainHandDirection: class_243,
		val headWorldPosition: class_243,
		val headRoomPosition: class_243,
		val headDirection: class_243,
		val headRoomDirection: class_243,
		val worldScale: Float,
		val roomToWorldRotation: Quaternionf,
	)

	data class Pointer(
		val x: Double,
		val y: Double,
	)

	data class ShoulderPose(
		val origin: class_243,
		val bodyYaw: Float,
		val worldScale: Float,
		val frameIndex: Long,
	)

	data class FishingPose(
		val handWorldPosition: class_243,
		val handWorldDirection: class_243,
		val handRoomPosition: class_243,
		val handRoomDirection: class_243,
		val handRoomUp: class_243,
		val headRoomPosition: class_243,
		val headRoomDirection: class_243,
	)

	data class ScreenAnchor(
		val screen: class_437,
		val center: class_243,
		val rotation: Quaternionf,
		val width: Float,
		val height: Float,
		val contentX: Int,
		val contentY: Int,
		val contentWidth: Int,
		val contentHeight: Int,
		val blockPos: class_2338,
	)

	@JvmStatic
	fun hasScreenAnchor(): Boolean =
		isActive && VivecraftScreenAnchor.hasAnchor()

	/**
	 * When Vivecraft is unsupported the provider is silently dropped, so hasScreenAnchor stays
	 * false.
	 */
	@JvmStatic
	fun setScreenAnchorProvider(provider: () -> ScreenAnchor?) {
		if (isSupported)
			VivecraftScreenAnchor.setProvider(provider)
	}

	@JvmStatic
	val isSupported: Boolean
		get() = VivecraftSupport.isSupported()

	/**
	 * The handler is registered whenever Vivecraft is supported, even if no VR session is active
	 * yet.
	 */
	@JvmStatic
	fun initialize(handler: InteractionHandler) {
		if (isSupported)
			VivecraftIntegration.initialize(handler)
	}

	/**
	 * Because && short-circuits, VivecraftIntegration.isActive is never called when isSupported is
	 * false.
	 */
	@JvmStatic
	val isActive: Boolean
		get() = isSupported && VivecraftIntegration.isActive()

	@JvmStatic
	val isSeated: Boolean
		get() = isActive && VivecraftIntegration.isSeated()

	@JvmStatic
	fun useBattlePanels(): Boolean =
		isActive && VivecraftBattlePanels.isEligible()

	@JvmStatic
	fun blocksBattlePanelInput(): Boolean =
		isActive && VivecraftBattlePanelInput.blocksWorldInput()

	@JvmStatic
	fun poses(): Pose? =
		if (isActive) VivecraftIntegration.poses() else null

	@JvmStatic
	fun shoulderPose(): ShoulderPose? =
		if (isActive) VivecraftShoulderPokemon.pose() else null

	@JvmStatic
	val isShoulderFirstPersonPass: Boolean
		get() = isActive && VivecraftShoulderPokemon.isFirstPersonPass()

	/**
	 * The GUI width and height are passed through to the integration, which does the mapping; the
	 * result is null while VR is inactive.
	 */
	@JvmStatic
	fun pointer(guiWidth: Int, guiHeight: Int): Pointer? =
		if (isActive) VivecraftIntegration.pointer(guiWidth, guiHeight) else null

	@JvmStatic
	val isInteractionDown: Boolean
		get() = isActive && VivecraftIntegration.isInteractionDown()

	@JvmStatic
	fun blocksWorldInteraction(): Boolean =
		isActive && VivecraftIntegration.blocksWorldInteraction()

	@JvmStatic
	fun canCaptureMotion(): Boolean =
		isActive && VivecraftIntegration.canCaptureMotion()

	@JvmStatic
	fun canFishMotion(): Boolean =
		isActive && VivecraftFishingIntegration.canFishMotion()

	@JvmStatic
	fun fishingPose(hand: class_1268): FishingPose? =
		if (isActive) VivecraftFishingIntegration.pose(hand) else null

	/**
	 * Returns null rather than any class_1269 value when VR is inactive.
	 */
	@JvmStatic
	fun useFishingRod(hand: class_1268): class_1269? =
		if (isActive) VivecraftFishingIntegration.useRod(hand) else null

	@JvmStatic
	fun fishingHaptic(
		hand: class_1268,
		duration: Float,
		frequency: Float,
		amplitude: Float,
	) {
		if (isActive)
			VivecraftFishingIntegration.haptic(hand, duration, frequency, amplitude)
	}

	@JvmStatic
	fun canTargetWildBattle(): Boolean =
		isActive && VivecraftBattleInput.canTarget()

	/**
	 * Gives an empty string while VR is inactive, so this result needs no null check.
	 */
	@JvmStatic
	fun wildBattleBindingLabel(): String =
		if (isActive) VivecraftBattleInput.bindingLabel() else ""

	// -1 when no move is hovered or VR is inactive
	@JvmStatic
	fun realtimeHoveredMove(): Int =
		if (isActive) VivecraftRealtimeInput.hoveredMove() else -1

	@JvmStatic
	fun haptic() {
		if (isActive)
			VivecraftIntegration.haptic()
	}

	/**
	 * Callbacks handed to VivecraftIntegration through initialize; they are registered only when
	 * Vivecraft is supported.
	 */
	interface InteractionHandler {
		fun wantsInput(): Boolean
		fun onPress()
		fun onRelease()
	}
}
