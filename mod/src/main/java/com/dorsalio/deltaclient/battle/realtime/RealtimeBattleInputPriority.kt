/*
 * Routes raw key and mouse events for the realtime battle bindings along two paths. The static
 * press, release and click entry points run while no screen is open. press marks a binding held
 * and records a pending click, and the later click dispatches that action once. keyPressed,
 * mousePressed and their release counterparts run inside the battle or pre-battle move screens,
 * where a press dispatches at once. Both paths map a key to an Action, then to a binding or a
 * client-state request, and pendingClicks is the only state kept here.
 */
package com.dorsalio.deltaclient.battle.realtime

import com.cobblemon.mod.common.client.CobblemonClient
import com.cobblemon.mod.common.client.keybind.boundKey
import com.cobblemon.mod.common.client.keybind.keybinds.PartySendBinding
import com.dorsalio.deltaclient.DeltaClient
import com.dorsalio.deltaclient.gui.battle.realtime.RealtimePreBattleMoveScreen
import com.dorsalio.deltaclient.gui.battle.update.battle.BattleGUI
import net.minecraft.class_304
import net.minecraft.class_310
import net.minecraft.class_3675

/**
 * Routes the party, mega, move and forfeit bindings to realtime battle actions before other handlers
 * see them.
 */
object RealtimeBattleInputPriority {
    /**
     * Keys pressed while their binding was not yet held; click fires only when it can remove the
     * key from here, so each physical press yields at most one action.
     */
    private val pendingClicks = mutableSetOf<class_3675.class_306>()

    /**
     * MOVE_1 to MOVE_4 must stay consecutive, because realtimeAction and dispatch convert between
     * move index and ordinal by offsetting from MOVE_1.
     */
    private enum class Action {
        PARTY,
        MEGA,
        MOVE_1,
        MOVE_2,
        MOVE_3,
        MOVE_4,
        FORFEIT
    }

    /**
     * Returns false when a screen is open or no action matches. Otherwise it claims the event,
     * even for a repeat while the binding is already held.
     */
    @JvmStatic
    fun press(key: class_3675.class_306): Boolean {
        val mapping = priorityMapping(key) ?: return false
        // Remember only one click per physical press until the release arrives.
        if (!mapping.method_1434()) {
            pendingClicks += key
        }
        mapping.method_23481(true)
        return true
    }

    /**
     * Dropping the pending entry first means a click reported after this release dispatches
     * nothing; every prioritized binding on the key that is still held is then set back to not
     * held.
     */
    @JvmStatic
    fun release(key: class_3675.class_306) {
        pendingClicks -= key
        forEachPrioritizedMapping { mapping ->
            if (mapping.boundKey() == key && mapping.method_1434()) {
                mapping.method_23481(false)
            }
        }
    }

    /**
     * Returns true whenever the key maps to an action, so the caller treats the click as consumed
     * even when no press was pending and nothing is dispatched.
     */
    @JvmStatic
    fun click(key: class_3675.class_306): Boolean {
        val action = priorityAction { it.boundKey() == key } ?: return false
        if (pendingClicks.remove(key)) dispatch(action)
        return true
    }

    /**
     * Only realtimeAction is consulted here, so the party binding is never matched on the screen
     * path.
     */
    fun keyPressed(keyCode: Int, scanCode: Int): Boolean {
        val action = realtimeAction { it.method_1417(keyCode, scanCode) } ?: return false
        dispatchScreenPress(action)
        // Consume the press so the open screen does not handle it as well.
        return true
    }

    /**
     * Mouse counterpart of keyPressed, matching bindings by button instead of key and scan code.
     */
    fun mousePressed(button: Int): Boolean {
        val action = realtimeAction { it.method_1433(button) } ?: return false
        dispatchScreenPress(action)
        return true
    }

    /**
     * Converts the key and scan codes into the same key form used by the static handlers before
     * releasing.
     */
    fun keyReleased(keyCode: Int, scanCode: Int): Boolean {
        val key = class_3675.method_15985(keyCode, scanCode)
        return releaseScreenInput(key)
    }

    fun mouseReleased(button: Int): Boolean {
        val key = class_3675.class_307.field_1672.method_1447(button)
        return releaseScreenInput(key)
    }

    /**
     * Uses the same action-to-binding table as mapping, but returns null while any screen is open.
     */
    private fun priorityMapping(key: class_3675.class_306): class_304? {
        val client = class_310.method_1551()
        // Leave input to any open screen.
        if (client.field_1755 != null) return null
        val action = priorityAction { it.boundKey() == key } ?: return null
        return when (action) {
            Action.PARTY -> PartySendBinding
            Action.MEGA -> DeltaClient.realtimeMegaKey
            Action.MOVE_1 -> DeltaClient.realtimeMoveKeys[0]
            Action.MOVE_2 -> DeltaClient.realtimeMoveKeys[1]
            Action.MOVE_3 -> DeltaClient.realtimeMoveKeys[2]
            Action.MOVE_4 -> DeltaClient.realtimeMoveKeys[3]
            Action.FORFEIT -> DeltaClient.realtimeForfeitKey
        }
    }

