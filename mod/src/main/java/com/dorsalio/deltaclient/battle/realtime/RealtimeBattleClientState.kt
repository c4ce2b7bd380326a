/*
 * Holds the client's copy of a realtime battle, built from server snapshot packets, and turns
 * local input into action packets. apply() overwrites every field from a packet that is not older
 * than the last one. tick() counts client ticks since that snapshot, giving a server-tick estimate
 * for cooldowns. Each request method checks readiness and then calls send(). A new battle id
 * restarts the state through begin(), and leaving the realtime format clears it on the next tick.
 */
package com.dorsalio.deltaclient.battle.realtime

import com.cobblemon.mod.common.api.battles.model.actor.ActorType
import com.cobblemon.mod.common.client.CobblemonClient
import com.cobblemon.mod.common.client.battle.ClientBattle
import com.dorsalio.deltaclient.gui.battle.update.battle.BattleGUI
import com.dorsalio.deltaclient.network.battle.realtime.RealtimeBattleActionPacket
import com.dorsalio.deltaclient.network.battle.realtime.RealtimeBattleMoveState
import com.dorsalio.deltaclient.network.battle.realtime.RealtimeBattleStatePacket

import java.util.UUID

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_1109
import net.minecraft.class_310
import net.minecraft.class_3417

object RealtimeBattleClientState {
    const val FORMAT_NAME = "legends_za"
    const val NO_ENTITY = -1

    /**
     * After each send, move, switch, mega and forfeit requests are refused for this many client
     * ticks. Any accepted snapshot resets the countdown to zero.
     */
    private const val LOCAL_ACTION_DEBOUNCE_TICKS = 4

    var battleId: UUID? = null
        private set
    /**
     * Int.MIN_VALUE means no snapshot has arrived yet, so the revision check in apply() accepts
     * the first packet whatever its revision.
     */
    var revision: Int = Int.MIN_VALUE
        private set
    var snapshotActive: Boolean = false
        private set
    var controlledEntityId: Int = NO_ENTITY
        private set
    var targetEntityId: Int = NO_ENTITY
        private set
    var actionLocked: Boolean = true
        private set
    /**
     * Long.MAX_VALUE keeps switchCooldownTicks() above zero until a snapshot arrives, so
     * canSwitch() stays false.
     */
    var switchReadyAtTick: Long = Long.MAX_VALUE
        private set
    var selectedPartySlot: Int = -1
        private set
    var canMegaEvolve: Boolean = false
        private set
    var debugBattleLogAllowed: Boolean = false
        private set
    var moves: List<RealtimeBattleMoveState> = emptyList()
        private set

    /**
     * This value plus ticksSinceSnapshot gives estimatedServerTick().
     */
    private var snapshotServerTick: Long = 0L
    private var ticksSinceSnapshot: Long = 0L
    private var localActionDebounce: Int = 0
    private val megaEvolutionSound = class_1109.method_4758(
        class_3417.field_14833,
        1.0F
    )

    @JvmStatic
    fun isRealtimeBattle(): Boolean =
        CobblemonClient.battle?.battleFormat?.battleType?.name == FORMAT_NAME

    @JvmStatic
    fun isRealtimeBattle(battleId: UUID): Boolean =
        CobblemonClient.battle?.let { it.battleId == battleId && it.battleFormat.battleType.name == FORMAT_NAME } == true

    /**
     * Counts PLAYER actors across all sides. A player against an NPC gives a count of 1, so the
     * result is false.
     */
    @JvmStatic
    fun isRealtimePvp(battle: ClientBattle? = CobblemonClient.battle): Boolean {
        return battle?.battleFormat?.battleType?.name == FORMAT_NAME &&
            battle.sides
                .flatMap { side -> side.actors }
                .count { actor -> actor.type == ActorType.PLAYER } >= 2
    }

