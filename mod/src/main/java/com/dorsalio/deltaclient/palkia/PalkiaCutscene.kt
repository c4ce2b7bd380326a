/*
 * Runs a scripted client-side camera shot. Server and event calls queue one start in pendingStart,
 * and tick() fires it once the level, player, screen and any tracked entity are ready. tick() then
 * advances the single live Instance until its totalTicks elapse. Each frame the renderer reads
 * cameraPose, rollDegrees, letterboxProgress and shouldHidePlayer, which all work from that same
 * Instance and return neutral values when none is live. A shot eases from the camera pose captured
 * at start into a framed view of the focus, holds while dollying in or pulling back, then eases
 * back to the player's eye. Intro end, outro start, cry tick and length come from Instance getters
 * chosen by shot kind: event, Darkrai defeat, Darkrai entrance, origin transformation or standard.
 */
package com.dorsalio.deltaclient.palkia

import com.bedrockk.molang.runtime.MoLangRuntime
import com.cobblemon.mod.common.api.molang.MoLangFunctions.setup
import com.cobblemon.mod.common.client.ClientMoLangFunctions.setupClient
import com.cobblemon.mod.common.client.particle.BedrockParticleOptionsRepository
import com.cobblemon.mod.common.client.particle.ParticleStorm
import com.cobblemon.mod.common.client.render.MatrixWrapper
import com.cobblemon.mod.common.util.cobblemonResource
import com.dorsalio.deltaclient.lakeguardian.LakeGuardianCinematic
import com.dorsalio.deltaclient.network.palkia.DarkraiDefeatCutscenePacket
import com.dorsalio.deltaclient.tutorial.TutorialIntroCinematic
import com.dorsalio.deltaclient.util.assetResource
import com.dorsalio.deltaclient.wish.WishCinematic
import kotlin.math.PI
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin
import kotlin.math.sqrt
import kotlin.random.Random
import net.minecraft.class_239
import net.minecraft.class_243
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_3414
import net.minecraft.class_3419
import net.minecraft.class_3532
import net.minecraft.class_3959
import net.minecraft.class_408
import net.minecraft.class_4587
import net.minecraft.class_5498
import net.minecraft.class_742

/**
 * Letterboxed third-person cinematic camera for the Palkia shots (standard, origin
 * transformation and portal reveal), the Darkrai entrance and defeat, and scripted
 * event shots.
 */
object PalkiaCutscene {

    /**
     * Particle effect ids for the portal-reveal burst, flash and helix arms. spawnStorm skips the
     * spawn silently if the repository has no effect for an id.
     */
    private val RED_CHAIN_HELIX: class_2960 = assetResource("lake_chain_helix")
    private val RED_CHAIN_BURST: class_2960 = assetResource("lake_chain_burst")
    private val RED_CHAIN_FLASH: class_2960 = assetResource("lake_chain_flash")

    /** Dialga's cry, played for a Dialga portal reveal. */
    private val DIALGA_CRY: class_3414 =
        class_3414.method_47908(cobblemonResource("pokemon.dialga.cry"))

    /** Palkia's cry, played for a Palkia portal reveal. */
    private val PALKIA_CRY: class_3414 =
        class_3414.method_47908(cobblemonResource("pokemon.palkia.cry"))

    /** Camera roll at the full hold (degrees). */
    private const val ROLL_DEGREES = -5.5f

    /** Side offset from the focus actor (blocks). */
    private const val SIDE_OFFSET = 1.7

    /** Initial back offset behind the player (blocks). */
    private const val BACK_OFFSET = 0.9

    /** Camera height above the player's eye (blocks). */
    private const val HEIGHT_OFFSET = 0.55

    /** Fraction of the horizontal player→focus distance the shot starts advanced along. */
    private const val CLOSE_IN_FRACTION = 0.45

    /** Never let the dolly bring the lens closer than this to the focus (blocks). */
    private const val MIN_STANDOFF = 7.0

    /** Extra forward translation over the hold (blocks). */
    private const val DOLLY_BLOCKS = 2.4

    /** Framing for the origin transformation shot. */
    private const val ORIGIN_STANDOFF = 16.0
    /**
     * The origin shot starts this far sideways and this high above the player eye, and the dolly
     * then adds ORIGIN_DOLLY_BLOCKS forward.
     */
    private const val ORIGIN_SIDE_OFFSET = 4.0
    private const val ORIGIN_HEIGHT_OFFSET = 1.4
    private const val ORIGIN_DOLLY_BLOCKS = 1.0

    /** Cry tick for the origin transformation shot. */
    private const val ORIGIN_CRY_TICK = 70

    /** Shake duration after the cry (ticks). */
    private const val SHAKE_TICKS = 26f

    /** Peak yaw/pitch shake at the cry (degrees). */
    private const val SHAKE_MAX_DEGREES = 2.6f
    /**
     * shouldHidePlayer compares against this value squared.
     */
    private const val PLAYER_HIDE_DISTANCE = 1.0

    /** Tick and time budget for a queued start before it is dropped. */
    private const val PENDING_START_TICKS = 60
    /**
     * Whichever limit runs out first drops the start. Ticks only count while tick() runs unpaused,
     * but the millisecond deadline keeps running during a pause.
     */
    private const val PENDING_START_MAX_MS = 3000L

    /**
     * The single live shot. finish only clears it when handed this exact object.
     */
    private var instance: Instance? = null

    /** A start queued until the client is ready to run it. */
    private var pendingStart: PendingStart? = null

    /** Invoked when a cutscene that notifies the server has started. */
    var onCutsceneStarted: (() -> Unit)? = null

    /** True while the cinematic camera (and thus the letterbox bars) is active. */
    @JvmStatic
    fun isActive(): Boolean = instance != null

    /** Queue a start ordered by the server; it fires once the client is ready. */
    fun queueServerStart(
        focus: class_243,
        originTransformation: Boolean,
        notifyServer: Boolean = true,
        portalReveal: Boolean = false,
        portalBoss: String? = null,
    ) {
        // Only one start can be queued. This replaces any earlier pending start and does not end a
        // shot that is already running.
        pendingStart = PendingStart(
            focus = focus,
            originTransformation = originTransformation,
            notifyServer = notifyServer,
            portalReveal = portalReveal,
            portalBoss = portalBoss,
            darkraiEntrance = null,
            darkraiDefeat = null,
            ticksLeft = PENDING_START_TICKS,
            deadlineMillis = System.currentTimeMillis() + PENDING_START_MAX_MS,
        )
    }

