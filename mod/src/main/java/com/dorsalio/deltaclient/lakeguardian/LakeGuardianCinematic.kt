/*
 * Runs a client-side ritual cinematic. Queued starts wait until their target player is loaded and
 * ready, then become Instances. Each client tick advances every Instance and fires particle storms
 * and sounds at fixed tick milestones; an Instance ends itself at tick 240. Rendering callers read
 * the same tick counter plus a partial tick through cameraPose, guardianPose, chainPose,
 * letterboxProgress and shouldHidePlayer. The first instance with driveCamera supplies the camera:
 * start saves the camera state and finish restores it, and clearing stormsAlive stops every storm
 * that instance spawned.
 */
package com.dorsalio.deltaclient.lakeguardian

import com.bedrockk.molang.runtime.MoLangRuntime
import com.cobblemon.mod.common.api.molang.MoLangFunctions.setup
import com.cobblemon.mod.common.client.ClientMoLangFunctions.setupClient
import com.cobblemon.mod.common.client.particle.BedrockParticleOptionsRepository
import com.cobblemon.mod.common.client.particle.ParticleStorm
import com.cobblemon.mod.common.client.render.MatrixWrapper
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.cobblemon.mod.common.util.cobblemonResource
import com.dorsalio.deltaclient.palkia.CyrusCutscene
import com.dorsalio.deltaclient.palkia.PalkiaCutscene
import com.dorsalio.deltaclient.tutorial.TutorialIntroCinematic
import com.dorsalio.deltaclient.util.assetResource
import com.dorsalio.deltaclient.wish.WishCinematic

import net.minecraft.class_239
import net.minecraft.class_243
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_3414
import net.minecraft.class_3417
import net.minecraft.class_3419
import net.minecraft.class_3532
import net.minecraft.class_3959
import net.minecraft.class_408
import net.minecraft.class_4587
import net.minecraft.class_5498
import net.minecraft.class_742

import java.util.UUID
import kotlin.math.PI
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

object LakeGuardianCinematic {
    /**
     * Pose returned by chainPose: yaw spins 9 degrees per tick, and pitch wobbles within ±12
     * degrees.
     */
    class ChainPose(
        val pos: class_243,
        val yaw: Float,
        val pitch: Float,
        val scale: Float,
    )

    /**
     * Pose returned by guardianPose for one guardian; scale 0 means fully shrunk.
     */
    class GuardianPose(
        val pos: class_243,
        val yaw: Float,
        val roll: Float,
        val scale: Float,
    )

    class CameraPose(@JvmField val x: Double, @JvmField val y: Double, @JvmField val z: Double, @JvmField val yaw: Float, @JvmField val pitch: Float)

    /**
     * One running cinematic bound to an anchor player. start passes the same flag for driveCamera
     * and serverDriven, so only instances whose anchor is the local player drive the camera and
     * report completion.
     */
    class Instance(
        val ritualId: UUID,
        val anchor: class_742,
        val driveCamera: Boolean,
        val serverDriven: Boolean,
        val guardianAspects: List<Set<String>>,
    ) {
        /**
         * Whole ticks since start. It is incremented before the milestone switch, so the first
         * processed tick is 1; render math adds partialTick to it.
         */
        var tick = 0
        /**
         * Read by every storm's sourceAlive lambda and cleared by finish, so all storms of this
         * instance stop together.
         */
        var stormsAlive = true
        // Horizontal angle of the point directly behind the anchor.
        val startAzimuth = atan2(
            -cos(Math.toRadians(anchor.method_36454().toDouble()).toFloat()),
            sin(Math.toRadians(anchor.method_36454().toDouble()).toFloat()),
        )
        /**
         * Indexed in parallel with GUARDIAN_SPECIES, one entry per guardian.
         */
        val guardianStates = List(GUARDIAN_SPECIES.size) { FloatingState() }
        val lastRenderNanos = LongArray(GUARDIAN_SPECIES.size)
        /**
         * Hide-GUI value saved by start and written back by finish.
         */
        var prevHideGui = false
        /**
         * Camera pose when the cinematic began. It stays null for non-camera instances, so the
         * intro blend falls back to the anchor's eye.
         */
        var blendFrom: CameraPose? = null
        /**
         * Written on every computeCameraPose call and read by shouldHidePlayer.
         */
        var lastCameraPos: class_243? = null
    }

