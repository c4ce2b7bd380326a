/*
 * Plays a short client-side departure scene on a timeline counted in client ticks. A server packet
 * starts or stops it by session id. While it runs, tick advances the timeline: it opens the
 * wormhole effect, drives the walk, restores the camera and finally ends the scene. Render hooks
 * call cameraPose, applyPlayerPose and renderOverlay each frame, and each of them reads the single
 * shared scene. Camera type and GUI visibility are saved when the scene starts and are put back by
 * restoreCamera, either on schedule or through clear.
 */
package com.dorsalio.deltaclient.gui.ultraspace

import com.cobblemon.mod.common.client.particle.BedrockParticleOptionsRepository
import com.cobblemon.mod.common.client.particle.ParticleStorm
import com.cobblemon.mod.common.client.render.MatrixWrapper
import com.dorsalio.deltaclient.gui.underground.ExplorerKitDescent
import com.dorsalio.deltaclient.lakeguardian.LakeGuardianCinematic
import com.dorsalio.deltaclient.network.ultraspace.UltraSpaceDeparturePacket
import com.dorsalio.deltaclient.palkia.CyrusCutscene
import com.dorsalio.deltaclient.palkia.DialgaTimeReversal
import com.dorsalio.deltaclient.palkia.PalkiaCutscene
import com.dorsalio.deltaclient.palkia.RogueFinaleCutscene
import com.dorsalio.deltaclient.palkia.SpaceTimeCaptureCutscene
import com.dorsalio.deltaclient.tutorial.TutorialIntroCinematic
import com.dorsalio.deltaclient.wish.WishCinematic
import com.dorsalio.deltaclient.wish.WishLetterboxRenderer
import java.util.UUID
import kotlin.math.atan2
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_1297
import net.minecraft.class_239
import net.minecraft.class_2398
import net.minecraft.class_243
import net.minecraft.class_2960
import net.minecraft.class_304
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_3417
import net.minecraft.class_3419
import net.minecraft.class_3532
import net.minecraft.class_3959
import net.minecraft.class_4587
import net.minecraft.class_5498
import net.minecraft.class_638
import net.minecraft.class_703
import net.minecraft.class_746
import net.minecraft.class_7833
import org.joml.Matrix4f

/**
 * Client-only Ultra Space departure performance.
 *
 * Started and cancelled by the server through [UltraSpaceDeparturePacket]. The player walks a short
 * distance east into an Ultra Wormhole while the camera follows from the side, then the screen fades
 * to black and back.
 */
object UltraSpaceDeparture {
    /**
     * The first id doubles as an availability probe in openWormhole: if it does not resolve, no
     * storm is spawned and the vanilla rim is drawn instead.
     */
    private val wormholeEffects = listOf("us_portal_rift_purple", "us_particles", "us_sparks")
        .map { class_2960.method_60655("cobblemon", it) }

    /**
     * Holds the only running performance; null means idle. Every hook returns early on null, so
     * clearing this one field stops all rendering changes.
     */
    private var scene: Scene? = null

    /**
     * Stays true through the fade-back phase (ticks 45 to 55), unlike isActive, which turns false
     * once the camera is restored.
     */
    val isPlaying: Boolean
        get() = scene != null

    fun init() {
        ClientPlayNetworking.registerGlobalReceiver(UltraSpaceDeparturePacket.ID) { packet, context ->
            val client = context.client()
            if (packet.start) {
                start(client, packet.sessionId)
            } else if (scene?.id == packet.sessionId) {
                clear(client)
            }
        }
        ClientTickEvents.END_CLIENT_TICK.register(ClientTickEvents.EndTick(::tick))
        ClientPlayConnectionEvents.DISCONNECT.register(ClientPlayConnectionEvents.Disconnect { handler, client ->
            client.execute {
                if (scene?.player?.field_3944 === handler) {
                    clear(client)
                }
            }
        })
    }

    @JvmStatic
    fun isActive(): Boolean = scene?.let { it.tick < RESTORE_CAMERA_TICK } ?: false