    /** Queue the Darkrai entrance shot, framed above the landing spot. */
    fun queueDarkraiEntrance(entityId: Int, landing: class_243, landingYaw: Float) {
        // The focus is the landing offset by (0, 2, 0). The entity id makes tickPendingStart wait
        // for that entity and lets computeCameraPose aim at it.
        pendingStart = PendingStart(
            focus = landing.method_1031(0.0, 2.0, 0.0),
            originTransformation = false,
            notifyServer = true,
            portalReveal = false,
            portalBoss = null,
            darkraiEntrance = DarkraiEntrance(entityId, landing, landingYaw),
            darkraiDefeat = null,
            ticksLeft = PENDING_START_TICKS,
            deadlineMillis = System.currentTimeMillis() + PENDING_START_MAX_MS,
        )
    }

    /** Queue the Darkrai defeat shot from the packet's start position and facing. */
    fun start(packet: DarkraiDefeatCutscenePacket) {
        // The live shot must end first because the private start refuses to run while instance is
        // non-null, so the defeat shot would otherwise be dropped.
        clear()
        val start = class_243(packet.startX, packet.startY, packet.startZ)
        pendingStart = PendingStart(
            focus = start.method_1031(0.0, 2.0, 0.0),
            originTransformation = false,
            notifyServer = true,
            portalReveal = false,
            portalBoss = null,
            darkraiEntrance = null,
            darkraiDefeat = DarkraiDefeat(packet.entityId, start, packet.facingYaw),
            ticksLeft = PENDING_START_TICKS,
            deadlineMillis = System.currentTimeMillis() + PENDING_START_MAX_MS,
        )
    }

    /** Server ordered the cutscene to stop: drops any queued start and ends any live shot. */
    fun serverCancel() {
        clear()
    }

    /**
     * Queue a cinematic shot for a scripted event, framed on a world position instead of
     * an actor. Sizing is clamped and the cry tick kept inside the shot.
     */
    fun queueEventStart(focus: class_243, accentArgb: Int, totalTicks: Int, cryTick: Int, zoomOut: Boolean = false) {
        // Example: a totalTicks of 1000 becomes 600 and a cryTick of 700 then becomes 600. A
        // totalTicks of 20 becomes 60.
        val clamped = totalTicks.coerceIn(60, 600)
        // An accent of 0 counts as unset and is replaced by a fixed ARGB constant.
        val shot = EventShot(
            accentArgb = if (accentArgb == 0) 0xB4E8A8F0.toInt() else accentArgb,
            totalTicks = clamped,
            cryTick = cryTick.coerceIn(0, clamped),
            zoomOut = zoomOut,
        )
        // Event shots never invoke onCutsceneStarted, because notifyServer is false here.
        pendingStart = PendingStart(
            focus = focus,
            originTransformation = false,
            notifyServer = false,
            portalReveal = false,
            portalBoss = null,
            darkraiEntrance = null,
            darkraiDefeat = null,
            ticksLeft = PENDING_START_TICKS,
            deadlineMillis = System.currentTimeMillis() + PENDING_START_MAX_MS,
            eventShot = shot,
        )
    }

    /** Drop a queued event shot and end an active one immediately. */
    fun cancelEvent() {
        // Only event starts and event shots are affected. A queued or running Palkia or Darkrai
        // shot survives this call.
        if (pendingStart?.eventShot != null) pendingStart = null
        instance?.let { if (it.eventShot != null) finish(it) }
    }

    /** Accent color the letterbox bars tint toward for the active cutscene (ARGB). */
    fun letterboxAccent(): Int = instance?.eventShot?.accentArgb ?: 0xB4E896C8.toInt()

    /** Drop the queued start and stop any live cutscene. */
    fun clear() {
        pendingStart = null
        // finish also clears stormsAlive, so portal-reveal particles stop with the shot.
        instance?.let { finish(it) }
    }

    /**
     * Starts a shot at once with the given anchor. It returns without effect if a shot,
     * CyrusCutscene or TutorialIntroCinematic is active, there is no level, or the anchor fails
     * method_5805. tickPendingStart nulls pendingStart before calling this, so a refused start is
     * lost rather than retried.
     */
    private fun start(
        anchor: class_742,
        focus: class_243,
        originTransformation: Boolean,
        notifyServer: Boolean,
        portalReveal: Boolean,
        portalBoss: String?,
        darkraiEntrance: DarkraiEntrance?,
        darkraiDefeat: DarkraiDefeat?,
        eventShot: EventShot? = null,
    ) {
        val mc = class_310.method_1551()
        if (instance != null ||
            CyrusCutscene.isActive() ||
            TutorialIntroCinematic.isActive() ||
            mc.field_1687 == null ||
            !anchor.method_5805()
        ) return
        // Also refuses when the camera entity is set to something other than the anchor.
        if (mc.field_1719 != null && mc.field_1719 !== anchor) return
        // Lake guardian and wish cinematics yield to this camera.
        if (LakeGuardianCinematic.isCameraActive()) {
            LakeGuardianCinematic.clear()
        }
        if (WishCinematic.isActive()) {
            WishCinematic.clear()
        }
        val next = Instance(anchor, focus, originTransformation, portalReveal, portalBoss, darkraiEntrance, darkraiDefeat, eventShot)
        // The GUI flag and camera type are saved before being overwritten, so finish can restore
        // them.
        next.prevHideGui = mc.field_1690.field_1842
        next.prevCameraType = mc.field_1690.method_31044()
        // Blend from the current camera pose, so the handoff is seamless.
        val from = mc.field_1773.method_19418()
        // The captured position and angles become the intro's blend source in computeCameraPose.
        // They are also the fallback position in shouldHidePlayer until the first pose is solved.
        next.blendFrom = CameraPose(
            from.method_19326().field_1352,
            from.method_19326().field_1351,
            from.method_19326().field_1350,
            from.method_19330(),
            from.method_19329(),
        )

        // Forces the camera type to class_5498.field_26665 and sets field_1842. tick() re-asserts
        // this camera type every tick while the shot runs.
        mc.field_1690.method_31043(class_5498.field_26665)
        mc.field_1690.field_1842 = true
        instance = next
        // Exceptions from the callback are swallowed, so a failing listener cannot undo a start
        // that has already taken effect.
        if (notifyServer) runCatching { onCutsceneStarted?.invoke() }
    }

