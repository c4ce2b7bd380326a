/*
 * Describes one timed sound: start in ms, sound id, pitch, volume, length in ms, and a kind
 * choosing play, sting or sting fade.
 */
package com.dorsalio.deltaclient.gui.adventure

class RevealCue(
    val atMs: Long,
    val sound: String,
    val pitch: Float,
    val volume: Float,
    val lenMs: Long,
    // CUE_STING marks the sound that a later CUE_FADE_STING fades
    val kind: Int = CUE_PLAY,
) {
    companion object {
        const val CUE_PLAY = 0
        const val CUE_STING = 1
        // fade out the running sting over `lenMs` ms
        const val CUE_FADE_STING = 2
    }
}