    /**
     * A server request waiting for its target; ticksLeft is decremented before each attempt, so a
     * start queued with 300 gets 299 attempts before it is dropped.
     */
    private class PendingStart(
        val ritualId: UUID,
        val target: UUID,
        val guardianAspects: List<Set<String>>,
        var ticksLeft: Int,
    )

    /**
     * Timeline in ticks: guardians enter at 8, orbit from 24, converge from 112 to 160, the helix
     * runs to 205, the chain shows from 160 to 226, and the outro runs from 212 to 240 (28 ticks).
     */
    private const val INTRO_END = 30f
    private const val GUARDIAN_ENTER = 8f
    private const val ORBIT_START = 24f
    private const val CONVERGE_START = 112f
    private const val CONVERGE_TICK = 160
    private const val CHAIN_APPEAR = CONVERGE_TICK.toFloat()
    private const val HELIX_END = CONVERGE_TICK + 45
    private const val CHAIN_DISAPPEAR = CONVERGE_TICK + 66f
    private const val OUTRO_START = 212f
    private const val TOTAL_TICKS = 240
    const val DURATION_TICKS = TOTAL_TICKS
    private const val LETTERBOX_TICKS = 18f
    private const val PENDING_START_TICKS = 300
    /**
     * The local player's field_6012 counter must reach this value before a camera-driving start
     * begins.
     */
    private const val LOCAL_READY_TICKS = 60
    private const val MAX_INSTANCES = 6
    /**
     * Threshold for the camera-to-eye comparison in shouldHidePlayer.
     */
    private const val PLAYER_HIDE_DISTANCE = 1.0

    /**
     * Particle effect ids, resolved in spawnStorm; an effect that is not found is skipped
     * silently.
     */
    private val GUARDIAN_TRAIL = assetResource("lake_guardian_trail")
    private val CHAIN_HELIX = assetResource("lake_chain_helix")
    private val CHAIN_BURST = assetResource("lake_chain_burst")
    private val CHAIN_FLASH = assetResource("lake_chain_flash")

    /**
     * This order defines the guardian index used by poses, cries, aspects and trail storms; its
     * size of 4 sets those counts.
     */
    val GUARDIAN_SPECIES: List<class_2960> = listOf(
        cobblemonResource("azelf"),
        cobblemonResource("mesprit"),
        cobblemonResource("uxie"),
        cobblemonResource("vrelie"),
    )

    /**
     * Indexed by guardian index; the fourth entry is a vanilla sound constant, not a cry resource.
     */
    private val GUARDIAN_CRIES = listOf(
        class_3414.method_47908(cobblemonResource("pokemon.azelf.cry")),
        class_3414.method_47908(cobblemonResource("pokemon.mesprit.cry")),
        class_3414.method_47908(cobblemonResource("pokemon.uxie.cry")),
        class_3417.field_26980,
    )
    private val SHINY_CHIME = class_3414.method_47908(cobblemonResource("particle.shiny_chime"))

    /**
     * Shared mutable lists. Loops over instances iterate over a toList() copy because finish
     * removes from the live list.
     */
    private val instances = mutableListOf<Instance>()
    private val pendingStarts = mutableListOf<PendingStart>()
    /**
     * Insertion-ordered so the oldest ids are dropped first once more than 128 are held.
     */
    private val seenRituals = LinkedHashSet<UUID>()
    /**
     * Called only on a natural finish of a serverDriven instance; exceptions it throws are
     * swallowed.
     */
    var onCinematicComplete: ((Instance) -> Unit)? = null

    @JvmStatic
    fun isActive(): Boolean = instances.isNotEmpty()

    @JvmStatic
    fun isCameraActive(): Boolean = cameraInstance() != null

