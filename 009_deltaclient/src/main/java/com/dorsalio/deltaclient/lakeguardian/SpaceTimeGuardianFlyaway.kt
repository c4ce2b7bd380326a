/*
 * Runs short client-side flyaway effects for a lake guardian, keyed by effect id so that each id
 * plays only once. start records an instance, spawns a particle storm whose emitter position is
 * recomputed from that instance, and plays a cry. tick must run every client tick to advance
 * instance.tick and to retire instances after 70 ticks or when the level changes. Renderers read
 * activeInstances and ask guardianPose for a position, heading, pitch and visibility at a partial
 * tick. finish clears the instance's stormsAlive flag, which the storm polls so that it stops.
 */
package com.dorsalio.deltaclient.lakeguardian

import com.bedrockk.molang.runtime.MoLangRuntime
import com.cobblemon.mod.common.api.molang.MoLangFunctions
import com.cobblemon.mod.common.client.ClientMoLangFunctions
import com.cobblemon.mod.common.client.particle.BedrockParticleOptionsRepository
import com.cobblemon.mod.common.client.particle.ParticleStorm
import com.cobblemon.mod.common.client.render.MatrixWrapper
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.cobblemon.mod.common.util.cobblemonResource
import com.dorsalio.deltaclient.util.assetResource
import java.util.UUID
import kotlin.math.PI
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import net.minecraft.class_243
import net.minecraft.class_310
import net.minecraft.class_3414
import net.minecraft.class_3417
import net.minecraft.class_3419
import net.minecraft.class_4587
import net.minecraft.class_638

/**
 * Flyaway of a lake guardian: plays its cry, spawns a particle trail that follows
 * the guardian and provides the pose as it hovers and then rises away.
 */
object SpaceTimeGuardianFlyaway {
    private const val HOVER_TICKS = 10f
    private const val TOTAL_TICKS = 70
    private const val MAX_INSTANCES = 4
    private val TRAIL = assetResource("lake_guardian_trail")
    private val GUARDIAN_CRIES: List<class_3414> = listOf(
        class_3414.method_47908(cobblemonResource("pokemon.azelf.cry")),
        class_3414.method_47908(cobblemonResource("pokemon.mesprit.cry")),
        class_3414.method_47908(cobblemonResource("pokemon.uxie.cry")),
        class_3417.field_26980,
    )
    private val instances = mutableListOf<Instance>()
    private val seenEffects = linkedSetOf<java.util.UUID>()

    fun start(effectId: java.util.UUID, guardianIndex: Int, origin: class_243, headingYaw: Float) {
        // GUARDIAN_CRIES is indexed directly by guardianIndex below, so this range check is the
        // only guard on that lookup.
        if (guardianIndex !in LakeGuardianCinematic.GUARDIAN_SPECIES.indices) return
        val level = class_310.method_1551().field_1687 ?: return
        // A repeated effect id is ignored; add returns false when the id is already present.
        if (!seenEffects.add(effectId)) return
        // A linked set keeps insertion order, so the oldest ids are dropped first once more than
        // 128 are held.
        while (seenEffects.size > 128) seenEffects.remove(seenEffects.first())
        // Evicts the oldest instances so that no more than MAX_INSTANCES stay active.
        while (instances.size >= MAX_INSTANCES) finish(instances.first())

        val instance = Instance(effectId, guardianIndex, level, origin, headingYaw)
        instances += instance
        spawnTrail(instance)
        level.method_8486(origin.field_1352, origin.field_1351, origin.field_1350, GUARDIAN_CRIES[guardianIndex], class_3419.field_15248, 0.8f, 1.0f, false)
    }

    fun tick() {
        if (instances.isEmpty()) return
        val minecraft = class_310.method_1551()
        if (minecraft.method_1493()) return
        // Iterates over a copy because finish removes from instances during the loop.
        instances.toList().forEach { instance ->
            if (minecraft.field_1687 === instance.level) {
                instance.tick++
                if (instance.tick < TOTAL_TICKS) return@forEach
            }
            finish(instance)
        }
    }

    fun clear() {
        instances.toList().forEach(::finish)
        seenEffects.clear()
    }

    /**
     * Returns the live list rather than a copy.
     */
    fun activeInstances(): List<Instance> = instances

