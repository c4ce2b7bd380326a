/*
 * Runs the server side of throwing party Pokémon out of a hand-held ball: clients arm a ball,
 * release it, and the server either sends the Pokémon out at once or flies a display entity each
 * tick until it lands. Action and throw payloads are handed to the server thread, where arm fills
 * heldBalls, and throwBall or launchBall takes the entry out again. launchBall creates a Flight
 * that tick() advances through tickFlight, land and nativeSendOut. The three maps are keyed by
 * player UUID and hold at most one held ball and one flight per player. Disconnect, tracking and
 * lifecycle events keep the maps and watching clients in step.
 */
package com.dorsalio.deltaclient.vr.server

import com.cobblemon.mod.common.Cobblemon
import com.cobblemon.mod.common.battles.BattleRegistry
import com.cobblemon.mod.common.pokemon.Pokemon
import com.cobblemon.mod.common.pokemon.activestate.InactivePokemonState
import com.dorsalio.deltaclient.vr.network.VrHeldBallPayload
import com.dorsalio.deltaclient.vr.network.VrPartyActionPayload
import com.dorsalio.deltaclient.vr.network.VrPartyThrowIdentity
import com.dorsalio.deltaclient.vr.network.VrPartyThrowPayload
import com.dorsalio.deltaclient.vr.network.VrSmoothPartyThrowPayload
import java.util.UUID
import kotlin.math.min
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents
import net.fabricmc.fabric.api.networking.v1.EntityTrackingEvents
import net.fabricmc.fabric.api.networking.v1.PlayerLookup
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking
import net.minecraft.class_1799
import net.minecraft.class_1937
import net.minecraft.class_2338
import net.minecraft.class_2350
import net.minecraft.class_238
import net.minecraft.class_239
import net.minecraft.class_243
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_3218
import net.minecraft.class_3222
import net.minecraft.class_3532
import net.minecraft.class_3959
import net.minecraft.class_3965
import net.minecraft.class_5321
import net.minecraft.server.MinecraftServer

object VrPartyServer {
    /**
     * One armed ball per player, valid only in the dimension it was armed in and until the
     * expiresAt tick. viewers lists the players that were sent its show payload, so clear can
     * later send each of them the cleared version.
     */
    private data class HeldBall(
        val playerId: UUID,
        val requestId: UUID,
        val pokemonId: UUID,
        val slot: Int,
        val offHand: Boolean,
        val ballId: class_2960,
        val dimension: class_5321<class_1937>,
        val expiresAt: Long,
        val viewers: MutableSet<UUID> = linkedSetOf()
    ) {
        /**
         * With clear set the ball id is null, and the same requestId and pokemonId tell the client
         * which ball to drop.
         */
        fun payload(clear: Boolean = false) = VrHeldBallPayload(
            playerId, requestId, pokemonId, if (clear) null else ballId, offHand
        )
    }

    /**
     * In-air state of a launched ball. The launch and previous player positions feed the reach and
     * step checks each tick. landing holds the upward face hit that stopped the ball, and
     * predicted controls whether cancelFlight sends the owner a clear payload.
     */
    private data class Flight(
        val held: HeldBall,
        val display: VrThrownBallDisplay,
        val launchPlayerPosition: class_243,
        var previousPlayerPosition: class_243,
        var position: class_243,
        var velocity: class_243,
        val predicted: Boolean,
        var age: Int = 0,
        var landing: class_3965? = null,
        var groundedTicks: Int = 0
    )

    /**
     * Player UUID to armed ball; insertion order is kept, and tick walks a copy so entries can be
     * removed while it iterates.
     */
    private val heldBalls = linkedMapOf<UUID, HeldBall>()
    /**
     * Game tick of each player's last accepted arm, used for the 4-tick limit and removed on
     * disconnect.
     */
    private val lastArmTick = linkedMapOf<UUID, Long>()
    /**
     * Player UUID to active flight; a player with an entry here cannot arm again or start a second
     * launch.
     */
    private val flights = linkedMapOf<UUID, Flight>()

