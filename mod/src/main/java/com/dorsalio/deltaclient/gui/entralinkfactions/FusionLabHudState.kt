/*
 * Holds the Fusion-Lab wave HUD values that `FusionLabHudRenderer` reads, filled from V1 or V2 HUD
 * packets. Both versions share `updateState`, and V2 adds clamped lives. An inactive packet of
 * either version wipes everything through `clear()`. `tick()` clears the HUD once the world's
 * dimension differs from the one recorded at the last update. The intermission countdown is
 * extrapolated locally from the last sync time, so it keeps falling between packets.
 */
package com.dorsalio.deltaclient.gui.entralinkfactions

import com.dorsalio.deltaclient.network.entralinkfactions.FusionLabHudPacket
import com.dorsalio.deltaclient.network.entralinkfactions.FusionLabHudV2Packet
import com.dorsalio.deltaclient.network.entralinkfactions.FusionLabTargetsPacket

import net.minecraft.class_2960
import net.minecraft.class_310

object FusionLabHudState {
    var active: Boolean = false
        private set
    var phase: String = ""
        private set
    var wave: Int = 0
        private set
    var maxWave: Int = 0
        private set
    var defeated: Int = 0
        private set
    var required: Int = 0
        private set

    /** Lives remaining this run and the most it can have, drawn as a row of hearts. Only the V2
     *  packet carries them; a V1 update resets both to zero, which hides the hearts. */
    var lives: Int = 0
        private set
    var maxLives: Int = 0
        private set

    /** Parsed from the packet; not currently drawn by the HUD. */
    var opponentName: String = ""
        private set
    var opponentType: String = ""
        private set
    /**
     * Replaced in full by each targets packet; duplicate ids collapse in the set.
     */
    private var selectableTargetEntityIds: Set<Int> = emptySet()
    /**
     * The countdown in milliseconds at the moment of the last update, with that moment stored in
     * `countdownSyncedAtMillis`.
     */
    private var countdownBaseMillis: Long = 0L
    private var countdownSyncedAtMillis: Long = 0L
    /**
     * Dimension id at the last update; null if no world was loaded then.
     */
    private var sourceDimension: class_2960? = null

    fun update(packet: FusionLabHudPacket) {
        if (!packet.active) {
            clear()
            return
        }
        updateState(packet)
        lives = 0
        maxLives = 0
    }

    fun update(packet: FusionLabHudV2Packet) {
        if (!packet.state.active) {
            clear()
            return
        }
        updateState(packet.state)
        // `maxLives` is capped to 0..3 and `lives` to 0..maxLives. For example, maxLives 5 and
        // lives 4 become 3 and 3, and a negative maxLives becomes 0, which hides the hearts.
        maxLives = packet.maxLives.coerceIn(0, 3)
        lives = packet.lives.coerceIn(0, maxLives)
    }

    private fun updateState(packet: FusionLabHudPacket) {
        active = true
        // Lowercased so the `"intermission"` checks here and in the renderer ignore case.
        phase = packet.phase.lowercase()
        wave = packet.wave.coerceAtLeast(0)
        maxWave = packet.maxWave.coerceAtLeast(0)
        defeated = packet.defeated.coerceAtLeast(0)
        required = packet.required.coerceAtLeast(0)
        opponentName = packet.opponentName
        opponentType = packet.opponentType.lowercase()
        // Multiplying by the Long literal gives a Long, so a large seconds value does not wrap.
        countdownBaseMillis = packet.countdownSeconds.coerceAtLeast(0) * 1000L
        countdownSyncedAtMillis = System.currentTimeMillis()
        // If no world is loaded this stays null, and the next `tick()` clears the HUD.
        sourceDimension = class_310.method_1551().field_1687?.method_27983()?.method_29177()
    }

    fun updateTargets(packet: FusionLabTargetsPacket) {
        selectableTargetEntityIds = packet.entityIds.toSet()
    }

    /**
     * Ids stored while the HUD is inactive count only once an active update arrives.
     */
    fun isSelectableTarget(entityId: Int): Boolean =
        active && selectableTargetEntityIds.contains(entityId)

    fun tick() {
        if (!active) return
        val currentDimension = class_310.method_1551().field_1687?.method_27983()?.method_29177()
        // Clear the HUD once the player is no longer in the dimension it was shown in.
        if (currentDimension == null || currentDimension != sourceDimension) clear()
    }

    fun displayedCountdownSeconds(now: Long = System.currentTimeMillis()): Int {
        // Outside an intermission, or when inactive, the countdown reads 0.
        if (!active || phase != "intermission") return 0
        val remainingMillis = (countdownBaseMillis - (now - countdownSyncedAtMillis)).coerceAtLeast(0L)
        // Rounds up, so any partial second shows as a whole one. For example, base 10000 ms and
        // 2500 ms elapsed leave 7500 ms, which shows 8; 1 ms left shows 1.
        return ((remainingMillis + 999L) / 1000L).toInt()
    }

    fun clear() {
        active = false
        phase = ""
        wave = 0
        maxWave = 0
        defeated = 0
        required = 0
        lives = 0
        maxLives = 0
        opponentName = ""
        opponentType = ""
        selectableTargetEntityIds = emptySet()
        countdownBaseMillis = 0L
        countdownSyncedAtMillis = 0L
        sourceDimension = null
    }
}
