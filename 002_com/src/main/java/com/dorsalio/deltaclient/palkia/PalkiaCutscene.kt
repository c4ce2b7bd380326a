/*
 * Runs a client-side camera cutscene in two stages: a queue or start call stores one pending
 * request, and tickPendingStart turns it into the single running Instance once the world, player,
 * screen and any tracked boss entity are ready. tick then advances that Instance once per client
 * tick, spawning portal particle storms, playing a cry and driving a decaying camera shake. The
 * render-side functions cameraPose, rollDegrees, shouldHidePlayer and letterboxProgress all read
 * the same Instance and interpolate with the partial tick. Each run blends from the camera
 * captured at start into a scripted shot, holds it, then eases back to the player's eye before
 * finish restores the saved perspective and GUI flag.
 */
package com.dorsalio.deltaclient.palkia

import com.bedrockk.molang.runtime.MoLangRuntime
import com.cobblemon.mod.common.api.molang.MoLangFunctions
import com.cobblemon.mod.common.client.ClientMoLangFunctions
import com.cobblemon.mod.common.client.particle.BedrockParticleOptionsRepository
import com.cobblemon.mod.common.client.particle.ParticleStorm
import com.cobblemon.mod.common.client.render.MatrixWrapper
import com.cobblemon.mod.common.util.cobblemonResource
import com.dorsalio.deltaclient.lakeguardian.LakeGuardianCinematic
import com.dorsalio.deltaclient.network.palkia.DarkraiDefeatCutscenePacket
import com.dorsalio.deltaclient.tutorial.TutorialIntroCinematic
import com.dorsalio.deltaclient.util.assetResource
import com.dorsalio.deltaclient.wish.WishCinematic

import kotlin.Unit
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic
import kotlin.math.PI
import kotlin.math.pow
import kotlin.random.Random

import net.minecraft.class_243
import net.minecraft.class_3414
import net.minecraft.class_3419
import net.minecraft.class_4587

object PalkiaCutscene {

    /**
     * Tick at which the blend into the scripted shot completes, for every variant except the
     * Darkrai defeat, which uses DARKRAI_DEFEAT_INTRO_END instead.
     */
    private const val INTRO_END = 25f
    /**
     * Letterbox bars ease in over the first 15 ticks and ease out over the last 15 ticks before
     * totalTicks.
     */
    private const val LETTERBOX_TICKS = 15f
    /**
     * Shake start tick for the plain variant; the cry itself only plays when portalReveal is set,
     * but the shake runs for every variant.
     */
    private const val INTRO_CRY_TICK = 60
    private const val ORIGIN_CRY_TICK = 70

    /**
     * Shake lasts from cryTick to cryTick + 26 and fades linearly, e.g. 13 ticks in the magnitude
     * is 2.6 × 0.5 = 1.3 degrees.
     */
    private const val SHAKE_TICKS = 26f
    /**
     * Plain and origin runs hold the shot until tick 135, then take 25 ticks to return to the eye
     * before ending at 160.
     */
    private const val OUTRO_START = 135f
    private const val TOTAL_TICKS = 160
    /**
     * Darkrai entrance timings: shake at 263, outro from 321, end at 343, giving a 22-tick return.
     */
    private const val DARKRAI_SPECIAL_TICK = 263
    private const val DARKRAI_OUTRO_START = 321f
    private const val DARKRAI_TOTAL_TICKS = 343
    private const val DARKRAI_DEFEAT_INTRO_END = 18f
    private const val DARKRAI_DEFEAT_BURST_TICK = 20
    /**
     * Earliest tick at which a boss that has reached DarkraiDefeat.end can trigger the defeat
     * outro.
     */
    private const val DARKRAI_DEFEAT_FLIGHT_END = 84
    /**
     * Helix storms are spawned at tick 8 and report themselves alive only up to tick 72.
     */
    private const val PORTAL_REVEAL_PARTICLE_TICK = 8
    private const val PORTAL_REVEAL_PARTICLE_END = 72

    /**
     * Particle effect ids spawned at the portal reveal; a missing effect is skipped silently in
     * spawnStorm.
     */
    private val RED_CHAIN_HELIX = assetResource("lake_chain_helix")
    private val RED_CHAIN_BURST = assetResource("lake_chain_burst")
    private val RED_CHAIN_FLASH = assetResource("lake_chain_flash")

    /**
     * Cry sounds chosen in playPortalCry by the portalBoss name.
     */
    private val DIALGA_CRY: class_3414 =
        class_3414.method_47908(cobblemonResource("pokemon.dialga.cry"))
    private val PALKIA_CRY: class_3414 =
        class_3414.method_47908(cobblemonResource("pokemon.palkia.cry"))