    /**
     * Must be called once at startup. Each receiver moves its work onto the server thread with
     * execute, so every map here is only touched from that thread.
     */
    fun init() {
        ServerPlayNetworking.registerGlobalReceiver(VrPartyActionPayload.ID) { payload, context ->
            context.server().execute { handle(context.player(), payload) }
        }
        ServerPlayNetworking.registerGlobalReceiver(VrPartyThrowPayload.ID) { payload, context ->
            context.server().execute { launchBall(context.player(), payload) }
        }
        ServerPlayNetworking.registerGlobalReceiver(VrSmoothPartyThrowPayload.ID) { payload, context ->
            context.server().execute { launchBall(context.player(), payload.launch, predicted = true) }
        }
        /**
         * Expiry checks and flight steps run at the start of every server tick.
         */
        ServerTickEvents.START_SERVER_TICK.register(ServerTickEvents.StartTick(::tick))
        /**
         * A leaving player loses the held ball, which tells its viewers, the flight with its
         * display entity, and the arm timestamp.
         */
        ServerPlayConnectionEvents.DISCONNECT.register(ServerPlayConnectionEvents.Disconnect { handler, server ->
            clear(server, handler.field_14140.method_5667())
            cancelFlight(handler.field_14140.method_5667())
            lastArmTick.remove(handler.field_14140.method_5667())
        })
        /**
         * When an observer starts tracking a player that is holding a ball, the ball is shown to
         * the observer and the observer is recorded as a viewer.
         */
        EntityTrackingEvents.START_TRACKING.register(EntityTrackingEvents.StartTracking { target, player ->
            (target as? class_3222)?.let { heldBalls[it.method_5667()]?.let { ball -> show(player, ball) } }
        })
        /**
         * Stopping tracking sends the cleared payload and drops the viewer, so a later clear does
         * not message them again.
         */
        EntityTrackingEvents.STOP_TRACKING.register(EntityTrackingEvents.StopTracking { target, player ->
            (target as? class_3222)?.let { heldBalls[it.method_5667()]?.let { ball ->
                send(player, ball.payload(clear = true))
                ball.viewers -= player.method_5667()
            } }
        })
        /**
         * Flights are cancelled while worlds still exist so their display entities are removed;
         * the copy of the keys is needed because cancelFlight removes from flights.
         */
        ServerLifecycleEvents.SERVER_STOPPING.register(ServerLifecycleEvents.ServerStopping {
            flights.keys.toList().forEach(::cancelFlight)
        })
        /**
         * After shutdown the maps are emptied so no state carries into a later server start in the
         * same process.
         */
        ServerLifecycleEvents.SERVER_STOPPED.register(ServerLifecycleEvents.ServerStopped {
            heldBalls.clear()
            lastArmTick.clear()
            flights.clear()
        })
    }

    /**
     * Action 0 arms, 1 cancels, 2 throws without a flight; any other value is ignored. Clients
     * that cannot receive VrHeldBallPayload are ignored completely.
     */
    private fun handle(player: class_3222, payload: VrPartyActionPayload) {
        if (!ServerPlayNetworking.canSend(player, VrHeldBallPayload.ID)) return
        when (payload.action) {
            0 -> arm(player, payload)
            // Cancel only acts on a held ball or flight whose requestId matches, so a stale cancel
            // cannot drop a newer request.
            1 -> {
                heldBalls[player.method_5667()]
                    ?.takeIf { it.requestId == payload.requestId }
                    ?.let { clear(player.field_13995, player.method_5667()) }
                flights[player.method_5667()]?.held?.requestId?.takeIf { it == payload.requestId }
                    ?.let { cancelFlight(player.method_5667()) }
            }
            2 -> throwBall(player, payload)
        }
    }

