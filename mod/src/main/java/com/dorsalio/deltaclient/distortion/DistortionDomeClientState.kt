package com.dorsalio.deltaclient.distortion

import com.bedrockk.molang.runtime.MoLangRuntime
import com.bedrockk.molang.runtime.value.DoubleValue
import com.cobblemon.mod.common.client.particle.BedrockParticleOptionsRepository
import com.cobblemon.mod.common.client.particle.ParticleStorm
import com.cobblemon.mod.common.client.render.MatrixWrapper
import com.cobblemon.mod.common.util.cobblemonResource
import com.dorsalio.deltaclient.network.distortion.DistortionDomePacket

import java.util.UUID

import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

import net.minecraft.class_1109
import net.minecraft.class_243
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_3414
import net.minecraft.class_3417
import net.minecraft.class_3419
import net.minecraft.class_4587
import net.minecraft.class_5819
import net.minecraft.class_638
import net.minecraft.class_746

object DistortionDomeClientState {
    class Dome(
        val id: UUID,
        val center: class_243,
        val radius: Float,
        val variant: Int,
        val dimension: class_2960,
        val appearedAtTick: Long,
    ) {
        var removedAtTick: Long? = null

        fun contains(position: class_243): Boolean {
            val dx = position.field_1352 - center.field_1352
            val dz = position.field_1350 - center.field_1350
            val horizontalDistanceSquared = dx * dx + dz * dz
            val radiusSquared = radius.toDouble() * radius
            // The comparison is strict: a point exactly on the rim, or horizontally outside it, is
            // never inside. Using squared distances also avoids a square root on this early exit.
            if (horizontalDistanceSquared >= radiusSquared) return false

            // The shell height above the center at this horizontal distance. Only the upper
            // hemisphere is tested, so any point below center height but within the rim counts as
            // inside.
            val topHeadroom = sqrt(radiusSquared - horizontalDistanceSquared)
            return position.field_1351 < center.field_1351 + topHeadroom
        }
    }

    private val domes = linkedMapOf<UUID, Dome>()
    private val pendingSounds = ArrayDeque<QueuedSound>()

    /** Whether the player was inside each dome on the previous tick — dome id → inside. Absent = unknown (first tick). */
    private val insideDomes = HashMap<UUID, Boolean>()

    private val SPARK_EFFECT = cobblemonResource("distortion_spark")
    private val STREAK_EFFECT = cobblemonResource("distortion_streak")

    /** Per dome per tick: chance of one spark within [SPARK_SPREAD] blocks of the player. */
    private const val SPARK_CHANCE_PER_TICK = 0.35f
    private const val SPARK_SPREAD = 14.0

    /** Per dome per tick: chance of a chained lightning bolt hugging the dome's shell. */
    private const val STREAK_CHANCE_PER_TICK = 0.06f
    /** No streaks starting further than this from the player (blocks²). */
    private const val STREAK_VIEW_RANGE_SQUARED = 128.0 * 128.0
    /** Random-walk segment count range (inclusive) and step length per bolt. */
    private const val STREAK_SEGMENTS_MIN = 5
    private const val STREAK_SEGMENTS_MAX = 9
    private const val STREAK_SEGMENT_STEP = 2.4
    /** Max per-segment direction change (radians). */
    private const val STREAK_MAX_TURN_RADIANS = 0.45

    fun apply(packet: DistortionDomePacket) {
        val level = class_310.method_1551().field_1687 ?: return
        if (!packet.active) {
            // Only the first deactivation stamps removedAtTick and plays the unwind sounds;
            // repeats leave the fade timing unchanged. Ids that are not known are ignored.
            domes[packet.distortionId]?.let { dome ->
                if (dome.removedAtTick == null) {
                    dome.removedAtTick = level.method_8510()
                    queueUnwindSounds(dome.center, level.method_8510())
                }
            }
            return
        }

        val existing = domes[packet.distortionId]
        // A repeated activation for a live dome in the current dimension is ignored, so formation
        // sounds do not replay. A dome that is fading out, or that was recorded in another
        // dimension, is replaced with a fresh one.
        if (existing != null && existing.removedAtTick == null && existing.dimension == level.method_27983().method_29177()) {
            return
        }

        val center = class_243(packet.x, packet.y, packet.z)
        domes[packet.distortionId] = Dome(
            id = packet.distortionId,
            center = center,
            radius = packet.radius,
            variant = packet.variant,
            dimension = level.method_27983().method_29177(),
            appearedAtTick = level.method_8510(),
        )
        queueFormationSounds(center, level.method_8510())
    }