    /**
     * Party is tested first and only with no screen open during a battle or pre-battle, so it wins
     * if its key is also bound to a realtime action.
     */
    private fun priorityAction(matches: (class_304) -> Boolean): Action? {
        val client = class_310.method_1551()
        if (
            client.field_1755 == null &&
            (CobblemonClient.battle != null || RealtimePreBattleClientState.active) &&
            matches(PartySendBinding)
        ) {
            return Action.PARTY
        }
        return realtimeAction(matches)
    }

    /**
     * Realtime battle allows no screen or BattleGUI; pre-battle allows no screen or
     * RealtimePreBattleMoveScreen. Mega and forfeit match only in a realtime battle, and ties
     * resolve in the order mega, moves, forfeit.
     */
    private fun realtimeAction(matches: (class_304) -> Boolean): Action? {
        val client = class_310.method_1551()
        val realtimeBattle = RealtimeBattleClientState.isRealtimeBattle()
        val supportedScreen = when {
            realtimeBattle -> client.field_1755 == null || client.field_1755 is BattleGUI
            RealtimePreBattleClientState.active -> {
                client.field_1755 == null || client.field_1755 is RealtimePreBattleMoveScreen
            }
            else -> false
        }
        if (!supportedScreen) return null
        if (realtimeBattle && matches(DeltaClient.realtimeMegaKey)) return Action.MEGA
        // For example, index 2 gives ordinal 2 + 2 = 4, which is MOVE_3.
        DeltaClient.realtimeMoveKeys.forEachIndexed { index, binding ->
            if (matches(binding)) return Action.entries[Action.MOVE_1.ordinal + index]
        }
        if (realtimeBattle && matches(DeltaClient.realtimeForfeitKey)) return Action.FORFEIT
        return null
    }

    private fun dispatch(action: Action) {
        when (action) {
            // Party only has its held state set in press; nothing is requested for it.
            Action.PARTY -> Unit
            Action.MEGA -> RealtimeBattleClientState.requestMegaEvolution()
            Action.MOVE_1, Action.MOVE_2, Action.MOVE_3, Action.MOVE_4 -> {
                // For example, MOVE_4 has ordinal 5, and 5 - 2 gives move index 3.
                val index = action.ordinal - Action.MOVE_1.ordinal
                // A missing move at that index or a rejected request leaves requested false, and
                // the open screen stays up.
                val requested = if (RealtimeBattleClientState.isRealtimeBattle()) {
                    RealtimeBattleClientState.moves.getOrNull(index)?.let {
                        RealtimeBattleClientState.requestMove(it.slot)
                    } ?: false
                } else {
                    RealtimePreBattleClientState.moves.getOrNull(index)?.let {
                        RealtimePreBattleClientState.requestMove(it.slot)
                    } ?: false
                }
                if (requested) {
                    val screen = class_310.method_1551().field_1755
                    if (screen is BattleGUI) {
                        screen.method_25419()
                    } else if (screen is RealtimePreBattleMoveScreen) {
                        screen.method_25419()
                    }
                }
            }
            Action.FORFEIT -> RealtimeBattleClientState.requestForfeit()
        }
    }

    /**
     * The binding is marked held before dispatching, so repeats are ignored until
     * releaseScreenInput runs.
     */
    private fun dispatchScreenPress(action: Action) {
        val mapping = mapping(action)
        // Ignore repeats while the binding is already held.
        if (mapping.method_1434()) return
        mapping.method_23481(true)
        dispatch(action)
    }

    /**
     * Held states are read before method_1416 is called with false, which runs whether or not any
     * realtime binding matched.
     */
    private fun releaseScreenInput(key: class_3675.class_306): Boolean {
        var handled = false
        if (PartySendBinding.boundKey() == key && PartySendBinding.method_1434()) handled = true
        if (DeltaClient.realtimeMegaKey.boundKey() == key &&
            DeltaClient.realtimeMegaKey.method_1434()
        ) {
            handled = true
        }
        DeltaClient.realtimeMoveKeys.forEach { mapping ->
            if (mapping.boundKey() == key && mapping.method_1434()) handled = true
        }
        if (DeltaClient.realtimeForfeitKey.boundKey() == key &&
            DeltaClient.realtimeForfeitKey.method_1434()
        ) {
            handled = true
        }
        class_304.method_1416(key, false)
        return handled
    }

    /**
     * Move keys sit at fixed indices 0 to 3, so realtimeMoveKeys must hold at least four bindings.
     */
    private fun mapping(action: Action): class_304 = when (action) {
        Action.PARTY -> PartySendBinding
        Action.MEGA -> DeltaClient.realtimeMegaKey
        Action.MOVE_1 -> DeltaClient.realtimeMoveKeys[0]
        Action.MOVE_2 -> DeltaClient.realtimeMoveKeys[1]
        Action.MOVE_3 -> DeltaClient.realtimeMoveKeys[2]
        Action.MOVE_4 -> DeltaClient.realtimeMoveKeys[3]
        Action.FORFEIT -> DeltaClient.realtimeForfeitKey
    }

    /**
     * Visits the bindings in the order party, mega, moves, forfeit.
     */
    private inline fun forEachPrioritizedMapping(action: (class_304) -> Unit) {
        action(PartySendBinding)
        action(DeltaClient.realtimeMegaKey)
        DeltaClient.realtimeMoveKeys.forEach(action)
        action(DeltaClient.realtimeForfeitKey)
    }
}