    /**
     * Arming is refused while a flight is active. A quick re-arm with the same requestId also
     * clears the current held ball. Example: arms at tick 100 and 103 give 3 < 4 and are refused;
     * a tick-104 arm is accepted.
     */
    private fun arm(player: class_3222, payload: VrPartyActionPayload) {
        if (flights.containsKey(player.method_5667())) {
            reject(player, payload); return
        }
        val tick = player.field_13995.method_30002().method_8510()
        // Arming again within 4 ticks of the previous arm is refused.
        val lastTick = lastArmTick[player.method_5667()]
        if (lastTick != null && tick - lastTick < 4) {
            heldBalls[player.method_5667()]
                ?.takeIf { it.requestId == payload.requestId }
                ?.let { clear(player.field_13995, player.method_5667()) }
            reject(player, payload)
            return
        }
        lastArmTick[player.method_5667()] = tick
        // Any earlier held ball is cleared before the Pokémon is checked, so a failed arm still
        // leaves the player holding nothing.
        clear(player.field_13995, player.method_5667())
        val pokemon = eligiblePokemon(player, payload.slot, payload.pokemonId)
        if (pokemon == null) {
            reject(player, payload); return
        }
        // The ball id comes from the Pokémon's caught ball, and expiry is 300 ticks ahead: armed
        // at 1000, a throw at tick 1300 or later fails.
        val held = HeldBall(
            player.method_5667(), payload.requestId, pokemon.uuid,
            payload.slot, payload.offHand, pokemon.caughtBall.name,
            player.method_37908().method_27983(), tick + 300
        )
        heldBalls[player.method_5667()] = held
        show(player, held)
        // Shown to the owner and then to everyone already tracking the owner; later trackers are
        // handled by START_TRACKING.
        PlayerLookup.tracking(player).forEach { show(it, held) }
    }

    /**
     * Sends out straight away at a point picked along the look direction, with no flight entity
     * and without strictLanding.
     */
    private fun throwBall(player: class_3222, payload: VrPartyActionPayload) {
        val held = heldBalls[player.method_5667()]
        if (held == null || held.requestId != payload.requestId) {
            reject(player, payload); return
        }
        // The held ball is consumed before the remaining checks, so any mismatch, expiry or failed
        // placement below leaves nothing held, and the client is only told through clear.
        clear(player.field_13995, player.method_5667())
        if (payload.pokemonId != held.pokemonId || payload.slot != held.slot || payload.offHand != held.offHand) return
        if (held.dimension != player.method_37908().method_27983() ||
            player.field_13995.method_30002().method_8510() >= held.expiresAt) return
        val pokemon = eligiblePokemon(player, held.slot, held.pokemonId) ?: return
        val lookDirection = VrThrowDirection.normalized(payload.lookX, payload.lookY, payload.lookZ) ?: return
        val sendOutPosition = sendOutPosition(player, pokemon, lookDirection) ?: return
        nativeSendOut(player, pokemon, sendOutPosition, held, strictLanding = false)
    }

    /**
     * Returns the party Pokémon only when slot is 0..5, the player passes the state checks and is
     * in no battle, and the Pokémon matches the id and owner. It must also not be fainted or an
     * egg, and must be in an inactive state. Returns null otherwise.
     */
    private fun eligiblePokemon(player: class_3222, slot: Int, pokemonId: UUID): Pokemon? {
        if (slot !in 0..5 || !player.method_5805() || player.method_7325() || player.method_6113() ||
            player.method_5765() || player.method_6115() || player.field_7512 !== player.field_7498 ||
            BattleRegistry.getBattleByParticipatingPlayer(player) != null
        ) return null
        val party = Cobblemon.storage.getParty(player)
        val pokemon = party.get(slot) ?: return null
        // The whole party is checked: one party member whose entity is busy blocks every slot.
        if (pokemon.uuid != pokemonId || pokemon.ownerUUID != player.method_5667() ||
            pokemon.isFainted() || pokemon.state !is InactivePokemonState ||
            pokemon.species.resourceIdentifier.method_12832() == "egg" || pokemon.aspects.contains("egg") ||
            party.any { it?.entity?.isBusy == true }
        ) return null
        return pokemon
    }