    fun renderOverlay(graphics: class_332, partialTick: Float) {
        val active = scene ?: return
        val elapsed = active.tick + partialTick
        // The letterbox eases in over the first 6 ticks and vanishes when the camera is restored
        // at tick 45.
        if (active.tick < RESTORE_CAMERA_TICK) {
            WishLetterboxRenderer.render(graphics, ease(elapsed / 6f))
        }
        // Fade to black while entering the wormhole, then back out after the camera is restored.
        val darkness = ease((elapsed - 33f) / 8f) * (1f - ease((elapsed - RESTORE_CAMERA_TICK) / 11f))
        // Worked example: at elapsed 37, ease(0.5)=0.5 and the fade-out term is still 1, so alpha
        // is 127. The screen is fully black from 41 to 45 and back to alpha 127 at 50.5. Shifting
        // alpha into the top byte gives a black colour with that opacity.
        val alpha = (darkness * 255).toInt()
        if (alpha > 0) {
            graphics.method_25294(0, 0, graphics.method_51421(), graphics.method_51443(), alpha shl 24)
        }
    }

    @JvmStatic
    fun cameraPose(entity: class_1297, partialTick: Float): CameraPose? {
        val active = scene ?: return null
        if (entity !== active.player || active.tick >= RESTORE_CAMERA_TICK) return null

        // The hero point sits 42% of the way to the portal and creeps 0.30 per unit walked. The
        // dolly starts 2.7 behind the origin and 2.55 to the side, so the camera tracks the walk
        // slowly from the side.
        val walkT = walkDistance(active, active.tick + partialTick)
        val heroLocation = active.origin.method_1031(active.distance * 0.42 + walkT * 0.30, 1.28, 0.0)
        val dollyLocation = active.origin.method_1031(-PORTAL_DISTANCE + walkT * 0.25, 1.78, 2.55)
        val clip = active.level.method_17742(
            class_3959(heroLocation, dollyLocation, class_3959.class_3960.field_23142, class_3959.class_242.field_1348, entity)
        )
        // Pull the camera in front of any block between it and the player.
        val position = if (clip.method_17783() == class_239.class_240.field_1332) {
            // The camera moves along the dolly direction to 0.18 short of the hit, clamped at
            // zero, so it stays on the player's side of the block.
            heroLocation.method_1019(
                dollyLocation.method_1020(heroLocation).method_1029()
                    .method_1021((heroLocation.method_1022(clip.method_17784()) - 0.18).coerceAtLeast(0.0))
            )
        } else {
            dollyLocation
        }
        val aim = heroLocation.method_1020(position)
        // The aim vector points from the camera to the hero point; yaw uses atan2(-x, z), and
        // pitch is negated so that looking up gives a negative value.
        val yaw = Math.toDegrees(atan2(-aim.field_1352, aim.field_1350)).toFloat()
        val pitch = -Math.toDegrees(atan2(aim.field_1351, aim.method_37267())).toFloat()
        return CameraPose(position, yaw, pitch)
    }

    @JvmStatic
    fun applyPlayerPose(player: class_746, partialTick: Float, pose: class_4587) {
        val active = scene ?: return
        if (player !== active.player || active.tick >= RESTORE_CAMERA_TICK) return
        val elapsed = active.tick + partialTick
        val renderedBodyYaw = class_3532.method_17821(partialTick, player.field_6220, player.field_6283)
        // The body turns from the yaw at start toward east (-90) over the first 11 ticks.
        val targetBodyYaw = class_3532.method_17821(ease(elapsed / 11f), active.initialYaw, EAST_YAW)
        val localPosition = active.origin.method_1020(player.method_30950(partialTick))
        // The real player stays near origin, so the model is shifted back to origin and then
        // forward by the eased walk distance on x.
        pose.method_22904(localPosition.field_1352 + walkDistance(active, elapsed), localPosition.field_1351, localPosition.field_1350)
        pose.method_22907(class_7833.field_40716.rotationDegrees(renderedBodyYaw - targetBodyYaw))
    }

