/*
 * Tracks client-side targeting and move requests for a realtime pre-battle mode, and also supplies
 * target outlines during a realtime battle. The server pushes state through apply, which sets the
 * controlled entity and the slot-sorted moves. tick, meant to run every client tick, either
 * recomputes targetEntityId from the player's aim or checks a held target while a supported screen
 * is open. shouldOutline, canUse and requestMove all read that shared target id; requestMove sends
 * an action packet and starts a short debounce that tick counts down. Every candidate target is
 * checked by isEligiblePresentationTarget, which combines battle membership, wild status, range
 * and a line-of-sight collider test.
 */
package com.dorsalio.deltaclient.battle.realtime

import com.cobblemon.mod.common.Cobblemon
import com.cobblemon.mod.common.client.CobblemonClient
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import com.cobblemon.mod.common.util.isPartyBusy
import com.cobblemon.mod.common.util.traceFirstEntityCollision
import com.dorsalio.deltaclient.gui.battle.realtime.RealtimePreBattleMoveScreen
import com.dorsalio.deltaclient.gui.battle.update.battle.BattleGUI
import com.dorsalio.deltaclient.gui.entralinkfactions.FusionLabHudState
import com.dorsalio.deltaclient.network.battle.realtime.RealtimeBattleMoveState
import com.dorsalio.deltaclient.network.battle.realtime.RealtimePreBattleActionPacket
import com.dorsalio.deltaclient.network.battle.realtime.RealtimePreBattleStatePacket
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_1297
import net.minecraft.class_1309
import net.minecraft.class_1675
import net.minecraft.class_239
import net.minecraft.class_243
import net.minecraft.class_310
import net.minecraft.class_3959
import kotlin.math.pow
import kotlin.math.sqrt

object RealtimePreBattleClientState {
    private const val TARGET_RANGE = 32.0
    private const val FUSION_LAB_TARGET_RANGE = 40.0
    private const val TARGET_ASSIST_ANGLE_DEGREES = 6.0
    private const val TARGET_ASSIST_MIN_RADIUS = 0.65
    private const val TARGET_ASSIST_MAX_RADIUS = 2.5
    /**
     * tan(6°) is about 0.105, so the allowed miss grows about 0.105 per unit of forward distance
     * before clamping: at 10 it is 1.05, at 4 it is 0.42 and clamps up to 0.65, and at 30 it is
     * 3.15 and clamps down to 2.5.
     */
    private val TARGET_ASSIST_SLOPE = Math.tan(Math.toRadians(TARGET_ASSIST_ANGLE_DEGREES))
    /**
     * requestMove sets this, tick lowers it by one per call, and canUse refuses while it is above
     * zero, so local requests are spaced at least four ticks apart.
     */
    private const val LOCAL_ACTION_DEBOUNCE_TICKS = 4

    var active: Boolean = false
        private set

    var controlledEntityId: Int = -1
        private set

    /**
     * -1 means no target; every reader compares against -1 rather than checking whether the entity
     * exists.
     */
    var targetEntityId: Int = -1
        private set

    var moves: List<RealtimeBattleMoveState> = emptyList()
        private set

    private var localActionDebounce: Int = 0

    /**
     * An inactive packet drops the controlled id and the moves. Target and debounce are reset only
     * on deactivation or a change of controlled entity, so a move-list update for the same entity
     * keeps the current aim and cooldown.
     */
    fun apply(packet: RealtimePreBattleStatePacket) {
        // Must be read before controlledEntityId is overwritten below, or the change would never
        // be seen.
        val controlledChanged = controlledEntityId != packet.controlledEntityId
        active = packet.active
        controlledEntityId = if (packet.active) packet.controlledEntityId else -1
        moves = if (packet.active) packet.moves.sortedBy { it.slot } else emptyList()
        if (!packet.active || controlledChanged) {
            targetEntityId = -1
            localActionDebounce = 0
        }
    }