    private fun finish(inst: Instance) {
        // The identity check means a finish for an old instance cannot end a newer shot, and
        // repeated calls do nothing.
        if (instance !== inst) return
        // Every storm of this instance checks this flag in its sourceAlive lambda, so particle
        // emission ends with the shot.
        inst.stormsAlive = false
        instance = null
        val mc = class_310.method_1551()
        // Event shots restore the camera the player had; the other shots return to first person.
        mc.field_1690.method_31043(
            if (inst.eventShot != null) inst.prevCameraType else class_5498.field_26664,
        )
        mc.field_1690.field_1842 = inst.prevHideGui
    }

    /** Drives the start + per-tick state. Called every client tick. */
    fun tick() {
        val mc = class_310.method_1551()
        // While mc.method_1493() is true nothing advances: neither the queued start's tick budget
        // nor the shot clock.
        if (mc.method_1493()) return
        // The pending start is serviced first, so a shot started here already gets its first
        // increment, to tick 1, in this same call.
        tickPendingStart(mc)
        val inst = instance ?: return
        // Ends the shot if the level is gone, the local player is no longer the anchor, or the
        // anchor fails method_5805, is method_31481, or sits in another level.
        if (mc.field_1687 == null || mc.field_1724 !== inst.anchor || !inst.anchor.method_5805() ||
            inst.anchor.method_31481() || inst.anchor.method_37908() !== mc.field_1687
        ) {
            finish(inst)
            return
        }
        val entrance = inst.darkraiEntrance
        if (entrance != null) {
            // An entrance shot cannot continue without its entity. The defeat shot instead keeps
            // aiming at the last tracked point.
            val videoBoss = mc.field_1687?.method_8469(entrance.entityId)
            if (videoBoss == null || !videoBoss.method_5805() || videoBoss.method_31481()) {
                finish(inst)
                return
            }
        }
        // Other code may change the camera type mid-shot, and setting it back each tick keeps
        // field_26665 for the whole shot.
        if (mc.field_1690.method_31044() != class_5498.field_26665) {
            mc.field_1690.method_31043(class_5498.field_26665)
        }
        inst.tick++

        // Begin the outro once the defeated entity is gone or has finished its flight.
        val defeat = inst.darkraiDefeat
        // defeatOutroStart is latched once. The outro begins on the first tick the entity is
        // missing or removed, or, from tick 84 on, when its position is within the 0.25 threshold
        // of defeat.end. If none of these happens, outroStart falls back to 200, giving a 220-tick
        // shot.
        if (defeat != null) {
            val boss = mc.field_1687?.method_8469(defeat.entityId)
            if (inst.defeatOutroStart == null &&
                (boss == null || boss.method_31481() ||
                    (inst.tick >= DARKRAI_DEFEAT_FLIGHT_END &&
                        boss.method_19538().method_1025(defeat.end) < 0.25))
            ) inst.defeatOutroStart = inst.tick.toFloat()
        }

        // Portal reveal: a burst and flash at the focus plus two helix arms spiralling around it.
        if (inst.portalReveal && inst.tick == PORTAL_REVEAL_PARTICLE_TICK) {
            // The burst and flash are fixed at the focus offset by (0, 1.6, 0). Each helix arm
            // gets a tracking wrapper that recomputes its position from inst.tick, and its alive
            // lambda stops it after tick 72.
            val eye = inst.focus.method_1031(0.0, 1.6, 0.0)
            spawnStorm(inst, RED_CHAIN_BURST, fixedWrapper(eye))
            spawnStorm(inst, RED_CHAIN_FLASH, fixedWrapper(eye))
            for (apex in 0 until 2) {
                val wrapper = trackingWrapper { portalHelixEmitterPos(inst, apex) }
                spawnStorm(inst, RED_CHAIN_HELIX, wrapper) { inst.tick <= PORTAL_REVEAL_PARTICLE_END }
            }
        }

        // Camera shake fires at the cry hit.
        inst.prevShakeYaw = inst.shakeYaw
        // Previous shake values are stored before new ones are rolled, so computeCameraPose and
        // rollDegrees can interpolate between the last two ticks by partialTick.
        inst.prevShakePitch = inst.shakePitch

        // Portal-boss variants play their cry at the cry tick.
        val cryTick = inst.cryTick
        // Only portal reveals play a cry. Other shot kinds use cryTick just to time the shake.
        if (inst.portalReveal && inst.tick == cryTick) playPortalCry(inst)
        // This is negative before the cry, so the shake window below opens exactly at cryTick.
        val sinceCry = (inst.tick - cryTick).toFloat()
        val shakeTicks = if (inst.zoomOut) ZOOM_SHAKE_TICKS else SHAKE_TICKS
        // Example, a standard shot with cryTick 60: at tick 73 sinceCry is 13, so the amplitude is
        // 2.6 × (1 − 13/26) = 1.3 degrees. A zoom-out shot at sinceCry 24 gives 4.5 × (1 − 0.25) =
        // 3.375.
        if (sinceCry in 0f..shakeTicks) {
            val amp = if (inst.zoomOut) {
                // Stronger shake that decays quadratically
                val s = sinceCry / shakeTicks
                ZOOM_SHAKE_MAX_DEGREES * (1f - s * s)
            } else {
                SHAKE_MAX_DEGREES * (1f - sinceCry / SHAKE_TICKS)
            }
            // Each tick draws a fresh random offset in [−amp, amp) for yaw and pitch
            // independently.
            inst.shakeYaw = (Random.nextFloat() * 2f - 1f) * amp
            inst.shakePitch = (Random.nextFloat() * 2f - 1f) * amp
        } else {
            inst.shakeYaw = 0f; inst.shakePitch = 0f
        }

        // totalTicks is a getter, so a defeat shot's end tick moves once defeatOutroStart is
        // latched.
        if (inst.tick >= inst.totalTicks) finish(inst)
    }

