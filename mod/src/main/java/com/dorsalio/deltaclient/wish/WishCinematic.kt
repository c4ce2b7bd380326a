/*
 * Runs a client-side scripted sequence around an anchor entity, driven by a per-instance tick
 * counter. tick() fires particle storms and sounds on exact ticks, while the figure's path, the
 * star's descent and, for at most one instance, a camera pose are worked out on demand from tick
 * plus partial tick. Starts come directly or are queued by UUID until the entity loads. finish()
 * restores the saved perspective and field_1842 and calls onCinematicComplete only on a natural
 * end. beforeEntitiesRender overwrites anchor head rotations, and afterEntitiesRender must follow
 * it to put them back.
 */
package com.dorsalio.deltaclient.wish

import com.bedrockk.molang.runtime.MoLangRuntime
import com.cobblemon.mod.common.api.molang.MoLangFunctions
import com.cobblemon.mod.common.client.ClientMoLangFunctions
import com.cobblemon.mod.common.client.particle.BedrockParticleOptionsRepository
import com.cobblemon.mod.common.client.particle.ParticleStorm
import com.cobblemon.mod.common.client.render.MatrixWrapper
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.cobblemon.mod.common.util.cobblemonResource
import com.dorsalio.deltaclient.lakeguardian.LakeGuardianCinematic
import com.dorsalio.deltaclient.palkia.CyrusCutscene
import com.dorsalio.deltaclient.palkia.PalkiaCutscene
import com.dorsalio.deltaclient.tutorial.TutorialIntroCinematic
import com.dorsalio.deltaclient.util.assetResource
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
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * All state sits in this object's two lists, so start calls, tick and the render hooks all read
 * and mutate the same instances.
 */
object WishCinematic {

    // --- Timeline (ticks) ---
    private const val INTRO_END = 35f
    /**
     * The letterbox eases in over ticks 0..20 and out over 180..200; see letterboxProgress.
     */
    private const val LETTERBOX_TICKS = 20f
    /**
     * jirachiPose returns null before tick 2; the fly-in runs from here to JIRACHI_APPEAR.
     */
    private const val JIRACHI_ENTER = 2f
    /**
     * The spiral progress counts from this tick, so 125 - 12 = 113 is the divisor used for it.
     */
    private const val JIRACHI_APPEAR = 12
    /**
     * End of the spiral orbit; the hover, camera push-in and aura start here.
     */
    private const val ORBIT_END = 125f
    /**
     * The figure's position is frozen into burstPos here, and the departure path starts.
     */
    private const val BURST_TICK = 145
    private const val STAR_SPAWN = 147
    /**
     * From this tick jirachiPose returns null, the trail storm stops and head tracking aims at
     * burstPos.
     */
    private const val DEPART_END = 170f
    /**
     * The star path parameter runs 0..1 over the 35 ticks from STAR_SPAWN to here.
     */
    private const val STAR_LAND = 182
    /**
     * The camera blends back to the eye over 30 ticks from here, so it arrives exactly at
     * DURATION_TICKS.
     */
    private const val OUTRO_START = 170f
    private const val TOTAL_TICKS = 200
    /**
     * On this tick the instance finishes naturally and the callback fires.
     */
    const val DURATION_TICKS = 200

    /**
     * Only non-server-driven starts are refused at this count; server-driven ones always pass this
     * check.
     */
    private const val MAX_INSTANCES = 8

    /**
     * Radians added to the camera azimuth per tick from camAz0, so over 200 ticks the camera
     * sweeps about 2.09 rad.
     */
    private const val CAM_ORBIT_SPEED = 0.010471975f
    /**
     * Base orbit radius; it wobbles by ±0.3 and then shrinks by up to CAM_PUSH_IN.
     */
    private const val CAM_RADIUS = 4.0
    /**
     * After ORBIT_END the radius eases down by 15% over 20 ticks, e.g. 4.0 becomes 3.4 with no
     * wobble.
     */
    private const val CAM_PUSH_IN = 0.15

    /**
     * Height above the feet where the figure hovers and the camera tilts toward, and the star's
     * fallback start point.
     */
    private const val HOVER_HEIGHT = 2.95
    /**
     * Compared squared in shouldHidePlayer, so the camera must be within 1 block of method_33571.
     */
    private const val PLAYER_HIDE_DISTANCE = 1.0

    // Particle effects rendered through Cobblemon's ParticleStorm.
    private val TRAIL = assetResource("wish_trail")
    /**
     * Ids are looked up in BedrockParticleOptionsRepository only at spawn time; an unknown id just
     * spawns nothing.
     */
    private val AURA = assetResource("wish_aura")
    private val BURST = assetResource("wish_burst")
    private val FLASH = assetResource("wish_flash")
    private val STAR_HEAD = assetResource("wish_star_head")
    private val STAR_TRAIL = assetResource("wish_star_trail")
    private val POP = assetResource("wish_pop")

    private val SHINY_CHIME = class_3414.method_47908(cobblemonResource("particle.shiny_chime"))
    private val JIRACHI_CRY = class_3414.method_47908(cobblemonResource("pokemon.jirachi.cry"))

    val JIRACHI_SPECIES: class_2960 = cobblemonResource("jirachi")

