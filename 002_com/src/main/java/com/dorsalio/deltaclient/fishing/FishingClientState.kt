/*
 * Runs the client side of a fishing minigame: a start packet creates the single Session held by
 * this object, and each client tick reads input, moves the player's skill bar and the fish along
 * their tracks, and adds catch progress while the bar overlaps the fish or drains it while it does
 * not. The session is won at 100 progress and lost after a long enough streak at zero progress or
 * when no hand holds a class_1787 item, and the result is sent to the server once. snapshot
 * interpolates the previous and current tick values for the HUD. Every step compares the Session
 * instance so a replaced or already reported session stops advancing.
 */
package com.dorsalio.deltaclient.fishing

import com.cobblemon.mod.common.CobblemonSounds
import com.dorsalio.deltaclient.network.fishing.FishingResultPacket
import com.dorsalio.deltaclient.network.fishing.FishingStartPacket
import com.dorsalio.deltaclient.vr.VrFishingController
import java.util.Random
import java.util.UUID
import kotlin.math.abs
import kotlin.math.max
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_1109
import net.minecraft.class_1787
import net.minecraft.class_310
import net.minecraft.class_3414

object FishingClientState {
    /**
     * Legacy units are rescaled on the client: fish positions from 0..130 to 0..232, and bar ends
     * 115 (normal) or 104 (big) to 204 or 182. For example, on a normal bar the max speed of 5
     * becomes 5 * 204 / 115 ≈ 8.87 per tick.
     */
    private const val LEGACY_TRACK_END = 130.0f
    private const val LEGACY_NORMAL_BAR_END = 115.0f
    private const val LEGACY_BIG_BAR_END = 104.0f
    private const val BASE_MAX_BAR_SPEED = 5.0f
    private const val BASE_HELD_ACCELERATION = 1.0f
    private const val BASE_RELEASE_ACCELERATION = 1.0f
    /**
     * A single press keeps force applied for this many ticks even if the control is not held.
     */
    private const val PRESS_FORCE_TICKS = 3
    private const val CATCHING_ACCELERATION_MULTIPLIER = 0.6f
    private const val BAR_BOUNDARY_REBOUND = 2f / 3f
    private const val FISH_VELOCITY_RESPONSE = 0.25f
    private const val FISH_ARRIVAL_TICKS = 4.0f
    private const val FISH_TARGET_EPSILON = 0.5f
    private const val FISH_FACING_EPSILON = 0.01f
    private const val FISH_BOUNDARY_REBOUND = 0.5f
    private const val CATCH_PROGRESS_PER_TICK = 1.0f
    private const val CONTROL_SOUND_COOLDOWN_TICKS = 4
    private const val PROGRESS_SOUND_STEP = 25
    private const val STANDARD_PROGRESS_LOSS_PER_TICK = 2.5f
    private const val FORGIVING_PROGRESS_LOSS_PER_TICK = 0.625f
    private const val STANDARD_ZERO_PROGRESS_TICKS = 8
    private const val FORGIVING_ZERO_PROGRESS_TICKS = 32
    private const val RAMPED_DRAIN_FLOOR_PER_TICK = 0.25f
    private const val RAMPED_DRAIN_TICKS = 40
    /**
     * Both sets are matched against the lowercased rod type stored by start; rods in neither set
     * use the standard drain.
     */
    private val rampedDrainRods = setOf("old_rod", "good_rod")
    private val forgivingRods = setOf("super_rod", "master_rod", "fire_rod", "ice_rod", "spectral_rod")
    private var session: Session? = null

    @JvmStatic
    fun shouldBlockWorldActions(): Boolean = session != null