    fun tick() {
        val level = class_310.method_1551().field_1687
        if (level == null) {
            clear()
            return
        }

        val now = level.method_8510()
        domes.values.removeIf { isDomeExpired(now, it) }

        // This drains only from the front, so pendingSounds is first put in playAtTick order.
        // The sort is stable, so sounds due on the same tick keep their queued order.
        pendingSounds.sortBy { it.playAtTick }
        while (pendingSounds.isNotEmpty() && pendingSounds.first().playAtTick <= now) {
            val queued = pendingSounds.removeFirst()
            play(queued.sound, queued.volume, queued.pitch, queued.position)
        }

        val player = class_310.method_1551().field_1724
        if (player == null) {
            insideDomes.clear()
            DistortionTimeShift.tick(insideNow = false)
            return
        }

        val currentDimension = level.method_27983().method_29177()
        var shiftTargetInside = false
        for (dome in domes.values) {
            if (dome.dimension != currentDimension) continue

            val inside = dome.contains(player.method_33571())
            // On the first tick after a dome appears, put returns null, so no crossing is
            // reported. A player who is already inside when the dome forms gets no transition
            // effect.
            val wasInside = insideDomes.put(dome.id, inside)
            // Crossings of a dome that is fading out update the stored state but play no effect
            // and no sound.
            if (wasInside != null && wasInside != inside && dome.removedAtTick == null) {
                DistortionTransitionEffect.trigger(now)
                playCrossingSounds(player, entering = inside)
            }

            if (dome.removedAtTick == null) {
                if (inside) shiftTargetInside = true
                spawnAmbientElectricity(level, player, dome)
            }
        }
        // This drops inside-state for domes that have expired, so a reused id starts again as
        // unknown.
        insideDomes.keys.retainAll(domes.keys)
        DistortionTimeShift.tick(insideNow = shiftTargetInside)
    }

    /**
     * Sparse ambient electricity around the player: occasional sparks near the player that fall inside the dome,
     * and rare chained streaks hugging the dome's shell.
     */
    private fun spawnAmbientElectricity(level: class_638, player: class_746, dome: Dome) {
        val random = level.field_9229

        if (random.method_43057() < SPARK_CHANCE_PER_TICK) {
            val position = player.method_19538().method_1031(
                (random.method_43058() - 0.5) * 2.0 * SPARK_SPREAD,
                (random.method_43058() - 0.3) * SPARK_SPREAD,
                (random.method_43058() - 0.5) * 2.0 * SPARK_SPREAD,
            )
            if (dome.contains(position)) {
                spawnEffect(level, SPARK_EFFECT, position)
            }
        }

        // Rare chained streak along the dome's shell.
        if (random.method_43057() < STREAK_CHANCE_PER_TICK) {
            spawnShellStreak(level, player, dome, random)
        }
    }