    /**
     * The first camera-driving instance, if any, owns the camera.
     */
    private fun cameraInstance(): Instance? = instances.firstOrNull { it.driveCamera }

    /**
     * A ritual id already seen is ignored. aspects is normalized to exactly one set per guardian,
     * so a two-entry list yields two empty sets for indices 2 and 3.
     */
    fun queueServerStart(ritualId: UUID, target: UUID, aspects: List<Set<String>>) {
        if (!seenRituals.add(ritualId)) return
        // Only the most recent ritual ids are remembered.
        while (seenRituals.size > 128) seenRituals.remove(seenRituals.first())
        pendingStarts.add(
            PendingStart(
                ritualId = ritualId,
                target = target,
                guardianAspects = List(GUARDIAN_SPECIES.size) { aspects.getOrNull(it).orEmpty().toSet() },
                ticksLeft = PENDING_START_TICKS,
            ),
        )
    }

    /**
     * Ends every instance as non-natural, so no completion callback fires but camera state is
     * still restored.
     */
    fun clear() {
        pendingStarts.clear()
        instances.toList().forEach { finish(it, natural = false) }
        seenRituals.clear()
    }

    fun tick() {
        if (instances.isEmpty() && pendingStarts.isEmpty()) return
        val mc = class_310.method_1551()
        // While method_1493 is true, neither pending countdowns nor instances advance.
        if (mc.method_1493()) return
        tickPendingStarts(mc)
        instances.toList().forEach { tickInstance(it, mc) }
    }

    // Pending starts wait until their target player is loaded and ready, or expire.
    private fun tickPendingStarts(mc: class_310) {
        // Without a level, all pending starts are discarded rather than kept waiting.
        val level = mc.field_1687 ?: run {
            pendingStarts.clear()
            return
        }
        val iterator = pendingStarts.iterator()
        while (iterator.hasNext()) {
            val pending = iterator.next()
            pending.ticksLeft--
            if (pending.ticksLeft <= 0) {
                iterator.remove()
                continue
            }
            // A target that is missing or of another type stays pending and keeps counting down.
            val target = level.method_18470(pending.target) as? class_742 ?: continue
            val isLocal = target === mc.field_1724
            // Only the local player waits for readiness; remote anchors start as soon as they are
            // found.
            if (isLocal && !localPlayerReady(mc)) continue
            // One instance per anchor; a second request waits until the first finishes or expires.
            if (instances.any { it.anchor === target }) continue
            if (instances.size >= MAX_INSTANCES) continue
            iterator.remove()
            // isLocal becomes driveCamera, so only the local player's cinematic moves the camera.
            start(pending, target, isLocal)
        }
    }

    /**
     * Readiness requires the player to exist, its counter to reach 60, the camera entity to be the
     * player itself, no other cinematic or camera instance to be running, and either no screen or
     * a class_408 screen.
     */
    private fun localPlayerReady(mc: class_310): Boolean {
        val player = mc.field_1724 ?: return false
        if (player.field_6012 < LOCAL_READY_TICKS) return false
        if (mc.field_1719 != null && mc.field_1719 !== player) return false
        if (CyrusCutscene.isActive() || PalkiaCutscene.isActive() || WishCinematic.isActive() || TutorialIntroCinematic.isActive() || cameraInstance() != null) return false
        val screen = mc.field_1755
        return screen == null || screen is class_408
    }

    /**
     * The anchor is re-checked here because it may have died between the pending check and this
     * call.
     */
    private fun start(pending: PendingStart, anchor: class_742, driveCamera: Boolean) {
        val mc = class_310.method_1551()
        if (mc.field_1687 == null || !anchor.method_5805()) return
        val instance = Instance(pending.ritualId, anchor, driveCamera, driveCamera, pending.guardianAspects)
        if (driveCamera) {
            // The previous state is saved before it is overwritten so finish can restore it.
            instance.prevHideGui = mc.field_1690.field_1842
            val camera = mc.field_1773.method_19418()
            instance.blendFrom = CameraPose(
                camera.method_19326().field_1352,
                camera.method_19326().field_1351,
                camera.method_19326().field_1350,
                camera.method_19330(),
                camera.method_19329(),
            )
            // Forces the perspective option to field_26665 for the duration; finish sets
            // field_26664.
            mc.field_1690.method_31043(class_5498.field_26665)
            mc.field_1690.field_1842 = true
        }
        instances.add(instance)
    }

