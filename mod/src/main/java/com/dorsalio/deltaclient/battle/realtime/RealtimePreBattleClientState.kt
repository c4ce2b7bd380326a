/*
 * Holds the client's state for real-time pre-battle targeting: the Pokemon the player controls,
 * the Pokemon it aims at, and the move slots it may use. apply takes the server's state packets,
 * tick picks the aim target again from the crosshair on each call, and requestMove sends an action
 * for the held target and then blocks further sends for a few ticks. The target id is shared with
 * an outline source registered at init, so each real change to it refreshes the outlines. The
 * eligibility checks read both this state and the Realtime Battle state, taking the controlled
 * Pokemon from whichever mode is live.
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
import com.dorsalio.deltaclient.render.DeltaOutlines

import it.unimi.dsi.fastutil.ints.IntArrayList

import kotlin.math.pow
import kotlin.math.sqrt
import kotlin.math.tan

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_1297
import net.minecraft.class_1309
import net.minecraft.class_1675
import net.minecraft.class_239
import net.minecraft.class_243
import net.minecraft.class_310
import net.minecraft.class_3959

object RealtimePreBattleClientState {
    private const val TARGET_RANGE = 32.0
    private const val FUSION_LAB_TARGET_RANGE = 40.0
    /**
     * Assist cone: the allowed miss distance grows by tan(6°) ≈ 0.105 per block along the aim ray
     * and is clamped to 0.65..2.5. For example, at 10 blocks a Pokemon may sit about 1.05 blocks
     * off the ray, while at 4 blocks the raw 0.42 is raised to 0.65.
     */
    private const val TARGET_ASSIST_ANGLE_DEGREES = 6.0
    private const val TARGET_ASSIST_MIN_RADIUS = 0.65
    private const val TARGET_ASSIST_MAX_RADIUS = 2.5
    private val TARGET_ASSIST_SLOPE = tan(Math.toRadians(TARGET_ASSIST_ANGLE_DEGREES))
    /**
     * Number of tick calls that requestMove blocks further sends. tick lowers it by one per call,
     * so after a send the next is allowed four ticks later.
     */
    private const val LOCAL_ACTION_DEBOUNCE_TICKS = 4

    var active = false
        private set
    var controlledEntityId = -1
        private set
    /**
     * The setter skips equal values, so tick's repeated assignments of -1 don't refresh outlines;
     * only a real change calls DeltaOutlines.changed.
     */
    var targetEntityId = -1
        private set(value) {
            if (field == value) return
            field = value
            DeltaOutlines.changed()
        }
    var moves: List<RealtimeBattleMoveState> = emptyList()
        private set

    private var localActionDebounce = 0

    /**
     * Registers an outline source when the object is first used. It offers at most the single held
     * target id as a candidate, leaves the decision to shouldOutline, and keeps the default color.
     */
    init {
        DeltaOutlines.register(100, object : DeltaOutlines.Source {
            override fun candidates(out: IntArrayList) {
                if (targetEntityId != -1) out.add(targetEntityId)
            }
            override fun outlines(entity: class_1297): Boolean = shouldOutline(entity)

            override fun color(entity: class_1297): Int? = super.color(entity)
        })
    }

    fun apply(packet: RealtimePreBattleStatePacket) {
        // The change is measured before the field is overwritten. A packet with the same
        // controlled id and active=true keeps the current target, while a new controlled id or
        // active=false drops both the target and the debounce, so an old aim never carries over.
        val controlledChanged = controlledEntityId != packet.controlledEntityId
        active = packet.active
        controlledEntityId = if (packet.active) packet.controlledEntityId else -1
        // Moves are kept in slot order, and requestMove finds them by slot value rather than by
        // list index.
        moves = if (packet.active) packet.moves.sortedBy { it.slot } else emptyList()
        if (!packet.active || controlledChanged) {
            targetEntityId = -1
            localActionDebounce = 0
        }
    }

    fun tick() {
        // The debounce counts down on every call, even when targeting is off or the method returns
        // early.
        if (localActionDebounce > 0) localActionDebounce--
        val client = class_310.method_1551()
        val player = client.field_1724
        val world = client.field_1687
        // Targeting runs for the pre-battle state or for a live Realtime Battle snapshot.
        val realtimeBattleTargetingActive =
            RealtimeBattleClientState.isRealtimeBattle() && RealtimeBattleClientState.snapshotActive
        // Without pre-battle state or a live snapshot, or without a player or world, no target is
        // held.
        if ((!active && !realtimeBattleTargetingActive) || player == null || world == null) {
            targetEntityId = -1
            return
        }

        // While a move screen is open, keep the held target only as long as it stays eligible.
        val moveScreenOpen = active && client.field_1755 is RealtimePreBattleMoveScreen
        val realtimeBattleGuiOpen = realtimeBattleTargetingActive && client.field_1755 is BattleGUI
        if (moveScreenOpen || realtimeBattleGuiOpen) {
            val currentTarget = world.method_8469(targetEntityId)
            if (currentTarget == null || !isEligiblePresentationTarget(currentTarget)) {
                targetEntityId = -1
            }
            return
        }

        // Another screen is open: drop the target.
        if (client.field_1755 != null) {
            targetEntityId = -1
            return
        }

        // In a live Realtime Battle snapshot, the controlled Pokemon comes from the battle state.
        // If it can't be found or isn't a PokemonEntity, targeting stops.
        val controlled = (if (realtimeBattleTargetingActive)
            RealtimeBattleClientState.controlledEntityId
        else
            controlledEntityId)
            .let(world::method_8469) as? PokemonEntity ?: run {
            targetEntityId = -1
            return
        }
        // A dead or fainted controlled Pokemon, or one not owned by the player, also clears the
        // target.
        if (!controlled.method_5805() || controlled.pokemon.isFainted() || controlled.method_6139() != player.method_5667()) {
            targetEntityId = -1
            return
        }
        // The target is picked again from the crosshair only when no screen is open; -1 means
        // nothing eligible was found.
        targetEntityId = findLookTarget(client)?.method_5628() ?: -1
    }

    @JvmStatic
    fun shouldOutline(entity: class_1297): Boolean =
        targetEntityId != -1 && entity.method_5628() == targetEntityId &&
            // Outline only while pre-battle targeting or a live Realtime Battle snapshot is active.
            (active || (RealtimeBattleClientState.isRealtimeBattle() && RealtimeBattleClientState.snapshotActive))

    /**
     * The pre-battle controls are shown only when the state is active, the controlled entity is
     * loaded, no Cobblemon battle or screen is open, and the option flag field_1842 is off.
     */
    val isVisible: Boolean get() {
        val client = class_310.method_1551()
        return active &&
            client.field_1724 != null &&
            client.field_1687?.method_8469(controlledEntityId) != null &&
            CobblemonClient.battle == null &&
            client.field_1755 == null &&
            !client.field_1690.field_1842
    }

    /**
     * Whether the move screen may open: the pre-battle state is visible and a target is held.
     */
    fun canOpenMoveScreen(): Boolean = isVisible && targetEntityId != -1

    /**
     * Whether there is a current, still eligible target. In Realtime Battle this is the
     * snapshot's requested target; outside it, the pre-battle look target while visible.
     */
    fun hasCurrentVrTarget(): Boolean {
        val client = class_310.method_1551()
        // In Realtime Battle, the battle state's requested target is tested instead of the local
        // one, and isVisible is not required.
        if (RealtimeBattleClientState.isRealtimeBattle()) {
            if (!RealtimeBattleClientState.snapshotActive) return false
        } else {
            if (!isVisible) return false
        }
        val effectiveId =
            if (RealtimeBattleClientState.isRealtimeBattle()) RealtimeBattleClientState.requestedTargetEntityId()
            else targetEntityId
        val entity = client.field_1687?.method_8469(effectiveId) ?: return false
        return isEligiblePresentationTarget(entity)
    }

    /**
     * Whether a battleable Pokemon within wild battle range is under the player's crosshair
     * while no screen and no Cobblemon battle is open.
     */
    fun hasRegularBattleTargetUnderCrosshair(): Boolean {
        val client = class_310.method_1551()
        val player = client.field_1724 ?: return false
        if (client.field_1755 != null || CobblemonClient.battle != null) return false
        // The trace reaches battleSpectateMaxDistance, but the hit must also lie within
        // battleWildMaxDistance. The squared distance is compared with the squared config value,
        // e.g. 12 gives 144.
        val hit = player.traceFirstEntityCollision(
            maxDistance = Cobblemon.config.battleSpectateMaxDistance,
            entityClass = class_1309::class.java,
            ignoreEntity = player,
            collideBlock = class_3959.class_242.field_1348,
        ) as? PokemonEntity ?: return false
        return hit.canBattle(player) &&
            hit.method_19538().method_1025(player.method_19538()) <=
            Cobblemon.config.battleWildMaxDistance.toDouble().pow(2).toFloat()
    }

    fun canUse(move: RealtimeBattleMoveState): Boolean {
        val client = class_310.method_1551()
        // isVisible fails whenever any screen is open, so the move screen itself is allowed
        // explicitly. The debounce must have run out, and the action packet must be sendable.
        return (isVisible || (active && client.field_1755 is RealtimePreBattleMoveScreen && CobblemonClient.battle == null)) &&
            targetEntityId != -1 &&
            localActionDebounce <= 0 &&
            move.enabled &&
            ClientPlayNetworking.canSend(RealtimePreBattleActionPacket.ID)
    }

    fun requestMove(slot: Int): Boolean {
        val move = moves.firstOrNull { it.slot == slot } ?: return false
        // The target is read once, so the id that is checked is the same id that is sent.
        val target = targetEntityId
        if (!canUse(move) || target == -1) return false
        // Each action carries the next number from RealtimeActionSequence, and the debounce
        // restarts after the send.
        ClientPlayNetworking.send(RealtimePreBattleActionPacket(RealtimeActionSequence.next(), slot, target))
        localActionDebounce = LOCAL_ACTION_DEBOUNCE_TICKS
        return true
    }

    /**
     * cursorScore is the miss distance divided by the distance along the ray, so it grows with the
     * angle off the crosshair. Ties go to the nearer candidate and then to the lower entity id, so
     * the pick is deterministic.
     */
    private data class AssistedTarget(val pokemon: PokemonEntity, val cursorScore: Double, val forwardDistance: Double)

    /**
     * First tries an exact hit. A ray from the eye is cut at the first block it meets, then an
     * entity hit test sweeps the player's box along that segment, grown by 1, and accepts only
     * eligible targets within the squared eye-to-end distance. If that finds nothing, it falls
     * back to the assist cone.
     */
    private fun findLookTarget(client: class_310): PokemonEntity? {
        val player = client.field_1724 ?: return null
        val world = client.field_1687 ?: return null
        val range = currentTargetRange()
        val eye = player.method_5836(1.0f)
        val look = player.method_5828(1.0f)
        val unclippedEnd = eye.method_1019(look.method_1021(range))
        val end = world.method_17742(
            class_3959(
                eye, unclippedEnd,
                class_3959.class_3960.field_17558,
                class_3959.class_242.field_1348,
                player,
            )
        ).method_17784()
        val exactTarget = class_1675.method_18075(
            player, eye, end,
            player.method_5829().method_18804(end.method_1020(eye)).method_1014(1.0),
            { entity -> isEligiblePresentationTarget(entity) },
            eye.method_1025(end),
        )?.method_17782() as? PokemonEntity
        if (exactTarget != null) return exactTarget

        // No direct hit: pick the eligible Pokemon closest to the aim ray within a narrow cone.
        return world.method_8333(
            player,
            player.method_5829().method_18804(unclippedEnd.method_1020(eye)).method_1014(TARGET_ASSIST_MAX_RADIUS),
        ) { entity -> isEligiblePresentationTarget(entity) }
            .asSequence()
            .filterIsInstance<PokemonEntity>()
            .mapNotNull { candidate ->
                val center = candidate.method_5829().method_1005()
                // along is how far the candidate's center lies along the look vector. Candidates
                // behind the eye or beyond the range are dropped.
                val along = center.method_1020(eye).method_1026(look)
                if (along <= 0.0 || along > range) return@mapNotNull null
                val closestOnAimRay = eye.method_1019(look.method_1021(along))
                // The error is measured to the nearest point of the candidate's box, not its
                // center, so a larger Pokemon tolerates more miss, and a ray through the box gives
                // 0.
                val lineError = sqrt(candidate.method_5829().method_49271(closestOnAimRay))
                val allowedLineError =
                    (along * TARGET_ASSIST_SLOPE).coerceIn(TARGET_ASSIST_MIN_RADIUS, TARGET_ASSIST_MAX_RADIUS)
                if (lineError > allowedLineError) {
                    null
                } else {
                    // Example: 1.0 off the ray at 10 blocks scores 0.1 and wins over 0.5 off at 2
                    // blocks, which scores 0.25, even though the second is nearer.
                    AssistedTarget(candidate, lineError / along, along)
                }
            }
            .minWithOrNull(
                compareBy<AssistedTarget> { it.cursorScore }
                    .thenBy { it.forwardDistance }
                    .thenBy { it.pokemon.method_5628() }
            )
            ?.pokemon
    }

    // Whether an entity may be aimed at: a wild Pokemon or an active opposing battler, alive,
    // not a trainer, in range and in clear sight, while the controlled Pokemon is alive and
    // owned by the player.
    internal fun isEligiblePresentationTarget(entity: class_1297): Boolean {
        val target = entity as? PokemonEntity ?: return false
        val player = class_310.method_1551().field_1724 ?: return false
        val inRealtimeBattle = RealtimeBattleClientState.isRealtimeBattle()
        val battle = CobblemonClient.battle
        // The controlled Pokemon comes from the battle state in Realtime Battle, else from
        // the pre-battle state.
        val controlledId =
            if (inRealtimeBattle) RealtimeBattleClientState.controlledEntityId else controlledEntityId
        // Ties the target to the client's current battle by battle id.
        val inCurrentRealtimeBattle =
            inRealtimeBattle && target.battleId == battle?.battleId
        val isPvp = RealtimeBattleClientState.isRealtimePvp(battle)
        // Lets a wild, unowned Pokemon that the Fusion Lab marks as selectable pass despite the
        // UNBATTLEABLE flag. This never applies in PvP.
        val fusionLabTarget = !isPvp &&
            FusionLabHudState.isSelectableTarget(target.method_5628()) && target.pokemon.isWild() &&
            target.method_6139() == null
        val controlled = target.method_37908().method_8469(controlledId) as? PokemonEntity
            ?: return false
        if (!controlled.method_5805() || controlled.pokemon.isFainted() ||
            controlled.method_6139() != player.method_5667()
        ) return false
        // In PvP every other actor is opposing; otherwise only actors on another side.
        val localActor = battle?.getParticipatingActor(player.method_5667())
        val activeOnOpposingSide = battle != null && localActor != null && battle.sides.asSequence()
            .flatMap { it.actors.asSequence() }
            .filter { actor ->
                if (isPvp) actor !== localActor else actor.side !== localActor.side
            }
            .flatMap { it.activePokemon.asSequence() }
            .mapNotNull { it.battlePokemon?.uuid }
            .any { it == target.pokemon.uuid }
        // For an opposing active battler of the current battle that the player doesn't own, this
        // waives the wild-and-unowned rule below.
        val retreatedActiveOpponent = inCurrentRealtimeBattle &&
            target.method_6139() != player.method_5667() && activeOnOpposingSide
        // && binds tighter than ||. The target is usable when it is that opposing active battler,
        // or, outside PvP, when it isn't battling or busy and either Realtime Battle is on or the
        // player's party isn't busy.
        val usableOnSide = inCurrentRealtimeBattle &&
            target.method_6139() != player.method_5667() &&
            activeOnOpposingSide ||
            !isPvp && !target.isBattling && !target.isBusy && (inRealtimeBattle || !player.isPartyBusy())
        // Rejects the controlled Pokemon itself, dead or fainted targets, species named trainer in
        // any letter case, and targets for which method_5863 is false.
        if (target.method_5628() == controlledId || !target.method_5805() || target.pokemon.isFainted() ||
            !retreatedActiveOpponent && (!target.pokemon.isWild() || target.method_6139() != null) ||
            target.method_5841().method_12789(PokemonEntity.UNBATTLEABLE) && !fusionLabTarget ||
            "trainer".equals(target.pokemon.species.name, ignoreCase = true) || !usableOnSide ||
            !target.method_5863()
        ) return false
        // The squared distance is compared with the squared range: 1024 normally, or 1600 while
        // the Fusion Lab HUD is active. Only then is line of sight checked.
        val distanceSq = player.method_5858(target)
        return currentTargetRange().let { distanceSq <= it * it } &&
            hasClearColliderPath(player, target)
    }

    /**
     * The Fusion Lab range applies to both the look ray and the eligibility distance.
     */
    private fun currentTargetRange(): Double =
        if (FusionLabHudState.active) FUSION_LAB_TARGET_RANGE else TARGET_RANGE

    /** Clear if either the eye-to-eye or the center-to-center ray hits no block. */
    private fun hasClearColliderPath(source: class_1297, target: class_1297): Boolean {
        val sourceEye = source.method_33571()
        val targetEye = target.method_33571()
        if (isColliderRayClear(source, sourceEye, targetEye)) return true

        // The center-to-center ray is tried only when the eye ray is blocked.
        val sourceCenter = source.method_5829().method_1005()
        val targetCenter = target.method_5829().method_1005()
        return isColliderRayClear(source, sourceCenter, targetCenter)
    }

    private fun isColliderRayClear(
        context: class_1297,
        from: class_243,
        to: class_243,
    ): Boolean {
        // Points closer than 0.001 blocks (squared 1e-6) count as clear without any raycast.
        if (from.method_1025(to) < 1.0e-6) return true
        // The path is clear only when the block raycast reports the miss type.
        return context.method_37908().method_17742(
            class_3959(
                from,
                to,
                class_3959.class_3960.field_17558,
                class_3959.class_242.field_1348,
                context,
            )
        ).method_17783() == class_239.class_240.field_1333
    }

    /** Drops the current aim target. */
    @JvmStatic
    fun clearTarget() {
        // This goes through the setter, so outlines refresh when a target was held.
        targetEntityId = -1
    }

    /**
     * Resets everything apply resets on an inactive packet and also clears active, so isVisible
     * and canUse return false until the next active packet.
     */
    @JvmStatic
    fun clear() {
        active = false
        controlledEntityId = -1
        targetEntityId = -1
        moves = emptyList()
        localActionDebounce = 0
    }
}
