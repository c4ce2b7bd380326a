/*
 * Runs the client side of the fishing minigame. start opens a Session from a FishingStartPacket,
 * and tick, called once per game tick, reads input, moves the player's bar and the fish, and
 * updates catch progress. snapshot blends the previous and current tick values for the HUD.
 * Positions are kept in current pixel units: a fish track of 0..232 and a bar range of 0..204, or
 * 0..182 for the big bar. Legacy packet positions and speeds are rescaled into those units.
 * reportResult sends one FishingResultPacket per session, but the session stays stored, still
 * blocking world actions, until stop or clear removes it.
 */
package com.dorsalio.deltaclient.fishing

import com.cobblemon.mod.common.CobblemonSounds
import com.dorsalio.deltaclient.network.fishing.FishingResultPacket
import com.dorsalio.deltaclient.network.fishing.FishingStartPacket
import com.dorsalio.deltaclient.vr.VrFishingController
import java.util.Random
import kotlin.math.abs
import kotlin.math.max
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_1109
import net.minecraft.class_1787
import net.minecraft.class_310
import net.minecraft.class_3414

/**
 * Holds at most one Session at a time. Every entry point does nothing, or returns null, when no
 * session is stored.
 */
object FishingClientState {
    /**
     * Legacy units are used only as divisors that convert packet values and base physics into the
     * current pixel ranges.
     */
    private const val LEGACY_TRACK_END = 130f
    private const val LEGACY_NORMAL_BAR_END = 115f
    private const val LEGACY_BIG_BAR_END = 104f

    /**
     * Base values are in legacy bar units and are multiplied by sizeScale before use. For the
     * normal bar, 204/115 ≈ 1.774 gives a maximum speed of about 8.87 px per tick.
     */
    private const val BASE_MAX_BAR_SPEED = 5f
    private const val BASE_HELD_ACCELERATION = 1f
    private const val BASE_RELEASE_ACCELERATION = 1f
    /** Ticks a single click keeps pushing the bar. */
    private const val PRESS_FORCE_TICKS = 3
    /**
     * While the fish is inside the bar, bar acceleration drops to 60%, so the bar is steadier
     * while progress is being earned.
     */
    private const val CATCHING_ACCELERATION_MULTIPLIER = 0.6f
    /**
     * A bar that hits an edge keeps two thirds of its speed, reversed, unless that remainder is no
     * more than one tick of acceleration.
     */
    private const val BAR_BOUNDARY_REBOUND = 2f / 3f

    /**
     * Each tick the fish closes 25% of the gap between its velocity and the desired velocity.
     */
    private const val FISH_VELOCITY_RESPONSE = 0.25f
    private const val FISH_ARRIVAL_TICKS = 4f
    private const val FISH_TARGET_EPSILON = 0.5f
    private const val FISH_FACING_EPSILON = 0.01f
    private const val FISH_BOUNDARY_REBOUND = 0.5f

    private const val CATCH_PROGRESS_PER_TICK = 1f
    private const val CONTROL_SOUND_COOLDOWN_TICKS = 4
    private const val PROGRESS_SOUND_STEP = 25

    /**
     * Off-focus drain per tick. At 2.5, a full 100 progress empties in 40 ticks. The forgiving
     * value of 0.625 needs 160 ticks.
     */
    private const val STANDARD_PROGRESS_LOSS_PER_TICK = 2.5f
    private const val FORGIVING_PROGRESS_LOSS_PER_TICK = 0.625f
    private const val STANDARD_ZERO_PROGRESS_TICKS = 8
    private const val FORGIVING_ZERO_PROGRESS_TICKS = 32
    /**
     * Ramped rods start draining at 0.25 per tick and reach the standard 2.5 after 40 consecutive
     * off-focus ticks.
     */
    private const val RAMPED_DRAIN_FLOOR_PER_TICK = 0.25f
    private const val RAMPED_DRAIN_TICKS = 40
    /**
     * These sets are matched against the lowercased rodType. Any rod not listed gets standard
     * drain and standard forgiveness.
     */
    private val rampedDrainRods = setOf("old_rod", "good_rod")
    private val forgivingRods = setOf("super_rod", "master_rod", "fire_rod", "ice_rod", "spectral_rod")

