/*
 * Runs one scene at a time, counted in ticks and keyed by a server session id. init wires up the
 * packet receiver, the end-of-tick hook and the disconnect hook. start saves the camera settings
 * and picks which blocks to crack, then tick advances the shared Scene until END_TICK. Render code
 * polls renderOverlay, cameraPose and bodyDrop each frame, and all three read the same tick plus
 * partialTick. clear is the single teardown path, and every exit goes through it so cracks and
 * camera settings are put back.
 */
package com.dorsalio.deltaclient.gui.underground

import com.dorsalio.deltaclient.gui.ultraspace.UltraSpaceDeparture
import com.dorsalio.deltaclient.lakeguardian.LakeGuardianCinematic
import com.dorsalio.deltaclient.network.underground.ExplorerKitDescentPacket
import com.dorsalio.deltaclient.palkia.CyrusCutscene
import com.dorsalio.deltaclient.palkia.DialgaTimeReversal
import com.dorsalio.deltaclient.palkia.PalkiaCutscene
import com.dorsalio.deltaclient.palkia.SpaceTimeCaptureCutscene
import com.dorsalio.deltaclient.tutorial.TutorialIntroCinematic
import com.dorsalio.deltaclient.wish.WishCinematic
import com.dorsalio.deltaclient.wish.WishLetterboxRenderer

import java.util.UUID

import kotlin.math.atan2
import kotlin.math.max
import kotlin.math.min

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_1297
import net.minecraft.class_2338
import net.minecraft.class_239
import net.minecraft.class_243
import net.minecraft.class_2680
import net.minecraft.class_304
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_3417
import net.minecraft.class_3419
import net.minecraft.class_3959
import net.minecraft.class_5498
import net.minecraft.class_638
import net.minecraft.class_746

/**
 * Client-side cinematic of the player dropping through the floor: hides the HUD,
 * switches to a third-person camera and cracks the blocks underfoot. Started and
 * stopped by [ExplorerKitDescentPacket].
 */
object ExplorerKitDescent {
    /**
     * Base crack id; each chip adds its list index, so the up to seven chips never share an id.
     */
    private const val CRACK_ID = -1_056_500_000
    /**
     * Tick at which the descent sound plays and fallDistance starts rising from zero.
     */
    private const val FALL_START_TICK = 15
    /**
     * Boundary shared by isActive, cameraPose, bodyDrop and the letterbox: the scripted camera
     * runs only while tick is below this.
     */
    private const val RESTORE_CAMERA_TICK = 32
    private const val END_TICK = 45
    private const val SHOT_DISTANCE = 3.8
    /**
     * Yaw offsets in degrees, tried in this order by findShotDirection; the first offset that
     * gives enough clearance wins.
     */
    private val shotAngles = floatArrayOf(18f, 0f, -24f, 50f, -50f)

    /**
     * Null when idle; non-null exactly from start until clear.
     */
    private var scene: Scene? = null

    fun init() {
        ClientPlayNetworking.registerGlobalReceiver(ExplorerKitDescentPacket.ID) { packet, context ->
            val client = context.client()
            // A stop packet clears only when its id matches the running scene, so a stop for some
            // other session is ignored.
            if (packet.start) start(client, packet.sessionId)
            else if (scene?.id == packet.sessionId) clear(client)
        }
        ClientTickEvents.END_CLIENT_TICK.register { client -> tick(client) }
        // Runs on the client thread via execute, and clears only if the disconnecting handler is
        // the one the scene's player belongs to.
        ClientPlayConnectionEvents.DISCONNECT.register { handler, client ->
            client.execute { if (scene?.player?.field_3944 === handler) clear(client) }
        }
    }

    val isPlaying: Boolean get() = scene != null
    /**
     * Unlike isPlaying, this turns false at tick 32 while the veil may still be fading toward
     * END_TICK.
     */
    @JvmStatic val isActive: Boolean get() = scene?.let { it.tick < RESTORE_CAMERA_TICK } == true

    fun renderOverlay(graphics: class_332, partialTick: Float) {
        val active = scene ?: return
        val elapsed = active.tick + partialTick
        // Letterbox only while the scripted camera is active.
        if (active.tick < RESTORE_CAMERA_TICK) {
            WishLetterboxRenderer.render(
                graphics,
                smoothStep(elapsed / 6f)
            )
        }
        // Fades in over elapsed 18–26 and out over 35–45; e.g. at elapsed 22 the veil is 0.5,
        // giving alpha 127.
        val veil =
            smoothStep((elapsed - 18f) / 8f) *
                (1f - smoothStep((elapsed - 35f) / 10f))
        val alpha = (veil * 255f).toInt()
        if (alpha > 0) {
            // The colour has zero RGB bits and the alpha in the top byte, so the fill is black at
            // that opacity.
            graphics.method_25294(0, 0, graphics.method_51421(), graphics.method_51443(), alpha shl 24)
        }
    }