    /**
     * Starts a physical flight from a throw payload. predicted marks a smooth throw, whose client
     * is handled differently on clear and on failure.
     */
    private fun launchBall(
        player: class_3222,
        payload: VrPartyThrowPayload,
        predicted: Boolean = false
    ) {
        // Set only once the display entity is spawned and the flight stored; the finally block
        // uses it for any of the early returns.
        var accepted = false
        try {
            if (!ServerPlayNetworking.canSend(player, VrHeldBallPayload.ID)) return
            val held = heldBalls[player.method_5667()]
            if (held == null || held.requestId != payload.requestId) {
                // A throw with no matching held ball gets a clear payload back, whether or not it
                // was predicted.
                send(player, VrHeldBallPayload(player.method_5667(), payload.requestId, payload.pokemonId, null, false))
                return
            }
            // For a predicted throw the owner gets no clear here; the owner is told only through
            // the finally block if the launch fails, or through cancelFlight later.
            clear(player.field_13995, player.method_5667(), notifyOwner = !predicted)
            // From here on the held ball is already gone, so each failed check simply drops the
            // throw.
            if (flights.containsKey(player.method_5667()) ||
                held.pokemonId != payload.pokemonId || held.slot != payload.slot) return
            if (held.dimension != player.method_37908().method_27983() ||
                player.field_13995.method_30002().method_8510() >= held.expiresAt) return
            val pokemon = eligiblePokemon(player, held.slot, held.pokemonId) ?: return
            if (pokemon.caughtBall.name != held.ballId) return
            // The origin in the payload is an offset from the eye; VrBallistics.launch may refuse
            // the offset and velocity pair, which returns null.
            val displayOffset = class_243(payload.originX, payload.originY, payload.originZ)
            val velocity = VrBallistics.launch(
                displayOffset, class_243(payload.velocityX, payload.velocityY, payload.velocityZ)
            ) ?: return
            // World origin is eye position plus offset, and it must be within reach of the
            // player's position.
            val origin = player.method_33571().method_1019(displayOffset)
            val world = player.method_51469()
            val launchBox = ballBounds(origin)
            if (!VrBallistics.withinReach(origin, player.method_19538())) return
            // The box from the eye to the origin, grown by 0.1, must be loaded, and the ball's own
            // 0.1 box must be free of collisions.
            val envelope = class_238(player.method_33571(), origin).method_1014(0.1)
            if (!loadedBounds(world, envelope) || !world.method_18026(launchBox)) return
            val launchHit = world.method_17742(class_3959(
                player.method_33571(),
                origin,
                class_3959.class_3960.field_17558,
                class_3959.class_242.field_1348,
                player
            ))
            if (launchHit.method_17783() != class_239.class_240.field_1333) return
            // The display shows the Pokémon's caught ball item and is given an id derived from the
            // player and requestId.
            val display = VrThrownBallDisplay(
                world,
                class_1799(pokemon.caughtBall.item()),
                pokemon.caughtBall.ancient
            )
            display.method_5826(VrPartyThrowIdentity.displayId(player.method_5667(), payload.requestId))
            display.method_33574(origin)
            // The flight is recorded only if the world accepted the entity; otherwise accepted
            // stays false.
            if (world.method_8649(display)) {
                flights[player.method_5667()] = Flight(
                    held, display, player.method_19538(), player.method_19538(), origin, velocity, predicted
                )
                accepted = true
            }
        } finally {
            // A predicted throw that did not launch tells the owner to drop the ball it is showing.
            if (predicted && !accepted) {
                send(player, VrHeldBallPayload(player.method_5667(), payload.requestId, payload.pokemonId, null, false))
            }
        }
    }