    private var session: Session? = null

    /**
     * Returns true from start until stop or clear, including after a result has been reported.
     */
    @JvmStatic
    fun shouldBlockWorldActions(): Boolean = session != null

    /**
     * Replaces any existing session. fishSpeed is raised to at least 1 so the fish always has a
     * nonzero top speed. rodType is lowercased so it matches the rod sets. The Random is seeded
     * from the packet, so the same seed yields the same sequence of fish targets.
     */
    fun start(packet: FishingStartPacket) {
        val startingPosition = scaleLegacyFishPosition(packet.initialFishPosition)
        session = Session(
            sessionId = packet.sessionId,
            rodType = packet.rodType.lowercase(),
            fishSpeed = packet.fishSpeed.coerceAtLeast(1),
            bigBar = packet.bigBar,
            random = Random(packet.randomSeed),
            fishPosition = startingPosition,
            previousFishPosition = startingPosition,
            targetPosition = scaleLegacyFishPosition(packet.initialTargetPosition),
        )
        VrFishingController.beginMinigame()
        playSound(CobblemonSounds.FISHING_ROD_REEL_IN, volume = 0.75f)
    }

    /**
     * Ignored unless sessionId matches the stored session. It can only set rareFish to true. The
     * default already marks fishSpeed above 3 as rare.
     */
    fun markRare(sessionId: java.util.UUID) {
        session?.takeIf { it.sessionId == sessionId }?.rareFish = true
    }

    /**
     * Only a matching sessionId clears the session, so a stale stop for an earlier session leaves
     * the current one running.
     */
    fun stop(sessionId: java.util.UUID) {
        if (session?.sessionId == sessionId) clear()
    }

    /**
     * Unconditional. It drops the session whether or not a result was sent, and always calls
     * VrFishingController.endMinigame.
     */
    fun clear() {
        session = null
        VrFishingController.endMinigame()
    }

    /**
     * The session is cleared without any result packet when field_1724 or field_1687 is null. A
     * session with a reported result still runs input handling here, but advance and reportResult
     * return early for it.
     */
    fun tick(client: class_310) {
        val current = session ?: return
        val player = client.field_1724 ?: run {
            clear()
            return
        }
        if (client.field_1687 == null) {
            clear()
            return
        }

        // These method_1436 results are read before the tilt-mode drain below, so they reflect the
        // first queued press only.
        val attackPresses = client.field_1690.field_1886.method_1436()
        val usePresses = client.field_1690.field_1904.method_1436()
        val tiltControls = VrFishingController.usesTiltControls()

        // Tilt controls ignore clicks, so drain any queued presses.
        if (tiltControls) {
            while (client.field_1690.field_1886.method_1436()) {
            }
            while (client.field_1690.field_1904.method_1436()) {
            }
        }

        // Click and hold input counts only while field_1755 is null. In tilt mode, tiltInput is
        // likewise null unless that holds.
        val controlScreenOpen = client.field_1755 == null
        val controlActive = !tiltControls && controlScreenOpen &&
            (client.field_1690.field_1886.method_1434() || client.field_1690.field_1904.method_1434())
        val clickedControl = !tiltControls && controlScreenOpen &&
            (attackPresses || usePresses)
        val tiltInput = if (tiltControls && controlScreenOpen) VrFishingController.tiltInput() else null

        // The cooldown limits the click sound to once every 4 ticks. For example, clicks on ticks
        // 10 and 12 produce a single sound.
        if (clickedControl && current.totalTicks - current.lastControlSoundTick >= CONTROL_SOUND_COOLDOWN_TICKS) {
            playSound(CobblemonSounds.FISHING_ROD_REEL_IN, volume = 0.3f)
            current.lastControlSoundTick = current.totalTicks
        }

        if (player.method_6115()) {
            client.field_1761?.method_2897(player)
        }

        // If neither the method_6047 item nor the method_6079 item is a class_1787, the session is
        // reported as not caught. advance then does not run this tick.
        val holdingFishingRod = player.method_6047().method_7909() is class_1787 ||
            player.method_6079().method_7909() is class_1787
        if (!holdingFishingRod) {
            reportResult(current, caught = false)
            return
        }

        advance(current, controlActive, clickedControl, tiltControls, tiltInput)
    }