    /**
     * Replaces any existing session outright; fishSpeed is raised to at least 1 and the fish's
     * random targets come from a Random seeded by the packet.
     */
    fun start(packet: FishingStartPacket) {
        val scaledInitialPosition = scaleLegacyFishPosition(packet.initialFishPosition)
        session = Session(
            sessionId = packet.sessionId,
            rodType = packet.rodType.lowercase(),
            fishSpeed = packet.fishSpeed.coerceAtLeast(1),
            bigBar = packet.bigBar,
            random = Random(packet.randomSeed),
            fishPosition = scaledInitialPosition,
            previousFishPosition = scaledInitialPosition,
            targetPosition = scaleLegacyFishPosition(packet.initialTargetPosition)
        )
        VrFishingController.beginMinigame()
        playSound(CobblemonSounds.FISHING_ROD_REEL_IN, volume = 0.75f)
    }

    fun stop(sessionId: UUID) {
        // Ignores stop requests carrying a stale session ID, so a newer session survives.
        if (session?.sessionId == sessionId) clear()
    }

    fun clear() {
        session = null
        VrFishingController.endMinigame()
    }

    /**
     * Returns before any input is read when there is no session, and clears the session if the
     * player or world is gone.
     */
    fun tick(client: class_310) {
        val current = session ?: return
        val player = client.field_1724
        val world = client.field_1687
        if (player == null || world == null) {
            clear()
            return
        }

        val attackPressed = client.field_1690.field_1886.method_1436()
        val usePressed = client.field_1690.field_1904.method_1436()
        val tiltControls = VrFishingController.usesTiltControls()
        if (tiltControls) {
            // Swallow queued clicks so they don't act on the world while steering by tilt.
            while (client.field_1690.field_1886.method_1436()) {}
            while (client.field_1690.field_1904.method_1436()) {}
        }

        // Control input only counts while client.field_1755 is null.
        val canControl = client.field_1755 == null
        val controlHeld = !tiltControls &&
            canControl &&
            (client.field_1690.field_1886.method_1434() || client.field_1690.field_1904.method_1434())
        val controlPressed = !tiltControls && canControl && (attackPressed || usePressed)
        val tilt = if (tiltControls && canControl) VrFishingController.tiltInput() else null

        // Limits the press sound to at most once every 4 ticks.
        if (controlPressed && current.totalTicks - current.lastControlSoundTick >= CONTROL_SOUND_COOLDOWN_TICKS) {
            playSound(CobblemonSounds.FISHING_ROD_REEL_IN, volume = 0.3f)
            current.lastControlSoundTick = current.totalTicks
        }

        if (player.method_6115()) client.field_1761?.method_2897(player)
        // If neither hand holds a class_1787 item, the session is reported as lost instead of
        // advancing.
        if (player.method_6047().method_7909() !is class_1787 && player.method_6079().method_7909() !is class_1787) {
            reportResult(current, false)
            return
        }

        advance(current, controlHeld, controlPressed, tiltControls, tilt)
    }

    /**
     * partialTick is clamped to 0..1. Facing follows the fish's velocity when it exceeds ±0.01,
     * otherwise it points toward the current target.
     */
    fun snapshot(partialTick: Float): FishingHudSnapshot? {
        val current = session ?: return null
        val tick = partialTick.coerceIn(0f, 1f)
        return FishingHudSnapshot(
            rodType = current.rodType,
            bigBar = current.bigBar,
            fishSpeed = current.fishSpeed,
            catchProgress = lerp(tick, current.previousCatchProgress, current.catchProgress),
            skillBarPosition = lerp(tick, current.previousSkillBarPosition, current.skillBarPosition),
            fishPosition = lerp(tick, current.previousFishPosition, current.fishPosition),
            fishFacingRight = when {
                current.fishVelocity > FISH_FACING_EPSILON -> true
                current.fishVelocity < -FISH_FACING_EPSILON -> false
                else -> current.targetPosition >= current.fishPosition
            }
        )
    }

