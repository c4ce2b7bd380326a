/*
 * Plays a short client-side departure animation for one lake guardian. `start` registers one
 * `Instance` per effect id, ignoring repeats, and at once spawns a particle trail and plays a cry
 * at the origin. `tick` advances every instance once per unpaused client tick and ends it after 70
 * ticks or when the client world changes. Ending an instance clears `stormsAlive`, which stops its
 * trail. `guardianPose` samples the same `position` path at fractional time, so the rendered model
 * and the trail stay together.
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
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin
import net.minecraft.class_243
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_3414
import net.minecraft.class_3417
import net.minecraft.class_3419
import net.minecraft.class_4587
import net.minecraft.class_638

/** ⏱️ Cosmic swirls streak over the lake as the guardians depart. */
object SpaceTimeGuardianFlyaway {

    /**
     * The hover phase runs from time 0 to 10. The flight then spreads `progress` from 0 to 1 over
     * the remaining 60 ticks.
     */
    private const val HOVER_TICKS = 10f
    private const val TOTAL_TICKS = 70
    /**
     * `start` evicts the oldest instances first, so no more than four exist after an add.
     */
    private const val MAX_INSTANCES = 4

    private val TRAIL: class_2960 = assetResource("lake_guardian_trail")
    private val GUARDIAN_CRIES = listOf(
        class_3414.method_47908(cobblemonResource("pokemon.azelf.cry")),
        class_3414.method_47908(cobblemonResource("pokemon.mesprit.cry")),
        class_3414.method_47908(cobblemonResource("pokemon.uxie.cry")),
        class_3417.field_26980
    )

    class Instance(
        val effectId: UUID,
        val guardianIndex: Int,
        val level: class_638,
        val origin: class_243,
        val headingYaw: Float
    ) {
        var tick = 0
        // The trail storm's `sourceAlive` lambda reads this flag. Only `finish` sets it to false.
        var stormsAlive = true
        val state = FloatingState()
        var lastRenderNanos = 0L
    }

    private val instances = mutableListOf<Instance>()
    /**
     * Insertion order makes `first()` the oldest id, which is what the 128-entry trim in `start`
     * removes.
     */
    private val seenEffects = LinkedHashSet<UUID>()

    fun start(effectId: UUID, guardianIndex: Int, origin: class_243, headingYaw: Float) {
        // An out-of-range index returns before any state changes.
        if (guardianIndex !in LakeGuardianCinematic.GUARDIAN_SPECIES.indices) return
        val level = class_310.method_1551().field_1687 ?: return
        // The id is recorded only after a world is present. A call made with no world is therefore
        // not remembered, and a later call with the same id can still start.
        if (!seenEffects.add(effectId)) return
        while (seenEffects.size > 128) {
            seenEffects.remove(seenEffects.first())
        }
        // Eviction goes through `finish`, so an evicted instance's trail stops as well.
        while (instances.size >= MAX_INSTANCES) {
            finish(instances.first())
        }

        val instance = Instance(effectId, guardianIndex, level, origin, headingYaw)
        instances.add(instance)
        spawnTrail(instance)
        level.method_8486(
            origin.field_1352,
            origin.field_1351,
            origin.field_1350,
            GUARDIAN_CRIES[guardianIndex],
            class_3419.field_15248,
            0.8f,
            1f,
            false
        )
    }

    fun tick() {
        if (instances.isEmpty()) return
        val mc = class_310.method_1551()
        if (mc.method_1493()) return

        // The loop iterates a copy because `finish` removes entries from `instances`.
        for (instance in instances.toList()) {
            if (mc.field_1687 != instance.level) {
                finish(instance)
                continue
            }
            // The instance is finished on the tick that reaches 70, so rendered time stays below
            // 70.
            instance.tick++
            if (instance.tick >= TOTAL_TICKS) finish(instance)
        }
    }

    fun clear() {
        for (instance in instances.toList()) finish(instance)
        seenEffects.clear()
    }

    /**
     * This returns the live list rather than a snapshot, so later starts and finishes show through
     * it.
     */
    fun activeInstances(): List<Instance> = instances

