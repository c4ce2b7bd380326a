package com.dorsalio.deltaclient.gui.uno

import net.minecraft.class_3417

/** Plays a fixed UI sound on [screen] at the given pitch. */
internal class PitchSoundPlayer(private val screen: UnoScreen) : (Float) -> Unit {

    /**
     * Only the pitch varies; the sound is the same on every call, and playback goes through the
     * screen.
     */
    override fun invoke(pitch: Float) {
        screen.playSound(class_3417.field_14622.comp_349(), pitch)
    }
}