    @JvmStatic
    fun cameraPose(entity: class_1297, partialTick: Float): CameraPose? {
        val active = scene ?: return null
        if (entity !== active.player || active.tick >= RESTORE_CAMERA_TICK) return null
        val elapsed = active.tick + partialTick
        // Eases from 0 at elapsed 5 to 1 at elapsed 17, pulling the camera in from 3.8 to 3.3 and
        // lowering the focus by 0.35.
        val arrival = smoothStep((elapsed - 5f) / 12f)
        val feet = entity.method_30950(partialTick)
        val chest = feet.method_1031(0.0, entity.method_17682() * 0.55, 0.0)
        val distance = SHOT_DISTANCE - 0.5 * arrival
        val desired = shotPosition(chest, active.shotDirection, distance)
        val clipped = clipCamera(active.level, entity, chest, desired)
        // The focus also follows the body down by 0.6 of the fall, so the shot tracks the drop.
        val focus = chest.method_1031(0.0, -0.35 * arrival - fallDistance(elapsed) * 0.6, 0.0)
        val look = focus.method_1020(clipped)
        // With atan2(-x, z), a look vector along +z gives yaw 0 and one along -x gives 90 degrees.
        val yaw = Math.toDegrees(atan2(-look.field_1352, look.field_1350)).toFloat()
        val pitch = -Math.toDegrees(atan2(look.field_1351, look.method_37267())).toFloat()
        return CameraPose(clipped, yaw, pitch)
    }

    @JvmStatic
    fun bodyDrop(entity: class_1297, partialTick: Float): Double {
        val active = scene ?: return 0.0
        // Returns 0 for other entities and from tick 32 on, so the offset applies only during the
        // scripted camera.
        return if (entity === active.player && active.tick < RESTORE_CAMERA_TICK) {
            fallDistance(active.tick + partialTick)
        } else 0.0
    }

    private fun start(client: class_310, id: UUID) {
        // Don't start while a screen or another cinematic owns the view.
        if (scene != null || client.field_1755 != null || UltraSpaceDeparture.isPlaying) return
        // Any other cinematic that holds the camera or freezes input blocks the start; the packet
        // is then ignored rather than queued.
        if (TutorialIntroCinematic.isActive() || PalkiaCutscene.isActive() || CyrusCutscene.isActive() ||
            DialgaTimeReversal.isActive() || SpaceTimeCaptureCutscene.shouldFreezeInput() ||
            WishCinematic.isCameraActive() || LakeGuardianCinematic.isCameraActive()) return
        val level = client.field_1687 ?: return
        val player = client.field_1724 ?: return
        // Requires a living player who is also the camera entity, because cameraPose only poses
        // that exact player.
        if (!player.method_5805() || client.field_1719 !== player) return
        val surface = player.method_23312()
        // The index in this list fixes both the crack start tick (5 + index) and the crack id.
        val offsets = listOf(
            surface,
            surface.method_10095(),
            surface.method_10078(),
            surface.method_10072(),
            surface.method_10067(),
            surface.method_10074(),
            surface.method_10087(2)
        )
        // Each solid block cracks in turn, one tick apart, with its own crack id.
        val chips = offsets.mapIndexedNotNull { index, pos ->
            if (!level.method_8393(pos.method_10263() shr 4, pos.method_10260() shr 4)) return@mapIndexedNotNull null
            // Air blocks and blocks whose shape check reports empty are dropped, so only blocks
            // with a shape crack.
            val state = level.method_8320(pos)
            if (state.method_26215() || state.method_26220(level, pos).method_1110()) null
            else Chip(pos, state, start = 5 + index, crackId = CRACK_ID + index)
        }
        val direction = findShotDirection(level, player)
        // The current camera type and the field_1842 flag are saved here so restoreCamera can put
        // them back.
        scene = Scene(
            id,
            level,
            player,
            direction,
            client.field_1690.method_31044(),
            client.field_1690.field_1842,
            chips
        )
        class_304.method_1437()
        client.field_1690.method_31043(class_5498.field_26666)
        client.field_1690.field_1842 = true
    }

    private fun tick(client: class_310) {
        val active = scene ?: return
        if (client.field_1687 !== active.level || client.field_1724 !== active.player || !active.player.method_5805()) {
            clear(client)
            return
        }
        // The tick counter rises before the checks below, so the first tick after start already
        // counts as 1.
        active.tick++
        if (active.tick == FALL_START_TICK) {
            val pos = active.player.method_19538()
            active.level.method_8486(
                pos.field_1352,
                pos.field_1351,
                pos.field_1350,
                class_3417.field_14702,
                class_3419.field_15248,
                0.9f,
                0.9f,
                false
            )
        }
        // Restoring here at exactly tick 32, plus clear restoring only below 32, means the camera
        // is restored exactly once.
        if (active.tick == RESTORE_CAMERA_TICK) restoreCamera(client, active)
        // Returns before the chip loop, so no crack is drawn on the tick the scene ends.
        if (active.tick >= END_TICK) {
            clear(client)
            return
        }
        for (chip in active.chips) {
            val age = active.tick - chip.start
            when {
                // Each chip is handled only for ages 0 to 10; the last chip, index 6, starts at
                // tick 11 and finishes at tick 21.
                age !in 0..10 -> Unit
                // If the block changed meanwhile, its crack is removed and no break effect plays.
                active.level.method_8320(chip.position) != chip.state -> {
                    client.field_1769.method_8569(chip.crackId, chip.position, -1)
                }
                age < 10 -> {
                    // Crack stage equals age, 0 to 9, so a chip cracks fully over ten ticks.
                    client.field_1769.method_8569(chip.crackId, chip.position, age)
                }
                else -> {
                    client.field_1769.method_8569(chip.crackId, chip.position, -1)
                    client.field_1713.method_3046(chip.position, chip.state)
                    val center = class_243.method_24953(chip.position)
                    val sound = chip.state.method_26231()
                    // Plays the block's own sound at its centre at 0.55 of its volume, with pitch
                    // scaled by 0.84 plus up to 0.28 times the random value.
                    active.level.method_8486(
                        center.field_1352,
                        center.field_1351,
                        center.field_1350,
                        sound.method_10595(),
                        class_3419.field_15245,
                        sound.field_11540 * 0.55f,
                        sound.field_11539 *
                            (0.84f + active.level.field_9229.method_43057() * 0.28f),
                        false
                    )
                }
            }
        }
    }

