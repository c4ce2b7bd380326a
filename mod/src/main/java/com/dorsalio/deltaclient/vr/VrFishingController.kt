/*
 * Drives motion-based fishing under Vivecraft. Each client tick feeds the hand and head pose into
 * a VrFishingMotion gesture, and when that gesture completes a cast or hook it asks
 * VivecraftBridge to use the rod, then arms short time guards. All state lives in this singleton:
 * a snapshot of the rod held when motion began, the current hook id, cooldown timestamps, and a
 * tilt session that beginMinigame opens and endMinigame closes so tiltInput can turn the hand's
 * roll into a minigame value. Call initialize once to hook the tick and connection events; joining
 * or disconnecting clears everything.
 */
package com.dorsalio.deltaclient.vr

import com.cobblemon.mod.common.client.CobblemonClient
import com.dorsalio.deltaclient.fishing.FishingClientState
import com.dorsalio.deltaclient.mixin.FishingHookAccessor
import java.util.UUID
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents
import net.minecraft.class_1268
import net.minecraft.class_1787
import net.minecraft.class_1799
import net.minecraft.class_243
import net.minecraft.class_310
import net.minecraft.class_746
import net.minecraft.class_9334

object VrFishingController {

    /**
     * Call this only once, because a second registration would run tick twice per client tick.
     */
    fun initialize() {
        ClientTickEvents.START_CLIENT_TICK.register(ClientTickEvents.StartTick(::tick))
        ClientPlayConnectionEvents.JOIN.register(ClientPlayConnectionEvents.Join { _, _, _ -> clear() })
        ClientPlayConnectionEvents.DISCONNECT.register(
            ClientPlayConnectionEvents.Disconnect { _, _ -> clear() }
        )
    }

    /**
     * Returns seconds from the monotonic nanosecond clock. Every timestamp here uses this scale,
     * so now() + 0.35 lies 350 ms ahead.
     */
    private fun now() = System.nanoTime() / 1_000_000_000.0

    /**
     * Holds what was held when motion started: the level identity, player UUID, hand, selected
     * slot and the stack from method_7972. stillEquipped compares against it to notice a swap.
     */
    private data class Equipped(
        val level: Any,
        val player: UUID,
        val hand: class_1268,
        val slot: Int,
        val stack: class_1799
    )

    private val gesture = VrFishingMotion()
    private var equipped: Equipped? = null
    /**
     * Holds the id of the hook last seen. When it changes, the gesture is reset.
     */
    private var hookId: Int? = null
    private var lastRodHand: class_1268? = null
    /**
     * Before this time the gesture mode is DISABLED and readyToHook stays false.
     */
    private var nextUseAt = 0.0
    /**
     * blocksWorldInput reports true until this time passes.
     */
    private var inputGuardUntil = 0.0
    private var readyToHook = false
    private var tiltSession = false
    private var tiltRod: Equipped? = null
    private var tiltReference: VrFishingMotion.TiltReference? = null
    /**
     * Until this time, tiltInput returns 0 and does not capture a reference.
     */
    private var tiltStartsAt = 0.0

    /**
     * Performs a full reset, timers included. resetMotion alone keeps the cooldowns and
     * lastRodHand, so those survive per-tick resets.
     */
    private fun clear() {
        resetMotion()
        lastRodHand = null
        inputGuardUntil = 0.0
        nextUseAt = 0.0
        tiltSession = false
        tiltRod = null
        tiltReference = null
    }

    private fun resetMotion() {
        equipped = null
        hookId = null
        readyToHook = false
        gesture.reset()
    }

    /**
     * Collects every precondition for motion fishing: VivecraftBridge allows it, a level exists,
     * no Cobblemon battle is running, no party stack is held, capture input is not blocked, and a
     * set of client and player state checks pass.
     */
    private fun available(mc: class_310): Boolean {
        val player = mc.field_1724 ?: return false
        return VivecraftBridge.canFishMotion() &&
            mc.field_1687 != null && mc.field_1755 == null && mc.method_18506() == null &&
            !mc.method_1493() && player.method_5805() && !player.method_7325() &&
            !player.method_6113() && !player.method_5765() && !player.method_6115() &&
            player.field_7512 === player.field_7498 &&
            CobblemonClient.battle == null &&
            VrPartyController.heldStack() == null &&
            !VrCaptureController.blocksWorldInput()
    }

