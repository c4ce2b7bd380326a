/*
 * Plays reveal cues as fading sounds and tracks them so they can be faded or stopped together. It
 * also remembers the latest sting-kind sound so that a later fade-sting cue can fade it.
 */
package com.dorsalio.deltaclient.gui.adventure

import net.minecraft.class_310

class RevealAudio {
    private val active = mutableListOf<FadingUiSound>()
    private var sting: FadingUiSound? = null

    fun fire(cue: RevealCue) {
        if (cue.kind == RevealCue.CUE_FADE_STING) {
            sting?.fadeOut(cue.lenMs)
            return
        }
        // When play yields null the cue is dropped and nothing is tracked.
        val sound = PullRevealFx.play(cue.sound, cue.pitch, cue.volume) ?: return
        if (cue.kind == RevealCue.CUE_STING) sting = sound
        prune()
        active += sound
    }

    fun fadeAll(ms: Long) {
        active.forEach { it.fadeOut(ms) }
    }

    fun stopAll() {
        val sm = class_310.method_1551().method_1483()
        // runCatching keeps one failing stop from blocking the rest.
        active.forEach { runCatching { sm.method_4870(it) } }
        active.clear()
        sting = null
    }

    // finished sounds must not accumulate
    private fun prune() {
        val sm = class_310.method_1551().method_1483()
        active.removeAll { it.method_4793() || !sm.method_4877(it) }
    }
}