    /**
     * Returns null when no session exists. Each value is interpolated between ticks. For example,
     * alpha 0.5 with previous progress 10 and current progress 12 gives 11.
     */
    fun snapshot(partialTick: Float): FishingHudSnapshot? {
        val current = session ?: return null
        val alpha = partialTick.coerceIn(0f, 1f)
        return FishingHudSnapshot(
            rodType = current.rodType,
            bigBar = current.bigBar,
            rareFish = current.rareFish,
            catchProgress = lerp(alpha, current.previousCatchProgress, current.catchProgress),
            skillBarPosition = lerp(alpha, current.previousSkillBarPosition, current.skillBarPosition),
            fishPosition = lerp(alpha, current.previousFishPosition, current.fishPosition),
            fishMovingRight = when {
                // A velocity within ±0.01 counts as stationary. The fish then faces its target,
                // and right when the target equals the fish position.
                current.fishVelocity > FISH_FACING_EPSILON -> true
                current.fishVelocity < -FISH_FACING_EPSILON -> false
                else -> current.targetPosition >= current.fishPosition
            },
        )
    }

    /**
     * Runs one physics tick in a fixed order: save previous values, move the bar using the catch
     * state from before this tick, move the fish, recompute the catch state, update progress, then
     * decide the result.
     */
    private fun advance(
        current: Session,
        controlActive: Boolean,
        controlPressed: Boolean,
        tiltControls: Boolean,
        tiltInput: Float?,
    ) {
        // This stops a session that was replaced or already reported from being advanced further.
        if (session != current || current.resultReported) return

        // The previous values must be saved before any update so that snapshot can interpolate
        // from the last tick to this one.
        current.previousSkillBarPosition = current.skillBarPosition
        current.previousFishPosition = current.fishPosition
        current.previousCatchProgress = current.catchProgress
        current.totalTicks++

        val wasCatching = isCatching(current)

        if (tiltControls) {
            current.pressForceTicks = 0
            updateTiltBar(current, tiltInput, wasCatching)
        } else {
            // A click sets 3 force ticks. The decrement below runs in the same tick, so the
            // counter goes 3→2, 2→1, 1→0 with force applied on each of those three ticks. The
            // fourth tick applies no force unless the button is held.
            if (controlPressed) current.pressForceTicks = PRESS_FORCE_TICKS
            val applyingForce = controlActive || current.pressForceTicks > 0
            current.pressForceTicks = (current.pressForceTicks - 1).coerceAtLeast(0)
            updateSkillBar(current, applyingForce, wasCatching)
        }

        // The fish uses wasCatching, the overlap from before the bar moved, for the master rod
        // slowdown.
        updateFish(current, wasCatching)

        // Progress uses the overlap after both the bar and the fish have moved this tick.
        val isCatching = isCatching(current)
        updateProgress(current, isCatching)

        // Catching is checked first, so reaching 100 wins even if failure conditions also hold.
        // Failure needs zeroProgressTicks at the rod's limit (8 or 32) and more than 80 total
        // ticks, so an early empty bar cannot end the session.
        if (current.catchProgress >= 100f) {
            reportResult(current, caught = true)
        } else if (current.zeroProgressTicks >= forgivenessTicks(current) && current.totalTicks > 80) {
            reportResult(current, caught = false)
        }
    }

