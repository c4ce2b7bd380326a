/*
 * Predicts and draws a thrown ball on the client so it moves right away, before the server's own
 * entity for the throw is shown. send starts a local Flight only when the smooth payload channel
 * is available. render then extends the flight's path lazily, one 50 ms tick per point, and draws
 * the held stack interpolated along it. A later VrHeldBallPayload for the same request ends the
 * flight and keeps its display id in retired for one second; replaces answers true for a matching
 * entity during the flight or that grace period. The tick and connection handlers clear this
 * shared state when it no longer applies.
 */
package com.dorsalio.deltaclient.vr

import com.dorsalio.deltaclient.vr.network.VrHeldBallPayload
import com.dorsalio.deltaclient.vr.network.VrPartyThrowIdentity
import com.dorsalio.deltaclient.vr.network.VrPartyThrowPayload
import com.dorsalio.deltaclient.vr.network.VrSmoothPartyThrowPayload
import com.dorsalio.deltaclient.vr.server.VrBallistics
import java.util.UUID
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents
import net.minecraft.class_1297
import net.minecraft.class_1799
import net.minecraft.class_2338
import net.minecraft.class_2350
import net.minecraft.class_239
import net.minecraft.class_243
import net.minecraft.class_310
import net.minecraft.class_3959
import net.minecraft.class_638
import net.minecraft.class_761
import net.minecraft.class_7833
import net.minecraft.class_8113

object VrPartyThrowVisuals {
    /**
     * At most one predicted throw exists at a time; starting a new one overwrites any flight still
     * running.
     */
    private var flight: Flight? = null

    /**
     * path[i] is the predicted position i ticks after launch, while velocity and stopped hold the
     * simulation state used to append the next point.
     */
    private data class Flight(
        val requestId: UUID, val displayId: UUID, val level: class_638, val stack: class_1799,
        val scale: Float, val launchPlayerPosition: class_243, val started: Long,
        val path: MutableList<class_243>, var velocity: class_243, var stopped: Boolean = false
    )

    private data class Retired(val level: class_638, val expires: Long)
    /**
     * Display ids of ended flights, keyed by id, so replaces keeps matching that entity until
     * expires passes.
     */
    private val retired = mutableMapOf<UUID, Retired>()

    /**
     * Must run once to hook rendering, per-tick pruning and the connection resets; without it
     * nothing is drawn and state is never cleared.
     */
    fun initialize() {
        WorldRenderEvents.AFTER_ENTITIES.register(::render)
        ClientTickEvents.START_CLIENT_TICK.register { client ->
            retired.entries.removeIf {
                // Retired ids are pruned once their level is no longer the client's level or their
                // one second has passed.
                client.field_1687 !== it.value.level || System.nanoTime() >= it.value.expires
            }
            val current = flight ?: return@register
            // The local flight is dropped on level change, death, an open screen, VR going inactive or after 5 seconds.
            if (client.field_1687 !== current.level || client.field_1724?.method_5805() != true ||
                client.field_1755 != null ||
                !VivecraftBridge.isActive ||
                System.nanoTime() - current.started > 5_000_000_000L) {
                flight = null
            }
        }
        ClientPlayConnectionEvents.DISCONNECT.register { _, _ ->
            flight = null; retired.clear()
        }
        ClientPlayConnectionEvents.JOIN.register { _, _, _ ->
            flight = null; retired.clear()
        }
    }

    /**
     * True when the server accepts either throw payload, though only the smooth one gets a local
     * prediction.
     */
    fun supported() = ClientPlayNetworking.canSend(VrSmoothPartyThrowPayload.ID) ||
            ClientPlayNetworking.canSend(VrPartyThrowPayload.ID)

    fun send(packet: VrPartyThrowPayload, stack: class_1799?) {
        // Without the smooth channel the plain payload is sent and nothing is predicted locally.
        if (ClientPlayNetworking.canSend(VrSmoothPartyThrowPayload.ID)) {
            start(packet, stack)
            ClientPlayNetworking.send(VrSmoothPartyThrowPayload(packet))
        } else {
            ClientPlayNetworking.send(packet)
        }
    }

    /**
     * Leaves flight unchanged when there is no player or level, the stack is null or cannot be
     * rendered centered, or VrBallistics.launch returns null.
     */
    private fun start(packet: VrPartyThrowPayload, stack: class_1799?) {
        val client = class_310.method_1551()
        val player = client.field_1724 ?: return
        val level = client.field_1687 ?: return
        if (stack == null || !VrHeldBallRenderer.canRenderCentered(stack)) return
        val origin = class_243(packet.originX, packet.originY, packet.originZ)
        val velocity = VrBallistics.launch(
            origin,
            class_243(packet.velocityX, packet.velocityY, packet.velocityZ)
        ) ?: return
        // A non-finite or non-positive world scale is ignored, so the drawn size falls back to 1.
        val pose = VivecraftBridge.poses()?.takeIf {
            it.worldScale.isFinite() && it.worldScale > 0f
        }
        // The path starts at the origin offset from the player's eyes.
        flight = Flight(packet.requestId, VrPartyThrowIdentity.displayId(player.method_5667(), packet.requestId),
            level, stack.method_7972(), pose?.worldScale ?: 1f,
            player.method_19538(), System.nanoTime(),
            mutableListOf(player.method_33571().method_1019(origin)), velocity
        )
    }