    /**
     * Order matters: cameraInstance takes the first driveCamera entry. tick walks a copy because
     * finish removes entries.
     */
    private val instances = mutableListOf<Instance>()
    /**
     * At most one entry per UUID; see queueServerStart.
     */
    private val pendingStarts = mutableListOf<PendingStart>()
    /**
     * A queued start is dropped after this many decrements if the entity never loads or the local
     * player never becomes ready.
     */
    private const val PENDING_START_TICKS = 300 // 15s
    /**
     * field_6012 of the local player must reach this before a queued local start runs.
     */
    private const val LOCAL_READY_TICKS = 60
    /**
     * Called only on a natural finish; any exception it throws is swallowed by runCatching.
     */
    var onCinematicComplete: ((Instance) -> Unit)? = null

    /**
     * The desired head yaw is 60% of the angle to the target, e.g. a target 50° off the body gives
     * 30°, before the ±45° clamp.
     */
    private const val HEAD_TRACK_STRENGTH = 0.6f
    private const val HEAD_MAX_REL_YAW = 45f
    private const val HEAD_PITCH_MIN = -45f
    private const val HEAD_PITCH_MAX = 25f

    // Head tracking tuning — natural glance-and-return
    private const val GLANCE_TRIGGER_YAW = 17f
    private const val GLANCE_TRIGGER_PITCH = 12f
    /**
     * Glancing ends only when both errors are under 2.5° and both velocities under 0.5, which
     * gives hysteresis against flicker.
     */
    private const val GLANCE_SETTLE = 2.5f
    /**
     * The glance spring is fast and well damped; the hold spring (K 0.01) lets the head drift
     * slowly.
     */
    private const val SPRING_GLANCE_K = 0.25f
    private const val SPRING_GLANCE_C = 0.75f
    private const val SPRING_HOLD_K = 0.01f
    private const val SPRING_HOLD_C = 0.24f

    // Head rotation saved before entity rendering and restored afterwards
    private class SavedHeadPose(
        val anchor: class_742,
        val yHeadRot: Float, val yHeadRotO: Float,
        val xRot: Float, val xRotO: Float,
    )

    /**
     * Non-empty only between beforeEntitiesRender and afterEntitiesRender. That also stops a
     * second before-call from saving rotations that are already overwritten.
     */
    private val savedHeadPoses = ArrayList<SavedHeadPose>(4)

    /**
     * True while any instance runs, whether or not it drives the camera.
     */
    @JvmStatic
    fun isActive(): Boolean = instances.isNotEmpty()

    fun isCameraActive(): Boolean = cameraInstance() != null

    private fun cameraInstance(): Instance? = instances.firstOrNull { it.driveCamera }

    /**
     * Starts only when mc.field_1719 is null or the player itself, and always asks for camera
     * control.
     */
    fun start() {
        val mc = class_310.method_1551()
        val player = mc.field_1724 ?: return
        if (mc.field_1719 != null && mc.field_1719 != player) return
        start(player, driveCamera = true)
    }

    /**
     * Refused when there is no level, the anchor fails method_5805, or, for camera starts, another
     * cutscene is running.
     */
    fun start(anchor: class_742, driveCamera: Boolean, serverDriven: Boolean = false, shiny: Boolean = false) {
        val mc = class_310.method_1551()
        if (mc.field_1687 == null || !anchor.method_5805()) return
        if (driveCamera && (CyrusCutscene.isActive() ||
                    PalkiaCutscene.isActive() || LakeGuardianCinematic.isCameraActive() ||
                    TutorialIntroCinematic.isActive())) {
            return
        }
        // Camera control drops to false if another entity is mc.field_1719; the instance still
        // plays its effects.
        val reallyDriveCamera = driveCamera && (mc.field_1719 == null || mc.field_1719 == anchor)
        // A server-driven start first ends any instance on the same anchor and, when it takes the
        // camera, the current camera instance, all without the callback.
        if (serverDriven) {
            instances.filter { it.anchor == anchor || (reallyDriveCamera && it.driveCamera) }
                .forEach { finish(it, natural = false) }
        }
        // One instance per anchor and one camera instance; a duplicate start is ignored rather
        // than restarted.
        if (instances.any { it.anchor == anchor }) return
        if (reallyDriveCamera && cameraInstance() != null) return
        if (instances.size >= MAX_INSTANCES && !serverDriven) return

        val inst = Instance(anchor, driveCamera = reallyDriveCamera, serverDriven = serverDriven, shiny = shiny)
        // Saves the two options about to be forced so finish can restore them.
        if (reallyDriveCamera) {
            inst.prevHideGui = mc.field_1690.field_1842
            inst.prevPerspective = mc.field_1690.method_31044()
            val cam = mc.field_1773.method_19418()
            // The live camera position and rotation become the starting point of the 35-tick intro
            // blend.
            inst.blendFrom = CameraPose(
                cam.method_19326().field_1352, cam.method_19326().field_1351, cam.method_19326().field_1350,
                cam.method_19330(), cam.method_19329(),
            )
            mc.field_1690.method_31043(class_5498.field_26665)
            mc.field_1690.field_1842 = true
        }
        instances.add(inst)
    }

    /**
     * A UUID already queued is ignored, so the first shiny flag wins.
     */
    fun queueServerStart(target: UUID, shiny: Boolean) {
        if (pendingStarts.none { it.target == target }) {
            pendingStarts.add(PendingStart(target, shiny, PENDING_START_TICKS))
        }
    }

    /**
     * Ends every instance without the callback; it iterates a copy because finish mutates the
     * list.
     */
    fun clear() {
        pendingStarts.clear()
        instances.toList().forEach { finish(it, natural = false) }
    }