    fun guardianPose(instance: Instance, partialTick: Float): LakeGuardianCinematic.GuardianPose? {
        val time = instance.tick + partialTick
        if (time < 0f || time >= TOTAL_TICKS) return null
        val position = position(instance, time)
        // The heading follows the direction of travel 0.45 ticks ahead. While hovering, horizontal
        // movement is negligible, so it falls back to headingYaw.
        val nextPosition = position(instance, time + 0.45f)
        val delta = nextPosition.method_1020(position)
        val yaw = if (delta.field_1352 * delta.field_1352 + delta.field_1350 * delta.field_1350 > 1.0e-6) {
            Math.toDegrees(atan2(-delta.field_1352, delta.field_1350)).toFloat()
        } else instance.headingYaw
        val progress = ((time - HOVER_TICKS) / 60f).coerceIn(0f, 1f)
        // The sine envelope keeps the pitch at zero at both ends of the rise, with a faster cosine
        // wobble in between.
        val pitch = -20f * sin(progress * PI.toFloat()) * cos(progress * 8f)
        // Scale in over the first ticks and out over the last five.
        val fadeIn = (time / 4f).coerceIn(0f, 1f)
        // At time 67, (67 - 65) / 5 = 0.4, which gives a fadeOut of 0.6.
        val fadeOut = 1f - ((time - 65f) / 5f).coerceIn(0f, 1f)
        val visibility = minOf(fadeIn, fadeOut)
        // At time 0, fadeIn is 0, so no pose is produced on the very first frame.
        if (visibility <= 0f) return null
        return LakeGuardianCinematic.GuardianPose(position, yaw, pitch, visibility)
    }

    private fun position(instance: Instance, time: Float): class_243 {
        val yaw = Math.toRadians(instance.headingYaw.toDouble())
        val forward = class_243(-sin(yaw), 0.0, cos(yaw))
        val bob = 0.08 * sin(time * 0.32f)
        // For the first 10 ticks the guardian only bobs in place.
        if (time <= HOVER_TICKS) return instance.origin.method_1031(0.0, bob, 0.0)

        val progress = ((time - HOVER_TICKS) / 60f).coerceIn(0f, 1f)
        val upAndAway = class_243(forward.field_1352 * 0.72, 0.95, forward.field_1350 * 0.72).method_1029()
        val lateral = class_243(forward.field_1350, 0.0, -forward.field_1352)
        // Distance grows quadratically. At time 40, progress is 0.5 and the distance is 9.
        val distance = 36.0 * progress * progress
        // The sideways sway shrinks to zero as progress reaches 1.
        val curve = sin(progress * 10f) * 0.85 * (1.0 - progress)
        return instance.origin.method_1031(0.0, bob, 0.0)
            .method_1019(upAndAway.method_1021(distance))
            .method_1019(lateral.method_1021(curve))
    }

    private fun finish(instance: Instance) {
        // Returns early if the instance is already gone, so a second call has no effect.
        if (!instances.remove(instance)) return
        instance.stormsAlive = false
    }

    private fun spawnTrail(instance: Instance) {
        // Any failure while building the storm is swallowed, and a missing effect simply skips the
        // trail.
        runCatching {
            val effect = BedrockParticleOptionsRepository.getEffect(TRAIL) ?: return
            val matrix = MatrixWrapper()
            val pose = class_4587().method_23760().method_23761()
            matrix.updateMatrix(pose)
            // The emitter follows whole ticks only, because it reads instance.tick without a
            // partial tick.
            matrix.setUpdateFunction { wrapper -> wrapper.updatePosition(position(instance, instance.tick.toFloat())) }
            matrix.updatePosition(instance.origin)
            ParticleStorm(
                effect,
                matrix,
                matrix,
                instance.level,
                sourceAlive = { instance.stormsAlive },
                runtime = ClientMoLangFunctions.setupClient(MoLangFunctions.setup(MoLangRuntime())),
            ).spawn()
        }
    }

    class Instance(
        val effectId: java.util.UUID,
        val guardianIndex: Int,
        val level: class_638,
        val origin: class_243,
        val headingYaw: Float,
    ) {
        var tick = 0
        var stormsAlive = true
        val state = FloatingState()
        var lastRenderNanos = 0L
    }
}