    /**
     * Any tick inside the bar adds 1 progress and resets both the off-focus and zero-progress
     * counters. As a result, drain ramping and the failure countdown restart from scratch.
     */
    private fun updateProgress(current: Session, isCatching: Boolean) {
        if (isCatching) {
            current.catchProgress = (current.catchProgress + CATCH_PROGRESS_PER_TICK).coerceAtMost(100f)
            current.zeroProgressTicks = 0
            current.offFocusTicks = 0

            if (current.nextProgressSound < 100 && current.catchProgress >= current.nextProgressSound) {
                // Integer division picks the step: at 25, 25/25 = 1 gives pitch 1.0, 50 gives 1.1
                // and 75 gives 1.2. Once nextProgressSound reaches 100 no further sound plays.
                val pitch = 0.9f + current.nextProgressSound / PROGRESS_SOUND_STEP / 10f
                playSound(CobblemonSounds.FISHING_NOTIFICATION, pitch, volume = 0.35f)
                current.nextProgressSound += PROGRESS_SOUND_STEP
            }
            return
        }

        val offFocusLoss = when {
            forgivingRods.contains(current.rodType) -> FORGIVING_PROGRESS_LOSS_PER_TICK
            rampedDrainRods.contains(current.rodType) -> rampedProgressLoss(current.offFocusTicks)
            else -> STANDARD_PROGRESS_LOSS_PER_TICK
        }
        // The counter is incremented after the loss is chosen, so the first off-focus tick of a
        // ramped rod drains only 0.25.
        current.offFocusTicks++
        current.catchProgress = (current.catchProgress - offFocusLoss).coerceAtLeast(0f)

        // zeroProgressTicks counts consecutive ticks ending at exactly 0. Any remaining progress
        // resets it.
        if (current.catchProgress > 0f) current.zeroProgressTicks = 0
        else current.zeroProgressTicks++
    }

    private fun rampedProgressLoss(offFocusTicks: Int): Float {
        // Linear ramp clamped to 0..1. For example, 20 off-focus ticks give 0.25 + 2.25 × 0.5 =
        // 1.375 per tick, and 40 or more give 2.5.
        val ramp = (offFocusTicks.toFloat() / RAMPED_DRAIN_TICKS).coerceIn(0f, 1f)
        return RAMPED_DRAIN_FLOOR_PER_TICK +
            (STANDARD_PROGRESS_LOSS_PER_TICK - RAMPED_DRAIN_FLOOR_PER_TICK) * ramp
    }

    private fun updateTiltBar(current: Session, tiltInput: Float?, isCatching: Boolean) {
        // Keep VR tilt in the same current-resolution units as the 2D skill movement.
        val maxBarPosition = if (current.bigBar) 182f else 204f
        val legacyEnd = if (current.bigBar) LEGACY_BIG_BAR_END else LEGACY_NORMAL_BAR_END
        // Scales the limits passed to FishingTiltControl.step and stores the position and velocity
        // it returns. Only the held acceleration is used here.
        val sizeScale = maxBarPosition / legacyEnd
        val motion = FishingTiltControl.step(
            position = current.skillBarPosition,
            velocity = current.skillBarVelocity,
            tilt = tiltInput,
            maxPosition = maxBarPosition,
            maxSpeed = BASE_MAX_BAR_SPEED * sizeScale,
            acceleration = BASE_HELD_ACCELERATION * sizeScale *
                if (isCatching) CATCHING_ACCELERATION_MULTIPLIER else 1f,
        )

        current.skillBarPosition = motion.position
        current.skillBarVelocity = motion.velocity
    }