    private fun advance(
        current: Session,
        controlHeld: Boolean,
        controlPressed: Boolean,
        tiltControls: Boolean,
        tilt: Float?
    ) {
        // Saves previous values before moving so snapshot can interpolate. The bar and fish move
        // using the overlap from before this tick's motion (wasCatching), while progress uses the
        // overlap after it.
        if (session !== current || current.resultReported) return
        current.previousSkillBarPosition = current.skillBarPosition
        current.previousFishPosition = current.fishPosition
        current.previousCatchProgress = current.catchProgress
        current.totalTicks++
        val wasCatching = isCatching(current)
        if (tiltControls) {
            current.pressForceTicks = 0
            updateTiltBar(current, tilt, wasCatching)
        } else {
            // applyingForce is read before the decrement, so a press gives force on the press tick
            // and the next two: counter 3→2, 2→1, 1→0.
            if (controlPressed) current.pressForceTicks = PRESS_FORCE_TICKS
            val applyingForce = controlHeld || current.pressForceTicks > 0
            current.pressForceTicks = (current.pressForceTicks - 1).coerceAtLeast(0)
            updateSkillBar(current, applyingForce, wasCatching)
        }
        updateFish(current, wasCatching)

        val isCatching = isCatching(current)
        updateProgress(current, isCatching)

        if (current.catchProgress >= 100f) {
            reportResult(current, true)
            return
        }

        val zeroProgressLimit = if (current.rodType in forgivingRods) {
            FORGIVING_ZERO_PROGRESS_TICKS
        } else {
            STANDARD_ZERO_PROGRESS_TICKS
        }
        // Loss needs both a zero-progress streak and more than 80 total ticks. For a standard rod
        // stuck at zero from the start, the loss comes on tick 81 even though the streak is
        // already past 8.
        if (current.zeroProgressTicks >= zeroProgressLimit && current.totalTicks > 80) {
            reportResult(current, false)
        }
    }

    private fun updateProgress(current: Session, isCatching: Boolean) {
        if (isCatching) {
            // At one point per tick, a win from empty takes 100 ticks of overlap.
            current.catchProgress = (current.catchProgress + CATCH_PROGRESS_PER_TICK).coerceAtMost(100f)
            current.zeroProgressTicks = 0
            current.offFocusTicks = 0
            // Chimes sound at 25, 50 and 75 with pitch 1.0, 1.1 and 1.2. Once the step reaches 100
            // they stop, and draining never lowers the step, so each chime plays at most once per
            // session.
            if (current.nextProgressSound < 100 && current.catchProgress >= current.nextProgressSound) {
                val pitch = 0.9f + current.nextProgressSound / 250f
                playSound(CobblemonSounds.FISHING_NOTIFICATION, pitch, volume = 0.35f)
                current.nextProgressSound += PROGRESS_SOUND_STEP
            }
        } else {
            val loss = when {
                current.rodType in forgivingRods -> FORGIVING_PROGRESS_LOSS_PER_TICK
                current.rodType in rampedDrainRods -> rampedProgressLoss(current.offFocusTicks)
                else -> STANDARD_PROGRESS_LOSS_PER_TICK
            }
            // The ramp reads offFocusTicks before the increment, and only catching resets it, so
            // draining speeds up over a continuous miss.
            current.offFocusTicks++
            current.catchProgress = (current.catchProgress - loss).coerceAtLeast(0f)
            // zeroProgressTicks counts only consecutive drain ticks that end at zero.
            if (current.catchProgress > 0f) current.zeroProgressTicks = 0 else current.zeroProgressTicks++
        }
    }

    /**
     * Drains 0.25 per tick at the first miss and rises linearly to 2.5 after 40 ticks. For
     * example, 20 ticks gives 0.25 + 2.25 * 0.5 = 1.375.
     */
    private fun rampedProgressLoss(offFocusTicks: Int): Float {
        val ramp = (offFocusTicks / RAMPED_DRAIN_TICKS.toFloat()).coerceIn(0f, 1f)
        return RAMPED_DRAIN_FLOOR_PER_TICK +
            (STANDARD_PROGRESS_LOSS_PER_TICK - RAMPED_DRAIN_FLOOR_PER_TICK) * ramp
    }