    /**
     * One chained bolt hugging the dome's shell: a random walk on the sphere, where every segment is an
     * elongated streak aligned with its direction.
     */
    private fun spawnShellStreak(level: class_638, player: class_746, dome: Dome, random: class_5819) {
        val shellRadius = dome.radius * 0.99

        // Streak origin: random point on the upper shell (dome-local frame).
        val theta = random.method_43058() * 2.0 * PI
        // phi is measured from the vertical axis, so 0.95 of a quarter turn keeps the origin just
        // above the equator.
        val phi = random.method_43058() * (PI / 2.0) * 0.95 // stay slightly above the dome's base
        var segmentStart = class_243(
            shellRadius * sin(phi) * cos(theta),
            shellRadius * cos(phi),
            shellRadius * sin(phi) * sin(theta),
        )
        // The range check applies only to the start point; later segments can wander beyond it.
        if (dome.center.method_1019(segmentStart).method_1025(player.method_19538()) >= STREAK_VIEW_RANGE_SQUARED) return

        var heading = randomTangent(segmentStart.method_1029(), random)
        val chainLife = 0.5 + random.method_43058() * 0.15 // shared lifetime of every segment in the chain
        // With MIN 5 and MAX 9, nextInt(5) gives 5 to 9 segments inclusive.
        val segments = STREAK_SEGMENTS_MIN + random.method_43048(STREAK_SEGMENTS_MAX - STREAK_SEGMENTS_MIN + 1)

        for (segment in 0 until segments) {
            // Step along the heading, then project back onto the shell.
            val segmentEnd = segmentStart.method_1019(heading.method_1021(STREAK_SEGMENT_STEP)).method_1029().method_1021(shellRadius)
            val delta = segmentEnd.method_1020(segmentStart)
            // Each streak is spawned at the segment's midpoint, pointing along the segment.
            val midLocal = segmentStart.method_1019(segmentEnd).method_1021(0.5)
            spawnEffect(level, STREAK_EFFECT, dome.center.method_1019(midLocal), delta.method_1029(), chainLife)
            // Junction sparks go between segments only, so the tip of the chain has no spark.
            if (segment < segments - 1) {
                spawnEffect(level, SPARK_EFFECT, dome.center.method_1019(segmentEnd))
            }
            segmentStart = segmentEnd

            // Project the last segment's direction onto the tangent plane at the new point, then bend it by a
            // random angle of at most STREAK_MAX_TURN_RADIANS around the radial.
            val radial = segmentEnd.method_1029()
            // This removes the radial part of delta, giving a tangent at the new point. If delta
            // were exactly radial, normalizing a zero vector would break this.
            val tangent = delta.method_1020(radial.method_1021(delta.method_1026(radial))).method_1029()
            val bendAngle = (random.method_43058() - 0.5) * 2.0 * STREAK_MAX_TURN_RADIANS
            // This rotates within the tangent plane: radial × tangent is perpendicular to both, so
            // heading stays unit-length and tangent to the shell.
            heading = tangent.method_1021(cos(bendAngle)).method_1019(radial.method_1036(tangent).method_1021(sin(bendAngle)))
        }
    }

    /** A random unit vector perpendicular to [normal]. */
    private fun randomTangent(normal: class_243, random: class_5819): class_243 {
        // The reference axis is switched when normal is nearly vertical, so the cross product
        // never comes close to zero.
        val reference = if (abs(normal.field_1351) < 0.9) class_243(0.0, 1.0, 0.0) else class_243(1.0, 0.0, 0.0)
        val tangentA = normal.method_1036(reference).method_1029()
        val tangentB = normal.method_1036(tangentA)
        val angle = random.method_43058() * 2.0 * PI
        return tangentA.method_1021(cos(angle)).method_1019(tangentB.method_1021(sin(angle)))
    }