    /**
     * Advances one flight by one tick. It cancels when the player or display is gone, when the
     * dimension changed, when the player moved an invalid step or left reach, or when the Pokémon
     * stopped being eligible.
     */
    private fun tickFlight(server: MinecraftServer, flight: Flight) {
        val held = flight.held
        val player = server.method_3760().method_14602(held.playerId)
        if (player == null || flight.display.method_31481() ||
            player.method_37908().method_27983() != held.dimension ||
            !VrBallistics.validPlayerStep(flight.previousPlayerPosition, player.method_19538()) ||
            !VrBallistics.withinReach(flight.position, player.method_19538())
        ) {
            cancelFlight(held.playerId)
            return
        }
        val pokemon = eligiblePokemon(player, held.slot, held.pokemonId)
        if (pokemon == null || pokemon.caughtBall.name != held.ballId) {
            cancelFlight(held.playerId)
            return
        }
        // Limit is 40 ticks in the air, or 42 once a landing is recorded. Example: with no
        // landing, age 41 cancels and shows the no-safe-landing message.
        if (++flight.age > 40 + if (flight.landing != null) 2 else 0) {
            cancelFlight(held.playerId)
            noSafeLanding(player)
            return
        }
        // Stored before the landing branch returns, so validPlayerStep always compares against the
        // previous tick.
        flight.previousPlayerPosition = player.method_19538()
        // After a landing the ball rests for one tick: groundedTicks 1 returns, and at 2 the
        // support under the ball is probed.
        flight.landing?.let { landingTarget ->
            flight.groundedTicks += 1
            if (flight.groundedTicks < 2) return
            val world = player.method_51469()
            val start = flight.position.method_1031(0.0, 0.02, 0.0)
            val end = flight.position.method_1031(0.0, -0.2, 0.0)
            val landingBox = class_238(start, end).method_1014(0.1)
            if (!loadedBounds(world, landingBox)) {
                cancelFlight(held.playerId)
                noSafeLanding(player)
                return
            }
            val support = world.method_17742(class_3959(
                start, end, class_3959.class_3960.field_17558,
                class_3959.class_242.field_1348, player
            ))
            // The probe from 0.02 above to 0.2 below must hit the upward face of the same block as
            // the landing, within 0.05 blocks of the landing point (0.0025 is 0.05 squared).
            if (support.method_17783() == class_239.class_240.field_1333 || support.method_17781() ||
                support.method_17780() != class_2350.field_11036 ||
                support.method_17777() != landingTarget.method_17777() ||
                support.method_17784().method_1025(landingTarget.method_17784()) > 0.0025
            ) {
                cancelFlight(held.playerId)
                noSafeLanding(player)
                return
            }
            land(player, flight, support)
            return
        }
        // Null from advance, or a next position out of reach, ends the flight with the
        // no-safe-landing message.
        val step = VrBallistics.advance(flight.position, flight.velocity, flight.launchPlayerPosition)
        val world = player.method_51469()
        if (step == null || !VrBallistics.withinReach(step.position, player.method_19538())) {
            cancelFlight(held.playerId)
            noSafeLanding(player)
            return
        }
        val segmentBox = class_238(flight.position, step.position).method_1014(0.1)
        if (!loadedBounds(world, segmentBox)) {
            cancelFlight(held.playerId)
            noSafeLanding(player)
            return
        }
        val hit = world.method_17742(class_3959(
            flight.position, step.position,
            class_3959.class_3960.field_17558, class_3959.class_242.field_1348, player
        ))
        // A hit along the step segment either stops the ball or records a landing; with no hit the
        // ball just takes the stepped position and velocity.
        if (hit.method_17783() != class_239.class_240.field_1333) {
            // This hit case cancels silently, without the no-safe-landing message.
            if (hit.method_17781()) {
                cancelFlight(held.playerId)
                return
            }
            // Only an upward face reached while not rising counts as a landing. Walls, ceilings
            // and upward faces reached while rising push the ball off the face instead.
            if (hit.method_17780() != class_2350.field_11036 || flight.velocity.field_1351 > 0.0) {
                // Push the ball just off the struck face and let it fall from there.
                flight.position = hit.method_17784().method_1019(
                    class_243.method_24954(hit.method_17780().method_10163()).method_1021(0.101)
                )
                // The 0.101 push is just past the 0.1 ball box, so the ball box at the new
                // position does not overlap the face that was struck.
                flight.velocity = VrBallistics.stoppedVelocity(step.velocity)
                if (!VrBallistics.withinReach(flight.position, flight.launchPlayerPosition) ||
                    !VrBallistics.withinReach(flight.position, player.method_19538())
                ) {
                    cancelFlight(held.playerId)
                    return
                }
                if (!loadedBounds(world, ballBounds(flight.position)) ||
                    !world.method_18026(ballBounds(flight.position))
                ) {
                    cancelFlight(held.playerId)
                    return
                }
            } else {
                // The ball sits 0.1 above the hit point with zero velocity, and no further step is
                // taken until the grounded probe.
                flight.landing = hit
                flight.velocity = class_243.field_1353
                flight.position = hit.method_17784().method_1031(0.0, 0.1, 0.0)
                flight.display.method_33574(flight.position)
                return
            }
        } else {
            flight.position = step.position
            flight.velocity = step.velocity
        }
        flight.display.method_33574(flight.position)
    }