    /**
     * The early return makes restore and callback happen once even if finish is called twice.
     * Clearing stormsAlive makes every storm's sourceAlive false.
     */
    private fun finish(inst: Instance, natural: Boolean) {
        if (!instances.remove(inst)) return
        inst.stormsAlive = false
        if (inst.driveCamera) {
            val mc = class_310.method_1551()
            mc.field_1690.method_31043(inst.prevPerspective)
            mc.field_1690.field_1842 = inst.prevHideGui
        }
        if (natural) {
            runCatching { onCinematicComplete?.invoke(inst) }
        }
    }

    /**
     * While method_1493 is true nothing advances, so counters freeze. Pending starts run first, so
     * an instance started here gets its tick 1 in the same call.
     */
    fun tick() {
        if (instances.isEmpty() && pendingStarts.isEmpty()) return
        val mc = class_310.method_1551()
        if (mc.method_1493()) return
        tickPendingStarts(mc)
        instances.toList().forEach { tickInstance(it, mc) }
    }

    /**
     * Losing the level drops all queued starts. The decrement comes before the check, so an entry
     * gets 299 lookups.
     */
    private fun tickPendingStarts(mc: class_310) {
        if (pendingStarts.isEmpty()) return
        val level = mc.field_1687
        if (level == null) {
            pendingStarts.clear()
            return
        }
        val iter = pendingStarts.iterator()
        while (iter.hasNext()) {
            val pending = iter.next()
            pending.ticksLeft--
            if (pending.ticksLeft <= 0) {
                iter.remove()
                continue
            }
            // Not loaded yet, or not a class_742: keep waiting until the counter runs out.
            val target = level.method_18470(pending.target) as? class_742 ?: continue
            val isLocal = target == mc.field_1724
            // Remote targets start at once, effects only; the local player waits for
            // localPlayerReady.
            if (isLocal && !localPlayerReady(mc)) continue
            iter.remove()
            // The entry is already removed, so if start still refuses, this request is gone.
            start(target, driveCamera = isLocal, serverDriven = isLocal, shiny = pending.shiny)
        }
    }

    /**
     * Ready means 60 ticks alive, no other cutscene, and either no screen or a class_408 screen.
     */
    private fun localPlayerReady(mc: class_310): Boolean {
        val player = mc.field_1724 ?: return false
        if (player.field_6012 < LOCAL_READY_TICKS) return false
        if (CyrusCutscene.isActive() || PalkiaCutscene.isActive() ||
            LakeGuardianCinematic.isCameraActive() || TutorialIntroCinematic.isActive()) {
            return false
        }
        val screen = mc.field_1755
        return screen == null || screen is class_408
    }

    /**
     * Ends without the callback if the anchor is dead, removed or in another level, or if a camera
     * instance's anchor is no longer mc.field_1724.
     */
    private fun tickInstance(inst: Instance, mc: class_310) {
        val anchorDespawned = !inst.anchor.method_5805() || inst.anchor.method_31481() ||
            inst.anchor.method_37908() != mc.field_1687
        val swappedOut = anchorDespawned ||
            (inst.driveCamera && mc.field_1724 != inst.anchor)

        if (mc.field_1687 == null || swappedOut) {
            finish(inst, natural = false)
            return
        }

        // Re-forced every tick, so a perspective change during the sequence is undone on the next
        // tick.
        if (inst.driveCamera && mc.field_1690.method_31044() != class_5498.field_26665) {
            mc.field_1690.method_31043(class_5498.field_26665)
        }

        // The increment comes before the dispatch, so the first tick handled is 1 and tick 0 never
        // fires events.
        inst.tick++
        val t = inst.tick

        // Each case matches one exact tick; since tick rises by one per call, each fires once.
        when (t) {
            1 -> {
                playAtAnchor(inst, class_3417.field_43154, 0.8f, 0.9f)
            }
            // The trail follows the figure each update until tick 170.
            2 -> {
                spawnStorm(inst, TRAIL, trackingWrapper { jirachiEmitterPos(inst) }, alive = { inst.tick < DEPART_END.toInt() })
            }
            JIRACHI_APPEAR -> {
                val pos = jirachiEmitterPos(inst)
                spawnStorm(inst, POP, fixedWrapper(pos))
                playAt(JIRACHI_CRY, pos, 1.05f, 0.8f)
                if (inst.shiny) {
                    playAt(SHINY_CHIME, pos, 1.1f, 0.8f)
                }
            }
            // The aura follows the figure from 125 and stops at BURST_TICK.
            ORBIT_END.toInt() -> {
                spawnStorm(inst, AURA, trackingWrapper { jirachiEmitterPos(inst) }, alive = { inst.tick < BURST_TICK })
                playAtAnchor(inst, class_3417.field_43154, 1.4f, 0.7f)
            }
            // burstPos is kept so starPos and the late head tracking use a fixed point after the
            // figure leaves.
            BURST_TICK -> {
                val pos = jirachiEmitterPos(inst)
                inst.burstPos = pos
                spawnStorm(inst, BURST, fixedWrapper(pos))
                spawnStorm(inst, FLASH, fixedWrapper(pos))
                playAt(SHINY_CHIME, pos, 1.0f, 1.0f)
                playAt(class_3417.field_14709, pos, 1.7f, 0.55f)
                // Sparkle volley (final burst handled by the star-land block at STAR_LAND).
                playAt(class_3417.field_26980, pos, 1.0f, 0.8f)
                playAt(class_3417.field_26980, pos, 1.26f, 0.8f)
                playAt(class_3417.field_26980, pos, 1.5f, 0.8f)
            }
            // Both star storms live through tick 182 inclusive, the landing tick.
            STAR_SPAWN -> {
                spawnStorm(inst, STAR_HEAD, trackingWrapper { starEmitterPos(inst) }, alive = { inst.tick <= 182 })
                spawnStorm(inst, STAR_TRAIL, trackingWrapper { starEmitterPos(inst) }, alive = { inst.tick <= 182 })
                playAt(JIRACHI_CRY, jirachiEmitterPos(inst), 1.2f, 0.55f)
            }
            // starLanded guards the landing effects against running twice.
            182 -> {
                // Star lands at the player's feet
                if (!inst.starLanded) {
                    inst.starLanded = true
                    val pos = starPos(inst, 0f)
                    spawnStorm(inst, POP, fixedWrapper(pos))
                    playAt(class_3417.field_14627, pos, 1.8f, 0.6f)
                    playAt(class_3417.field_26980, pos, 2.0f, 0.5f)
                }
            }
            // Returns so no arpeggio note plays after finishing.
            DURATION_TICKS -> {
                finish(inst, natural = true); return
            }
        }

        // One note every 10 ticks from 35 to 115 indexes notes 0..8. E.g. t=75 gives index 4, 10
        // semitones, pitch 0.7·2^(10/12) ≈ 1.25.
        if (t >= INTRO_END.toInt() && t < ORBIT_END.toInt()) {
            if ((t - INTRO_END.toInt()) % 10 == 0) {
                val note = ARPEGGIO_SEMITONES[(((t - INTRO_END.toInt()) / 10).coerceIn(0, ARPEGGIO_SEMITONES.lastIndex))]
                playAtAnchor(inst, class_3417.field_26980, 0.7f * 2.0f.pow(note / 12.0f), 0.6f)
            }
        }
        // Fires at 127, 131, 135, 139 and 143 with pitches 1.50, 1.62, 1.74, 1.86, 1.98.
        if (t in 127..143 && (t - 127) % 4 == 0) {
            playAtAnchor(inst, class_3417.field_26980, 1.5f + 0.12f * ((t - 127) / 4), 0.5f)
        }
    }