    /**
     * Prefers the hand from the last successful use while player.field_7513 exists and that hand
     * still holds a class_1787. Otherwise it checks the method_6047 stack before the method_6079
     * one, so field_5808 wins when both hands hold one.
     */
    internal fun rodHand(player: class_746): class_1268? {
        val remembered = lastRodHand
        if (player.field_7513 != null && remembered != null &&
            player.method_5998(remembered).method_7909() is class_1787
        ) return remembered

        return when {
            player.method_6047().method_7909() is class_1787 -> class_1268.field_5808
            player.method_6079().method_7909() is class_1787 -> class_1268.field_5810
            else -> null
        }
    }

    /**
     * Returns null unless the hand holds a non-empty class_1787 stack.
     */
    private fun equipped(mc: class_310, hand: class_1268): Equipped? {
        val player = mc.field_1724 ?: return null
        val level = mc.field_1687 ?: return null
        val stack = player.method_5998(hand)
        if (stack.method_7909() !is class_1787 || stack.method_7960()) return null
        return Equipped(level, player.method_5667(), hand, player.method_31548().field_7545, stack.method_7972())
    }

    /**
     * The level is compared by identity, so a level change invalidates the snapshot. The slot
     * matters only when the hand is not field_5810.
     */
    private fun stillEquipped(mc: class_310, expected: Equipped): Boolean {
        val player = mc.field_1724 ?: return false
        val actual = player.method_5998(expected.hand)
        return mc.field_1687 === expected.level &&
            player.method_5667() == expected.player &&
            (expected.hand == class_1268.field_5810 ||
                player.method_31548().field_7545 == expected.slot) &&
            sameRod(actual, expected.stack)
    }

    /**
     * Null on both sides of either component comparison counts as equal, because the safe-call
     * chains yield null == null.
     */
    internal fun sameRod(actual: class_1799, expected: class_1799): Boolean =
        actual.method_7909() is class_1787 &&
            class_1799.method_7984(actual, expected) &&
            actual.method_57824(class_9334.field_49637) == expected.method_57824(class_9334.field_49637) &&
            actual.method_57824(class_9334.field_49628)?.method_57461()?.method_10558("ServerItem") ==
                expected.method_57824(class_9334.field_49628)?.method_57461()?.method_10558("ServerItem")

    /**
     * Stays true for 0.35 s after a completed motion or the end of a tilt minigame.
     */
    @JvmStatic
    fun blocksWorldInput(): Boolean =
        VivecraftBridge.isActive && now() < inputGuardUntil

    /**
     * During a tilt session that FishingClientState is blocking, this always suppresses. Otherwise
     * it suppresses whenever motion fishing can run and a rod hand exists.
     */
    @JvmStatic
    fun suppressesPhysicalSwing(): Boolean {
        val mc = class_310.method_1551()
        if (tiltSession && FishingClientState.shouldBlockWorldActions()) return true
        if (!VrClientSettings.motionFishing || !available(mc)) return false
        return rodHand(mc.field_1724 ?: return false) != null
    }

    fun biteReady(): Boolean =
        readyToHook && !FishingClientState.shouldBlockWorldActions()