    fun tick() {
        // The decrement comes before every early return, so the cooldown keeps running while
        // screens are open or the mode is off.
        if (localActionDebounce > 0) localActionDebounce--

        val mc = class_310.method_1551()
        val player = mc.field_1724
        val level = mc.field_1687
        val realtimeBattleActive = RealtimeBattleClientState.isRealtimeBattle && RealtimeBattleClientState.snapshotActive
        val supportedTargetScreen = (active && mc.field_1755 is RealtimePreBattleMoveScreen) ||
            (realtimeBattleActive && mc.field_1755 is BattleGUI)
        // Outcomes: neither mode active clears the target; missing player or level clears it; a
        // supported screen keeps the held target if it is still eligible; any other screen clears
        // it; otherwise the aim is recomputed below.
        if (active || realtimeBattleActive) {
            if (player == null || level == null) {
                targetEntityId = -1
                return
            }

            if (supportedTargetScreen) {
                // The target is not re-aimed while the move screen or battle GUI is open, so the
                // player can move the cursor over the screen without losing the chosen entity.
                val heldTarget = level.method_8469(targetEntityId)
                if (heldTarget == null || !isEligiblePresentationTarget(heldTarget)) {
                    // The held target is kept while the move screen is open, until it is gone or no longer eligible.
                    targetEntityId = -1
                }
                return
            }

            if (mc.field_1755 != null) {
                targetEntityId = -1
                return
            }
        } else {
            targetEntityId = -1
            return
        }

        // During a realtime battle the battle state owns the controlled id; this object's own id
        // is used only in pre-battle mode.
        val controlledId = if (realtimeBattleActive) RealtimeBattleClientState.controlledEntityId else controlledEntityId
        val controlled = level.method_8469(controlledId) as? PokemonEntity
        // Aiming needs a controlled Pokémon that resolves in the level, passes method_5805, is not
        // fainted and whose method_6139 equals the player's method_5667.
        if (controlled == null || !controlled.method_5805() || controlled.pokemon.isFainted() || controlled.method_6139() != player.method_5667()) {
            targetEntityId = -1
            return
        }

        targetEntityId = findLookTarget(mc)?.method_5628() ?: -1
    }

    @JvmStatic
    fun shouldOutline(entity: class_1297): Boolean {
        // Same mode test as tick, so an outline can only appear for a target id that tick set
        // under that mode.
        val targetableActive = active || (RealtimeBattleClientState.isRealtimeBattle && RealtimeBattleClientState.snapshotActive)
        return targetableActive &&
            targetEntityId != -1 &&
            entity.method_5628() == targetEntityId
    }

    val isVisible: Boolean
        get() {
            if (!active) return false
            val mc = class_310.method_1551()
            if (mc.field_1724 == null) return false
            val level = mc.field_1687 ?: return false
            if (level.method_8469(controlledEntityId) == null) return false
            // Hidden whenever any screen is open, so canOpenMoveScreen and canUse need another
            // route once the move screen itself is shown.
            if (CobblemonClient.battle != null || mc.field_1755 != null || mc.field_1690.field_1842) return false
            return true
        }

    fun canOpenMoveScreen(): Boolean = isVisible && targetEntityId != -1

    /** Checks that the current target (the requested one in a realtime battle) is still eligible. */
    fun hasCurrentVrTarget(): Boolean {
        val mc = class_310.method_1551()
        val realtimeBattleActive = RealtimeBattleClientState.isRealtimeBattle
        if (realtimeBattleActive && !RealtimeBattleClientState.snapshotActive) return false
        if (!realtimeBattleActive && !isVisible) return false

        val targetId = if (realtimeBattleActive) {
            RealtimeBattleClientState.requestedTargetEntityId()
        } else {
            targetEntityId
        }
        // Both nulls, no level and no entity for the id, become false through the == true
        // comparison.
        return mc.field_1687?.method_8469(targetId)?.let(::isEligiblePresentationTarget) == true
    }

    /** Whether a Pokémon the player could start a regular Cobblemon battle with is under the crosshair. */
    fun hasRegularBattleTargetUnderCrosshair(): Boolean {
        val mc = class_310.method_1551()
        val player = mc.field_1724 ?: return false
        if (mc.field_1755 != null || CobblemonClient.battle != null) return false

        val entity = player.traceFirstEntityCollision(
            maxDistance = Cobblemon.config.battleSpectateMaxDistance,
            entityClass = class_1309::class.java,
            ignoreEntity = player,
            collideBlock = class_3959.class_242.field_1348
        )
        val pokemon = entity as? PokemonEntity ?: return false
        return pokemon.canBattle(player) &&
            pokemon.method_19538().method_1025(player.method_19538()) <= Cobblemon.config.battleWildMaxDistance.pow(2)
    }

    fun canUse(move: RealtimeBattleMoveState): Boolean {
        val mc = class_310.method_1551()
        // The second branch lets moves be used from the open move screen, where isVisible is
        // already false because a screen is shown.
        val validInputContext = isVisible ||
            (active && mc.field_1755 is RealtimePreBattleMoveScreen && CobblemonClient.battle == null)
        return validInputContext &&
            targetEntityId != -1 &&
            localActionDebounce <= 0 &&
            move.enabled &&
            ClientPlayNetworking.canSend(RealtimePreBattleActionPacket.ID)
    }

