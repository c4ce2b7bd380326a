/*
 * Registers a tick listener that, every RECOMPUTE_TICKS client ticks, collects the other players
 * within RANGE_SQ of the camera point, decides whether LOD is on, and rebuilds the uuid-to-tier
 * map using rank bands with hysteresis. Render code reads the result through tier and hideLayer,
 * which use only the active flag, the map and a per-call distance check. The map, the active flag
 * and the counters are shared state that tick rewrites, so readers see values that can be up to
 * RECOMPUTE_TICKS ticks old. Nothing updates until init has run.
 */
package com.dorsalio.deltaclient.perf

import com.dorsalio.deltaclient.settings.ClientSettings
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents
import net.minecraft.class_1657
import net.minecraft.class_310
import java.util.UUID

/**
 * Player level-of-detail: in crowds, the closest players render full and farther players are
 * assigned lower tiers, which render code can use to skip layers.
 *
 * Every few client ticks the players near the camera are ranked by squared distance and each is
 * assigned a [Tier]. The assignment is sticky: someone only drops a tier once they are
 * [RANK_MARGIN] ranks past the band edge, so a player hovering at the boundary does not flicker
 * between tiers. LOD only holds while [PerfFlags.CROWD_LOD] is enabled and the crowd override (or,
 * in auto mode, crowd mode or [PerfFlags.lodActivateAt]) allows it; otherwise nobody is degraded.
 *
 * Players only: other entities are never tiered.
 */
object PlayerLod {

    /**
     * Ordered from most to least detail: hideLayer never hides a layer for FULL, hides it past a
     * distance for MEDIUM, and always hides it for LOW.
     */
    enum class Tier { FULL, MEDIUM, LOW }

    /** How often, in client ticks, the tiers are recomputed. */
    private const val RECOMPUTE_TICKS = 5

    /** Hysteresis in ranks: a player keeps a higher tier until this many ranks past its band edge. */
    private const val RANK_MARGIN = 4

    /** Squared radius around the camera within which players are ranked. */
    private const val RANGE_SQ = 64.0 * 64.0

    /** The live tiering, player uuid to its current tier. Empty while [active] is false. */
    private val tiers = HashMap<UUID, Tier>()

    /**
     * Counts every tick after init, so recomputes happen on ticks 5, 10, 15 and so on.
     */
    private var tickCounter = 0

    /** Whether LOD is currently in effect. False means nobody is degraded. */
    @JvmField
    var active: Boolean = false

    /** Other players within [RANGE_SQ] of the camera at the last recompute. */
    @JvmField
    var nearby: Int = 0

    /** Assignment counts from the last recompute. */
    @JvmField var fullCount: Int = 0

    /**
     * Like fullCount, this is zeroed when LOD turns off but keeps its last value when the level or
     * player is missing.
     */
    @JvmField var mediumCount: Int = 0

    @JvmField var lowCount: Int = 0

    fun init() {
        // Without this call tick never runs, active stays false, and tier answers FULL for
        // everyone.
        ClientTickEvents.END_CLIENT_TICK.register(ClientTickEvents.EndTick { mc -> tick(mc) })
    }