    /**
     * Fires the queued start once the player is ready, or drops it after its tick or
     * time budget runs out.
     */
    private fun tickPendingStart(mc: class_310) {
        val pending = pendingStart ?: return
        // Leaving the level drops a queued start outright.
        if (mc.field_1687 == null) { pendingStart = null; return }
        // The budget is counted down before the readiness checks, so time spent waiting on a
        // screen or entity still uses it up.
        pending.ticksLeft--
        if (pending.ticksLeft <= 0 || System.currentTimeMillis() > pending.deadlineMillis) {
            pendingStart = null
            return
        }
        if (CyrusCutscene.isActive() || TutorialIntroCinematic.isActive()) return
        val player = mc.field_1724 ?: return
        // Wait while any screen other than chat is open.
        val screen = mc.field_1755
        if (screen != null && screen !is class_408) return
        // Waits until the player's field_6012 reaches 5.
        if (player.field_6012 < 5) return
        // Entity-bound cinematics wait for a live player and a live tracked entity in the local level.
        val bossId = pending.darkraiEntrance?.entityId ?: pending.darkraiDefeat?.entityId
        if (bossId != null) {
            // Boss shots also wait while any shot is live, so they stay queued instead of being
            // passed to start and lost.
            if (instance != null || !player.method_5805() || player.method_31481() ||
                player.method_37908() !== mc.field_1687) return
            if (mc.field_1719 != null && mc.field_1719 !== player) return
            val videoBoss = mc.field_1687?.method_8469(bossId)
            if (videoBoss == null || !videoBoss.method_5805() || videoBoss.method_31481()) return
        }
        // Cleared before calling start, so a start refused there is not retried.
        pendingStart = null
        start(player, pending.focus, pending.originTransformation, pending.notifyServer, pending.portalReveal, pending.portalBoss, pending.darkraiEntrance, pending.darkraiDefeat, pending.eventShot)
    }

    /** Plays the portal boss's cry at the focus, if the boss is a known one. */
    private fun playPortalCry(inst: Instance) {
        // The boss name is matched ignoring case and surrounding whitespace, so " palkia" picks
        // PALKIA_CRY. Null or any other name returns without a sound.
        when (inst.portalBoss?.trim()?.uppercase()) {
            "DIALGA" -> DIALGA_CRY
            "PALKIA" -> PALKIA_CRY
            else -> return // unknown identity — no cry
        }.let { sound ->
            runCatching {
                // Failures and a missing level are swallowed by runCatching. The cry plays at
                // volume 1.4 and pitch 1.0 at the focus offset by (0, 1.6, 0).
                val p = inst.focus.method_1031(0.0, 1.6, 0.0)
                val level = class_310.method_1551().field_1687 ?: return
                level.method_8486(p.field_1352, p.field_1351, p.field_1350, sound, class_3419.field_15248, 1.4f, 1.0f, false)
            }
        }
    }

    /** Emitter position for one arm of the portal-reveal helix, spiralling in around the focus. */
    private fun portalHelixEmitterPos(inst: Instance, apex: Int): class_243 {
        // t goes from 0 to 1 over the 64 ticks after tick 8, so both arms reach their end at tick
        // 72, matching PORTAL_REVEAL_PARTICLE_END.
        val t = ((inst.tick - PORTAL_REVEAL_PARTICLE_TICK) / 64f).coerceIn(0f, 1f)
        // 8π across t is four full turns. Apex 1 adds π, placing the second arm opposite the
        // first.
        val angle = t * 8f * PI.toFloat() + apex * PI.toFloat()
        // The radius narrows from 2.2 toward 1.75 as t advances, which makes the arms spiral in.
        val radius = class_3532.method_16439(t, 2.2f, 1.75f).toDouble()
        val eye = inst.focus.method_1031(0.0, 1.6, 0.0)
        // Only the first two axes get offsets and the third stays zero, so the spiral lies in one
        // fixed plane regardless of the camera or the player's facing.
        return eye.method_1031(
            cos(angle.toDouble()).toFloat() * radius,
            sin(angle.toDouble()).toFloat() * radius,
            0.0,
        )
    }

    /** Emitter matrix fixed at a world position. */
    private fun fixedWrapper(pos: class_243): MatrixWrapper = MatrixWrapper().apply {
        updateMatrix(class_4587().method_23760().method_23761())
        updatePosition(pos)
    }

    /** Emitter matrix that follows a moving position. */
    private fun trackingWrapper(position: () -> class_243): MatrixWrapper = MatrixWrapper().apply {
        updateMatrix(class_4587().method_23760().method_23761())
        // setUpdateFunction makes the wrapper recompute its position from the lambda, and the call
        // after it sets the first position at once.
        setUpdateFunction { it.updatePosition(position()) }
        updatePosition(position())
    }

    /**
     * Spawns a particle storm bound to this instance. sourceAlive combines stormsAlive with the
     * caller's own window, and any exception, missing level or unknown effect id skips the spawn.
     */
    private fun spawnStorm(
        inst: Instance,
        effectId: class_2960,
        wrapper: MatrixWrapper,
        alive: () -> Boolean = { true },
    ) {
        runCatching {
            val level = class_310.method_1551().field_1687 ?: return
            val effect = BedrockParticleOptionsRepository.getEffect(effectId) ?: return
            ParticleStorm(
                effect,
                wrapper,
                wrapper,
                level,
                sourceAlive = { inst.stormsAlive && alive() },
                runtime = MoLangRuntime().setup().setupClient(),
            ).spawn()
        }
    }

    /** Solved third-person pose in world space + yaw/pitch in degrees. */
    class CameraPose(
        @JvmField val x: Double,
        @JvmField val y: Double,
        @JvmField val z: Double,
        @JvmField val yaw: Float,
        @JvmField val pitch: Float,
    )

    /** Active cinematic custom camera, or null to use the player's normal camera. */
    @JvmStatic
    fun cameraPose(partialTick: Float): CameraPose? {
        val inst = instance ?: return null
        /**
         * Any exception while solving the pose yields null, so the caller uses the normal camera
         * for that frame while the shot keeps ticking.
         */
        return try {
            computeCameraPose(inst, partialTick)
        } catch (_: Exception) { // fall back to the normal camera
            null
        }
    }