    /**
     * Peak camera roll, reached only between the intro and outro eases in rollDegrees.
     */
    private const val ROLL_DEGREES = -5.5f
    private const val SIDE_OFFSET = 1.7
    private const val BACK_OFFSET = 0.9
    private const val HEIGHT_OFFSET = 0.55
    /**
     * Default shot geometry, combined in computeCameraPose so the camera stays at least
     * MIN_STANDOFF short of the focus after the dolly.
     */
    private const val CLOSE_IN_FRACTION = 0.45
    private const val MIN_STANDOFF = 7.0
    private const val DOLLY_BLOCKS = 2.4
    /**
     * Origin shot geometry: the camera ends ORIGIN_STANDOFF from the focus, ORIGIN_SIDE_OFFSET to
     * the side and ORIGIN_HEIGHT_OFFSET up.
     */
    private const val ORIGIN_STANDOFF = 16.0
    private const val ORIGIN_SIDE_OFFSET = 4.0
    private const val ORIGIN_HEIGHT_OFFSET = 1.4
    private const val ORIGIN_DOLLY_BLOCKS = 1.0
    /**
     * The defeat run ends this many ticks after its outro starts.
     */
    private const val DARKRAI_DEFEAT_RETURN_TICKS = 20
    /**
     * Outro tick used for a defeat run whose trigger in tick never fires.
     */
    private const val DARKRAI_DEFEAT_FAILSAFE_OUTRO = 200f
    private const val SHAKE_MAX_DEGREES = 2.6f
    /**
     * Threshold under which shouldHidePlayer hides the anchor player.
     */
    private const val PLAYER_HIDE_DISTANCE = 1.0

    /**
     * A queued request expires after 60 ticks or 3 seconds of wall time, whichever comes first.
     */
    private const val PENDING_START_TICKS = 60
    private const val PENDING_START_MAX_MS = 3_000L

    /**
     * The running cutscene; null when idle, and every render-side query returns its neutral value
     * then.
     */
    private var instance: Instance? = null

    /**
     * At most one queued request; each queue call overwrites whatever was queued before.
     */
    private var pendingStart: PendingStart? = null

    /**
     * Invoked once per successful start when notifyServer is true; any exception it throws is
     * swallowed by runCatching.
     */
    var onCutsceneStarted: (() -> Unit)? = null

    /**
     * True only while an Instance runs, not while a request is merely queued.
     */
    @JvmStatic
    val isActive: Boolean get() = instance != null

    /**
     * Queues rather than starts; if another cutscene is still running when the request becomes
     * ready, the request is consumed and start rejects it.
     */
    fun queueServerStart(
        focus: class_243,
        originTransformation: Boolean,
        notifyServer: Boolean = true,
        portalReveal: Boolean = false,
        portalBoss: String? = null
    ) {
        pendingStart = PendingStart(
            focus, originTransformation, notifyServer,
            portalReveal, portalBoss, darkraiEntrance = null, darkraiDefeat = null,
            ticksLeft = PENDING_START_TICKS,
            deadlineMillis = System.currentTimeMillis() + PENDING_START_MAX_MS
        )
    }

    /**
     * The queued focus sits at (0, 2, 0) from the landing point, but the camera tracks the live
     * entity while it can be found.
     */
    fun queueDarkraiEntrance(entityId: Int, landing: class_243, landingYaw: Float) {
        pendingStart = PendingStart(
            focus = landing.method_1031(0.0, 2.0, 0.0),
            originTransformation = false, notifyServer = true,
            portalReveal = false, portalBoss = null,
            darkraiEntrance = DarkraiEntrance(entityId, landing, landingYaw),
            darkraiDefeat = null,
            ticksLeft = PENDING_START_TICKS,
            deadlineMillis = System.currentTimeMillis() + PENDING_START_MAX_MS
        )
    }

    /**
     * Unlike the queue functions, this first clears both the queued request and any running
     * cutscene, so the defeat run can replace an entrance run.
     */
    fun start(packet: DarkraiDefeatCutscenePacket) {
        clear()
        val start = class_243(packet.startX, packet.startY, packet.startZ)
        pendingStart = PendingStart(
            focus = start.method_1031(0.0, 2.0, 0.0),
            originTransformation = false, notifyServer = true,
            portalReveal = false, portalBoss = null,
            darkraiEntrance = null,
            darkraiDefeat = DarkraiDefeat(packet.entityId, start, packet.facingYaw),
            ticksLeft = PENDING_START_TICKS,
            deadlineMillis = System.currentTimeMillis() + PENDING_START_MAX_MS
        )
    }

    fun serverCancel() {
        clear()
    }

    /**
     * Drops the queued request and finishes the running Instance, which restores perspective and
     * GUI through finish.
     */
    fun clear() {
        pendingStart = null
        instance?.let { finish(it) }
    }

