package com.dorsalio.deltaclient.gui.hordeterrain

import com.cobblemon.mod.common.client.CobblemonClient
import com.dorsalio.deltaclient.network.hordeterrain.HordeTerrainPacket

/**
 * Horde Terrain HUD state, set from [HordeTerrainPacket].
 *
 * An inactive packet clears it. [tick] also clears it once a seen battle
 * ends, or if no battle appears within [BATTLE_GRACE_TICKS] ticks after
 * activation.
 */
object HordeTerrainState {

    var active = false
        private set

    var terrainType = ""
        private set

    var title = ""
        private set

    var lines: List<String> = emptyList()
        private set

    /** True once a battle has been seen since activation; until then the
     *  grace period applies instead of clearing immediately. */
    private var battleSeen = false
    private var ticksWithoutBattle = 0

    /** Ticks to wait for a battle to appear after activation before clearing. */
    private const val BATTLE_GRACE_TICKS = 100

    fun updateState(packet: HordeTerrainPacket) {
        // An inactive packet wipes every field, not just the flag.
        if (!packet.active) { clear(); return }
        active        = true
        terrainType   = packet.terrainType
        title         = packet.title
        lines         = packet.lines
        // Each activation restarts the grace period, even if a battle was seen before.
        battleSeen    = false
        ticksWithoutBattle = 0
    }

    fun tick() {
        if (!active) return
        // While a battle runs the counter stays at zero.
        if (CobblemonClient.battle != null) {
            battleSeen         = true
            ticksWithoutBattle = 0
            return
        }
        // Before any battle, clearing waits until the counter passes BATTLE_GRACE_TICKS, so it
        // happens on tick 101.
        if (!battleSeen) {
            ticksWithoutBattle++
            if (ticksWithoutBattle <= BATTLE_GRACE_TICKS) return
        }
        // Reached right away once a seen battle has ended.
        clear()
    }

    fun clear() {
        active = false; terrainType = ""; title = ""; lines = emptyList()
        battleSeen = false; ticksWithoutBattle = 0
    }
}