    /**
     * Ends the flight and sends out only if the Pokémon still matches and the landing is in reach
     * of both the launch and current player positions and safeLanding passes.
     */
    private fun land(player: class_3222, flight: Flight, hit: class_3965) {
        val held = flight.held
        val pokemon = eligiblePokemon(player, held.slot, held.pokemonId)
        val position = hit.method_17784().method_1031(0.0, 0.02, 0.0)
        // The message is shown only if the ball still matches; a changed ball or ineligible
        // Pokémon drops the flight silently.
        val sourceStillValid = pokemon?.caughtBall?.name == held.ballId
        val safe = sourceStillValid && pokemon != null &&
            VrBallistics.withinReach(position, flight.launchPlayerPosition) &&
            VrBallistics.withinReach(position, player.method_19538()) &&
            safeLanding(player.method_51469(), pokemon, position, hit.method_17777())
        // The flight is cancelled before sending out, which removes the display, and for predicted
        // throws sends the owner a clear.
        cancelFlight(held.playerId)
        if (safe && pokemon != null) {
            nativeSendOut(player, pokemon, position, held, strictLanding = true)
        } else if (sourceStillValid) {
            noSafeLanding(player)
        }
    }

    /**
     * Starts Cobblemon's animated send-out and re-checks in the callback once the entity exists,
     * because the player, party or world can change between the call and the callback.
     */
    private fun nativeSendOut(
        player: class_3222,
        pokemon: Pokemon,
        position: class_243,
        held: HeldBall,
        strictLanding: Boolean
    ) {
        pokemon.sendOutWithAnimation(
            source = player,
            level = player.method_51469(),
            position = position
        ) { entity ->
            if (player.method_37908().method_27983() != held.dimension ||
                !VrBallistics.withinReach(position, player.method_19538()) ||
                eligiblePokemon(player, held.slot, held.pokemonId) !== pokemon ||
                pokemon.caughtBall.name != held.ballId
            ) {
                // Removing the entity and throwing UnsafeLanding stops the rest of this callback;
                // what the caller does with the exception lies outside this code.
                entity.method_31472()
                throw UnsafeLanding()
            }
            entity.method_33574(position)
            val world = player.method_51469()
            val start = position.method_1031(0.0, 0.05, 0.0)
            val end = position.method_1031(0.0, -0.1, 0.0)
            val landingBox = class_238(start, end)
            val support = if (loadedBounds(world, landingBox)) {
                world.method_17742(class_3959(
                    start, end, class_3959.class_3960.field_17558,
                    class_3959.class_242.field_1348, player
                ))
            } else null
            val supportIsExpected = support?.let {
                it.method_17783() != class_239.class_240.field_1333 && !it.method_17781() &&
                    it.method_17780() == class_2350.field_11036 &&
                    it.method_17784().method_1025(position.method_1031(0.0, -0.02, 0.0)) <= 0.0025
            } == true
            // The entity must stand on an upward face within 0.05 blocks of 0.02 below the
            // send-out point, the ground must pass safeLanding, and the entity's box must be
            // loaded and collision-free.
            if (!supportIsExpected || support == null ||
                !safeLanding(world, pokemon, position, support.method_17777()) ||
                !loadedBounds(world, entity.method_5829()) || !world.method_18026(entity.method_5829())
            ) {
                noSafeLanding(player)
                entity.method_31472()
                throw UnsafeLanding()
            }
            // Only the flight path sets these two entity fields; an instant throw from throwBall
            // leaves them as they are.
            if (strictLanding) {
                entity.phasingTargetId = -1
                entity.beamMode = 2
            }
        }
    }

    /**
     * Checks that a Pokémon-sized box standing at position is free and in loaded chunks, that the
     * position's cell has an empty fluid state, and that Cobblemon accepts the ground block.
     */
    private fun safeLanding(
        world: class_3218,
        pokemon: Pokemon,
        position: class_243,
        ground: class_2338
    ): Boolean {
        // Size is the form's hitbox times base scale times effective scale: a 0.6 wide hitbox at
        // scales 1 and 2 gives width 1.2. Non-finite or non-positive sizes fail.
        val width = (pokemon.form.hitbox.comp_2185() * pokemon.form.baseScale *
            pokemon.effectiveScale).toDouble()
        val height = (pokemon.form.hitbox.comp_2186() * pokemon.form.baseScale *
            pokemon.effectiveScale).toDouble()
        if (!width.isFinite() || !height.isFinite() || width <= 0.0 || height <= 0.0) return false
        // Widths below 0.1 are raised to 0.1, so the half-width is at least 0.05.
        val halfWidth = width.coerceAtLeast(0.1) / 2.0
        val box = class_238(
            position.field_1352 - halfWidth, position.field_1351, position.field_1350 - halfWidth,
            position.field_1352 + halfWidth, position.field_1351 + height, position.field_1350 + halfWidth
        )
        // A margin of 5 blocks on each horizontal side must also be loaded around the box.
        val navigation = box.method_1009(5.0, 0.0, 5.0)
        if (!loadedBounds(world, navigation) || !loadedBounds(world, class_238(ground))) return false
        val cell = class_2338.method_49638(position)
        return world.method_8316(cell).method_15769() &&
            pokemon.isPositionSafe(world, ground) && world.method_18026(box)
    }