    private fun start(
        anchor: net.minecraft.class_742,
        focus: class_243,
        originTransformation: Boolean,
        notifyServer: Boolean,
        portalReveal: Boolean,
        portalBoss: String?,
        darkraiEntrance: DarkraiEntrance?,
        darkraiDefeat: DarkraiDefeat?
    ) {
        val mc = net.minecraft.class_310.method_1551()
        // Refuses while any cutscene or the tutorial intro runs, without a world, with a dead
        // anchor, or when field_1719 is set to an entity other than the anchor.
        if (instance != null || CyrusCutscene.isActive || TutorialIntroCinematic.isActive) return
        if (mc.field_1687 == null || !anchor.method_5805()) return
        if (mc.field_1719 != null && mc.field_1719 !== anchor) return
        // Competing cinematics are cleared rather than allowed to block this one.
        if (LakeGuardianCinematic.isCameraActive) LakeGuardianCinematic.clear()
        if (WishCinematic.isActive) WishCinematic.clear()

        val inst = Instance(anchor, focus, originTransformation, portalReveal, portalBoss, darkraiEntrance, darkraiDefeat)
        // Saved before field_1842 is forced to true, so finish can restore the player's own
        // setting.
        inst.prevHideGui = mc.field_1690.field_1842
        // The current camera pose is captured so the intro blends from where the view actually
        // was.
        val cam = mc.field_1773.method_19418()
        inst.blendFrom = CameraPose(
            cam.method_19326().field_1352, cam.method_19326().field_1351, cam.method_19326().field_1350,
            cam.method_19330(), cam.method_19329()
        )
        mc.field_1690.method_31043(net.minecraft.class_5498.field_26665)
        mc.field_1690.field_1842 = true
        // Set last, after the options change; from here isActive is true and the render queries
        // start returning values.
        instance = inst

        if (notifyServer) runCatching { onCutsceneStarted?.invoke() }
    }

    /**
     * The identity check stops a stale Instance from tearing down a newer one; clearing
     * stormsAlive makes every storm's sourceAlive return false.
     */
    private fun finish(inst: Instance) {
        if (instance !== inst) return
        inst.stormsAlive = false
        instance = null
        val mc = net.minecraft.class_310.method_1551()
        mc.field_1690.method_31043(net.minecraft.class_5498.field_26664)
        mc.field_1690.field_1842 = inst.prevHideGui
    }

    fun tick() {
        val mc = net.minecraft.class_310.method_1551()
        // Nothing advances while method_1493 returns true, including the pending-request
        // countdown.
        if (mc.method_1493()) return

        tickPendingStart(mc)

        val inst = instance ?: return
        val world = mc.field_1687
        // Ends the run if the world is gone or the anchor is no longer field_1724, is dead or
        // removed, or sits in another world.
        if (world == null || mc.field_1724 !== inst.anchor
            || !inst.anchor.method_5805() || inst.anchor.method_31481()
            || inst.anchor.method_37908() !== world) {
            finish(inst)
            return
        }

        // An entrance needs its boss throughout; a defeat run tolerates the boss vanishing and
        // keeps aiming at lastTrackedFocus.
        inst.darkraiEntrance?.let { entrance ->
            val boss = mc.field_1687?.method_8469(entrance.entityId)
            if (boss == null || !boss.method_5805() || boss.method_31481()) {
                finish(inst)
                return
            }
        }

        // Perspective is reapplied every tick in case something else changed it mid-cutscene.
        if (mc.field_1690.method_31044() != net.minecraft.class_5498.field_26665) {
            mc.field_1690.method_31043(net.minecraft.class_5498.field_26665)
        }

        // Incremented before the timed checks, so the first processed tick is 1 and tick-equality
        // triggers fire exactly once.
        inst.tick++

        // The defeat outro begins once the boss is gone or has reached the end of its flight path.
        inst.darkraiDefeat?.let { defeat ->
            val bossEntity = mc.field_1687?.method_8469(defeat.entityId)
            // defeatOutroStart is set only once; it then fixes outroStart and totalTicks, e.g. a
            // trigger at tick 90 ends the run at tick 110.
            if (inst.defeatOutroStart == null && (bossEntity == null
                    || bossEntity.method_31481()
                    || (inst.tick >= DARKRAI_DEFEAT_FLIGHT_END
                        && bossEntity.method_19538().method_1025(defeat.end) < 0.25))) {
                inst.defeatOutroStart = inst.tick.toFloat()
            }
        }

        // The burst and flash stay at a fixed point 1.6 above the focus, while the helix emitters
        // move each update.
        if (inst.portalReveal && inst.tick == PORTAL_REVEAL_PARTICLE_TICK) {
            val center = inst.focus.method_1031(0.0, 1.6, 0.0)
            spawnStorm(inst, RED_CHAIN_BURST, fixedWrapper(center))
            spawnStorm(inst, RED_CHAIN_FLASH, fixedWrapper(center))
            // Two helix arms, each offset by π in portalHelixEmitterPos so they spiral on opposite
            // sides.
            for (arm in 0 until 2) {
                spawnStorm(
                    inst, RED_CHAIN_HELIX,
                    trackingWrapper { portalHelixEmitterPos(inst, arm) },
                    alive = { inst.tick <= PORTAL_REVEAL_PARTICLE_END }
                )
            }
        }

        // Previous values are kept so the render side can interpolate the shake between ticks.
        inst.prevShakeYaw = inst.shakeYaw
        inst.prevShakePitch = inst.shakePitch
        val cryTick = inst.cryTick
        if (inst.portalReveal && inst.tick == cryTick) playPortalCry(inst)
        val shakeT = (inst.tick - cryTick).toFloat()
        // The range is inclusive, so the shake covers 27 ticks; before cryTick shakeT is negative
        // and the shake stays zero.
        if (shakeT in 0f..SHAKE_TICKS) {
            val magnitude = SHAKE_MAX_DEGREES * (1f - shakeT / SHAKE_TICKS)
            inst.shakeYaw = (Random.nextFloat() * 2f - 1f) * magnitude
            inst.shakePitch = (Random.nextFloat() * 2f - 1f) * magnitude
        } else {
            inst.shakeYaw = 0f
            inst.shakePitch = 0f
        }

        // Checked after the defeat trigger, so totalTicks already reflects any outro that started
        // this tick.
        if (inst.tick >= inst.totalTicks) finish(inst)
    }