    /**
     * Idempotent: a second call for the same instance returns at the remove check.
     */
    private fun finish(instance: Instance, natural: Boolean) {
        if (!instances.remove(instance)) return
        // Cleared first so storms stop even for instances that never drove the camera.
        instance.stormsAlive = false
        if (instance.driveCamera) {
            val mc = class_310.method_1551()
            mc.field_1690.method_31043(class_5498.field_26664)
            mc.field_1690.field_1842 = instance.prevHideGui
        }
        if (natural && instance.serverDriven) {
            runCatching { onCinematicComplete?.invoke(instance) }
        }
    }

    /**
     * Ends early when the level is gone, the anchor is dead or removed or in another level, a
     * camera instance's anchor is no longer the local player object, or a Cyrus or Palkia cutscene
     * takes over.
     */
    private fun tickInstance(instance: Instance, mc: class_310) {
        val anchorReplaced = instance.driveCamera && mc.field_1724 !== instance.anchor
        if (mc.field_1687 == null || anchorReplaced || !instance.anchor.method_5805() || instance.anchor.method_31481() || instance.anchor.method_37908() !== mc.field_1687) {
            finish(instance, natural = false)
            return
        }
        if (instance.driveCamera && (CyrusCutscene.isActive() || PalkiaCutscene.isActive())) {
            finish(instance, natural = false)
            return
        }
        // Re-applied every tick in case something else changed the perspective mid-cinematic.
        if (instance.driveCamera && mc.field_1690.method_31044() != class_5498.field_26665) {
            mc.field_1690.method_31043(class_5498.field_26665)
        }

        instance.tick++
        when (instance.tick) {
            1 -> playAtAnchor(instance, class_3417.field_14703, pitch = 0.55f, volume = 0.7f)
            10, 16, 22, 28 -> {
                // Maps ticks 10, 16, 22 and 28 to guardians 0 to 3, so each guardian flashes and
                // cries in turn.
                val i = (instance.tick - 10) / 6
                guardianPose(instance, i, 0f)?.let {
                    spawnStorm(instance, CHAIN_FLASH, fixedWrapper(it.pos))
                    playAt(GUARDIAN_CRIES[i], it.pos, pitch = 1f, volume = 0.65f)
                }
            }
            // At tick 24, one trail storm per guardian follows its orbit and stays alive while
            // tick < 160.
            ORBIT_START.toInt() -> repeat(GUARDIAN_SPECIES.size) { i ->
                spawnStorm(instance, GUARDIAN_TRAIL, trackingWrapper { guardianEmitterPos(instance, i) }) {
                    instance.tick < CONVERGE_TICK
                }
            }
            // Convergence burst at the point 4.35 above the anchor's feet, where all guardians
            // meet.
            CONVERGE_TICK -> {
                val center = convergenceCenter(instance, 0f)
                spawnStorm(instance, CHAIN_BURST, fixedWrapper(center))
                spawnStorm(instance, CHAIN_FLASH, fixedWrapper(center))
                // Two helix emitters whose angles are offset by π, giving opposite arms.
                repeat(2) { arm ->
                    spawnStorm(
                        instance,
                        CHAIN_HELIX,
                        trackingWrapper { helixEmitterPos(instance, arm) },
                    ) { instance.tick <= HELIX_END }
                }
                playAt(SHINY_CHIME, center, pitch = 0.82f, volume = 1.15f)
                playAt(class_3417.field_14981, center, pitch = 1.35f, volume = 0.55f)
                playAt(class_3417.field_14709, center, pitch = 0.72f, volume = 0.8f)
                // Two of the sounds play 0.8 below the center, near the chain's final height.
                val chainCenter = center.method_1031(0.0, -0.8, 0.0)
                playAt(class_3417.field_14698, chainCenter, pitch = 0.72f, volume = 0.8f)
                playAt(class_3417.field_26980, chainCenter, pitch = 0.65f, volume = 1f)
            }
            TOTAL_TICKS -> {
                finish(instance, natural = true)
                // Returning here keeps the interval sounds below from playing after finish.
                return
            }
        }
        // Plays at ticks 45, 53, …, 101 (8 plays); integer division steps the pitch from 0.8 to
        // 1.43.
        if (instance.tick in 45..108 && (instance.tick - 45) % 8 == 0) {
            playAtAnchor(instance, class_3417.field_26980, pitch = 0.8f + ((instance.tick - 45) / 8) * 0.09f, volume = 0.32f)
        }
        // Plays at ticks 120, 124, …, 156 (10 plays); the pitch rises from 0.65 to about 1.30.
        if (instance.tick in 120..156 && (instance.tick - 120) % 4 == 0) {
            playAtAnchor(instance, class_3417.field_23116, pitch = 0.65f + (instance.tick - 120) * 0.018f, volume = 0.28f)
        }
    }