    /**
     * Calls setHpFlat(false) on the active Pokémon of every actor except the local player.
     */
    @JvmStatic
    fun normalizeRealtimePvpHealthPresentation() {
        val battle = CobblemonClient.battle ?: return
        if (!isRealtimePvp(battle)) return
        val localPlayerId = class_310.method_1551().field_1724?.method_5667() ?: return
        battle.sides
            .flatMap { side -> side.actors }
            .filter { actor -> actor.uuid != localPlayerId }
            .flatMap { actor -> actor.activePokemon }
            .mapNotNull { activePokemon -> activePokemon.battlePokemon }
            .forEach { pokemon -> pokemon.setHpFlat(false) }
    }

    @JvmStatic
    fun begin(battleId: UUID) {
        // Clearing first keeps old moves, locks and timers from carrying over when a packet brings
        // a new battle id.
        clear()
        this.battleId = battleId
        RealtimeBattlePresentationState.begin(battleId)
        actionLocked = true
    }

    fun apply(packet: RealtimeBattleStatePacket) {
        // Drops packets for a battle other than the client's current one, or one not in this
        // format.
        if (!isRealtimeBattle(packet.battleId)) return
        if (battleId != packet.battleId) begin(packet.battleId)
        // A packet with an equal revision is applied again; only an older one is ignored.
        if (packet.revision < revision) return

        // The old and new ids are compared before the field is overwritten.
        val controlledEntityChanged = controlledEntityId != packet.controlledEntityId
        revision = packet.revision
        snapshotServerTick = packet.serverTick
        ticksSinceSnapshot = 0L
        snapshotActive = packet.active
        controlledEntityId = packet.controlledEntityId
        targetEntityId = packet.targetEntityId
        actionLocked = packet.actionLocked
        switchReadyAtTick = packet.switchReadyAtTick
        selectedPartySlot = packet.selectedPartySlot
        canMegaEvolve = packet.canMegaEvolve
        debugBattleLogAllowed = packet.debugBattleLogAllowed
        // Sorting by slot keeps the move list in slot order whatever order the packet used.
        moves = packet.moves.sortedBy { it.slot }
        localActionDebounce = 0

        // Clears the pre-battle target so a target chosen for the old entity is not sent for the
        // new one.
        if (controlledEntityChanged) {
            RealtimePreBattleClientState.clearTarget()
        }
    }

    fun tick() {
        // Clears once the client battle is no longer in realtime format. The battleId check stops
        // this from repeating every tick.
        if (!isRealtimeBattle()) {
            if (battleId != null) clear()
            return
        }
        ticksSinceSnapshot++
        if (localActionDebounce > 0) localActionDebounce--
        RealtimeBattlePresentationState.tick()
    }

    /**
     * For example, a snapshot at server tick 1000 followed by 7 client ticks gives 1007.
     */
    fun estimatedServerTick(): Long = snapshotServerTick + ticksSinceSnapshot

    /**
     * With readyAtTick 1020 and an estimated tick of 1007, this gives 13. Ticks already in the
     * past clamp to 0.
     */
    fun cooldownTicks(move: RealtimeBattleMoveState): Long =
        (move.readyAtTick - estimatedServerTick()).coerceAtLeast(0L)

    /**
     * A total of zero or less reads as no cooldown. For example, 13 ticks left of 40 gives 0.325.
     */
    fun cooldownRatio(move: RealtimeBattleMoveState): Float {
        if (move.totalCooldownTicks <= 0) return 0.0F
        return (cooldownTicks(move).toFloat() / move.totalCooldownTicks.toFloat()).coerceIn(0.0F, 1.0F)
    }

    /**
     * allowBattleUi is true only when BattleGUI is open, so input works either with no screen or
     * with BattleGUI.
     */
    fun canUse(move: RealtimeBattleMoveState): Boolean =
        isReadyForInput(class_310.method_1551().field_1755 is BattleGUI) &&
            move.enabled &&
            cooldownTicks(move) == 0L

    fun requestMove(slot: Int): Boolean {
        val move = moves.firstOrNull { it.slot == slot } ?: return false
        if (!canUse(move)) return false
        // Action codes used with send() in this object: 0 move, 1 switch, 2 forfeit, 3 mega
        // evolution.
        return send(action = 0, slot = slot)
    }