    /**
     * Solves position first and orientation second. It picks a shot point by kind, adds the dolly,
     * blends with the intro and outro, pulls the point in front of blocks, then aims from where it
     * settled. It writes lastTrackedFocus and lastCameraPos, which later frames and
     * shouldHidePlayer read.
     */
    private fun computeCameraPose(inst: Instance, partialTick: Float): CameraPose {
        // The fractional tick lets the pose move smoothly between client ticks.
        val tickCount = inst.tick + partialTick
        val anchor = inst.anchor
        // Blend endpoint: the player's eye.
        val playerEye = anchor.method_5836(partialTick)

        // Aim at the tracked entity when there is one; otherwise the defeat shot keeps its
        // last tracked point and the other shots use the fixed focus.
        val entrance = inst.darkraiEntrance
        val darkraiDefeat = inst.darkraiDefeat
        val entityFocusId = entrance?.entityId ?: darkraiDefeat?.entityId
        // The aim point is the entity's position at partialTick raised by 0.6 of its method_17682.
        // It is null if the entity is not in the level.
        val trackedFocus: class_243? = entityFocusId?.let { entityId ->
            val boss = class_310.method_1551().field_1687?.method_8469(entityId) ?: return@let null
            val body = boss.method_30950(partialTick)
            body.method_1031(0.0, boss.method_17682() * 0.6, 0.0)
        }
        // Without a tracked entity, the defeat shot keeps its last aim and the other shots use the
        // fixed focus.
        val trackedAim = trackedFocus ?: if (darkraiDefeat != null) inst.lastTrackedFocus else inst.focus
        inst.lastTrackedFocus = trackedAim
        val introEnd = inst.introEnd
        val outroStart = inst.outroStart
        val totalTicks = inst.totalTicks
        // Bearing and distance use the fixed focus even when the aim tracks an entity, so the
        // shot's axis does not swing with the actor.
        val distToPalkia = inst.focus.method_1020(playerEye)
        val flat = class_243(distToPalkia.field_1352, 0.0, distToPalkia.field_1350)
        val dist = flat.method_1033()
        // A near-zero horizontal offset (squared length at most 0.0001) cannot be normalized
        // usefully. The entrance then uses its landing yaw, and the other shots use (0, 0, 1).
        val baseDir = flat.let {
            if (it.method_1027() > 0.0001) it.method_1029()
            else if (entrance != null) {
                val radians = Math.toRadians(entrance.landingYaw.toDouble())
                class_243(sin(radians), 0.0, -cos(radians))
            } else class_243(0.0, 0.0, 1.0)
        }
        // Horizontal perpendicular to baseDir, flipped by sideSign so every side offset lands on
        // the side chosen when the shot started.
        val rawSideBase = class_243(-baseDir.field_1350, 0.0, baseDir.field_1352).method_1021(inst.sideSign)

        // The shot the camera eases into; the dolly below pushes it along baseDir.
        var dollyBlocks = 0.0
        // Zoom-out example: halfway through the hold t = easeOutCubic(0.5) = 0.875, so the camera
        // has covered seven eighths of the path. That path runs from 3.5 blocks back and 0.4 below
        // the aim to 15 back and 4.5 above. dollyBlocks stays 0 here, so there is no push-in.
        val shotStart = if (inst.zoomOut) {
            // Pull-back reveal: from a close low shot out and up to a wide high frame,
            // eased out-cubic over the hold.
            val t = easeOutCubic((tickCount - introEnd) / (outroStart - introEnd)).toDouble()
            val close = trackedAim.method_1020(baseDir.method_1021(ZOOM_START_DISTANCE))
                .method_1019(rawSideBase.method_1021(ZOOM_START_SIDE))
                .method_1031(0.0, ZOOM_START_HEIGHT, 0.0)
            val far = trackedAim.method_1020(baseDir.method_1021(ZOOM_END_DISTANCE))
                .method_1019(rawSideBase.method_1021(ZOOM_END_SIDE))
                .method_1031(0.0, ZOOM_END_HEIGHT, 0.0)
            close.method_35590(far, t)
        } else if (darkraiDefeat != null) {
            // Flank shot ahead of the defeat start, partly following the actor.
            val actorOffset = trackedAim.method_1020(darkraiDefeat.start)
            val handoffSide = class_243(-darkraiDefeat.forward.field_1350, 0.0, darkraiDefeat.forward.field_1352)
                .method_1021(inst.sideSign)
            darkraiDefeat.start.method_1019(darkraiDefeat.forward.method_1021(10.0))
                .method_1019(handoffSide.method_1021(5.0))
                .method_1031(actorOffset.field_1352 * 0.3, actorOffset.field_1351 * 0.4 + 2.5, actorOffset.field_1350 * 0.3)
        } else if (entrance != null) {
            // Settle from a wide follow of the descending actor to a closer frame behind the landing.
            val descend = easeInOutCubic((tickCount - 73f) / 45f).toDouble()
            val standoff = class_3532.method_16436(descend, 14.0, 10.0)
            val sideOffset = class_3532.method_16436(descend, 3.5, 2.5)
            val actorOffset = trackedAim.method_1020(entrance.landing)
            val followWeight = class_3532.method_16436(descend, 0.7, 1.0)
            // Shortest-angle swing from the approach bearing to behind the landing yaw.
            val behindYaw = Math.toDegrees(
                atan2(-baseDir.field_1352, baseDir.field_1350),
            ).toFloat()
            val shotYaw = class_3532.method_17821(
                descend.toFloat(),
                behindYaw,
                entrance.landingYaw + 180f,
            )
            val yawRadians = Math.toRadians(shotYaw.toDouble())
            val shotDir = class_243(-sin(yawRadians), 0.0, cos(yawRadians))
            val shotSide = class_243(-shotDir.field_1350, 0.0, shotDir.field_1352).method_1021(inst.sideSign)
            // Vertical follow is fixed at 0.85 of the actor's height offset, while horizontal
            // follow uses followWeight.
            entrance.landing.method_1031(
                actorOffset.field_1352 * followWeight,
                actorOffset.field_1351 * 0.85,
                actorOffset.field_1350 * followWeight,
            )
                .method_1020(shotDir.method_1021(standoff))
                .method_1019(shotSide.method_1021(sideOffset))
                .method_1031(0.0, class_3532.method_16436(descend, 1.6, 0.8), 0.0)
        } else if (inst.originTransformation) {
            dollyBlocks = ORIGIN_DOLLY_BLOCKS
            // Example: dist 30 gives remaining 13, so after the 1-block dolly the camera ends 16
            // blocks short of the focus along baseDir. Below 17 blocks, remaining is negative and
            // the shot starts behind the eye.
            val remaining = (dist - ORIGIN_STANDOFF - dollyBlocks)
            playerEye
                .method_1019(rawSideBase.method_1021(ORIGIN_SIDE_OFFSET))
                .method_1019(baseDir.method_1021(remaining))
                .method_1031(0.0, ORIGIN_HEIGHT_OFFSET, 0.0)
        } else {
            dollyBlocks = DOLLY_BLOCKS
            // Example: dist 20 gives maxApproach 13 and approach min(9, 10.6) = 9, so the shot
            // starts 8.1 blocks ahead and ends at 10.5, which is 9.5 short of the focus. Dist 10
            // gives approach 0.6 and a start 0.3 behind the eye.
            val maxApproach = (dist - MIN_STANDOFF).coerceAtLeast(0.0)
            val approach = (dist * CLOSE_IN_FRACTION).coerceAtMost((maxApproach - DOLLY_BLOCKS).coerceAtLeast(0.0))
            playerEye
                .method_1019(rawSideBase.method_1021(SIDE_OFFSET))
                .method_1019(baseDir.method_1021(approach - BACK_OFFSET))
                .method_1031(0.0, HEIGHT_OFFSET, 0.0)
        }

        // The push-in: an eased alpha slides the camera forward along baseDir over the hold.
        // Starting the dolly exactly at introEnd is continuous (sample 0 == shotStart).
        val dollyT = easeInOutSine((tickCount - introEnd) / (outroStart - introEnd)).toDouble()
        val zoom = shotStart.method_1019(baseDir.method_1021(dollyBlocks * dollyT))

        // Blend: intro eases from the starting camera pose to the shot; outro eases back to the eye.
        val blendFrom = inst.blendFrom
        // start sets blendFrom before publishing the instance, so the playerEye branch is only a
        // fallback.
        val fromPosition = if (blendFrom != null) {
            class_243(blendFrom.x, blendFrom.y, blendFrom.z)
        } else {
            playerEye
        }
        // The intro eases from the captured pose toward the moving shot point and the hold uses
        // that point directly. The outro eases to the current eye, so the return follows the
        // player if they move.
        var position = when {
            tickCount < introEnd ->
                fromPosition.method_35590(zoom, easeInOutCubic(tickCount / introEnd).toDouble())
            tickCount < outroStart ->
                zoom
            else ->
                zoom.method_35590(
                    playerEye,
                    easeInOutCubic((tickCount - outroStart) / (totalTicks - outroStart)).toDouble(),
                )
        }

        // Pull the lens in front of any block between the collision origin and the camera.
        val level = class_310.method_1551().field_1687
        if (level != null) {
            // For entity shots the ray origin eases from the eye toward the aim during the intro
            // and back during the outro. Other shots always cast from the eye.
            val targetOriginStrength = when (entityFocusId) {
                null -> 0f
                else -> easeInOutCubic(tickCount / introEnd) * (1f - easeInOutCubic((tickCount - outroStart) / (totalTicks - outroStart)))
            }
            val collisionOrigin = playerEye.method_35590(trackedAim, targetOriginStrength.toDouble())
            val hit = level.method_17742(
                class_3959(collisionOrigin, position, class_3959.class_3960.field_23142, class_3959.class_242.field_1348, anchor),
            )
            if (hit.method_17783() == class_239.class_240.field_1332) {
                val toCam = position.method_1020(collisionOrigin)
                val camDist = toCam.method_1033()
                if (camDist > 1.0e-4) {
                    val hitDist = hit.method_17784().method_1022(collisionOrigin)
                    val cushion = 0.3
                    val speed = 0.45
                    // Keeps a 0.3 cushion from the hit but allows at least min(0.45, hitDist −
                    // 0.05). A hit at 2.0 allows 1.7 and one at 0.3 allows 0.25. A hit at 0.04
                    // clamps to 0, which pins the lens to the origin.
                    val maxDist = max(hitDist - cushion, min(speed, hitDist - 0.05)).coerceAtLeast(0.0)
                    // Only shortens the distance along the same ray and never lengthens it.
                    if (maxDist < camDist) position = collisionOrigin.method_1019(toCam.method_1021(maxDist / camDist))
                }
            }
        }

        // Aim at the focus from wherever the camera actually settled (collision may have pulled it in).
        val lookVec = trackedAim.method_1020(position)
        val hypot = sqrt(lookVec.field_1352 * lookVec.field_1352 + lookVec.field_1350 * lookVec.field_1350)
        // Yaw is atan2(−dx, dz), so looking along +z gives 0 and along −x gives 90. Pitch is
        // negative when the aim sits above the camera.
        val lookYaw = Math.toDegrees(atan2(-lookVec.field_1352, lookVec.field_1350)).toFloat()
        val lookPitch = (-Math.toDegrees(atan2(lookVec.field_1351, hypot))).toFloat()
        val playerYaw = anchor.method_5705(partialTick)
        val playerPitch = anchor.method_5695(partialTick)

        var yaw: Float
        var pitch: Float
        when {
            // The intro turns from the captured angles. The player's live angles are used only if
            // blendFrom is missing.
            tickCount < introEnd -> {
                val k = easeInOutCubic(tickCount / introEnd)
                yaw = class_3532.method_17821(k, blendFrom?.yaw ?: playerYaw, lookYaw)
                pitch = class_3532.method_16439(k, blendFrom?.pitch ?: playerPitch, lookPitch)
            }
            // The outro turns back to the player's current angles, which may have changed while
            // the shot ran.
            tickCount >= outroStart -> {
                val k = easeInOutCubic((tickCount - outroStart) / (totalTicks - outroStart))
                yaw = class_3532.method_17821(k, lookYaw, playerYaw)
                pitch = class_3532.method_16439(k, lookPitch, playerPitch)
            }
            else -> {
                yaw = lookYaw
                pitch = lookPitch
            }
        }

        // Cry-hit shake applied to yaw/pitch.
        yaw += class_3532.method_16439(partialTick, inst.prevShakeYaw, inst.shakeYaw)
        pitch += class_3532.method_16439(partialTick, inst.prevShakePitch, inst.shakePitch)

        // Stored after collision, so shouldHidePlayer tests the lens position that is actually
        // rendered.
        inst.lastCameraPos = position
        return CameraPose(position.field_1352, position.field_1351, position.field_1350, yaw, pitch)
    }