    @JvmStatic
    fun cameraPose(partialTick: Float): CameraPose? {
        val instance = cameraInstance() ?: return null
        // Any exception during pose math yields null for that frame instead of propagating.
        return runCatching { computeCameraPose(instance, partialTick) }.getOrNull()
    }

    private fun computeCameraPose(instance: Instance, partialTick: Float): CameraPose {
        val t = instance.tick + partialTick
        val feet = anchorFeet(instance, partialTick)
        val trainerEye = instance.anchor.method_5836(partialTick)

        // The orbit turns 0.014 rad per tick, starting behind the anchor; radius and height
        // breathe by ±0.25 and ±0.15.
        val azimuth = instance.startAzimuth + t * 0.014f
        val radius = 4.8 + 0.25 * sin(t * 0.045f).toDouble()
        val height = instance.anchor.method_5751() + 1.15 + 0.15 * sin(t * 0.052f).toDouble()
        val orbit = feet.method_1031(cos(azimuth) * radius, height, sin(azimuth) * radius)

        // Ticks 0 to 30 blend from the saved camera to the orbit; the camera then orbits until
        // 212, and ticks 212 to 240 blend back to the anchor's eye.
        var camPos = when {
            t < INTRO_END -> {
                val from = instance.blendFrom?.let { class_243(it.x, it.y, it.z) } ?: trainerEye
                from.method_35590(orbit, easeInOutCubic(t / INTRO_END).toDouble())
            }
            t < OUTRO_START -> orbit
            else -> orbit.method_35590(trainerEye, easeInOutCubic((t - OUTRO_START) / 28f).toDouble())
        }

        // Behind-trainer angles can poke through walls and ground; keep the eye in clear space.
        val chest = feet.method_1031(0.0, instance.anchor.method_5751() * 0.72, 0.0)
        val level = class_310.method_1551().field_1687
        if (level != null) {
            val hit = level.method_17742(
                class_3959(
                    chest,
                    camPos,
                    class_3959.class_3960.field_23142,
                    class_3959.class_242.field_1348,
                    instance.anchor,
                ),
            )
            if (hit.method_17783() == class_239.class_240.field_1332) {
                val fullVec = camPos.method_1020(chest)
                val fullDist = fullVec.method_1033()
                // Guards the division below when the camera sits at the chest point.
                if (fullDist > 1.0e-4) {
                    val hitDist = hit.method_17784().method_1022(chest)
                    // The camera stops 0.30 short of the hit but keeps up to 0.45 for near hits: a
                    // hit at 2.0 gives 1.7, a hit at 0.3 gives 0.25, and a hit at 0.04 gives 0.
                    val clearance = max(hitDist - 0.30, min(0.45, hitDist - 0.05)).coerceAtLeast(0.0)
                    if (clearance < fullDist) camPos = chest.method_1019(fullVec.method_1021(clearance / fullDist))
                }
            }
        }

        // Look-ahead ramps up over ticks 95 to 130 and back down over 205 to 223, so between 130
        // and 205 the view aims 82% of the way from the chest to the convergence center.
        val encircle = easeInOutCubic((t - 95f) / 35f)
        val afterConverge = 1f - easeInOutCubic((t - HELIX_END) / 18f)
        val lookAhead = (encircle * afterConverge * 0.82f).toDouble()
        val lookTarget = chest.method_35590(convergenceCenter(instance, partialTick), lookAhead)
        val lookDelta = lookTarget.method_1020(camPos)
        val horizontal = sqrt(lookDelta.field_1352 * lookDelta.field_1352 + lookDelta.field_1350 * lookDelta.field_1350)
        // yaw = atan2(-dx, dz) in degrees, so a target along +z gives 0 and one along -x gives 90;
        // pitch is negated elevation, so looking up gives a negative pitch.
        val targetYaw = Math.toDegrees(atan2(-lookDelta.field_1352, lookDelta.field_1350)).toFloat()
        val targetPitch = -Math.toDegrees(atan2(lookDelta.field_1351, horizontal)).toFloat()
        val trainerYaw = instance.anchor.method_5705(partialTick)
        val trainerPitch = instance.anchor.method_5695(partialTick)

        val yaw: Float
        val pitch: Float
        // Angles follow the same three phases as the position: blend in from the saved or anchor
        // angles, track the target, then blend back to the anchor's angles.
        when {
            t < INTRO_END -> {
                val blendT = easeInOutCubic(t / INTRO_END)
                yaw = class_3532.method_17821(blendT, instance.blendFrom?.yaw ?: trainerYaw, targetYaw)
                pitch = class_3532.method_16439(blendT, instance.blendFrom?.pitch ?: trainerPitch, targetPitch)
            }
            t >= OUTRO_START -> {
                val blendT = easeInOutCubic((t - OUTRO_START) / 28f)
                yaw = class_3532.method_17821(blendT, targetYaw, trainerYaw)
                pitch = class_3532.method_16439(blendT, targetPitch, trainerPitch)
            }
            else -> {
                yaw = targetYaw
                pitch = targetPitch
            }
        }
        instance.lastCameraPos = camPos
        return CameraPose(camPos.field_1352, camPos.field_1351, camPos.field_1350, yaw, pitch)
    }