    private fun clear(client: class_310) {
        val active = scene ?: return
        scene = null
        // Crack removal is skipped when the client has switched level, since those positions
        // belong to the old one.
        if (client.field_1687 === active.level) {
            active.chips.forEach { client.field_1769.method_8569(it.crackId, it.position, -1) }
        }
        if (active.tick < RESTORE_CAMERA_TICK) restoreCamera(client, active)
    }

    private fun restoreCamera(client: class_310, active: Scene) {
        // The camera type is reverted only if it is still the one start set, so a change the
        // player made in between is kept.
        if (client.field_1690.method_31044() == class_5498.field_26666) {
            client.field_1690.method_31043(active.cameraType)
        }
        client.field_1690.field_1842 = active.hideGui
    }

    private fun findShotDirection(level: class_638, player: class_746): class_243 {
        val center = player.method_19538().method_1031(0.0, player.method_17682() * 0.55, 0.0)
        // Fallback is the plain facing yaw; it is kept only if no angle gives any clearance.
        var best = class_243.method_1030(0f, player.method_36454())
        var bestClearance = 0.0
        for (offset in shotAngles) {
            val direction = class_243.method_1030(0f, player.method_36454() + offset)
            val desired = shotPosition(center, direction, SHOT_DISTANCE)
            val clipped = clipCamera(level, player, center, desired)
            val clearance = clipped.method_1025(center)
            // Compares squared distances: 3.2 squared is 10.24, so any angle giving at least 3.2
            // blocks of clearance is taken at once.
            if (clearance >= 3.2 * 3.2) return direction
            if (clearance > bestClearance) {
                bestClearance = clearance
                best = direction
            }
        }
        return best
    }

    private fun shotPosition(chest: class_243, direction: class_243, distance: Double): class_243 =
        chest.method_1019(direction.method_1021(distance)).method_1031(0.0, 1.15, 0.0)

    private fun clipCamera(
        level: class_638,
        entity: class_1297,
        focus: class_243,
        desired: class_243
    ): class_243 {
        val hit = level.method_17742(
            class_3959(
                focus,
                desired,
                class_3959.class_3960.field_23142,
                class_3959.class_242.field_1348,
                entity
            )
        )
        // Any hit type other than field_1332 leaves the desired point unchanged.
        if (hit.method_17783() != class_239.class_240.field_1332) return desired
        val distance = focus.method_1022(hit.method_17784())
        // Pulls back from the hit point. A hit at 2.0 gives max(1.75, 0.45) = 1.75; at 0.4 it
        // gives 0.35; at 0.03 it gives 0.
        val safeDistance = max(distance - 0.25, min(0.45, distance - 0.05)).coerceAtLeast(0.0)
        return focus.method_1019(desired.method_1020(focus).method_1029().method_1021(safeDistance))
    }

    private fun fallDistance(tick: Float): Double {
        // Quadratic fall over 11 ticks: at tick 20.5 the progress is 0.5, giving 0.55 blocks, and
        // it holds at 2.2 from tick 26 on.
        val progress = ((tick - FALL_START_TICK) / 11f).coerceIn(0f, 1f)
        return 2.2 * progress * progress
    }

    private fun smoothStep(t: Float): Float =
        t.coerceIn(0f, 1f).let { it * it * (3f - 2f * it) }

    data class CameraPose(
        val position: class_243,
        val yaw: Float,
        val pitch: Float
    )

    /**
     * One block queued to crack: the state it had at start, plus its start tick and its unique
     * crack id.
     */
    private data class Chip(
        val position: class_2338,
        val state: class_2680,
        val start: Int,
        val crackId: Int
    )

    /**
     * Holds everything start captured plus the running tick count; start creates it, and tick and
     * clear are the only code that changes or drops it.
     */
    private class Scene(
        val id: UUID,
        val level: class_638,
        val player: class_746,
        val shotDirection: class_243,
        val cameraType: class_5498,
        val hideGui: Boolean,
        val chips: List<Chip>,
        var tick: Int = 0
    )
}