    /**
     * Spawns a one-shot Cobblemon particle effect. [direction] is exposed to the effect as the Molang queries
     * `distortion_dir_x/y/z`, and [lifetimeSeconds] as `distortion_life`, when given.
     */
    private fun spawnEffect(
        level: class_638,
        effectId: class_2960,
        position: class_243,
        direction: class_243? = null,
        lifetimeSeconds: Double? = null,
    ) {
        val effect = BedrockParticleOptionsRepository.getEffect(effectId) ?: return
        val provider = MatrixWrapper().also { matrix ->
            matrix.updateMatrix(class_4587().method_23760().method_23761())
            matrix.updatePosition(position)
        }
        val runtime = MoLangRuntime()
        if (direction != null) {
            // The queries capture this call's direction, since each particle storm gets its own
            // runtime.
            runtime.environment.query.addFunction("distortion_dir_x") { DoubleValue(direction.field_1352) }
            runtime.environment.query.addFunction("distortion_dir_y") { DoubleValue(direction.field_1351) }
            runtime.environment.query.addFunction("distortion_dir_z") { DoubleValue(direction.field_1350) }
        }
        if (lifetimeSeconds != null) {
            runtime.environment.query.addFunction("distortion_life") { DoubleValue(lifetimeSeconds) }
        }
        ParticleStorm(
            effect,
            provider,
            provider,
            level,
            runtime = runtime,
        ).spawn()
    }

    fun activeDomes(currentDimension: class_2960): List<Dome> = domes.values.filter { it.dimension == currentDimension }

    fun clear() {
        domes.clear()
        pendingSounds.clear()
        insideDomes.clear()
        DistortionTransitionEffect.clear()
        DistortionTimeShift.clear()
    }

    private fun queueFormationSounds(center: class_243, now: Long) {
        play(class_3417.field_14703, volume = 4.0f, pitch = 0.85f, position = center)
        play(class_3417.field_14669, volume = 2.5f, pitch = 1.35f, position = center)
        // The delayed follow-ups are in ticks, 8, 16 and 26 after formation, with pitch rising on
        // each.
        pendingSounds += QueuedSound(now + 8, class_3417.field_26980, 2.0f, 1.1f, center)
        pendingSounds += QueuedSound(now + 16, class_3417.field_26980, 2.0f, 1.5f, center)
        pendingSounds += QueuedSound(now + 26, class_3417.field_26980, 2.0f, 1.9f, center)
    }

    /** Crossing sound at the player — only played client-side, so only the crossing player hears it */
    private fun playCrossingSounds(player: class_746, entering: Boolean) {
        val basePitch = if (entering) 1.45f else 1.2f
        // A jitter of ±0.05 in pitch keeps repeated crossings from sounding identical.
        val jitter = (player.method_59922().method_43057() - 0.5f) * 0.1f
        play(class_3417.field_14669, volume = 0.9f, pitch = basePitch + jitter, position = player.method_19538())
        play(class_3417.field_14716, volume = 0.35f, pitch = basePitch + 0.15f + jitter, position = player.method_19538())
    }

    private fun queueUnwindSounds(center: class_243, now: Long) {
        play(class_3417.field_19344, volume = 4.0f, pitch = 0.9f, position = center)
        play(class_3417.field_14669, volume = 2.0f, pitch = 0.65f, position = center)
        pendingSounds += QueuedSound(now + 6, class_3417.field_26980, 2.0f, 1.4f, center)
        pendingSounds += QueuedSound(now + 14, class_3417.field_26980, 2.0f, 0.8f, center)
    }

    private fun play(sound: class_3414, volume: Float, pitch: Float, position: class_243) {
        class_310.method_1551().method_1483().method_4873(
            class_1109(
                sound,
                class_3419.field_15256,
                volume,
                pitch,
                class_5819.method_43047(),
                position.field_1352,
                position.field_1351,
                position.field_1350,
            ),
        )
    }

    private fun isDomeExpired(now: Long, dome: Dome): Boolean {
        val removedAt = dome.removedAtTick ?: return false
        // removedAtTick + 30 is the earliest tick at which a dome is dropped; before that,
        // activeDomes still returns it so it can fade.
        return now >= removedAt + FADE_OUT_TICKS
    }

    /** Sphere visualization fades in over this many ticks after a dome is received. */
    const val FADE_IN_TICKS = 40
    /** Domes are kept this many ticks after removal before being dropped. */
    const val FADE_OUT_TICKS = 30

    private class QueuedSound(
        val playAtTick: Long,
        val sound: class_3414,
        val volume: Float,
        val pitch: Float,
        val position: class_243,
    )
}