    private fun updateSkillBar(current: Session, applyingForce: Boolean, isCatching: Boolean) {
        // Convert the 2D skill bar's original 115/104-pixel physics into current bar pixels.
        val sizeScale = if (current.bigBar) 182f / LEGACY_BIG_BAR_END
            else 204f / LEGACY_NORMAL_BAR_END
        // Holding, or a recent click, adds acceleration toward the top of the range. Otherwise
        // acceleration is subtracted, so the bar falls toward 0 when left alone.
        val heldAcceleration = BASE_HELD_ACCELERATION * sizeScale
        val releaseAcceleration = BASE_RELEASE_ACCELERATION * sizeScale
        val maxBarSpeed = BASE_MAX_BAR_SPEED * sizeScale
        val activeDeceleration = if (isCatching) {
            heldAcceleration * CATCHING_ACCELERATION_MULTIPLIER
        } else {
            heldAcceleration
        }
        val restingDeceleration = if (isCatching) {
            releaseAcceleration * CATCHING_ACCELERATION_MULTIPLIER
        } else {
            releaseAcceleration
        }

        val acceleration = if (applyingForce) activeDeceleration else restingDeceleration
        // Velocity is clamped to ±maxBarSpeed, about ±8.87 for the normal bar and ±8.75 for the
        // big bar.
        current.skillBarVelocity = (
            if (applyingForce) current.skillBarVelocity + acceleration
            else current.skillBarVelocity - acceleration
            ).coerceIn(-maxBarSpeed, maxBarSpeed)

        val maxBarPosition = if (current.bigBar) 182f else 204f
        val nextPosition = current.skillBarPosition + current.skillBarVelocity
        when {
            // Hitting an edge while moving outward pins the bar there and reverses it. For
            // example, speed 8.87 rebounds at 5.91, which exceeds 1.77, while speed 2 rebounds at
            // 1.33, which becomes 0.
            nextPosition <= 0f && current.skillBarVelocity < 0f -> {
                current.skillBarPosition = 0f
                current.skillBarVelocity = reboundVelocity(
                    current.skillBarVelocity,
                    inwardDirection = 1f,
                    acceleration = acceleration,
                    retention = BAR_BOUNDARY_REBOUND,
                )
            }

            nextPosition >= maxBarPosition && current.skillBarVelocity > 0f -> {
                current.skillBarPosition = maxBarPosition
                current.skillBarVelocity = reboundVelocity(
                    current.skillBarVelocity,
                    inwardDirection = -1f,
                    acceleration = acceleration,
                    retention = BAR_BOUNDARY_REBOUND,
                )
            }

            else -> current.skillBarPosition = nextPosition.coerceIn(0f, maxBarPosition)
        }
    }

    private fun updateFish(current: Session, wasCatching: Boolean) {
        val distanceToTarget = current.targetPosition - current.fishPosition
        // The master rod halves the fish's speed while it is inside the bar.
        val effectiveLegacySpeed = if (current.rodType == "master_rod" && wasCatching) {
            max(1, current.fishSpeed / 2)
        } else {
            current.fishSpeed
        }
        // Converts legacy speed to track pixels. fishSpeed 3 gives 3 × 232/130 ≈ 5.35. The master
        // rod while catching gives max(1, 3/2) = 1, so ≈ 1.78.
        val maximumSpeed = effectiveLegacySpeed * (232f / LEGACY_TRACK_END)
        // This aims to cover the distance in 4 ticks: a target 40 px away gives a desired 10,
        // clamped to the top speed. From rest, the easing below gives a first step of 0.25 × 5.35
        // ≈ 1.34 at fishSpeed 3.
        val desiredVelocity = (distanceToTarget / FISH_ARRIVAL_TICKS)
            .coerceIn(-maximumSpeed, maximumSpeed)
        // Ease toward the desired velocity over several ticks.
        current.fishVelocity += (desiredVelocity - current.fishVelocity) * FISH_VELOCITY_RESPONSE

        val nextPosition = current.fishPosition + current.fishVelocity
        // Crossing counts as arriving, so an overshoot picks a new target instead of turning the
        // fish back.
        val distanceAfterMotion = current.targetPosition - nextPosition
        val crossedTarget = (distanceToTarget > 0f && distanceAfterMotion <= 0f) ||
            (distanceToTarget < 0f && distanceAfterMotion >= 0f)

        current.fishPosition = nextPosition
        if (abs(distanceAfterMotion) <= FISH_TARGET_EPSILON || crossedTarget) {
            // New targets are integers 0..232, the same range as the clamp below.
            current.targetPosition = current.random.nextInt(233).toFloat()
        }

        // The fish is clamped to 0..232 and sent back inward at half its speed. abs makes the
        // rebound point inward whatever the previous sign was.
        val maximumFishPosition = 232f
        if (current.fishPosition < 0f) {
            current.fishPosition = 0f
            current.fishVelocity = abs(current.fishVelocity) * FISH_BOUNDARY_REBOUND
        } else if (current.fishPosition > maximumFishPosition) {
            current.fishPosition = maximumFishPosition
            current.fishVelocity = -abs(current.fishVelocity) * FISH_BOUNDARY_REBOUND
        }
    }