    // Waits until the player and any tracked boss entity are ready, or drops the request once it expires.
    private fun tickPendingStart(mc: net.minecraft.class_310) {
        val pending = pendingStart ?: return
        if (mc.field_1687 == null) {
            pendingStart = null
            return
        }
        // The countdown drops before the readiness checks, so ticks spent waiting for a screen or
        // boss still use up the budget.
        pending.ticksLeft--
        if (pending.ticksLeft <= 0 || System.currentTimeMillis() > pending.deadlineMillis) {
            pendingStart = null
            return
        }

        if (CyrusCutscene.isActive || TutorialIntroCinematic.isActive) return
        val player = mc.field_1724 ?: return
        val screen = mc.field_1755
        // Only a class_408 screen is allowed to stay open; any other screen delays the start.
        if (screen != null && screen !is net.minecraft.class_408) return
        if (player.field_6012 < 5) return
        // An entrance id is preferred; the queue functions never set both, so at most one is
        // tracked.
        val trackedEntityId = pending.darkraiEntrance?.entityId
            ?: pending.darkraiDefeat?.entityId
        if (trackedEntityId != null) {
            if (instance != null || !player.method_5805() || player.method_31481()
                || player.method_37908() !== mc.field_1687) return
            if (mc.field_1719 != null && mc.field_1719 !== player) return
            val bossEntity = mc.field_1687?.method_8469(trackedEntityId)
            if (bossEntity == null || !bossEntity.method_5805() || bossEntity.method_31481()) return
        }

        // Cleared before start, so a start that rejects its guards drops the request instead of
        // retrying.
        pendingStart = null
        start(player, pending.focus, pending.originTransformation,
            pending.notifyServer, pending.portalReveal, pending.portalBoss,
            pending.darkraiEntrance, pending.darkraiDefeat)
    }

    /**
     * Only a trimmed, case-insensitive PALKIA or DIALGA gets a cry; any other or null name returns
     * without sound.
     */
    private fun playPortalCry(inst: Instance) {
        val sound = when (inst.portalBoss?.trim()?.uppercase()) {
            "PALKIA" -> PALKIA_CRY
            "DIALGA" -> DIALGA_CRY
            else -> return
        }
        // Failures are swallowed; the inline lambda's return leaves playPortalCry when there is no
        // world.
        runCatching {
            val pos = inst.focus.method_1031(0.0, 1.6, 0.0)
            val level = net.minecraft.class_310.method_1551().field_1687 ?: return
            level.method_8486(
                pos.field_1352, pos.field_1351, pos.field_1350,
                sound, class_3419.field_15248, 1.4f, 1.0f, false
            )
        }
    }

    // Two arms spiral four full turns around the focus while the radius shrinks.
    private fun portalHelixEmitterPos(inst: Instance, arm: Int): class_243 {
        // p runs 0..1 over ticks 8..72; at tick 40, p = 0.5, giving angle 4π for arm 0 and 5π for
        // arm 1.
        val p = ((inst.tick - PORTAL_REVEAL_PARTICLE_TICK)
            / (PORTAL_REVEAL_PARTICLE_END - PORTAL_REVEAL_PARTICLE_TICK).toFloat()).coerceIn(0f, 1f)
        val angle = p * 8f * Math.PI.toFloat() + arm * Math.PI.toFloat()
        val radius = net.minecraft.class_3532.method_16439(p, 2.2f, 1.75f).toDouble()
        val center = inst.focus.method_1031(0.0, 1.6, 0.0)
        // Offsets touch only x and y, so the helix lies in a vertical plane around the raised
        // focus point.
        return center.method_1031(
            kotlin.math.cos(angle).toDouble() * radius,
            kotlin.math.sin(angle).toDouble() * radius,
            0.0
        )
    }