    private fun start(client: class_310, id: UUID) {
        // Refuses to start over an open screen, over any other cinematic, or over a scene that is
        // already running; nothing is saved in those cases.
        if (scene != null || client.field_1755 != null || ExplorerKitDescent.isPlaying || TutorialIntroCinematic.isActive() ||
            PalkiaCutscene.isActive() || CyrusCutscene.isActive() || RogueFinaleCutscene.isActive() ||
            DialgaTimeReversal.isActive() || SpaceTimeCaptureCutscene.shouldFreezeInput() || WishCinematic.isCameraActive() ||
            LakeGuardianCinematic.isCameraActive()
        ) {
            return
        }

        val level = client.field_1687 ?: return
        // Requires a live local player that is also the camera entity, because tick later aborts
        // if either condition changes.
        val player = client.field_1724?.takeIf { it.method_5805() && client.field_1719 === it } ?: return

        val origin = player.method_19538()
        // Probe at foot and chest height for a wall east of the player.
        var distance = PORTAL_DISTANCE
        for (eyeHeight in doubleArrayOf(0.25, 1.4)) {
            val eye = origin.method_1031(0.0, eyeHeight, 0.0)
            val clip = level.method_17742(
                class_3959(eye, eye.method_1031(PORTAL_DISTANCE, 0.0, 0.0), class_3959.class_3960.field_17558, class_3959.class_242.field_1348, player)
            )
            if (clip.method_17783() == class_239.class_240.field_1332) {
                // The 0.25 margin keeps the portal off the wall. Example: a hit 2.0 east of the
                // eye gives distance 1.75, and the nearer of the two probes wins.
                distance = minOf(distance, clip.method_17784().field_1352 - eye.field_1352 - 0.25)
            }
        }
        // Too little room to walk means no scene at all.
        if (distance < 0.85) return

        val portal = origin.method_1031(distance, 1.45, 0.0)
        scene = Scene(
            id,
            level,
            player,
            origin,
            portal,
            distance,
            player.field_6283,
            client.field_1690.method_31044(),
            client.field_1690.field_1842
        )

        // The camera type and hideGui are saved in the scene above before they are overwritten
        // here.
        class_304.method_1437()
        client.field_1690.method_31043(class_5498.field_26665)
        client.field_1690.field_1842 = true
    }

    private fun tick(client: class_310) {
        val active = scene ?: return
        // The scene aborts if the world, player or camera entity changes, if the player dies, or
        // if method_1025 against origin exceeds 1.0.
        if (client.field_1687 !== active.level || client.field_1724 !== active.player || client.field_1719 !== active.player ||
            !active.player.method_5805() || active.player.method_19538().method_1025(active.origin) > 1.0
        ) {
            clear(client)
            return
        }

        active.tick++
        if (active.tick == OPEN_TICK) {
            openWormhole(active)
        }
        // Redrawn every tick while no storm exists, so the rim keeps rotating and growing until
        // the walk ends.
        if (active.tick in OPEN_TICK until ENTER_TICK && active.storms.isEmpty()) {
            spawnFallbackRim(active)
        }
        if (active.tick in WALK_TICK..ENTER_TICK) {
            val before = walkDistance(active, active.tick - 1f)
            val now = walkDistance(active, active.tick.toFloat())
            // Feeds field_42108 the per-tick walk step, scaled by 4 and clamped to 0..1. Example:
            // the steepest smoothstep step for distance 2.7 is about 0.156, which gives about
            // 0.62.
            active.player.field_42108.method_48568(((now - before) * 4.0).toFloat().coerceIn(0f, 1f), 0.65f)
        }
        if (active.tick == RESTORE_CAMERA_TICK) {
            // The wormhole and camera are torn down while the screen is fully black, and the scene
            // then stays alive only for the fade back.
            clearWormhole(active)
            restoreCamera(client, active)
        }
        if (active.tick >= END_TICK) {
            clear(client)
        }
    }