    /**
     * Roll (degrees) for this frame. Eases the roll in and out with the camera blend,
     * plus a touch of the yaw shake.
     */
    @JvmStatic
    fun rollDegrees(partialTick: Float): Float {
        val inst = instance ?: return 0f
        val tickCount = inst.tick + partialTick
        val totalTicks = inst.totalTicks
        // Roll starts ramping at tick 6 and is full at introEnd. At tick 15.5 of a standard shot,
        // easeInOutCubic(9.5/19) = 0.5 gives −2.75 degrees before shake.
        val rollIn = easeInOutCubic((tickCount - 6f) / (inst.introEnd - 6f))
        val rollOut = 1f - easeInOutCubic((tickCount - inst.outroStart) / (totalTicks - inst.outroStart))
        // 35% of the interpolated yaw shake is added on top of the roll envelope, even outside it.
        val impact = class_3532.method_16439(partialTick, inst.prevShakeYaw, inst.shakeYaw) * 0.35f
        return ROLL_DEGREES * rollIn * rollOut + impact
    }

    /** Hide the player model while the lens sits inside them. */
    @JvmStatic
    fun shouldHidePlayer(player: class_742): Boolean {
        // Only the anchor is ever hidden. The camera position falls back to the captured
        // blendFrom, and the player is hidden if neither position is known yet.
        if (instance == null || player !== instance!!.anchor) return false
        val camPos = instance!!.lastCameraPos
            ?: instance!!.blendFrom?.let { class_243(it.x, it.y, it.z) }
            ?: return true
        return camPos.method_1025(instance!!.anchor.method_33571()) < PLAYER_HIDE_DISTANCE * PLAYER_HIDE_DISTANCE
    }