    /**
     * Storm wrapper with the matrix of a fresh class_4587 and a fixed position.
     */
    private fun fixedWrapper(pos: class_243): MatrixWrapper {
        val m = class_4587().method_23760().method_23761()
        val w = MatrixWrapper()
        w.updateMatrix(m)
        w.updatePosition(pos)
        return w
    }

    /**
     * The update function re-evaluates position on each update so the emitter follows it; it is
     * also set once up front so the first frame is placed.
     */
    private fun trackingWrapper(position: () -> class_243): MatrixWrapper {
        val m = class_4587().method_23760().method_23761()
        val w = MatrixWrapper()
        w.updateMatrix(m)
        w.setUpdateFunction { it.updatePosition(position()) }
        w.updatePosition(position())
        return w
    }

    /**
     * A storm stops when finish clears stormsAlive or alive() turns false; a missing world, a
     * missing effect or any exception skips the spawn silently.
     */
    private fun spawnStorm(
        inst: Instance,
        effectId: net.minecraft.class_2960,
        wrapper: MatrixWrapper,
        alive: () -> Boolean = { true }
    ) {
        runCatching {
            val world = net.minecraft.class_310.method_1551().field_1687 ?: return
            val effect = BedrockParticleOptionsRepository.getEffect(effectId) ?: return
            ParticleStorm(
                effect, wrapper, wrapper, world,
                sourceAlive = { inst.stormsAlive && alive() },
                runtime = ClientMoLangFunctions.setupClient(MoLangFunctions.setup(MoLangRuntime()))
            ).spawn()
        }
    }

    /**
     * Returns null when idle or when the pose computation throws, so a failing frame yields no
     * pose rather than an exception.
     */
    @JvmStatic
    fun cameraPose(partialTick: Float): CameraPose? {
        val inst = instance ?: return null
        return try {
            computeCameraPose(inst, partialTick)
        } catch (e: Exception) {
            null
        }
    }