    /**
     * Each early exit calls resetMotion, so a half-finished gesture never carries over into a
     * later tick.
     */
    private fun tick(mc: class_310) {
        if (FishingClientState.shouldBlockWorldActions()) {
            resetMotion()
            return
        }
        // This also resets while field_1886 or field_1904 reports method_1434.
        if (!VrClientSettings.motionFishing ||
            !available(mc) ||
            mc.field_1690.field_1886.method_1434() ||
            mc.field_1690.field_1904.method_1434()
        ) {
            resetMotion()
            return
        }

        val player = mc.field_1724 ?: return
        val hand = rodHand(player) ?: run {
            resetMotion()
            return
        }
        val pose = VivecraftBridge.fishingPose(hand) ?: run {
            resetMotion()
            return
        }
        // Resets while method_7357 reports the held item through method_7904.
        if (player.method_7357().method_7904(player.method_5998(hand).method_7909())) {
            resetMotion()
            return
        }

        val previous = equipped
        // Takes a fresh snapshot when the hand changed or the rod no longer matches. The reset
        // first drops any gesture made with the old rod.
        if (previous == null || previous.hand != hand || !stillEquipped(mc, previous)) {
            resetMotion()
            equipped = equipped(mc, hand)
        }
        // A hook counts only if method_31481 is false and its method_6947 is this player.
        val hook = player.field_7513?.takeIf { !it.method_31481() && it.method_6947() === player }
        // A hook appearing or disappearing restarts the gesture. For example, a landed cast starts
        // a fresh WAITING gesture.
        if (hookId != hook?.method_5628()) {
            gesture.reset()
            hookId = hook?.method_5628()
        }

        val now = now()
        readyToHook = hook != null && (hook as FishingHookAccessor).`deltaclient$isBiting`() && now >= nextUseAt
        // Modes are checked in priority order. A biting hook at now = 10.2 with nextUseAt = 10.5
        // still gives DISABLED.
        val mode = when {
            now < nextUseAt -> VrFishingMotion.Mode.DISABLED
            readyToHook -> VrFishingMotion.Mode.BITE
            hook != null -> VrFishingMotion.Mode.WAITING
            else -> VrFishingMotion.Mode.CAST
        }

        val action = gesture.sample(
            now,
            mode,
            pose.handRoomPosition.vector(),
            pose.headRoomPosition.vector(),
            pose.headRoomDirection.vector(),
            pose.handRoomUp.vector()
        )
        if (action == VrFishingMotion.Action.NONE) return
        // A HOOK gesture is ignored unless a bite is ready.
        if (action == VrFishingMotion.Action.HOOK && !readyToHook) return

        // Suppress every foreground world action before handing the completed motion to Vivecraft.
        inputGuardUntil = now + 0.35
        // Clearing this makes biteReady false at once, before the use result is known.
        readyToHook = false
        // A null result counts as not consumed.
        val consumed = VivecraftBridge.useFishingRod(hand)?.method_23665() == true
        // With a success at now = 20.0, the next use may happen at 21.0. With a failure it may
        // happen at 20.45, and the gesture restarts.
        nextUseAt = now + if (consumed) 1.0 else 0.45
        if (!consumed) {
            gesture.reset()
            return
        }

        // The hand is remembered only on success, and rodHand prefers it while a hook exists.
        lastRodHand = hand
        // A hook pulses for 0.025 at amplitude 0.65 and a cast for 0.012 at 0.30, both at
        // frequency 160.
        VivecraftBridge.fishingHaptic(
            hand,
            duration = if (action == VrFishingMotion.Action.HOOK) 0.025f else 0.012f,
            frequency = 160f,
            amplitude = if (action == VrFishingMotion.Action.HOOK) 0.65f else 0.30f
        )
    }

    /**
     * Clears any earlier tilt and motion state. Tilt runs only for standing Vivecraft with motion
     * fishing on and a rod snapshot available, and its input starts 0.25 s later.
     */
    fun beginMinigame() {
        tiltSession = false
        tiltReference = null
        tiltRod = null
        resetMotion()
        if (!VrClientSettings.motionFishing || !VivecraftBridge.isActive ||
            VivecraftBridge.isSeated
        ) return

        val mc = class_310.method_1551()
        val player = mc.field_1724 ?: return
        val hand = rodHand(player) ?: return
        val rod = equipped(mc, hand) ?: return
        tiltRod = rod
        tiltSession = true
        tiltStartsAt = now() + 0.25
    }

    /**
     * Guards apply only if a tilt session was open: 0.35 s of blocked input and 0.5 s before the
     * next rod use. This keeps motion just after the minigame from firing a use.
     */
    fun endMinigame() {
        if (tiltSession) {
            inputGuardUntil = now() + 0.35
            nextUseAt = now() + 0.50
        }
        tiltSession = false
        tiltRod = null
        tiltReference = null
        resetMotion()
    }

    fun usesTiltControls(): Boolean = tiltSession

    /**
     * During a tilt session this returns the snapshot's hand only while that rod is still
     * equipped. Otherwise it falls back to rodHand.
     */
    fun hudHand(): class_1268? {
        val mc = class_310.method_1551()
        val player = mc.field_1724 ?: return null
        val rod = tiltRod
        return if (tiltSession) {
            rod?.takeIf { stillEquipped(mc, it) }?.hand
        } else {
            rodHand(player)
        }
    }

    /**
     * Returns null when there is no tilt input and 0 during the grace period. The reference is
     * captured on the first call after the grace period and kept until the session ends, so the
     * result is relative to the pose at that moment. A non-finite result becomes null.
     */
    fun tiltInput(): Float? {
        if (!tiltSession) return null
        val mc = class_310.method_1551()
        val rod = tiltRod ?: return null
        if (!available(mc) || !stillEquipped(mc, rod)) return null
        val pose = VivecraftBridge.fishingPose(rod.hand) ?: return null
        if (now() < tiltStartsAt) return 0f
        val reference = tiltReference ?: VrFishingMotion.captureTilt(
            pose.handRoomUp.vector(),
            pose.headRoomDirection.vector()
        ).also { tiltReference = it }
        return VrFishingMotion.tilt(reference, pose.handRoomUp.vector())
            .toFloat()
            .takeIf(Float::isFinite)
    }

    /**
     * Copies field_1352, field_1351 and field_1350, in that order, into a VrFishingMotion.Vec.
     */
    private fun class_243.vector() =
        VrFishingMotion.Vec(field_1352, field_1351, field_1350)
}