    /**
     * True only for finite bounds no wider than 64 on x or z and no taller than 128, that lie
     * inside the world border and the height limits, and whose chunks are loaded.
     */
    private fun loadedBounds(world: class_3218, bounds: class_238): Boolean {
        if (!listOf(bounds.field_1323, bounds.field_1322, bounds.field_1321,
                bounds.field_1320, bounds.field_1325, bounds.field_1324)
                .all { it.isFinite() }
        ) return false
        // The size caps also bound the chunk loop below: 64 blocks span at most 5 chunks per axis.
        if (bounds.field_1320 - bounds.field_1323 > 64.0 || bounds.field_1324 - bounds.field_1321 > 64.0 ||
            bounds.field_1325 - bounds.field_1322 > 128.0 || !world.method_8621().method_11966(bounds) ||
            bounds.field_1322 < world.method_31607() || bounds.field_1325 >= world.method_31600()
        ) return false
        // Every chunk column touched by the bounds has to be loaded.
        for (chunkX in (class_3532.method_15357(bounds.field_1323) shr 4)..
                (class_3532.method_15357(bounds.field_1320) shr 4)) {
            for (chunkZ in (class_3532.method_15357(bounds.field_1321) shr 4)..
                    (class_3532.method_15357(bounds.field_1324) shr 4)) {
                // Chunk indices come from floored coordinates shifted by 4: x -0.5 floors to -1
                // and gives chunk -1, while x 31.9 gives chunk 1.
                if (!world.method_22340(
                        class_2338(chunkX shl 4, class_3532.method_15357(bounds.field_1322), chunkZ shl 4)
                    )
                ) return false
            }
        }
        return true
    }

    /**
     * A 0.2-block cube centred on position, used for the ball's collision checks.
     */
    private fun ballBounds(position: class_243): class_238 = class_238(position, position).method_1014(0.1)

    /**
     * Does nothing if the player has no flight. Otherwise it removes the flight and its display,
     * and for predicted throws tells the owner, if the owner is still online, to clear the ball.
     */
    private fun cancelFlight(playerId: UUID) {
        val flight = flights.remove(playerId) ?: return
        flight.display.method_31472()
        if (flight.predicted) {
            flight.display.method_5682()?.method_3760()?.method_14602(playerId)?.let {
                send(it, flight.held.payload(clear = true))
            }
        }
    }

    /**
     * Shown on the action bar with a fallback text for clients without the translation key.
     */
    private fun noSafeLanding(player: class_3222) {
        player.method_7353(
            class_2561.method_48321("delta.vr.no_safe_landing", "No safe place to send out there."), true
        )
    }