    /**
     * Letterbox depth (0–1) for this frame — ramps up at the start and back down at
     * the end. The renderer reads it to size the bars.
     */
    fun letterboxProgress(partialTick: Float): Float {
        val inst = instance ?: return 0f
        val tickCount = inst.tick + partialTick
        // The bars ramp in over the first 15 ticks and out over the last 15. For a 160-tick shot,
        // inP is 0.5 at tick 7.5 and outP starts falling at tick 145. min keeps the smaller value
        // if the ramps overlap.
        val inP = easeInOutCubic(tickCount / LETTERBOX_TICKS)
        val outP = 1f - easeInOutCubic((tickCount - (inst.totalTicks - LETTERBOX_TICKS)) / LETTERBOX_TICKS)
        return min(inP, outP).coerceIn(0f, 1f)
    }

    /**
     * Example: 0.25 maps to 0.0625 and 0.75 to 0.9375. Inputs are clamped, so callers can pass raw
     * tick ratios outside 0..1.
     */
    private fun easeInOutCubic(t: Float): Float {
        val x = t.coerceIn(0f, 1f)
        return if (x < 0.5f) 4f * x * x * x else 1f - Math.pow((-2f * x + 2f).toDouble(), 3.0).toFloat() / 2f
    }

    /**
     * 0.5 maps to 0.875: a fast start and a slow settle.
     */
    private fun easeOutCubic(t: Float): Float {
        val x = t.coerceIn(0f, 1f)
        return 1f - Math.pow((1f - x).toDouble(), 3.0).toFloat()
    }

    /**
     * Computes (1 − cos(πx)) / 2, so 0.5 maps to 0.5, with zero slope at both ends.
     */
    private fun easeInOutSine(t: Float): Float {
        val x = t.coerceIn(0f, 1f)
        return -(cos((PI.toFloat() * x).toDouble()).toFloat() - 1f) / 2f
    }

    /** A start waiting for the client to be ready. */
    private class PendingStart(
        val focus: class_243,
        val originTransformation: Boolean,
        val notifyServer: Boolean,
        val portalReveal: Boolean,
        val portalBoss: String?,
        val darkraiEntrance: DarkraiEntrance?,
        val darkraiDefeat: DarkraiDefeat?,
        var ticksLeft: Int,
        val deadlineMillis: Long,
        // Non-null for a scripted event shot queued by queueEventStart.
        val eventShot: EventShot? = null,
    )
    /**
     * Describes the defeat flight. end lies 18 blocks along forward and 14 up from start, and
     * tick() compares the entity's position against it to begin the outro.
     */
    private class DarkraiDefeat(val entityId: Int, val start: class_243, val facingYaw: Float) {
        // Flight direction from the facing yaw, and the point where the flight ends.
        val forward = class_243(
            -sin(Math.toRadians(facingYaw.toDouble())),
            0.0,
            cos(Math.toRadians(facingYaw.toDouble())),
        )
        val end: class_243 = start.method_1019(forward.method_1021(18.0)).method_1031(0.0, 14.0, 0.0)
    }
    /**
     * Entity to track, its landing point, and the yaw the final frame sits behind.
     */
    private class DarkraiEntrance(
        val entityId: Int,
        val landing: class_243,
        val landingYaw: Float,
    )

    /** Params for a scripted event shot (see [queueEventStart]). */
    private class EventShot(
        val accentArgb: Int,
        val totalTicks: Int,
        val cryTick: Int,
        /** Opening pull-back-and-rise reveal instead of the dolly-in. */
        val zoomOut: Boolean = false,
    )