    fun switchCooldownTicks(): Long =
        (switchReadyAtTick - estimatedServerTick()).coerceAtLeast(0L)

    fun requestMegaEvolution(): Boolean {
        if (!canRequestMegaEvolution()) return false
        val sent = send(action = 3, slot = -1)
        // The sound plays only after the packet is sent.
        if (sent) class_310.method_1551().method_1483().method_4873(megaEvolutionSound)
        return sent
    }

    fun canRequestMegaEvolution(): Boolean =
        canMegaEvolve && isReadyForInput(allowBattleUi = true)

    fun canSwitch(slot: Int): Boolean {
        // Party slots are 0 to 5. The selected slot, an empty slot or a fainted Pokémon is refused
        // before any timing check.
        if (slot !in 0..5) return false
        val pokemon = CobblemonClient.storage.party[slot] ?: return false
        val isSelected = slot == selectedPartySlot
        if (isSelected || pokemon.isFainted()) return false
        return isReadyForInput(allowBattleUi = true) && switchCooldownTicks() == 0L
    }

    fun requestSwitch(slot: Int): Boolean {
        if (!canSwitch(slot)) return false
        return send(action = 1, slot = slot)
    }

    fun requestForfeit(): Boolean {
        // Forfeit skips the actionLocked check, but it still needs an active context and no
        // debounce.
        if (!isActiveInputContext(allowBattleUi = true) || localActionDebounce > 0) return false
        return send(action = 2, slot = -1)
    }

    private fun isReadyForInput(allowBattleUi: Boolean = false): Boolean =
        isActiveInputContext(allowBattleUi) && !actionLocked && localActionDebounce <= 0

    /**
     * A target set in the pre-battle state overrides the snapshot's target.
     */
    fun requestedTargetEntityId(): Int =
        RealtimePreBattleClientState.targetEntityId.takeIf { it != NO_ENTITY } ?: targetEntityId

    /**
     * A screen other than BattleGUI, a spectated battle or a battle id mismatch all block input.
     */
    private fun isActiveInputContext(allowBattleUi: Boolean = false): Boolean {
        val client = class_310.method_1551()
        val battle = CobblemonClient.battle
        return snapshotActive &&
            isRealtimeBattle() &&
            battleId != null &&
            battle != null &&
            battle.battleId == battleId &&
            !battle.spectating &&
            client.field_1724 != null &&
            (client.field_1755 == null || (allowBattleUi && client.field_1755 is BattleGUI)) &&
            ClientPlayNetworking.canSend(RealtimeBattleActionPacket.ID)
    }

    /**
     * Returns true once the packet is handed to networking. Only a missing battleId returns false.
     */
    private fun send(action: Byte, slot: Int, applyDebounce: Boolean = true): Boolean {
        val id = battleId ?: return false
        ClientPlayNetworking.send(
            RealtimeBattleActionPacket(
                battleId = id,
                sequence = RealtimeActionSequence.next(),
                action = action,
                slot = slot,
                targetEntityId = requestedTargetEntityId()
            )
        )
        if (applyDebounce) {
            localActionDebounce = LOCAL_ACTION_DEBOUNCE_TICKS
        }
        return true
    }

    @JvmStatic
    fun clear() {
        // Also resets the announcement and presentation state, so begin() and tick() leave nothing
        // behind.
        RealtimeMoveAnnouncementRenderer.clear()
        RealtimeBattlePresentationState.clear()
        battleId = null
        revision = Int.MIN_VALUE
        snapshotActive = false
        controlledEntityId = NO_ENTITY
        targetEntityId = NO_ENTITY
        actionLocked = true
        switchReadyAtTick = Long.MAX_VALUE
        selectedPartySlot = -1
        canMegaEvolve = false
        debugBattleLogAllowed = false
        moves = emptyList()
        snapshotServerTick = 0L
        ticksSinceSnapshot = 0L
        localActionDebounce = 0
    }
}