    /**
     * Picks a send-out point for an instant throw along a 4-block ray from the eye. It tries
     * landing points from the furthest usable distance back toward the player, and gives null if
     * none works.
     */
    private fun sendOutPosition(
        player: class_3222,
        pokemon: Pokemon,
        direction: class_243
    ): class_243? {
        val world = player.method_51469()
        val eye = player.method_33571()
        val requestedEnd = eye.method_1019(direction.method_1021(4.0))
        if (!loadedBounds(world, class_238(eye, requestedEnd).method_1014(0.1))) return null
        val path = world.method_17742(class_3959(
            eye,
            requestedEnd,
            class_3959.class_3960.field_17558,
            class_3959.class_242.field_1348,
            player
        ))
        val width = (pokemon.form.hitbox.comp_2185() * pokemon.form.baseScale *
            pokemon.effectiveScale).toDouble().coerceAtLeast(0.1)
        if (!width.isFinite()) return null
        val halfWidth = width / 2.0
        // When the ray hits something, the distance is cut to leave room for half the body plus
        // 0.1. Example: a hit 3.0 away with width 0.6 gives 3.0 - 0.3 - 0.1 = 2.6.
        val maximumDistance = if (path.method_17783() == class_239.class_240.field_1333) {
            4.0
        } else {
            (eye.method_1022(path.method_17784()) - halfWidth - 0.1).coerceAtLeast(0.0)
        }
        // Step back toward the player until a safe spot on top of a block is found.
        var distance = maximumDistance
        // The loop moves in 0.5 steps and stops below 1.0: from 2.6 it tries 2.6, 2.1, 1.6 and
        // 1.1. At each step a ray is cast 5 blocks down looking for an upward face.
        while (distance >= 1.0) {
            val requested = eye.method_1019(direction.method_1021(distance))
            if (!loadedBounds(world, class_238(requested, requested.method_1031(0.0, -5.0, 0.0)).method_1014(0.1))) {
                return null
            }
            val ground = world.method_17742(class_3959(
                requested,
                requested.method_1031(0.0, -5.0, 0.0),
                class_3959.class_3960.field_17558,
                class_3959.class_242.field_1347,
                player
            ))
            if (ground.method_17783() != class_239.class_240.field_1333 &&
                ground.method_17780() == class_2350.field_11036
            ) {
                val position = ground.method_17784().method_1031(0.0, 0.02, 0.0)
                if (!VrBallistics.withinReach(position, player.method_19538())) {
                    // A ground point out of reach is skipped, and the loop goes on to the next,
                    // nearer distance.
                    distance -= min(0.5, distance)
                    continue
                }
                if (safeLanding(world, pokemon, position, ground.method_17777())) return position
            }
            distance -= min(0.5, distance)
        }
        return null
    }

    /**
     * Walks copies of both maps because clear and cancelFlight remove entries during the loop.
     */
    private fun tick(server: MinecraftServer) {
        val time = server.method_30002().method_8510()
        // A held ball is cleared when its owner is offline, because the null let result is not
        // false. It is also cleared when it has expired, the owner changed dimension, or the
        // Pokémon or its ball no longer match.
        heldBalls.values.toList().forEach { held ->
            if (server.method_3760().method_14602(held.playerId)?.let {
                    time >= held.expiresAt || it.method_37908().method_27983() != held.dimension ||
                        eligiblePokemon(it, held.slot, held.pokemonId)?.caughtBall?.name != held.ballId
                } != false) clear(server, held.playerId)
        }
        // Every flight takes one step per server tick.
        flights.values.toList().forEach { tickFlight(server, it) }
    }

    /**
     * The observer is recorded as a viewer only if the payload could be sent.
     */
    private fun show(observer: class_3222, held: HeldBall) {
        if (send(observer, held.payload())) held.viewers += observer.method_5667()
    }

    /**
     * Removes the player's held ball and sends the cleared payload to every recorded viewer still
     * online. With notifyOwner false the owner is skipped but the other viewers are still told.
     */
    private fun clear(
        server: MinecraftServer,
        playerId: UUID,
        notifyOwner: Boolean = true
    ) {
        val held = heldBalls.remove(playerId) ?: return
        held.viewers.forEach { viewerId ->
            if (notifyOwner || viewerId != playerId) {
                server.method_3760().method_14602(viewerId)?.let { send(it, held.payload(clear = true)) }
            }
        }
    }

    /**
     * Echoes the request back with no ball id, so the client drops whatever it is showing for that
     * requestId.
     */
    private fun reject(player: class_3222, payload: VrPartyActionPayload) {
        send(player, VrHeldBallPayload(player.method_5667(), payload.requestId, payload.pokemonId, null, payload.offHand))
    }

    /**
     * Returns whether the client can receive the payload type, and sends only in that case.
     */
    private fun send(player: class_3222, payload: VrHeldBallPayload): Boolean =
        ServerPlayNetworking.canSend(player, VrHeldBallPayload.ID).also { canSend ->
            if (canSend) ServerPlayNetworking.send(player, payload)
        }

    /**
     * Created with no message or cause and with suppression and stack trace writing turned off, so
     * throwing it does not record a stack trace.
     */
    private class UnsafeLanding : RuntimeException(null, null, false, false)
}