    /**
     * Mutable state of one running shot. The timing getters are recomputed on every call, so a
     * defeat shot's outroStart and totalTicks change as soon as defeatOutroStart is set.
     */
    private class Instance(
        val anchor: class_742,
        val focus: class_243,
        val originTransformation: Boolean,
        val portalReveal: Boolean,
        val portalBoss: String?,
        val darkraiEntrance: DarkraiEntrance?,
        val darkraiDefeat: DarkraiDefeat?,
        val eventShot: EventShot? = null,
    ) {
        var tick = 0
        var stormsAlive = true
        var prevHideGui = false
        var prevCameraType: class_5498 = class_5498.field_26664
        /**
         * Fixed at start. It is −1 when the player's yaw direction points to the positive
         * perpendicular side of the line to the focus, otherwise 1. The camera's side offset
         * therefore goes opposite to where the player is looking.
         */
        val sideSign: Double = run {
            val toPalkia = focus.method_1020(anchor.method_5836(1f))
            val side = class_243(-toPalkia.field_1350, 0.0, toPalkia.field_1352).method_1029()
            val yawRad = Math.toRadians(anchor.method_36454().toDouble())
            val lookDir = class_243(-sin(yawRad), 0.0, cos(yawRad))
            if (side.method_1026(lookDir) > 0.0) -1.0 else 1.0
        }
        var blendFrom: CameraPose? = null

        /** Last solved camera position — drives near-plane player hiding. */
        var lastCameraPos: class_243? = null
        /**
         * Starts at the fixed focus, so a defeat shot whose entity is missing from the first frame
         * still has an aim.
         */
        var lastTrackedFocus: class_243 = focus
        var defeatOutroStart: Float? = null
        val zoomOut: Boolean get() = eventShot?.zoomOut ?: false
        val introEnd: Float get() = if (zoomOut) ZOOM_INTRO_END else if (darkraiDefeat != null) DARKRAI_DEFEAT_INTRO_END else INTRO_END
        /**
         * A defeat shot lasts outroStart plus 20 return ticks and an entrance 343; any other shot
         * lasts 160 unless an event shot sets its own length.
         */
        val totalTicks: Int get() = eventShot?.totalTicks ?: if (darkraiDefeat != null) outroStart.toInt() + DARKRAI_DEFEAT_RETURN_TICKS else if (darkraiEntrance != null) DARKRAI_TOTAL_TICKS else TOTAL_TICKS
        /**
         * The event outro is the last 25 ticks, or 15 for zoom-out. For example, a 100-tick event
         * starts its outro at 75.
         */
        val outroStart: Float get() = eventShot?.let { if (zoomOut) it.totalTicks - ZOOM_OUTRO_TICKS else it.totalTicks - EVENT_OUTRO_TICKS } ?: if (darkraiDefeat != null) defeatOutroStart ?: DARKRAI_DEFEAT_FAILSAFE_OUTRO else if (darkraiEntrance != null) DARKRAI_OUTRO_START else OUTRO_START
        val cryTick: Int get() = eventShot?.cryTick ?: if (darkraiDefeat != null) DARKRAI_DEFEAT_BURST_TICK else if (darkraiEntrance != null) DARKRAI_SPECIAL_TICK else if (originTransformation) ORIGIN_CRY_TICK else INTRO_CRY_TICK
        var prevShakeYaw = 0f; var prevShakePitch = 0f
        var shakeYaw = 0f; var shakePitch = 0f
    }

    /**
     * Length in ticks of the letterbox ramp at each end.
     */
    private const val LETTERBOX_TICKS = 15f

    /** End of the intro blend (ticks). */
    private const val INTRO_END = 25f

    /** Cry tick for the standard shot. */
    private const val INTRO_CRY_TICK = 60

    /** Outro start and total length of the standard shots (ticks). */
    private const val OUTRO_START = 135f
    private const val TOTAL_TICKS = 160

    private const val DARKRAI_LAND_TICK = 103
    /**
     * Entrance timeline: the cry shake fires at 263, the outro starts at 321, and the shot ends at
     * 343.
     */
    private const val DARKRAI_SPECIAL_TICK = 263
    private const val DARKRAI_OUTRO_START = 321f
    private const val DARKRAI_TOTAL_TICKS = 343

    /**
     * Defeat timeline: the intro ends at 18 and the shake fires at 20. The end-of-flight check is
     * allowed from 84, and the 200 fallback outro applies only if none was latched.
     */
    private const val DARKRAI_DEFEAT_INTRO_END = 18f
    private const val DARKRAI_DEFEAT_BURST_TICK = 20
    private const val DARKRAI_DEFEAT_FLIGHT_END = 84
    private const val DARKRAI_DEFEAT_RETURN_TICKS = 20
    private const val DARKRAI_DEFEAT_FAILSAFE_OUTRO = 200f

    /** Portal-reveal particle window (ticks). */
    private const val PORTAL_REVEAL_PARTICLE_TICK = 8
    private const val PORTAL_REVEAL_PARTICLE_END = 72

    /** Event-shot length bounds (ticks). */
    private const val EVENT_MIN_TICKS = 60
    private const val EVENT_MAX_TICKS = 600

    /**
     * Outro length for event shots without zoomOut.
     */
    private const val EVENT_OUTRO_TICKS = 25f

    /** Zoom-out reveal: short intro, 15-tick outro, a longer and stronger shake at the cry. */
    private const val ZOOM_INTRO_END = 8f
    /**
     * Zoom-out framing, in blocks relative to the aim: distance back along baseDir, height, and
     * side offset at the start and end of the pull-back.
     */
    private const val ZOOM_OUTRO_TICKS = 15f
    private const val ZOOM_START_DISTANCE = 3.5     // close low establishing shot
    private const val ZOOM_START_HEIGHT = -0.4
    private const val ZOOM_START_SIDE = 0.6
    private const val ZOOM_END_DISTANCE = 15.0      // wide pull-back
    private const val ZOOM_END_HEIGHT = 4.5
    private const val ZOOM_END_SIDE = 2.5
    /**
     * The shake lasts 48 ticks and decays quadratically, so it stays near full strength longer
     * than the linear standard shake.
     */
    private const val ZOOM_SHAKE_TICKS = 48f
    private const val ZOOM_SHAKE_MAX_DEGREES = 4.5f
}