    private val ARPEGGIO_SEMITONES = intArrayOf(0, 3, 5, 7, 10, 12, 15, 17, 19)

    /**
     * Null when no instance drives the camera; any exception during computation also yields null
     * instead of propagating.
     */
    @JvmStatic
    fun cameraPose(partialTick: Float): CameraPose? {
        val inst = cameraInstance() ?: return null
        return try { computeCameraPose(inst, partialTick)
        } catch (e: Exception) {null}
    }

    /**
     * The position eases from blendFrom (or the eye) to the orbit over 35 ticks, follows the
     * orbit, then eases from 170 back to the eye over 30 ticks.
     */
    private fun computeCameraPose(inst: Instance, partial: Float): CameraPose { val time = inst.tick + partial
        val anchor = inst.anchor

        val feet = anchorFeet(inst, partial)
        val eye = anchor.method_5836(partial)
        val az = inst.camAz0 + CAM_ORBIT_SPEED * time
        val push = easeInOutCubic((time - ORBIT_END) / 20f)
        // E.g. at time 145, push is 1, so the radius is (4 + 0.3·sin 8.7)·0.85 ≈ 3.57.
        val radius = (CAM_RADIUS + 0.3 * sin(time * 0.06)) * (1.0 - CAM_PUSH_IN * push)
        // Orbit height is method_5751 plus 1.05 above the feet, bobbing ±0.22.
        val height = anchor.method_5751() + 1.05 + 0.22 * sin(time * 0.05)
        val orbit = feet.method_1031(cos(az) * radius, height, sin(az) * radius)

        val blendFrom = inst.blendFrom
        val fromPos = if (blendFrom != null) class_243(blendFrom.x, blendFrom.y, blendFrom.z) else eye
        var pos = when {
            time < INTRO_END -> fromPos.method_35590(orbit, easeInOutCubic(time / INTRO_END).toDouble())
            time < OUTRO_START -> orbit
            else -> orbit.method_35590(eye, easeInOutCubic((time - OUTRO_START) / 30f).toDouble())
        }

        // Pull the camera in when it would clip through terrain
        val level = class_310.method_1551().field_1687
        // A ray from chest height to the camera; on a block hit the camera is pulled in to max(hit
        // − 0.3, min(0.45, hit − 0.05)), floored at 0.
        if (level != null) {
            val chest = feet.method_1031(0.0, anchor.method_5751() * 0.72, 0.0)
            val hit = level.method_17742(
                class_3959(chest, pos, class_3959.class_3960.field_23142, class_3959.class_242.field_1348, anchor),
            )
            if (hit.method_17783() == class_239.class_240.field_1332) {
                val toCam = pos.method_1020(chest)
                val dist = toCam.method_1033()
                // E.g. a hit at 2.0 allows 1.7 and a hit at 0.4 allows 0.35. The length check
                // avoids dividing by zero.
                if (dist > 1.0e-4) {
                    val hitDist = hit.method_17784().method_1022(chest)
                    val allowed = max(hitDist - 0.3, min(0.45, hitDist - 0.05)).coerceAtLeast(0.0)
                    if (allowed < dist) pos = chest.method_1019(toCam.method_1021(allowed / dist))
                }
            }
        }

        // Aim the camera
        val chest = feet.method_1031(0.0, anchor.method_5751() * 0.72, 0.0)
        val hover = feet.method_1031(0.0, HOVER_HEIGHT, 0.0)
        // The tilt eases in over 125..137 and out over 157..170, moving the aim up to 65% of the
        // way from chest to the hover point.
        val tiltUp = easeInOutCubic((time - 125f) / 12f) * (1f - easeInOutCubic((time - 157f) / 13f))
        val target = chest.method_35590(hover, 0.65 * tiltUp)
        val dir = target.method_1020(pos)
        val horiz = sqrt(dir.field_1352 * dir.field_1352 + dir.field_1350 * dir.field_1350)
        // Yaw is atan2(−x, z) in degrees and pitch is negated so that looking up is negative, the
        // same convention used in jirachiPose and head tracking.
        val lookYaw = Math.toDegrees(atan2(-dir.field_1352, dir.field_1350)).toFloat()
        val lookPitch = (-Math.toDegrees(atan2(dir.field_1351, horiz))).toFloat()

        val playerYaw = anchor.method_5705(partial)
        val playerPitch = anchor.method_5695(partial)
        val yaw: Float
        val pitch: Float
        when {
            time < INTRO_END -> {
                val w = easeInOutCubic(time / INTRO_END)
                // Rotation blends from the captured camera angles, or the anchor's if none, on the
                // same curve as the position.
                yaw = class_3532.method_17821(w, inst.blendFrom?.yaw ?: playerYaw, lookYaw)
                pitch = class_3532.method_16439(w, inst.blendFrom?.pitch ?: playerPitch, lookPitch)
            }
            time < OUTRO_START -> {
                yaw = lookYaw; pitch = lookPitch
            }
            else -> {
                val w = easeInOutCubic((time - OUTRO_START) / 30f)
                yaw = class_3532.method_17821(w, lookYaw, playerYaw)
                pitch = class_3532.method_16439(w, lookPitch, playerPitch)
            }
        }
        // Stored for shouldHidePlayer, which has no partial tick of its own.
        inst.lastCameraPos = pos
        return CameraPose(pos.field_1352, pos.field_1351, pos.field_1350, yaw, pitch)
    }