    private fun computeCameraPose(inst: Instance, partial: Float): CameraPose {
        val t = inst.tick + partial
        val p = inst.anchor

        val eye = p.method_5836(partial)
        val bossEntity = inst.darkraiEntrance?.entityId
            ?: inst.darkraiDefeat?.entityId
        // The live boss is aimed at 0.6 of its height above its interpolated position; without it,
        // a defeat run keeps the last tracked point and other runs use the static focus.
        val focus = bossEntity?.let { id ->
            net.minecraft.class_310.method_1551().field_1687?.method_8469(id)?.let { boss ->
                boss.method_30950(partial).method_1031(0.0, boss.method_17682() * 0.6, 0.0)
            }
        } ?: if (inst.darkraiDefeat != null) inst.lastTrackedFocus else inst.focus
        // Written every frame so a defeat run keeps aiming where the boss was last seen after it
        // disappears.
        inst.lastTrackedFocus = focus
        val introEnd = inst.introEnd
        val outroStart = inst.outroStart
        val totalTicks = inst.totalTicks

        // Forward is built from the static focus and flattened to the horizontal, so it stays
        // steady while a boss moves.
        val toFocus = inst.focus.method_1020(eye)
        val dir = class_243(toFocus.field_1352, 0.0, toFocus.field_1350)
        val dist = dir.method_1033()
        // Fallbacks apply when the eye is directly above or below the focus.
        val forward = if (dir.method_1027() > 1e-4) dir.method_1029()
        else if (inst.darkraiEntrance != null) {
            val r = Math.toRadians(inst.darkraiEntrance.landingYaw.toDouble())
            class_243(kotlin.math.sin(r), 0.0, -kotlin.math.cos(r))
        } else class_243(0.0, 0.0, 1.0)
        val side = class_243(-forward.field_1350, 0.0, forward.field_1352).method_1021(inst.sideSign)

        // Each branch yields the dolly distance and the base shot; both boss variants use no
        // dolly.
        val (pullIn, shot) = if (inst.darkraiDefeat != null) {
            val defeat = inst.darkraiDefeat
            val bossNow = focus
            val bossOffset = bossNow.method_1020(defeat.start)
            val desktopSide = class_243(
                -defeat.forward.field_1350,
                0.0,
                defeat.forward.field_1352
            ).method_1021(inst.sideSign)
            // 10 ahead of the start, 5 to the side, then following 30% of the boss's horizontal
            // travel and 40% of its rise plus 2.5, e.g. a 10-block rise lifts the camera 6.5.
            val defeatShot = defeat.start
                .method_1019(defeat.forward.method_1021(10.0))
                .method_1019(desktopSide.method_1021(5.0))
                .method_1031(bossOffset.field_1352 * 0.3,
                    bossOffset.field_1351 * 0.4 + 2.5,
                    bossOffset.field_1350 * 0.3)
            0.0 to defeatShot
        } else if (inst.darkraiEntrance != null) {
            // settle stays 0 until t = 73 and reaches 1 at t = 118, moving standoff 14 to 10, side
            // 3.5 to 2.5, height 1.6 to 0.8 and follow 0.7 to 1.0, and turning yaw toward
            // landingYaw + 180.
            val settle = easeInOutCubic((t - 73f) / 45f).toDouble()
            val standoff = net.minecraft.class_3532.method_16436(settle, 14.0, 10.0)
            val sideOffset = net.minecraft.class_3532.method_16436(settle, 3.5, 2.5)
            val bossOffset = focus.method_1020(inst.darkraiEntrance.landing)
            val bossFollow = net.minecraft.class_3532.method_16436(settle, 0.7, 1.0)
            val approachYaw = Math.toDegrees(kotlin.math.atan2(-forward.field_1352, forward.field_1350)).toFloat()
            val cameraYaw = net.minecraft.class_3532.method_17821(settle.toFloat(), approachYaw,
                inst.darkraiEntrance.landingYaw + 180f)
            val ry = Math.toRadians(cameraYaw.toDouble())
            val cameraForward = class_243(-kotlin.math.sin(ry), 0.0, kotlin.math.cos(ry))
            val cameraSide = class_243(-cameraForward.field_1350, 0.0, cameraForward.field_1352).method_1021(inst.sideSign)
            val entranceShot = inst.darkraiEntrance.landing
                .method_1031(bossOffset.field_1352 * bossFollow, bossOffset.field_1351 * 0.85,
                    bossOffset.field_1350 * bossFollow)
                .method_1020(cameraForward.method_1021(standoff))
                .method_1019(cameraSide.method_1021(sideOffset))
                .method_1031(0.0, net.minecraft.class_3532.method_16436(settle, 1.6, 0.8), 0.0)
            0.0 to entranceShot
        } else if (inst.originTransformation) {
            // Forward distance is dist − 16 − 1 plus the dolly; for dist 30 the camera starts 13
            // ahead and ends 14 ahead, 16 short of the focus.
            ORIGIN_DOLLY_BLOCKS to eye.method_1019(side.method_1021(ORIGIN_SIDE_OFFSET)).method_1019(forward.method_1021(dist - ORIGIN_STANDOFF - ORIGIN_DOLLY_BLOCKS)).method_1031(0.0, ORIGIN_HEIGHT_OFFSET, 0.0)
        } else {
            // Forward is min(0.45·dist, max(0, max(0, dist − 7) − 2.4)) − 0.9; for dist 20 that is
            // min(9, 10.6) − 0.9 = 8.1, rising to 10.5 after the full 2.4 dolly.
            DOLLY_BLOCKS to eye.method_1019(side.method_1021(SIDE_OFFSET)).method_1019(forward.method_1021((dist * CLOSE_IN_FRACTION).coerceAtMost(((dist - MIN_STANDOFF).coerceAtLeast(0.0) - DOLLY_BLOCKS).coerceAtLeast(0.0)) - BACK_OFFSET)).method_1031(0.0, HEIGHT_OFFSET, 0.0)
        }
        // Dolly progress is 0 until introEnd and 1 at outroStart.
        val dolly = easeInOutSine((t - introEnd) / (outroStart - introEnd))
        val orbit = shot.method_1019(forward.method_1021(pullIn * dolly))

        val blendFrom = inst.blendFrom
        val blendStart = if (blendFrom != null) class_243(blendFrom.x, blendFrom.y, blendFrom.z) else eye
        // Phases: blend from the captured camera, hold the shot, then blend back to the eye.
        var pos = when {
            t < introEnd -> blendStart.method_35590(orbit, easeInOutCubic(t / introEnd).toDouble())
            t < outroStart -> orbit
            else -> orbit.method_35590(eye, easeInOutCubic((t - outroStart) / (totalTicks - outroStart)).toDouble())
        }

        // Pull the camera in front of any block between the pivot and the desired position.
        val world = net.minecraft.class_310.method_1551().field_1687
        if (world != null) {
            // During boss runs the ray origin slides from the eye toward the focus as the shot
            // settles; otherwise it starts at the eye.
            val lookWeight = if (bossEntity != null) easeInOutCubic(t / introEnd) * (1f - easeInOutCubic((t - outroStart) / (totalTicks - outroStart))) else 0f
            val pivot = eye.method_35590(focus, lookWeight.toDouble())
            val hit = world.method_17742(net.minecraft.class_3959(pivot, pos, net.minecraft.class_3959.class_3960.field_23142, net.minecraft.class_3959.class_242.field_1348, p))
            if (hit.method_17783() == net.minecraft.class_239.class_240.field_1332) {
                val spring = pos.method_1020(pivot)
                val len = spring.method_1033()
                if (len > 1e-4) {
                    val hitDist = hit.method_17784().method_1022(pivot)
                    // Normally stops 0.3 short of the hit, but close hits keep at least min(0.45,
                    // hitDist − 0.05), e.g. hitDist 0.5 gives 0.45 and hitDist 2 gives 1.7.
                    val safe = (maxOf(hitDist - 0.3, minOf(0.45, hitDist - 0.05)))
                        .coerceAtLeast(0.0)
                    if (safe < len) pos = pivot.method_1019(spring.method_1021(safe / len))
                }
            }
        }
        // The aim uses the live focus from the final, possibly pulled-in position.
        val to = focus.method_1020(pos)
        val horiz = kotlin.math.sqrt(to.field_1352 * to.field_1352 + to.field_1350 * to.field_1350)
        val aimYaw = Math.toDegrees(kotlin.math.atan2(-to.field_1352, to.field_1350)).toFloat()
        val aimPitch = (-Math.toDegrees(kotlin.math.atan2(to.field_1351, horiz))).toFloat()

        val playerYaw = p.method_5705(partial)
        val playerPitch = p.method_5695(partial)
        val yaw: Float
        val pitch: Float
        // Angles blend with the same intro and outro curves as the position, starting from the
        // captured pose or from the player's own angles.
        when {
            t < introEnd -> {
                val e = easeInOutCubic(t / introEnd)
                yaw = net.minecraft.class_3532.method_17821(e, inst.blendFrom?.yaw ?: playerYaw, aimYaw)
                pitch = net.minecraft.class_3532.method_16439(e, inst.blendFrom?.pitch ?: playerPitch, aimPitch)
            }
            t >= outroStart -> {
                val e = easeInOutCubic((t - outroStart) / (totalTicks - outroStart))
                yaw = net.minecraft.class_3532.method_17821(e, aimYaw, playerYaw)
                pitch = net.minecraft.class_3532.method_16439(e, aimPitch, playerPitch)
            }
            else -> {
                yaw = aimYaw
                pitch = aimPitch
            }
        }

        // The shake is interpolated between the last two tick values.
        val finalYaw = yaw + net.minecraft.class_3532.method_16439(partial, inst.prevShakeYaw, inst.shakeYaw)
        val finalPitch = pitch + net.minecraft.class_3532.method_16439(partial, inst.prevShakePitch, inst.shakePitch)

        // Kept for shouldHidePlayer, which runs separately from this computation.
        inst.lastCameraPos = pos
        return CameraPose(pos.field_1352, pos.field_1351, pos.field_1350, finalYaw, finalPitch)
    }