    /**
     * Hands the bar's motion to FishingTiltControl.step, passing the same scaled speed limit and
     * catching multiplier used for button control; the tilt may be null when no screen check
     * passes.
     */
    private fun updateTiltBar(current: Session, tilt: Float?, isCatching: Boolean) {
        val maxPosition = if (current.bigBar) {
            182.0f
        } else {
            204.0f
        }
        val legacyMaxPosition = if (current.bigBar) LEGACY_BIG_BAR_END else LEGACY_NORMAL_BAR_END
        val positionScale = maxPosition / legacyMaxPosition
        val motion = FishingTiltControl.step(
            current.skillBarPosition,
            current.skillBarVelocity,
            tilt,
            maxPosition,
            BASE_MAX_BAR_SPEED * positionScale,
            BASE_HELD_ACCELERATION * positionScale *
                if (isCatching) CATCHING_ACCELERATION_MULTIPLIER else 1f
        )
        current.skillBarPosition = motion.position
        current.skillBarVelocity = motion.velocity
    }

    /**
     * Force accelerates the bar toward the high end and release toward 0; both are scaled to the
     * track and cut by 0.6 while catching, and the velocity is clamped to the scaled max speed.
     */
    private fun updateSkillBar(current: Session, applyingForce: Boolean, isCatching: Boolean) {
        // Converts legacy bar units to the current track length.
        val positionScale = if (current.bigBar) {
            182.0f / LEGACY_BIG_BAR_END
        } else {
            204.0f / LEGACY_NORMAL_BAR_END
        }
        val heldAcceleration = BASE_HELD_ACCELERATION * positionScale
        val releaseAcceleration = BASE_RELEASE_ACCELERATION * positionScale
        val maxBarSpeed = BASE_MAX_BAR_SPEED * positionScale
        val controlMultiplier = if (isCatching) CATCHING_ACCELERATION_MULTIPLIER else 1f
        val acceleration = if (applyingForce) {
            heldAcceleration * controlMultiplier
        } else {
            releaseAcceleration * controlMultiplier
        }
        current.skillBarVelocity = (
            if (applyingForce) current.skillBarVelocity + acceleration
            else current.skillBarVelocity - acceleration
            ).coerceIn(-maxBarSpeed, maxBarSpeed)

        val maxPosition = if (current.bigBar) {
            182.0f
        } else {
            204.0f
        }
        // At an edge the bar is pinned and bounces inward at 2/3 speed, unless that speed is no
        // more than one tick's acceleration. For example, on a normal bar -8.87 at 0 becomes
        // +5.91, since 5.91 > 1.77.
        val nextPosition = current.skillBarPosition + current.skillBarVelocity
        when {
            nextPosition <= 0f && current.skillBarVelocity < 0f -> {
                current.skillBarPosition = 0f
                current.skillBarVelocity = reboundVelocity(current.skillBarVelocity, 1f, acceleration, BAR_BOUNDARY_REBOUND)
            }
            nextPosition >= maxPosition && current.skillBarVelocity > 0f -> {
                current.skillBarPosition = maxPosition
                current.skillBarVelocity = reboundVelocity(current.skillBarVelocity, -1f, acceleration, BAR_BOUNDARY_REBOUND)
            }
            else -> current.skillBarPosition = nextPosition.coerceIn(0f, maxPosition)
        }
    }

