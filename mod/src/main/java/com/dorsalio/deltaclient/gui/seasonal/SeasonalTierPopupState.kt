package com.dorsalio.deltaclient.gui.seasonal

import net.minecraft.class_1109
import net.minecraft.class_310
import net.minecraft.class_3414
import net.minecraft.class_3417

/**
 * State and lifecycle of the seasonal "tier complete" popup. Driven by a single client tick; the
 * renderer animates purely off [ageTicks] + partial tick, so the motion is smooth at any frame rate.
 */
open class SeasonalTierPopupState {
    val SLIDE_IN_TICKS = 9
    val HOLD_TICKS = 58
    val SLIDE_OUT_TICKS = 13
    /**
     * Total is 9 + 58 + 13 = 80 ticks. The renderer clamps age to this value and derives every
     * phase from these constants.
     */
    val TOTAL_TICKS = SLIDE_IN_TICKS + HOLD_TICKS + SLIDE_OUT_TICKS
    private val LAND_SOUND_TICK = 6

    var active = false
        private set
    var tier = 0
        private set
    var totalTiers = 0
        private set
    var tierName = ""
        private set
    var rewards: List<String> = emptyList()
        private set
    var ageTicks = 0
        private set

    private var landPlayed = false

    /** Starts the popup for a freshly completed tier. */
    fun show(tier: Int, totalTiers: Int, tierName: String, rewards: List<String>) {
        // Calling show while a popup is active restarts it from age 0 and replaces its contents.
        active = true
        this.tier = tier
        this.totalTiers = totalTiers
        this.tierName = tierName
        this.rewards = rewards
        ageTicks = 0
        landPlayed = false
        // Toast slide-in sound as the card appears; the level-up chime plays at LAND_SOUND_TICK.
        play(class_3417.field_14561, pitch = 1.1f, volume = 0.9f)
    }

    fun tick() {
        if (!active) return
        ageTicks++
        if (!landPlayed && ageTicks >= LAND_SOUND_TICK) {
            landPlayed = true
            play(class_3417.field_14709, pitch = 1.4f, volume = 0.7f)
        }
        // The state clears on the tick the age reaches TOTAL_TICKS, resetting every field so a
        // stale popup never renders.
        if (ageTicks >= TOTAL_TICKS) clear()
    }

    fun clear() {
        active = false
        tier = 0
        totalTiers = 0
        tierName = ""
        rewards = emptyList()
        ageTicks = 0
        landPlayed = false
    }

    private fun play(sound: class_3414, pitch: Float, volume: Float) {
        // A sound failure is swallowed so it never interrupts showing or ticking the popup.
        runCatching {
            class_310.method_1551().method_1483().method_4873(
                class_1109.method_4757(sound, pitch, volume)
            )
        }
    }
}