    /** 🧭 Same trajectory as the storm trail, expressed as a Pokémon pose. */
    fun guardianPose(instance: Instance, partialTick: Float): LakeGuardianCinematic.GuardianPose? {
        val time = instance.tick + partialTick
        if (time < 0f || time >= TOTAL_TICKS) return null

        val position = position(instance, time)
        // The heading is sampled 0.45 ticks ahead. Since `forward` is (-sin yaw, cos yaw),
        // `atan2(-x, z)` turns the movement back into a yaw. During the hover, movement is only
        // vertical, so the stored `headingYaw` is used instead.
        val nextPosition = position(instance, time + 0.45f)
        val heading = nextPosition.method_1020(position)
        val yaw = if (heading.field_1352 * heading.field_1352 + heading.field_1350 * heading.field_1350 > 1.0E-6) {
            Math.toDegrees(atan2(-heading.field_1352, heading.field_1350)).toFloat()
        } else {
            instance.headingYaw
        }
        val leanPhase = ((time - HOVER_TICKS) / (TOTAL_TICKS - HOVER_TICKS)).coerceIn(0f, 1f)
        // `sin(pi·phase)` is zero at both ends and scales the wobble, which peaks at -20 degrees.
        // For example, at phase 0.5 the roll is -20 × 1 × cos(4) ≈ 13.1.
        val roll = -20f * kotlin.math.sin(leanPhase * Math.PI.toFloat()) * cos(leanPhase * 8f)
        // The scale grows over the first 4 ticks and shrinks over ticks 65 to 70. For example,
        // time 2 gives 0.5 and time 67 gives 0.6.
        val scale = min(
            (time / 4f).coerceIn(0f, 1f),
            1f - ((time - 65f) / 5f).coerceIn(0f, 1f)
        )
        // At time 0 the scale is 0, so the model is hidden until the first tick passes.
        if (scale <= 0f) return null

        return LakeGuardianCinematic.GuardianPose(position, yaw, roll, scale)
    }

    private fun position(instance: Instance, time: Float): class_243 {
        val yaw = Math.toRadians(instance.headingYaw.toDouble())
        val forward = class_243(-sin(yaw), 0.0, cos(yaw))
        val hover = 0.08 * kotlin.math.sin(time * 0.32f)
        // During the hover the only motion is a vertical bob of up to 0.08 blocks.
        if (time <= HOVER_TICKS) return instance.origin.method_1031(0.0, hover, 0.0)

        val progress = ((time - HOVER_TICKS) / (TOTAL_TICKS - HOVER_TICKS)).coerceIn(0f, 1f)
        // The flight climbs more steeply than it moves forward: the forward part is 0.72 and the
        // vertical part 0.95 before normalizing.
        val direction = class_243(forward.field_1352 * 0.72, 0.95, forward.field_1350 * 0.72).method_1029()
        val side = class_243(forward.field_1350, 0.0, -forward.field_1352)
        // Distance grows quadratically. Halfway through, at tick 40, the guardian is 9 blocks out,
        // and at the end it is 36.
        val distance = 36.0 * progress * progress
        // Both the swirl and the distance are 0 when progress is 0, so the path continues smoothly
        // out of the hover. The sideways swirl fades to 0 by the end.
        val swirl = kotlin.math.sin(progress * 10f) * 0.85 * (1.0 - progress)
        return instance.origin
            .method_1031(0.0, hover, 0.0)
            .method_1019(direction.method_1021(distance))
            .method_1019(side.method_1021(swirl))
    }

    private fun finish(instance: Instance) {
        // Only a real removal clears the flag, so repeated calls do nothing.
        if (instances.remove(instance)) instance.stormsAlive = false
    }

    private fun spawnTrail(instance: Instance) {
        // Any failure while building the storm is swallowed, so `start` still plays the cry. A
        // missing effect makes `spawnTrail` return early with no trail.
        runCatching {
            val effect = BedrockParticleOptionsRepository.getEffect(TRAIL) ?: return
            val matrix = MatrixWrapper()
            val dummyStack = class_4587()
            val entry = dummyStack.method_23760()
            // The same wrapper serves as both emitter origin and model matrix.
            matrix.updateMatrix(entry.method_23761())
            // The emitter follows whole-tick positions of the same path that `guardianPose`
            // renders.
            matrix.setUpdateFunction { updater -> updater.updatePosition(position(instance, instance.tick.toFloat())) }
            matrix.updatePosition(instance.origin)
            ParticleStorm(
                effect,
                matrix,
                matrix,
                instance.level,
                sourceAlive = { instance.stormsAlive },
                runtime = ClientMoLangFunctions.setupClient(MoLangFunctions.setup(MoLangRuntime()))
            ).spawn()
        }
    }
}