    /**
     * True only for the camera instance's anchor. Before any pose is computed and with no saved
     * camera it hides the anchor; otherwise it compares the last camera position against the
     * anchor's eye.
     */
    @JvmStatic
    fun shouldHidePlayer(player: class_742): Boolean {
        val instance = cameraInstance() ?: return false
        if (player !== instance.anchor) return false
        val cam = instance.lastCameraPos ?: instance.blendFrom?.let { class_243(it.x, it.y, it.z) } ?: return true
        return cam.method_1025(instance.anchor.method_33571()) < PLAYER_HIDE_DISTANCE
    }

    fun activeInstances(): List<Instance> = instances

    /**
     * Returns null outside ticks 8 to 160 or for an invalid index. Yaw comes from the motion 0.45
     * ticks ahead and falls back to the anchor's yaw when horizontal motion is under 1e-3.
     */
    fun guardianPose(instance: Instance, index: Int, partialTick: Float): GuardianPose? {
        val t = instance.tick + partialTick
        if (index !in GUARDIAN_SPECIES.indices || t < GUARDIAN_ENTER || t >= CONVERGE_TICK) return null
        val feet = anchorFeet(instance, partialTick)

        val pos = guardianPosition(instance, index, t, feet)
        val ahead = guardianPosition(instance, index, t + 0.45f, feet)
        val delta = ahead.method_1020(pos)
        val yaw = if (delta.field_1352 * delta.field_1352 + delta.field_1350 * delta.field_1350 > 1e-6) {
            Math.toDegrees(atan2(-delta.field_1352, delta.field_1350)).toFloat()
        } else {
            instance.anchor.method_36454()
        }
        // A -22 degree bank fades out between ticks 112 and 160, plus a ±10 wobble phase-shifted
        // per guardian.
        val roll = -22f * (1f - easeInOutCubic((t - CONVERGE_START) / 48f)) +
            10f * sin(t * 0.18f + index)
        // Grows over ticks 8 to 18 and shrinks over ticks 155 to 160.
        val scale = easeInOutCubic((t - GUARDIAN_ENTER) / 10f) *
            (1f - easeInOutCubic((t - (CONVERGE_TICK - 5).toFloat()) / 5f))
        return GuardianPose(pos, yaw, roll, scale)
    }