    // Hide the anchor player while the camera sits inside or right next to their head.
    @JvmStatic
    fun shouldHidePlayer(player: class_742): Boolean {
        val inst = cameraInstance() ?: return false
        if (player != inst.anchor) return false
        val camPos = inst.lastCameraPos
            ?: inst.blendFrom?.let { class_243(it.x, it.y, it.z) } ?: return true
        return camPos.method_1025(inst.anchor.method_33571()) < PLAYER_HIDE_DISTANCE * PLAYER_HIDE_DISTANCE
    }

    /**
     * All per-run state; only start creates instances.
     */
    class Instance(
        val anchor: class_742,
        val driveCamera: Boolean,
        val serverDriven: Boolean = false,
        val shiny: Boolean = false,
    ) {
        var tick: Int = 0
        var stormsAlive: Boolean = true
        /**
         * Turns the anchor's yaw into an azimuth in the same cos/sin frame as the orbit offsets.
         * E.g. yaw 0 gives atan2(−1, 0) = −π/2, an offset toward −z.
         */
        val camAz0: Float = run {
            val yawRad = Math.toRadians(anchor.method_36454().toDouble()).toFloat()
            // horizontal direction the player faces
            val forward = atan2(-cos(yawRad), sin(yawRad))
            forward
        }
        /**
         * The figure starts 2.4 rad around from the camera; starPos uses the same offset for its
         * sideways bulge.
         */
        val jirachiAz0: Float = camAz0 + 2.4f
        var prevHideGui = false
        var prevPerspective: class_5498 = class_5498.field_26664
        var blendFrom: CameraPose? = null
        var lastCameraPos: class_243? = null
        /**
         * NaN until the first applyHeadTracking seeds it from the real head rotation.
         */
        var headRelYaw = Float.NaN
        var headPitch = 0f
        var headVelYaw = 0f
        var headVelPitch = 0f
        var headGlancing = false
        /**
         * NaN makes the first frame's dt 0, so the spring does not jump.
         */
        var headTrackTime = Float.NaN
        var burstPos: class_243? = null
        var starLanded = false
        val jirachiState = FloatingState()
        var lastRenderNanos: Long = 0L
    }

    /**
     * Fields are exposed with JvmField for direct access from Java.
     */
    class CameraPose(
        @JvmField val x: Double,
        @JvmField val y: Double,
        @JvmField val z: Double,
        @JvmField val yaw: Float,
        @JvmField val pitch: Float,
    )

    private class PendingStart(val target: UUID, val shiny: Boolean, var ticksLeft: Int)

    /**
     * Returns the live list itself, so entries change as tick starts and finishes instances.
     */
    fun activeInstances(): kotlin.collections.List<Instance> = instances