    private fun tick(mc: class_310) {
        tickCounter++
        if (tickCounter % RECOMPUTE_TICKS != 0) {
            return
        }
        val level = mc.field_1687
        val me = mc.field_1724
        // This path resets the map, active and nearby, but leaves the three counters untouched.
        if (level == null || me == null) {
            tiers.clear()
            active = false
            nearby = 0
            return
        }

        val camera = mc.field_1773.method_19418().method_19326()
        // Excludes the local player by identity, plus anyone at or beyond RANGE_SQ (4096 squared
        // units), so nearby counts only other players.
        val others = level.method_18456().filter { it !== me && it.method_5707(camera) < RANGE_SQ }
        nearby = others.size
        // In AUTO mode with lodActivateAt at 20, LOD switches on once 20 others are in range, or
        // at any count when the crowd_mode setting is true.
        active = PerfFlags.CROWD_LOD.enabled && when (PerfFlags.crowdOverride) {
            PerfFlags.CrowdOverride.ON -> true
            PerfFlags.CrowdOverride.OFF -> false
            PerfFlags.CrowdOverride.AUTO ->
                ClientSettings.bool("crowd_mode", false) || nearby >= PerfFlags.lodActivateAt
        }
        if (!active) {
            // Drop every assignment, so LOD leaves no residue while it is off.
            tiers.clear()
            fullCount = 0
            mediumCount = 0
            lowCount = 0
            return
        }

        // Rank 0 is the nearest. sortedBy is stable, so players at equal distance keep their
        // filter order.
        val ranked = others.sortedBy { it.method_5707(camera) }
        val fullCut = PerfFlags.lodFullCount
        val mediumCut = PerfFlags.lodMediumCount

        var full = 0
        var medium = 0
        var low = 0
        // Capacity is twice the player count, so the set does not resize while it is filled.
        val seen = HashSet<UUID>(ranked.size * 2)

        for ((rank, p) in ranked.withIndex()) {
            // Null for a player untiered at the last recompute, which includes everyone right
            // after LOD turns on, because the map was cleared.
            val prev = tiers[p.method_5667()]
            // Sticky band edges: a player already at a tier keeps it until they cross the boundary by
            // RANK_MARGIN ranks, so a player hovering at the band edge doesn't flicker tiers.
            val tier = when {
                // Example with fullCut 3, mediumCut 10 and margin 4: a FULL player at rank 5 stays
                // FULL (5 < 7), but a new one at rank 5 gets MEDIUM. A MEDIUM player at rank 12
                // stays MEDIUM (12 < 14), while a LOW one at rank 12 stays LOW. Promotion needs no
                // margin.
                rank < fullCut -> Tier.FULL
                prev == Tier.FULL && rank < fullCut + RANK_MARGIN -> Tier.FULL
                rank < mediumCut -> Tier.MEDIUM
                // A player that was FULL and has dropped past fullCut + RANK_MARGIN lands here, so
                // it keeps MEDIUM's margin too.
                prev != null && prev != Tier.LOW && rank < mediumCut + RANK_MARGIN -> Tier.MEDIUM
                else -> Tier.LOW
            }
            tiers[p.method_5667()] = tier
            seen.add(p.method_5667())
            when (tier) {
                Tier.FULL -> full++
                Tier.MEDIUM -> medium++
                Tier.LOW -> low++
            }
        }
        // Forget anyone who is no longer in range, so the map does not keep former neighbours.
        tiers.keys.retainAll(seen)
        // The three counts always add up to nearby.
        fullCount = full
        mediumCount = medium
        lowCount = low
    }

    /**
     * The player's current level of detail. While LOD is inactive everyone reads FULL.
     */
    @JvmStatic
    fun tier(player: class_1657): Tier {
        if (!active) return Tier.FULL
        val mc = class_310.method_1551()
        // The local player and the camera entity are never degraded.
        if (player === mc.field_1724 || player === mc.field_1692) return Tier.FULL
        val known = tiers[player.method_5667()]
        if (known != null) return known
        // Not yet tiered: judge by raw distance, LOW only outside the ranking range.
        val d = player.method_5707(mc.field_1773.method_19418().method_19326())
        // A player who entered range since the last recompute reads FULL until the next one, up to
        // RECOMPUTE_TICKS ticks later.
        return if (d >= RANGE_SQ) Tier.LOW else Tier.FULL
    }

    /**
     * Whether a render layer guarded by `flag` should be skipped for this player, based on its [tier].
     *
     * [mediumDistance] is the distance from the camera beyond which a [Tier.MEDIUM] player loses the
     * layer. `<= 0` means a medium player always keeps it.
     *
     * @return true if the layer should NOT be submitted for this player this frame.
     */
    @JvmStatic
    fun hideLayer(player: class_1657, flag: PerfFlags.Flag, mediumDistance: Float): Boolean {
        // A disabled flag returns before tier is consulted, so that layer is never hidden.
        if (!flag.enabled) return false
        return when (tier(player)) {
            Tier.FULL -> false
            // Medium players keep the layer within mediumDistance of the camera.
            Tier.MEDIUM -> {
                if (mediumDistance <= 0f) false
                else {
                    val d = player.method_5707(class_310.method_1551().field_1773.method_19418().method_19326())
                    // Squared values are compared: with mediumDistance 16 the layer is hidden once
                    // the squared distance exceeds 256, and a player at exactly 16 keeps it.
                    d > mediumDistance.toDouble() * mediumDistance
                }
            }
            // LOW hides the layer at any distance, even inside mediumDistance.
            Tier.LOW -> true
        }
    }
}
