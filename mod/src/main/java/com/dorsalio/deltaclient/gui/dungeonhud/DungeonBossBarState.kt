package com.dorsalio.deltaclient.gui.dungeonhud

import com.dorsalio.deltaclient.network.dungeonhud.DungeonBossBarPacket
import java.util.TreeMap
import kotlin.math.abs

/**
 * Tracks all active dungeon boss bars. Each [Bar] keeps a smoothly interpolated
 * primary bar, a slower trailing "damage chip", a short hit-flash, and appear/fade-out
 * ages so the renderer can animate entrances, exits, and damage feedback.
 */
object DungeonBossBarState {

    /**
     * Seed values become the initial health, displayed health and trail, so a new bar starts
     * full-drawn with no catch-up animation.
     */
    class Bar(val barId: Int, seedHealth: Float, seedMaxHealth: Float) {
        var name: String = ""
        /** Server-authoritative health. */
        var health: Float = seedHealth
        var maxHealth: Float = seedMaxHealth
        var stage: Int = 0
        var category: String = ""

        /** Smoothly interpolated health shown on the primary bar. */
        var displayedHealth: Float = seedHealth
        /** Trailing "damage taken" chip — holds briefly then catches up. */
        var trailHealth: Float = seedHealth
        var trailLingerTicks = 0
        /** Ticks remaining for the bar hit-flash (counts down each client tick). */
        var hitFlashTicks = 0
        /** Age in client ticks since the bar first appeared (clamped to [APPEAR_TICKS]). */
        var appearAge = 0
        /** True once the server has marked this bar for removal. */
        var dying = false
        /** Age in client ticks since removal started, used for the fade-out animation. */
        var fadeOutAge = 0

        /** 0..1 strength of the bar hit-flash at [partialTick] interpolation. */
        fun hitFlashStrength(partialTick: Float): Float =
            ((hitFlashTicks - partialTick) / HIT_FLASH_TICKS).coerceIn(0f, 1f)

        /** 0..1 visibility factor combining appear-in and fade-out animations. */
        fun visibility(partialTick: Float): Float =
            if (dying) 1f - ((fadeOutAge + partialTick) / FADE_OUT_TICKS).coerceIn(0f, 1f)
            else ((appearAge + partialTick) / APPEAR_TICKS).coerceIn(0f, 1f)
    }

    /**
     * TreeMap keeps bars ordered by barId, so the renderer draws them in a stable order.
     */
    private val barMap = TreeMap<Int, Bar>()

    val bars: Collection<Bar>
        get() = barMap.values

    /** True while any bar exists that is not fading out. */
    fun hasActiveBar(): Boolean = barMap.values.any { !it.dying }

    /** Whether the vanilla boss bar should be suppressed while a dungeon fight is up. */
    @JvmStatic
    fun shouldSuppressVanillaBossBar(): Boolean = DungeonHudState.active && hasActiveBar()

    fun update(packet: DungeonBossBarPacket) {
        // An inactive packet for an unknown id is ignored; it never creates a bar.
        if (!packet.active) {
            // Softer than barMap.remove(): let the fade-out animation play, then clean up.
            barMap[packet.barId]?.dying = true
            return
        }
        // Max is floored at 1 so the fraction math never divides by zero; health is then clamped
        // into 0..max, e.g. health 120 with max 100 becomes 100.
        val max = packet.maxHealth.coerceAtLeast(1f)
        val health = packet.health.coerceIn(0f, max)
        val bar = barMap[packet.barId]
        if (bar == null) {
            barMap[packet.barId] = Bar(packet.barId, health, max).also {
                it.name = packet.name
                it.stage = packet.stage
                it.category = packet.category
            }
            return
        }
        // Reviving resets only the fade; appearAge keeps its value, so a revived bar does not
        // replay the appear animation.
        if (bar.dying) {
            // Bar came back before the fade-out finished.
            bar.dying = false
            bar.fadeOutAge = 0
        }
        // Must be read before health is overwritten, since the hit and heal branches compare
        // against it.
        val previousHealth = bar.health
        bar.name = packet.name
        bar.maxHealth = max
        bar.stage = packet.stage
        bar.category = packet.category
        bar.health = health
        when {
            health < previousHealth -> {
                bar.hitFlashTicks = HIT_FLASH_TICKS
                // Keep the trail anchored at the highest point since it last caught up.
                bar.trailHealth = maxOf(bar.trailHealth, previousHealth)
                bar.trailLingerTicks = TRAIL_LINGER_TICKS
            }
            // The trail never sits below real health after healing.
            health > bar.trailHealth -> bar.trailHealth = health // healing snaps the trail
        }
    }

    /** Per-client-tick animation update. */
    fun tick() {
        if (barMap.isEmpty()) return
        // An explicit iterator is used so finished bars can be removed during the loop without a
        // concurrent-modification error.
        val it = barMap.values.iterator()
        while (it.hasNext()) {
            val bar = it.next()
            if (bar.dying) {
                bar.fadeOutAge++
                if (bar.fadeOutAge >= FADE_OUT_TICKS) {
                    it.remove()
                    continue
                }
            } else if (bar.appearAge < APPEAR_TICKS) {
                bar.appearAge++
            }
            // Primary bar eases toward the real health.
            val displayDelta = bar.health - bar.displayedHealth
            bar.displayedHealth += displayDelta * SMOOTH_SPEED
            // Snap once within 0.1% of max; pure exponential easing would otherwise never reach
            // the target.
            if (abs(bar.health - bar.displayedHealth) < bar.maxHealth * 0.001f) bar.displayedHealth = bar.health
            // Trailing chip waits, then eases down to the displayed health.
            if (bar.trailLingerTicks > 0) bar.trailLingerTicks--
            else if (bar.trailHealth > bar.displayedHealth) {
                bar.trailHealth += (bar.displayedHealth - bar.trailHealth) * TRAIL_SPEED
                if (bar.trailHealth - bar.displayedHealth < bar.maxHealth * 0.002f) bar.trailHealth = bar.displayedHealth
            }
            // Runs after easing so the trail is never drawn below the primary bar, including while
            // healing.
            if (bar.trailHealth < bar.displayedHealth) bar.trailHealth = bar.displayedHealth
            if (bar.hitFlashTicks > 0) bar.hitFlashTicks--
        }
    }

    fun clear() = barMap.clear()

    const val APPEAR_TICKS = 10
    const val FADE_OUT_TICKS = 12
    const val HIT_FLASH_TICKS = 6
    /** Exponential easing factor for the primary bar (per client tick). */
    private const val SMOOTH_SPEED = 0.35f
    /** Exponential easing factor for the trailing damage chip (per client tick). */
    private const val TRAIL_SPEED = 0.25f
    /** How long the trailing chip lingers at the hit point before catching up. */
    private const val TRAIL_LINGER_TICKS = 15
}