    /**
     * Null before tick 2, from 170 on, and once scale reaches 0. Yaw follows the travel direction
     * sampled 0.6 ticks ahead, turns to face the camera over 125..133, and back over 145..149.
     */
    fun jirachiPose(inst: Instance, partial: Float): JirachiPose? {
        val time = inst.tick + partial
        if (time < JIRACHI_ENTER) return null
        if (time >= DEPART_END) return null

        val anchor = inst.anchor
        val feet = anchorFeet(inst, partial)

        // Root pose
        val pos = jirachiPosCore(inst, time, feet)
        val ahead = jirachiPosCore(inst, time + 0.6f, feet)
        val dx = ahead.field_1352 - pos.field_1352
        val dz = ahead.field_1350 - pos.field_1350
        // When the figure barely moves, the anchor's yaw stands in for a direction.
        val travelYaw = if (dx * dx + dz * dz > 1e-6) Math.toDegrees(atan2(-dx, dz)).toFloat()
        else anchor.method_36454()
        // Face the camera
        val hoverBlend = easeInOutCubic((time - ORBIT_END) / 8f)
        val departBlend = easeInOutCubic((time - BURST_TICK) / 4f)
        val faceCamW = hoverBlend * (1f - departBlend)
        val camPos = class_310.method_1551().field_1773.method_19418().method_19326()
        val toCam = camPos.method_1020(pos)
        val faceCamYaw = Math.toDegrees(atan2(-toCam.field_1352, toCam.field_1350)).toFloat()

        val yaw = class_3532.method_17821(faceCamW, travelYaw, faceCamYaw)

        // Acro flourishes
        val departU = ((time - BURST_TICK) / 25f).coerceIn(0f, 1f)
        val spiralP = ((time - JIRACHI_APPEAR) / 113f).coerceIn(0f, 1f)
        val roll = (-14f * sin(Math.PI.toFloat() * spiralP.coerceAtMost(0.98f))) * (1f - hoverBlend) +
                (-22f * cos(departU * 10f)) * (1f - departU) * departBlend
        // Shrinks from 1 to 0 over 166..170, e.g. 0.5 at 168.
        val scale = 1.0f - ((time - (DEPART_END - 4f)) / 4f).coerceIn(0f, 1f)
        if (scale <= 0f) return null

        return JirachiPose(pos, yaw, roll, scale)
    }

    /**
     * sweep = (2p + p²)·2π gives three accelerating turns by p=1. The radius eases from 2.7 to
     * 0.95 with a 0.18 ripple, and the height smoothsteps from 0.55 to 2.9 with a bob.
     */
    private fun jirachiPosCore(inst: Instance, time: Float, feet: class_243): class_243 {

        val u = (time - JIRACHI_APPEAR).coerceAtLeast(0f)
        val p = (u / 113f).coerceIn(0f, 1f)
        val sweep = (2.0f * p + 1.0f * p * p) * (2f * Math.PI).toFloat()
        val az = inst.jirachiAz0 - sweep
        val radius = (class_3532.method_16439(easeInOutSine(p), 2.7f, 0.95f) + 0.18f * sin(3.0f * sweep)).toDouble()
        val heightBase = class_3532.method_16439(p * p * (3f - 2f * p), 0.55f, 2.9f)
        val height = (heightBase + 0.12f * sin(time * 0.35f)).toDouble()
        val spiral = feet.method_1031(cos(az) * radius, height, sin(az) * radius)

        // The figure approaches along from, its distance falling as 45·(1−a)², e.g. 11.25 at
        // a=0.5, plus a sideways wiggle that is zero at both ends.
        if (time < JIRACHI_APPEAR) {
            val a = ((time - JIRACHI_ENTER) / (JIRACHI_APPEAR - JIRACHI_ENTER)).coerceIn(0f, 1f)
            // Fly in from the camera side
            val fn = inst.camAz0
            val from = class_243(-cos(fn).toDouble() * 0.75, 0.95, -sin(fn).toDouble() * 0.75).method_1029()
            val perp = class_243(sin(fn).toDouble(), 0.0, -cos(fn).toDouble())
            val dist = 45.0 * (1.0 - a) * (1.0 - a)
            val wiggle = sin(a * 10f).toDouble() * 1.2 * a * (1.0 - a)
            return spiral.method_1019(from.method_1021(dist)).method_1019(perp.method_1021(wiggle))
        }
        // Orbit
        if (time < ORBIT_END) return spiral

        // Hover
        val hoverAz = az - 0.05f * (time - ORBIT_END)
        val hover = feet.method_1031(cos(hoverAz) * 0.15, HOVER_HEIGHT + 0.1 * sin(time * 0.3), sin(hoverAz) * 0.15)
        val hovering = spiral.method_35590(hover, easeInOutCubic((time - ORBIT_END) / 8f).toDouble())
        if (time < BURST_TICK) return hovering

        // Departure
        val departU = ((time - BURST_TICK) / 25f).coerceIn(0f, 1f)
        val azCam = inst.camAz0 + 1.5184364f
        val away = class_243(-cos(azCam).toDouble() * 0.75, 0.95, -sin(azCam).toDouble() * 0.75).method_1029()
        val perp = class_243(sin(azCam).toDouble(), 0.0, -cos(azCam).toDouble())
        val travel = 42.0 * departU * departU
        val wiggle = sin(departU * 10f).toDouble() * 1.4 * (1.0 - departU)
        return hovering.method_1019(away.method_1021(travel)).method_1019(perp.method_1021(wiggle))
    }

    /**
     * Uses the integer tick and method_19538 with no partial, because storms sample it once per
     * update.
     */
    private fun jirachiEmitterPos(inst: Instance): class_243 {
        val feet = inst.anchor.method_19538()
        val f = inst.tick.toFloat()
        return jirachiPosCore(inst, f, feet)
    }