    fun receive(packet: VrHeldBallPayload) {
        val current = flight ?: return
        // Only a payload for the local player, with no ball id and the current request id, ends
        // the flight; any other payload is ignored.
        if (packet.playerId != class_310.method_1551().field_1724?.method_5667() ||
            packet.ballId != null || packet.requestId != current.requestId) return
        // The display id stays matched by replaces for 1_000_000_000 ns, one second, after the
        // flight ends.
        retired[current.displayId] = Retired(current.level, System.nanoTime() + 1_000_000_000L)
        flight = null
    }

    /**
     * Checks the entity type first, then the live flight's display id in the same level, then an
     * unexpired retired id in its recorded level.
     */
    @JvmStatic
    fun replaces(entity: class_1297) = entity is class_8113.class_8122 &&
            ((flight?.let { entity.method_37908() === it.level && entity.method_5667() == it.displayId } == true) ||
                    retired[entity.method_5667()]?.let {
                        entity.method_37908() === it.level && System.nanoTime() < it.expires
                    } == true)

    private fun render(context: WorldRenderContext) {
        val current = flight ?: return
        val client = class_310.method_1551()
        val player = client.field_1724 ?: return
        if (client.field_1687 !== current.level || client.method_1493()) return
        val matrices = context.matrixStack() ?: return
        val buffers = context.consumers() ?: return
        // Elapsed time in 50 ms ticks: 130 ms gives 2.6, so display is 2 and the ball is drawn 60%
        // of the way from path[2] to path[3].
        val ticks = (System.nanoTime() - current.started).toDouble() / 50_000_000.0
        val display = Math.floor(ticks).toInt().coerceIn(0, 40)
        // Simulate further ticks until the path covers the displayed tick, up to 40 ticks.
        while (current.path.lastIndex <= display && !current.stopped &&
            current.path.lastIndex < 40) {
            // The loop needs index display + 1 for interpolation, so it runs while lastIndex is at
            // most display, and path never holds more than 41 points.
            val previous = current.path.last()
            val next = VrBallistics.advance(previous, current.velocity, current.launchPlayerPosition)
            if (next == null) {
                current.stopped = true
                break
            }
            // A block raycast from the previous point to the proposed one decides whether the step
            // is taken as is.
            val hit = current.level.method_17742(
                class_3959(previous, next.position, class_3959.class_3960.field_17558, class_3959.class_242.field_1348, player)
            )
            val hitPosition = when {
                // No hit: the step and its new velocity are accepted unchanged.
                hit.method_17783() == class_239.class_240.field_1333 -> {
                    current.velocity = next.velocity
                    next.position
                }
                // The flight stops on method_17781, or on a hit against that face while the ball
                // is not rising; it then rests at the previous point or 0.1 above the hit point.
                hit.method_17781() || hit.method_17780() == class_2350.field_11036 && current.velocity.field_1351 <= 0.0 -> {
                    current.stopped = true
                    current.velocity = class_243.field_1353
                    if (hit.method_17781()) previous else hit.method_17784().method_1031(0.0, 0.1, 0.0)
                }
                else -> {
                    // Any other hit keeps flying from just outside the hit face.
                    current.velocity = VrBallistics.stoppedVelocity(next.velocity)
                    hit.method_17784().method_1019(
                        class_243.method_24954(hit.method_17780().method_10163()).method_1021(0.101)
                    )
                }
            }
            current.path.add(hitPosition)
        }
        // Once the path stops growing, both ends clamp to its last point, so a stopped flight sits
        // still; a full flight reaches 40 ticks at 2 seconds and stays there until the tick
        // handler drops it at 5 seconds.
        val from = current.path[display.coerceAtMost(current.path.lastIndex)]
        val to = current.path[(display + 1).coerceAtMost(current.path.lastIndex)]
        val position = from.method_35590(to, (ticks - Math.floor(ticks)).coerceIn(0.0, 1.0))
        val camera = context.camera().method_19326()
        matrices.method_22903()
        try {
            // Subtracting the camera position gives the camera-relative coordinates the matrix
            // stack is drawn in.
            matrices.method_22904(position.field_1352 - camera.field_1352, position.field_1351 - camera.field_1351, position.field_1350 - camera.field_1350)
            // Half turn around the vertical axis.
            matrices.method_22905(current.scale, current.scale, current.scale)
            matrices.method_22907(class_7833.field_40716.rotationDegrees(180f))
            val light = class_761.method_23794(current.level, class_2338.method_49638(position))
            // A failed render ends the flight, so it is not retried every frame.
            if (!VrHeldBallRenderer.renderCentered(current.stack, matrices, buffers, light)) {
                flight = null
            }
        } finally {
            // Popping in finally keeps the matrix stack balanced even if rendering throws.
            matrices.method_22909()
        }
    }

}