    private fun openWormhole(active: Scene) {
        val portal = active.portal
        val matrix = MatrixWrapper().updateMatrix(Matrix4f().scaling(0.72f)).updatePosition(portal)
        // Missing individual effects are skipped, but all are skipped if the first is missing.
        if (BedrockParticleOptionsRepository.getEffect(wormholeEffects.first()) != null) {
            for (effectId in wormholeEffects) {
                val effect = BedrockParticleOptionsRepository.getEffect(effectId) ?: continue
                ParticleStorm(effect, matrix, matrix, active.level).also {
                    active.storms += it
                    it.spawn()
                }
            }
        }
        active.level.method_8486(
            portal.field_1352, portal.field_1351, portal.field_1350,
            class_3417.field_14981, class_3419.field_15248, 0.55f, 1.18f, false
        )
    }

    // Vanilla particle ring used when the Cobblemon wormhole effects are not available.
    private fun spawnFallbackRim(active: Scene) {
        // The radius eases to 1.4 over 9 ticks from OPEN_TICK. Eight particles sit 45° apart in
        // the y–z plane, which faces the walk direction, and the ring turns 0.17 rad per tick.
        val radius = 1.4 * ease((active.tick - OPEN_TICK + 1) / 9f)
        for (index in 0 until 8) {
            val angle = (active.tick * 0.17 + index * Math.PI / 4).toFloat()
            active.rimParticles += class_310.method_1551().field_1713.method_3056(
                class_2398.field_23190,
                active.portal.field_1352,
                active.portal.field_1351 + radius * class_3532.method_15362(angle),
                active.portal.field_1350 + radius * class_3532.method_15374(angle),
                0.05,
                0.0,
                0.0
            ) ?: continue
        }
    }

    private fun clear(client: class_310) {
        val active = scene ?: return
        // The scene is nulled first, so render hooks stop immediately. Restoration runs only
        // before tick 45, because from then on tick has already done it.
        scene = null
        if (active.tick < RESTORE_CAMERA_TICK) {
            clearWormhole(active)
            restoreCamera(client, active)
        }
    }

    /**
     * The walk spans ticks 15 to 41 (26 ticks), ending exactly at ENTER_TICK. Example: at elapsed
     * 28 the player has covered half the distance.
     */
    private fun walkDistance(scene: Scene, elapsed: Float): Double = scene.distance * ease((elapsed - WALK_TICK) / 26f)

    private fun ease(value: Float): Float {
        val t = value.coerceIn(0f, 1f)
        // Smoothstep on the clamped input; 0.25 maps to 0.15625 and 0.5 maps to 0.5.
        return t * t * (3f - 2f * t)
    }

    private fun clearWormhole(active: Scene) {
        for (storm in active.storms) {
            // Copies the particle list before calling method_3085 on each one, since that call may
            // change storm.particles while it is being walked.
            storm.particles.toList().forEach(class_703::method_3085)
            storm.method_3085()
        }
        active.storms.clear()
        active.rimParticles.forEach(class_703::method_3085)
        active.rimParticles.clear()
    }

    private fun restoreCamera(client: class_310, active: Scene) {
        // The perspective is only put back if it is still the forced one, so a view the player
        // picked meanwhile is kept; hideGui is always restored.
        if (client.field_1690.method_31044() == class_5498.field_26665) client.field_1690.method_31043(active.cameraType)
        client.field_1690.field_1842 = active.hideGui
    }

    data class CameraPose(val position: class_243, val yaw: Float, val pitch: Float)

    private class Scene(
        val id: UUID,
        val level: class_638,
        val player: class_746,
        val origin: class_243,
        val portal: class_243,
        val distance: Double,
        val initialYaw: Float,
        val cameraType: class_5498,
        val hideGui: Boolean,
        val storms: MutableList<ParticleStorm> = mutableListOf(),
        val rimParticles: MutableList<class_703> = mutableListOf(),
        var tick: Int = 0
    )

    /**
     * The timeline is OPEN 5, WALK 15, ENTER 41, RESTORE_CAMERA 45, END 56. The fade and walk
     * maths assume this order.
     */
    private const val WALK_TICK = 15
    private const val OPEN_TICK = 5
    private const val ENTER_TICK = 41
    private const val RESTORE_CAMERA_TICK = 45
    private const val END_TICK = 56
    private const val PORTAL_DISTANCE = 2.7
    private const val EAST_YAW = -90f
}