    // The star's flight from the burst point down to the player's feet
    private fun starPos(inst: Instance, partial: Float): class_243 {
        val start = inst.burstPos ?: anchorFeet(inst, partial).method_1031(0.0, HOVER_HEIGHT, 0.0)
        val time = inst.tick + partial
        val s = ((time - STAR_SPAWN) / (STAR_LAND - STAR_SPAWN)).coerceIn(0f, 1f)
        val se = (s * s).toDouble()
        val lateral = class_243(cos(inst.camAz0 + 2.4f).toDouble(), 0.0, sin(inst.camAz0 + 2.4f).toDouble())
        val control = start.method_1019(lateral.method_1021(2.0)).method_1031(0.0, 0.6, 0.0)
        val end = anchorFeet(inst, partial).method_1031(0.0, 0.1, 0.0)
        val a = start.method_35590(control, se)
        val b = control.method_35590(end, se)
        return a.method_35590(b, se)
    }

    private fun starEmitterPos(inst: Instance): class_243 = starPos(inst, 0f)


    /**
     * Skips when saved poses already exist, so originals are never replaced by overwritten values
     * before afterEntitiesRender.
     */
    fun beforeEntitiesRender(partialTick: Float) {
        if (instances.isEmpty() || savedHeadPoses.isNotEmpty()) return
        for (inst in instances) applyHeadTracking(inst, partialTick)
    }

    /**
     * Weight w ramps up over 6..18 and down over 145..173. At w ≤ 0 the head is left alone and
     * nothing is saved.
     */
    private fun applyHeadTracking(inst: Instance, partialTick: Float) {
        val anchor = inst.anchor
        val time = inst.tick + partialTick

        val w = minOf(
            easeInOutCubic((time - 6f) / 12f),
            1f - easeInOutCubic((time - BURST_TICK) / 28f),
        ).coerceIn(0f, 1f)
        if (w <= 0f) return

        // After 170 the head aims at burstPos; if that is null, tracking stops.
        val target = if (time < DEPART_END) jirachiPosCore(inst, time, anchorFeet(inst, partialTick))
        else inst.burstPos ?: return
        val eye = anchor.method_5836(partialTick)
        val dir = target.method_1020(eye)
        val horiz = sqrt(dir.field_1352 * dir.field_1352 + dir.field_1350 * dir.field_1350)
        val lookYaw = Math.toDegrees(atan2(-dir.field_1352, dir.field_1350)).toFloat()
        val lookPitch = (-Math.toDegrees(atan2(dir.field_1351, horiz))).toFloat()

        // Body yaw, head yaw and pitch interpolated at this partial tick.
        val bodyYaw = class_3532.method_17821(partialTick, anchor.field_6220, anchor.field_6283)
        val realYaw = class_3532.method_17821(partialTick, anchor.field_6259, anchor.field_6241)
        val realPitch = class_3532.method_16439(partialTick, anchor.field_6004, anchor.method_36455())

        val desiredRel = (class_3532.method_15393(lookYaw - bodyYaw) * HEAD_TRACK_STRENGTH)
            .coerceIn(-HEAD_MAX_REL_YAW, HEAD_MAX_REL_YAW)
        val desiredPitch = (lookPitch * HEAD_TRACK_STRENGTH).coerceIn(HEAD_PITCH_MIN, HEAD_PITCH_MAX)

        // dt is clamped to 0..5 ticks, so a long frame gap cannot fling the spring.
        val dt = if (inst.headTrackTime.isNaN()) 0f
        else (time - inst.headTrackTime).coerceIn(0f, 5f)
        inst.headTrackTime = time
        // The first frame seeds the spring from the real head so the blend starts where the head
        // already is.
        if (inst.headRelYaw.isNaN()) {
            inst.headRelYaw = class_3532.method_15393(realYaw - bodyYaw).coerceIn(-HEAD_MAX_REL_YAW, HEAD_MAX_REL_YAW)
            inst.headPitch = realPitch.coerceIn(HEAD_PITCH_MIN, HEAD_PITCH_MAX)
        }

        val errYaw = desiredRel - inst.headRelYaw
        val errPitch = desiredPitch - inst.headPitch
        // Hysteresis: a large error starts a glance, and only a small, slow state ends it.
        if (!inst.headGlancing) {
            if (abs(errYaw) > GLANCE_TRIGGER_YAW || abs(errPitch) > GLANCE_TRIGGER_PITCH) inst.headGlancing = true
        } else if (abs(errYaw) < GLANCE_SETTLE && abs(errPitch) < GLANCE_SETTLE
            && abs(inst.headVelYaw) < 0.5f && abs(inst.headVelPitch) < 0.5f) {
            inst.headGlancing = false
        }
        val k = if (inst.headGlancing) SPRING_GLANCE_K else SPRING_HOLD_K
        val c = if (inst.headGlancing) SPRING_GLANCE_C else SPRING_HOLD_C
        // Integrated in sub-steps of at most one tick, velocity first, e.g. dt 2.5 runs steps of
        // 1, 1 and 0.5.
        var remaining = dt
        while (remaining > 0f) {
            val step = minOf(1f, remaining)
            remaining -= step
            inst.headVelYaw += ((desiredRel - inst.headRelYaw) * k - inst.headVelYaw * c) * step
            inst.headVelPitch += ((desiredPitch - inst.headPitch) * k - inst.headVelPitch * c) * step
            inst.headRelYaw += inst.headVelYaw * step
            inst.headPitch += inst.headVelPitch * step
        }

        // Idle sway from two incommensurate sines per axis, cut to 40% while glancing.
        val swayScale = if (inst.headGlancing) 0.4f else 1f
        val swayYaw = (1.3f * sin(time * 0.113f) + 0.7f * sin(time * 0.071f + 1.7f)) * swayScale
        val swayPitch = (0.9f * sin(time * 0.097f + 0.5f) + 0.5f * sin(time * 0.059f + 2.1f)) * swayScale
        // Final angles blend by w between the real rotation and the tracked one, so tracking fades
        // in and out.
        val outYaw = class_3532.method_17821(w, realYaw, bodyYaw + inst.headRelYaw + swayYaw)
        val outPitch = class_3532.method_16439(w, realPitch,
            (inst.headPitch + swayPitch).coerceIn(HEAD_PITCH_MIN - 2f, HEAD_PITCH_MAX + 2f))

        // Saves first, then sets current and previous values alike so any render partial yields
        // outYaw.
        savedHeadPoses.add(SavedHeadPose(anchor, anchor.field_6241, anchor.field_6259, anchor.method_36455(), anchor.field_6004))
        anchor.field_6241 = outYaw
        anchor.field_6259 = outYaw
        anchor.method_36457(outPitch)
        anchor.field_6004 = outPitch
    }

