package com.dorsalio.deltaclient.gui.relichud

import net.minecraft.class_1109
import net.minecraft.class_310
import net.minecraft.class_3414
import net.minecraft.class_3417

/**
 * Client-side state for the "relic awarded" GUI splash.
 *
 * Purely client-side timeline that the renderer animates from.
 */
object RelicSplashState {

    const val SLIDE_IN_TICKS = 8
    const val HOLD_TICKS = 42
    const val SLIDE_OUT_TICKS = 12
    /**
     * 62 ticks in all; the renderer clamps its age to this value.
     */
    const val TOTAL_TICKS = SLIDE_IN_TICKS + HOLD_TICKS + SLIDE_OUT_TICKS

    /** Tick (within the timeline) at which the big seal "stamps". */
    private const val STAMP_SOUND_TICK = 6

    var active = false
        private set
    var title = ""
        private set
    var subtitle = ""
        private set
    var ageTicks = 0
        private set

    private var stampSoundPlayed = false

    /**
     * Calling again during a splash restarts it from tick 0 and replays the sound.
     */
    fun show(title: String, subtitle: String) {
        this.active = true
        this.title = title
        this.subtitle = subtitle
        this.ageTicks = 0
        this.stampSoundPlayed = false

        // Toast sound fires immediately on show; the stamp thud is timed
        // to the seal slam moment in tick().
        play(class_3417.field_14561, pitch = 1.0f, volume = 0.8f)
    }

    fun tick() {
        if (!active) return
        ageTicks++

        // Stamp impact: heavy thud on seal slam, sand-brush layer on top.
        if (!stampSoundPlayed && ageTicks >= STAMP_SOUND_TICK) {
            stampSoundPlayed = true
            play(class_3417.field_14833, pitch = 1.6f, volume = 0.4f)
            play(class_3417.field_43156, pitch = 0.8f, volume = 0.9f)
        }

        // The splash ends when the timeline runs out; clear also resets the text, so the renderer
        // sees nothing stale.
        if (ageTicks >= TOTAL_TICKS) clear()
    }

    fun clear() {
        active = false
        title = ""
        subtitle = ""
        ageTicks = 0
        stampSoundPlayed = false
    }

    private fun play(sound: class_3414, pitch: Float, volume: Float) {
        // Audio must never break client flow.
        runCatching {
            class_310.method_1551().method_1483().method_4873(
                class_1109.method_4757(sound, pitch, volume)
            )
        }
    }
}