    @JvmStatic
    fun rollDegrees(partialTick: Float): Float {
        val inst = instance ?: return 0f
        val t = inst.tick + partialTick
        val intro = easeInOutCubic((t - 6f) / (inst.introEnd - 6f))
        val outro = 1f - easeInOutCubic((t - inst.outroStart) / (inst.totalTicks - inst.outroStart))
        val shake = net.minecraft.class_3532.method_16439(partialTick, inst.prevShakeYaw, inst.shakeYaw) * 0.35f
        return ROLL_DEGREES * intro * outro + shake
    }

    @JvmStatic
    fun shouldHidePlayer(player: net.minecraft.class_742): Boolean {
        val inst = instance ?: return false
        if (player !== inst.anchor) return false
        val camPos = inst.lastCameraPos ?: inst.blendFrom?.let { class_243(it.x, it.y, it.z) } ?: return true
        return camPos.method_1025(inst.anchor.method_33571()) < PLAYER_HIDE_DISTANCE
    }

    /**
     * For a 160-tick run the bars are fully in at tick 15 and start leaving at tick 145.
     */
    fun letterboxProgress(partialTick: Float): Float {
        val inst = instance ?: return 0f
        val t = inst.tick + partialTick
        val inP = easeInOutCubic(t / LETTERBOX_TICKS)
        val outP = 1f - easeInOutCubic((t - (inst.totalTicks - LETTERBOX_TICKS)) / LETTERBOX_TICKS)
        return minOf(inP, outP).coerceIn(0f, 1f)
    }