    /**
     * The fish's velocity eases 25% per tick toward a quarter of the remaining distance, capped by
     * fishSpeed * 232 / 130. For example, with fishSpeed 3 the cap is ≈5.35, and with 100
     * remaining and velocity 0 the new velocity is 1.34.
     */
    private fun updateFish(current: Session, wasCatching: Boolean) {
        val remaining = current.targetPosition - current.fishPosition
        // A master rod halves the fish's speed, to at least 1, while the bar covers it.
        val effectiveLegacySpeed = if (current.rodType == "master_rod" && wasCatching) {
            max(1, current.fishSpeed / 2)
        } else {
            current.fishSpeed
        }
        val maximumSpeed = effectiveLegacySpeed.toFloat() * (232.0f / LEGACY_TRACK_END)
        val desiredVelocity = (remaining / FISH_ARRIVAL_TICKS).coerceIn(-maximumSpeed, maximumSpeed)
        current.fishVelocity += (desiredVelocity - current.fishVelocity) * FISH_VELOCITY_RESPONSE
        val nextPosition = current.fishPosition + current.fishVelocity
        val nextRemaining = current.targetPosition - nextPosition
        val crossedTarget =
            (remaining > 0f && nextRemaining <= 0f) || (remaining < 0f && nextRemaining >= 0f)
        current.fishPosition = nextPosition

        // Picks a new target from 0..232 inclusive once the fish is within 0.5 of its target or
        // has passed it this tick.
        if (abs(nextRemaining) <= FISH_TARGET_EPSILON || crossedTarget) {
            current.targetPosition = current.random.nextInt(233).toFloat()
        }

        val maxPosition = 232.0f
        // Clamps the fish to 0..232 and sends it back inward at half speed.
        if (current.fishPosition < 0f) {
            current.fishPosition = 0f
            current.fishVelocity = abs(current.fishVelocity) * FISH_BOUNDARY_REBOUND
        } else if (current.fishPosition > maxPosition) {
            current.fishPosition = maxPosition
            current.fishVelocity = -abs(current.fishVelocity) * FISH_BOUNDARY_REBOUND
        }
    }

    /**
     * Returns 0 when the retained speed would not beat one tick's acceleration, which stops small
     * jitter at the edge.
     */
    private fun reboundVelocity(speed: Float, inwardDirection: Float, acceleration: Float, retention: Float): Float {
        val reboundSpeed = abs(speed) * retention
        return when {
            reboundSpeed <= acceleration -> 0f
            else -> reboundSpeed * inwardDirection
        }
    }

    /**
     * Treats the fish as 16 wide and catches when its center lies within half the bar's width of
     * the bar's center. For example, a normal bar at 100 has its center at 122, so fish positions
     * 92..136 count.
     */
    private fun isCatching(current: Session): Boolean {
        val barWidth = if (current.bigBar) 66.0f else 44.0f
        val barCenter = current.skillBarPosition + barWidth / 2f
        val fishCenter = current.fishPosition + 8.0f
        return abs(barCenter - fishCenter) <= barWidth / 2f
    }

    /**
     * Marks the session reported so advance stops, and copies current values into previous ones so
     * the HUD freezes. The session stays in place until stop or clear, and the packet is only sent
     * if the channel can send.
     */
    private fun reportResult(current: Session, won: Boolean) {
        if (session !== current || current.resultReported) return
        current.resultReported = true
        current.previousSkillBarPosition = current.skillBarPosition
        current.previousFishPosition = current.fishPosition
        current.previousCatchProgress = current.catchProgress
        playSound(
            if (won) CobblemonSounds.FISHING_SPLASH_SMALL else CobblemonSounds.FISHING_SPLASH_BIG,
            volume = 0.8f
        )
        if (ClientPlayNetworking.canSend(FishingResultPacket.ID)) {
            ClientPlayNetworking.send(FishingResultPacket(current.sessionId, won))
        }
    }

    private fun playSound(sound: class_3414, pitch: Float = 1f, volume: Float = 1f) {
        class_310.method_1551().method_1483().method_4873(
            class_1109.method_4757(sound, pitch, volume)
        )
    }

    /**
     * Clamps to 0..130 and then maps onto 0..232; for example, 65 becomes 116.
     */
    private fun scaleLegacyFishPosition(position: Int): Float {
        val legacyPosition = position.coerceIn(0, LEGACY_TRACK_END.toInt()).toFloat()
        return legacyPosition / LEGACY_TRACK_END * 232
    }

    private fun lerp(alpha: Float, from: Float, to: Float): Float = from + (to - from) * alpha

    /**
     * One mutable state per minigame; each previous* field holds the value from before the last
     * advance so snapshot can interpolate.
     */
    private data class Session(
        val sessionId: UUID,
        val rodType: String,
        val fishSpeed: Int,
        val bigBar: Boolean,
        val random: Random,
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
        var resultReported: Boolean = false
    )
}