    /**
     * Restores every saved anchor and empties the list, which re-arms beforeEntitiesRender.
     */
    fun afterEntitiesRender() {
        if (savedHeadPoses.isEmpty()) return
        for (saved in savedHeadPoses) {
            saved.anchor.field_6241 = saved.yHeadRot
            saved.anchor.field_6259 = saved.yHeadRotO
            saved.anchor.method_36457(saved.xRot)
            saved.anchor.field_6004 = saved.xRotO
        }
        savedHeadPoses.clear()
    }

    /**
     * The smaller of the in and out ramps, e.g. tick 190 gives an out value of 1 − ease(0.5) =
     * 0.5.
     */
    fun letterboxProgress(partialTick: Float): Float {
        val inst = cameraInstance() ?: return 0f
        val time = inst.tick + partialTick
        val inP = easeInOutCubic(time / LETTERBOX_TICKS)
        val outP = 1f - easeInOutCubic((time - (DURATION_TICKS - LETTERBOX_TICKS)) / LETTERBOX_TICKS)
        return minOf(inP, outP).coerceIn(0f, 1f)
    }

    private fun anchorFeet(inst: Instance, partial: Float): class_243 = inst.anchor.method_30950(partial)

    /**
     * Identity matrix from a fresh class_4587, with the position set once.
     */
    private fun fixedWrapper(pos: class_243): MatrixWrapper {
        val wrapper = MatrixWrapper()
        wrapper.updateMatrix(class_4587().method_23760().method_23761())
        wrapper.updatePosition(pos)
        return wrapper
    }

    /**
     * The update function re-reads the supplier on every wrapper update; the initial set keeps the
     * first frame right.
     */
    private fun trackingWrapper(posSupplier: () -> class_243): MatrixWrapper {
        val wrapper = MatrixWrapper()
        wrapper.updateMatrix(class_4587().method_23760().method_23761())
        wrapper.setUpdateFunction { given ->
            given.updatePosition(posSupplier())
        }
        wrapper.updatePosition(posSupplier())
        return wrapper
    }

    /**
     * Each storm gets its own MoLang runtime. It silently does nothing without a level or a known
     * effect, and exceptions are swallowed. sourceAlive combines the instance flag with the
     * storm's own window.
     */
    private fun spawnStorm(
        inst: Instance,
        effectId: class_2960,
        wrapper: MatrixWrapper,
        alive: () -> Boolean = { true },
    ) {
        runCatching {
            val world = class_310.method_1551().field_1687 ?: return
            val effect = BedrockParticleOptionsRepository.getEffect(effectId) ?: return
            val runtime = ClientMoLangFunctions.setupClient(MoLangFunctions.setup(MoLangRuntime()))
            ParticleStorm(
                effect,
                wrapper,
                wrapper,
                world,
                sourceAlive = { inst.stormsAlive && alive() },
                runtime = runtime,
            ).spawn()
        }
    }

    /**
     * Plays at the anchor's eye position with partial 1.
     */
    private fun playAtAnchor(inst: Instance, sound: class_3414, pitch: Float, volume: Float) =
        playAt(sound, inst.anchor.method_5836(1f), pitch, volume)

    /**
     * Note that method_8486 takes volume before pitch, the reverse of this method's parameters.
     * Category is class_3419.field_15248.
     */
    private fun playAt(sound: class_3414, pos: class_243, pitch: Float, volume: Float) {
        runCatching {
            val level = class_310.method_1551().field_1687 ?: return
            level.method_8486(pos.field_1352, pos.field_1351, pos.field_1350, sound, class_3419.field_15248, volume, pitch, false)
        }
    }

    /**
     * The input is clamped, so values outside 0..1 give 0 or 1. E.g. 0.25 gives 0.0625 and 0.75
     * gives 0.9375.
     */
    private fun easeInOutCubic(t: Float): Float {
        val x = t.coerceIn(0f, 1f)
        return if (x < 0.5f) 4f * x * x * x else 1f - (-2f * x + 2f).pow(3) / 2f
    }

    /**
     * Clamped sine ease: 0.5 gives 0.5 and 0.25 gives about 0.146.
     */
    private fun easeInOutSine(t: Float): Float {
        val x = t.coerceIn(0f, 1f)
        return -(cos(Math.PI.toFloat() * x) - 1f) / 2f
    }

    /**
     * pos, yaw, roll and scale for rendering the figure, produced only by jirachiPose.
     */
    class JirachiPose(val pos: class_243, val yaw: Float, val roll: Float, val scale: Float)
}