    fun requestMove(slot: Int): Boolean {
        val move = moves.firstOrNull { it.slot == slot } ?: return false
        if (!canUse(move) || targetEntityId == -1) return false
        // The packet carries a sequence number, the slot and the current target id; the debounce
        // starts only after the send.
        ClientPlayNetworking.send(RealtimePreBattleActionPacket(RealtimeActionSequence.next(), slot, targetEntityId))
        localActionDebounce = LOCAL_ACTION_DEBOUNCE_TICKS
        return true
    }

    /**
     * A two-stage search: an exact hit along the look ray clipped at the first block collider, and
     * otherwise the best near miss inside a cone around that ray.
     */
    private fun findLookTarget(mc: class_310): PokemonEntity? {
        val player = mc.field_1724 ?: return null
        val level = mc.field_1687 ?: return null
        val range = currentTargetRange()
        val eyePosition = player.method_5836(1f)
        val lookVector = player.method_5828(1f)
        val unclippedEnd = eyePosition.method_1019(lookVector.method_1021(range))
        val collision = level.method_17742(class_3959(
            eyePosition,
            unclippedEnd,
            class_3959.class_3960.field_17558,
            class_3959.class_242.field_1348,
            player
        ))
        val resolvedEnd = collision.method_17784()

        // Exact entity hit along the look ray, up to the first block, first.
        val searchBox = player.method_5829().method_18804(resolvedEnd.method_1020(eyePosition)).method_1014(1.0)
        val exactHit = class_1675.method_18075(
            player,
            eyePosition,
            resolvedEnd,
            searchBox,
            ::isEligiblePresentationTarget,
            eyePosition.method_1025(resolvedEnd)
        )
        (exactHit?.method_17782() as? PokemonEntity)?.let { return it }

        // Otherwise accept near misses within a cone around the look ray, ranked by angular miss,
        // then forward distance, then entity id as the final tie breaker.
        val assistedSearchBox = player.method_5829()
            .method_18804(unclippedEnd.method_1020(eyePosition))
            .method_1014(TARGET_ASSIST_MAX_RADIUS)
        return level.method_8333(player, assistedSearchBox, ::isEligiblePresentationTarget)
            .asSequence()
            .filterIsInstance<PokemonEntity>()
            .mapNotNull { candidate ->
                val center = candidate.method_5829().method_1005()
                // The center offset projected onto the look vector gives the distance along the
                // aim; negative means behind the eye.
                val forwardDistance = center.method_1020(eyePosition).method_1026(lookVector)
                if (forwardDistance <= 0.0 || forwardDistance > range) return@mapNotNull null

                val pointOnAimRay = eyePosition.method_1019(lookVector.method_1021(forwardDistance))
                // The square root turns the box's squared distance to the nearest aim point into a
                // length comparable with allowedMiss.
                val missDistance = sqrt(candidate.method_5829().method_49271(pointOnAimRay))
                val allowedMiss = (forwardDistance * TARGET_ASSIST_SLOPE)
                    .coerceIn(TARGET_ASSIST_MIN_RADIUS, TARGET_ASSIST_MAX_RADIUS)
                if (missDistance > allowedMiss) return@mapNotNull null

                // Normalizing keeps the cursor component angular while preserving a real distance tie breaker.
                AssistedTarget(candidate, missDistance / forwardDistance, forwardDistance)
            }
            .minWithOrNull(compareBy<AssistedTarget> { it.cursorScore }
                .thenBy { it.forwardDistance }
                .thenBy { it.pokemon.method_5628() })
            ?.pokemon
    }

    /**
     * The same range limits the look ray, the cone cutoff and the squared distance check in
     * isEligiblePresentationTarget.
     */
    private fun currentTargetRange(): Double =
        if (FusionLabHudState.active) FUSION_LAB_TARGET_RANGE else TARGET_RANGE