    /**
     * Guardians start 90° apart (the seed). Orbit progress runs over ticks 24 to 112 with
     * accelerating angle, three full turns at p = 1, and convergence adds 5π over 48 ticks. Radius
     * shrinks 7.5→3.45 during entry, then converge pulls radius to 0.1 and height to 4.35.
     */
    private fun guardianPosition(instance: Instance, index: Int, t: Float, feet: class_243): class_243 {
        val seed = index * (PI.toFloat() / 2f)
        val orbitP = ((t - ORBIT_START) / 88f).coerceIn(0f, 1f)
        val orbitAngle = (0.65f * orbitP + 2.35f * orbitP * orbitP) * (2f * PI.toFloat())
        val convergeP = easeInOutCubic((t - CONVERGE_START) / 48f)
        val convergeAngle = ((t - CONVERGE_START).coerceAtLeast(0f) / 48f) * (5f * PI.toFloat())
        val angle = instance.startAzimuth + seed - orbitAngle - convergeAngle

        val entryP = easeInOutCubic((t - GUARDIAN_ENTER) / 16f)
        val baseRadius = class_3532.method_16439(entryP, 7.5f, 3.45f) + 0.18f * sin(t * 0.22f + seed)
        val radius = class_3532.method_16439(convergeP, baseRadius, 0.1f)
        val baseHeight = 1.35f + index * 0.18f + 0.22f * sin(t * 0.25f + seed)
        val height = class_3532.method_16439(convergeP, baseHeight, 4.35f)

        return feet.method_1031(
            cos(angle).toDouble() * radius,
            height.toDouble(),
            sin(angle).toDouble() * radius,
        )
    }

    /**
     * Uses the integer tick and the current position because storms call it from their update
     * function without a partial tick.
     */
    private fun guardianEmitterPos(instance: Instance, index: Int): class_243 =
        guardianPosition(instance, index, instance.tick.toFloat(), instance.anchor.method_19538())

    /**
     * 4.35 matches the converged guardian height in guardianPosition.
     */
    private fun convergenceCenter(instance: Instance, partialTick: Float): class_243 =
        anchorFeet(instance, partialTick).method_1031(0.0, 4.35, 0.0)

    /**
     * Over the 45 helix ticks each arm sweeps 5.5π (2.75 turns), tightens from radius 2.15 to 1.25
     * and descends from 4.3 to 0.55.
     */
    private fun helixEmitterPos(instance: Instance, arm: Int): class_243 {
        val p = ((instance.tick - CONVERGE_TICK) / (HELIX_END - CONVERGE_TICK).toFloat()).coerceIn(0f, 1f)
        val angle = p * (5.5f * PI.toFloat()) + arm * PI.toFloat()
        val radius = class_3532.method_16439(p, 2.15f, 1.25f).toDouble()
        val center = instance.anchor.method_19538()
        return center.method_1031(cos(angle).toDouble() * radius, class_3532.method_16439(p, 4.3f, 0.55f).toDouble(), sin(angle).toDouble() * radius)
    }