    /**
     * Clamps its input, so callers may pass progress outside 0..1; e.g. 0.25 maps to 0.0625.
     */
    private fun easeInOutCubic(f: Float): Float {
        val x = f.coerceIn(0f, 1f)
        return if (x < 0.5f) 4f * x * x * x else 1f - (-2f * x + 2f).toDouble().pow(3.0).toFloat() / 2f
    }

    private fun easeInOutSine(f: Float): Float { val x = f.coerceIn(0f, 1f); return -(kotlin.math.cos(PI.toFloat() * x) - 1f) / 2f }

    class CameraPose(@JvmField val x: Double, @JvmField val y: Double, @JvmField val z: Double, @JvmField val yaw: Float, @JvmField val pitch: Float)

    /**
     * ticksLeft is the only mutable field, counted down in tickPendingStart.
     */
    private class PendingStart(
        val focus: class_243,
        val originTransformation: Boolean,
        val notifyServer: Boolean,
        val portalReveal: Boolean,
        val portalBoss: String?,
        val darkraiEntrance: DarkraiEntrance?,
        val darkraiDefeat: DarkraiDefeat?,
        var ticksLeft: Int,
        val deadlineMillis: Long
    )

    private class DarkraiEntrance(
        val entityId: Int,
        val landing: class_243,
        val landingYaw: Float
    )

    /**
     * Forward comes from facingYaw as (−sin, 0, cos); the end point lies 18 ahead of the start and
     * 14 up.
     */
    private class DarkraiDefeat(
        val entityId: Int,
        val start: class_243,
        val facingYaw: Float
    ) {
        val forward: class_243
        val end: class_243
        init {
            val yaw = Math.toRadians(facingYaw.toDouble())
            forward = class_243(-kotlin.math.sin(yaw), 0.0, kotlin.math.cos(yaw))
            end = start
                .method_1019(forward.method_1021(18.0))
                .method_1031(0.0, 14.0, 0.0)
        }
    }

    /**
     * Live state of one run; tick and the shake fields are written by tick and read by the render
     * queries.
     */
    private class Instance(
        val anchor: net.minecraft.class_742,
        val focus: class_243,
        val originTransformation: Boolean,
        val portalReveal: Boolean,
        val portalBoss: String?,
        val darkraiEntrance: DarkraiEntrance?,
        val darkraiDefeat: DarkraiDefeat?
    ) {
        var tick = 0
        var stormsAlive = true
        var prevHideGui = false
        var blendFrom: CameraPose? = null
        var lastCameraPos: class_243? = null
        /**
         * Starts at the static focus, so a boss missing from the first frame still has a point to
         * aim at.
         */
        var lastTrackedFocus: class_243 = focus
        /**
         * Null until tick sees the boss gone or arrived; it then fixes outroStart and totalTicks.
         */
        var defeatOutroStart: Float? = null
        var prevShakePitch = 0f
        var prevShakeYaw = 0f
        var shakeYaw = 0f
        var shakePitch = 0f

        val sideSign: Double

        // Places the camera on the side of the focus line opposite to where the player is facing.
        init {
            val toFocus = focus.method_1020(anchor.method_5836(1f))
            val right = class_243(-toFocus.field_1350, 0.0, toFocus.field_1352).method_1029()
            val yawRad = Math.toRadians(anchor.method_36454().toDouble())
            val facing = class_243(-kotlin.math.sin(yawRad), 0.0, kotlin.math.cos(yawRad))
            // The sign comes from the dot product of the focus line's right vector with the
            // player's facing.
            sideSign = if (right.method_1026(facing) > 0) -1.0 else 1.0
        }

        val introEnd: Float get() = if (darkraiDefeat != null)
            DARKRAI_DEFEAT_INTRO_END
        else
            INTRO_END

        /**
         * For a defeat run this can move once mid-run, when defeatOutroStart is set.
         */
        val outroStart: Float get() = if (darkraiDefeat != null)
            defeatOutroStart ?: DARKRAI_DEFEAT_FAILSAFE_OUTRO
        else if (darkraiEntrance != null)
            DARKRAI_OUTRO_START
        else if (originTransformation)
            OUTRO_START
        else
            OUTRO_START

        val totalTicks: Int get() = if (darkraiDefeat != null)
            outroStart.toInt() + DARKRAI_DEFEAT_RETURN_TICKS
        else if (darkraiEntrance != null)
            DARKRAI_TOTAL_TICKS
        else
            TOTAL_TICKS

        /**
         * Tick at which the shake starts, and the cry plays for portal reveals.
         */
        val cryTick: Int get() = if (darkraiDefeat != null)
            DARKRAI_DEFEAT_BURST_TICK
        else if (darkraiEntrance != null)
            DARKRAI_SPECIAL_TICK
        else if (originTransformation)
            ORIGIN_CRY_TICK
        else
            INTRO_CRY_TICK
    }
}