    /** An opponent active in the current battle, or a free wild Pokémon, in range and line of sight. */
    private fun isEligiblePresentationTarget(entity: class_1297): Boolean {
        val pokemonEntity = entity as? PokemonEntity ?: return false
        val mc = class_310.method_1551()
        val player = mc.field_1724 ?: return false
        val realtimeBattleActive = RealtimeBattleClientState.isRealtimeBattle
        val clientBattle = CobblemonClient.battle
        val controlledId = if (realtimeBattleActive) RealtimeBattleClientState.controlledEntityId else controlledEntityId
        val sameBattle = realtimeBattleActive && pokemonEntity.battleId == clientBattle?.battleId
        val realtimePvp = RealtimeBattleClientState.isRealtimePvp(clientBattle)
        // A fusion lab target may bypass the UNBATTLEABLE flag, but only when it is wild, has no
        // method_6139 value and the battle is not realtime PvP.
        val labWild = !realtimePvp &&
            FusionLabHudState.isSelectableTarget(pokemonEntity.method_5628()) &&
            pokemonEntity.pokemon.isWild() &&
            pokemonEntity.method_6139() == null
        val selectableLabTarget = labWild
        // If the controlled Pokémon is missing, fainted or not the player's, no entity is eligible
        // at all.
        val controller = entity.method_37908().method_8469(controlledId) as? PokemonEntity ?: return false
        if (!controller.method_5805() || controller.pokemon.isFainted() || controller.method_6139() != player.method_5667()) return false

        val localActor = clientBattle?.getParticipatingActor(player.method_5667())
        // The Pokémon must be active for an actor opposing the local one.
        val activeOnOpposingSide = if (clientBattle != null && localActor != null) {
            clientBattle.sides.asSequence()
                .flatMap { side -> side.actors.asSequence() }
                .filter { actor -> if (realtimePvp) actor !== localActor else actor.side !== localActor.side }
                .flatMap { actor -> actor.activePokemon.asSequence() }
                .mapNotNull { it.battlePokemon?.uuid }
                .any { it == pokemonEntity.pokemon.uuid }
        } else {
            false
        }
        // A battle target must be in the same battle, must not have method_6139 equal to the
        // player's method_5667, and must be active for an opposing actor.
        val spectableSameBattle = sameBattle && pokemonEntity.method_6139() != player.method_5667() && activeOnOpposingSide
        // Range is checked squared; at the default 32 that is 1024, at the fusion lab range 40 it
        // is 1600.
        return entity.method_5628() != controlledId &&
            entity.method_5805() &&
            !pokemonEntity.pokemon.isFainted() &&
            (spectableSameBattle || (pokemonEntity.pokemon.isWild() && pokemonEntity.method_6139() == null)) &&
            (!entity.method_5841().method_12789(PokemonEntity.UNBATTLEABLE) || selectableLabTarget) &&
            !pokemonEntity.pokemon.species.name.equals("trainer", ignoreCase = true) &&
            (
                spectableSameBattle ||
                    (
                        !realtimePvp &&
                            !pokemonEntity.isBattling &&
                            !pokemonEntity.isBusy &&
                            // Outside a realtime battle, a busy party blocks starting one.
                            (realtimeBattleActive || !player.isPartyBusy)
                        )
                ) &&
            entity.method_5863() &&
            player.method_5858(entity) <= currentTargetRange() * currentTargetRange() &&
            hasClearColliderPath(player, entity)
    }

    /** Clear if either the eye-to-eye or the center-to-center ray is unobstructed. */
    private fun hasClearColliderPath(source: class_1297, target: class_1297): Boolean {
        val eyesClear = isColliderRayClear(source, source.method_33571(), target.method_33571())
        if (eyesClear) return true

        // Reached only when the eye ray is blocked, so the center ray gives a second chance.
        val sourceCenter = source.method_5829().method_1005()
        val targetCenter = target.method_5829().method_1005()
        return isColliderRayClear(source, sourceCenter, targetCenter)
    }

    private fun isColliderRayClear(context: class_1297, from: class_243, to: class_243): Boolean {
        // Points closer than a squared distance of 1.0e-6 leave no ray to trace and count as
        // clear.
        if (from.method_1025(to) < 1.0e-6) return true
        // The ray counts as clear only when the clip result type is field_1333.
        return context.method_37908().method_17742(class_3959(
            from,
            to,
            class_3959.class_3960.field_17558,
            class_3959.class_242.field_1348,
            context
        )).method_17783() == class_239.class_240.field_1333
    }

    @JvmStatic
    fun clearTarget() {
        targetEntityId = -1
    }

    @JvmStatic
    fun clear() {
        active = false
        controlledEntityId = -1
        targetEntityId = -1
        moves = emptyList()
        localActionDebounce = 0
    }

    /**
     * Holds the ranking keys for cone candidates: angular score first, then forward distance, with
     * entity id as the final tie breaker.
     */
    private data class AssistedTarget(
        val pokemon: PokemonEntity,
        val cursorScore: Double,
        val forwardDistance: Double
    )
}