    /**
     * Visible from tick 160 to 226. Scale overshoots from 0.05 to 1.28 in the first 70% of the
     * 13-tick appear, then settles to 1; at appearP 0.35 the scale is 0.665. The chain fades out
     * over its last 8 ticks.
     */
    fun chainPose(instance: Instance, partialTick: Float): ChainPose? {
        val t = instance.tick + partialTick
        if (t < CHAIN_APPEAR || t >= CHAIN_DISAPPEAR) return null
        val appearP = ((t - CHAIN_APPEAR) / 13f).coerceIn(0f, 1f)
        val disappearP = easeInOutCubic((t - (CHAIN_DISAPPEAR - 8f)) / 8f)
        val scale = if (appearP < 0.7f) class_3532.method_16439(appearP / 0.7f, 0.05f, 1.28f) else class_3532.method_16439((appearP - 0.7f) / 0.3f, 1.28f, 1f)
        val y = class_3532.method_16439(easeInOutCubic(appearP), 4.15f, 2.75f).toDouble()
        val pos = anchorFeet(instance, partialTick).method_1031(0.0, y, 0.0)
        return ChainPose(pos, t * 9f, 12f * sin(t * 0.12f), scale * (1f - disappearP))
    }

    /**
     * Bars ease in over ticks 0 to 18 and out over 222 to 240; with no camera instance the result
     * is 0.
     */
    fun letterboxProgress(partialTick: Float): Float {
        val instance = cameraInstance() ?: return 0f
        val t = instance.tick + partialTick
        return minOf(easeInOutCubic(t / LETTERBOX_TICKS), 1f - easeInOutCubic((t - (TOTAL_TICKS - LETTERBOX_TICKS)) / LETTERBOX_TICKS)).coerceIn(0f, 1f)
    }

    private fun anchorFeet(instance: Instance, partialTick: Float): class_243 =
        instance.anchor.method_30950(partialTick)

    /**
     * Identity matrix from a fresh class_4587, with a fixed position.
     */
    private fun fixedWrapper(pos: class_243): MatrixWrapper = MatrixWrapper().apply {
        updateMatrix(class_4587().method_23760().method_23761())
        updatePosition(pos)
    }

    /**
     * The update function re-evaluates position each storm update; the initial call places the
     * emitter before its first update.
     */
    private fun trackingWrapper(position: () -> class_243): MatrixWrapper = MatrixWrapper().apply {
        updateMatrix(class_4587().method_23760().method_23761())
        setUpdateFunction { it.updatePosition(position()) }
        updatePosition(position())
    }

    /**
     * Failures, a missing level or a missing effect skip the storm silently. Each storm gets its
     * own MoLang runtime and lives while the instance is alive and alive() holds.
     */
    private fun spawnStorm(instance: Instance, effectId: class_2960, wrapper: MatrixWrapper, alive: () -> Boolean = { true }) {
        runCatching {
            val world = class_310.method_1551().field_1687 ?: return
            val effect = BedrockParticleOptionsRepository.getEffect(effectId) ?: return
            ParticleStorm(
                effect,
                wrapper,
                wrapper,
                world,
                runtime = MoLangRuntime().setup().setupClient(),
                sourceAlive = { instance.stormsAlive && alive() },
            ).spawn()
        }
    }

    private fun playAtAnchor(instance: Instance, sound: class_3414, pitch: Float, volume: Float) =
        playAt(sound, instance.anchor.method_5836(1f), pitch, volume)

    /**
     * No-op without a level; the final false argument is passed through to method_8486.
     */
    private fun playAt(sound: class_3414, pos: class_243, pitch: Float, volume: Float) {
        class_310.method_1551().field_1687?.method_8486(
            pos.field_1352,
            pos.field_1351,
            pos.field_1350,
            sound,
            class_3419.field_15248,
            volume,
            pitch,
            false,
        )
    }

    /**
     * Clamps its input, so phase expressions can pass negative or >1 values and get 0 or 1; 0.25
     * maps to 0.0625 and 0.75 to 0.9375.
     */
    private fun easeInOutCubic(t: Float): Float {
        val x = t.coerceIn(0f, 1f)
        return if (x < 0.5f) 4f * x * x * x else 1f - (-2f * x + 2f).pow(3) / 2f
    }
}