    /**
     * Returns velocity pointing inwardDirection, or 0 when the retained speed would not exceed one
     * tick of acceleration, which keeps the bar from jittering at an edge.
     */
    private fun reboundVelocity(
        speed: Float,
        inwardDirection: Float,
        acceleration: Float,
        retention: Float,
    ): Float {
        val reboundSpeed = abs(speed) * retention
        return if (reboundSpeed <= acceleration) {
            0f
        } else {
            reboundSpeed * inwardDirection
        }
    }

    /**
     * The fish is treated as 16 px wide, so its center is position + 8. With a normal bar at 100
     * (center 122, half-width 22), fish positions 92..136 count as catching.
     */
    private fun isCatching(current: Session): Boolean {
        val barWidth = if (current.bigBar) 66f else 44f
        val barCenter = current.skillBarPosition + barWidth / 2f
        val fishCenter = current.fishPosition + 8f
        return abs(barCenter - fishCenter) <= barWidth / 2f
    }

    private fun forgivenessTicks(current: Session): Int = when {
        forgivingRods.contains(current.rodType) -> FORGIVING_ZERO_PROGRESS_TICKS
        else -> STANDARD_ZERO_PROGRESS_TICKS
    }

    /**
     * This runs at most once per session, and the resultReported flag stops repeat sends. Previous
     * values are set to the current ones so the HUD interpolation freezes on the final frame.
     */
    private fun reportResult(current: Session, caught: Boolean) {
        if (session != current || current.resultReported) return
        current.resultReported = true
        current.previousSkillBarPosition = current.skillBarPosition
        current.previousFishPosition = current.fishPosition
        current.previousCatchProgress = current.catchProgress
        playSound(
            if (caught) CobblemonSounds.FISHING_SPLASH_SMALL else CobblemonSounds.FISHING_SPLASH_BIG,
            volume = 0.8f,
        )
        // If the channel cannot be sent on, the result is dropped, but the session is still marked
        // reported.
        if (ClientPlayNetworking.canSend(FishingResultPacket.ID)) {
            ClientPlayNetworking.send(FishingResultPacket(current.sessionId, caught))
        }
    }

    private fun playSound(sound: class_3414, pitch: Float = 1f, volume: Float = 1f) {
        class_310.method_1551().method_1483().method_4873(class_1109.method_4757(sound, pitch, volume))
    }

    /**
     * Clamps to 0..130 legacy units, then maps onto 0..232. For example, 65 becomes 116, and 200
     * is clamped to 130 and becomes 232.
     */
    private fun scaleLegacyFishPosition(position: Int): Float {
        val legacyPosition = position.coerceIn(0, LEGACY_TRACK_END.toInt()).toFloat()
        return legacyPosition / LEGACY_TRACK_END * 232f
    }

    private fun lerp(alpha: Float, from: Float, to: Float): Float = from + (to - from) * alpha

    /**
     * Mutable per-session state. The previous* fields always hold the values from before the last
     * advance or report, for interpolation.
     */
    private data class Session(
        val sessionId: java.util.UUID,
        val rodType: String,
        val fishSpeed: Int,
        val bigBar: Boolean,
        val random: Random,
        var rareFish: Boolean = fishSpeed > 3,
        var fishPosition: Float,
        var previousFishPosition: Float,
        var targetPosition: Float,
        var fishVelocity: Float = 0f,
        var skillBarPosition: Float = 0f,
        var previousSkillBarPosition: Float = 0f,
        var skillBarVelocity: Float = 0f,
        var pressForceTicks: Int = 0,
        var catchProgress: Float = 0f,
        var previousCatchProgress: Float = 0f,
        var offFocusTicks: Int = 0,
        var zeroProgressTicks: Int = 0,
        var totalTicks: Int = 0,
        var lastControlSoundTick: Int = 0,
        var nextProgressSound: Int = PROGRESS_SOUND_STEP,
        var resultReported: Boolean = false,
    )

}
