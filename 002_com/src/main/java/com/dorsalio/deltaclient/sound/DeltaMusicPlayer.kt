package com.dorsalio.deltaclient.sound

import com.cobblemon.mod.common.client.sound.BattleMusicController
import net.minecraft.class_1144
import net.minecraft.class_2960
import net.minecraft.class_310

/**
 * Plays music through a single [DeltaMusicInstance] on the
 * [DeltaSoundSources.DELTA_MUSIC] source, with fade-in/fade-out support.
 *
 * While Cobblemon battle music is playing, the current track is ducked to
 * silence but keeps playing, and a queued track waits to start until the
 * battle music is gone. All timings are in game ticks (20 ticks = 1 second).
 */
object DeltaMusicPlayer {

    private var current: DeltaMusicInstance? = null
    private var pending: PendingTrack? = null
    /**
     * Last track requested, even during suppression, so we can tell "still the
     * same song" from "new track".
     */
    var currentTrackId: String? = null
        private set
    private var startGraceTicks = 0

    private data class PendingTrack(
        val soundId: class_2960,
        val trackId: String,
        val fadeInTicks: Int,
        val volume: Float
    )

    /**
     * Plays a music track with optional fade-out of the previous track.
     *
     * If the same track is already playing and not fading out, this is a no-op.
     */
    fun play(soundId: String, trackId: String, fadeOutTicks: Int, fadeInTicks: Int, volume: Float) {
        val id = class_2960.method_12829(soundId) ?: return
        val currentInstance = current
        /**
         * Also requires the id to match, so re-requesting a track during its fade-out restarts it
         * as a new instance.
         */
        if (currentInstance != null && !currentInstance.isDone && !currentInstance.isFadingOut && currentTrackId == trackId) {
            return
        }
        currentTrackId = trackId
        /**
         * Only one pending track is kept; a newer request replaces an older one that never
         * started.
         */
        pending = PendingTrack(id, trackId, fadeInTicks, volume)

        if (currentInstance != null && !currentInstance.isDone) {
            if (fadeOutTicks <= 0) {
                // The next tick sees current cleared and starts the pending track right away.
                hardStop(currentInstance)
            } else {
                currentInstance.beginFadeOut(fadeOutTicks)
            }
        }
    }

    /** Stops the current track with optional fade-out. */
    fun stop(fadeOutTicks: Int) {
        pending = null
        currentTrackId = null
        // With nothing playing, stop still drops any pending track and its id.
        val currentInstance = current ?: return
        if (fadeOutTicks <= 0) {
            hardStop(currentInstance)
        } else {
            currentInstance.beginFadeOut(fadeOutTicks)
        }
    }

    /** Immediately stops all music. */
    fun clear() {
        pending = null
        currentTrackId = null
        val currentInstance = current
        if (currentInstance != null) {
            hardStop(currentInstance)
        }
        startGraceTicks = 0
    }

    private fun hardStop(instance: DeltaMusicInstance) {
        instance.forceStop()
        val client = class_310.method_1551()
        // forceStop alone only flags the instance; stopping it on the sound manager silences it
        // now rather than on its next tick.
        client.method_1483().method_4870(instance)
        // Identity check: current may already point to a different instance.
        if (current === instance) {
            current = null
        }
    }

    val isMusicActive: Boolean
        get() = current != null || pending != null

    fun tick() {
        val client = class_310.method_1551()
        val soundManager = client.method_1483()!!
        val battleMusicActive = isBattleMusicActive(soundManager)

        var playing = current
        if (playing != null) {
            if (playing.isDone) {
                // A finished fade-out clears current here, which frees the slot for the pending
                // track below on this same tick.
                current = null
                playing = null
            } else if (startGraceTicks > 0) {
                // Just started: the sound engine may not report the instance
                // as active yet.
                startGraceTicks--
            } else if (!soundManager.method_4877(playing)) {
                // The sound engine stopped it; instances are single-use, so
                // drop it.
                current = null
                playing = null
                // Keeps the id when a replacement is queued, since it already names that pending
                // track.
                if (pending == null) currentTrackId = null
            }
        }

        // Silence the current track while battle music plays; it keeps its position.
        playing?.setDucked(battleMusicActive)

        // Start the pending track once nothing is playing.
        if (playing == null) {
            // Returning here also skips nothing else: all per-tick work above is already done.
            val next = pending ?: return
            // Defer starting a new track until battle music is gone.
            if (battleMusicActive) return
            // Cleared before the start attempt, so a track that fails to start is not retried.
            pending = null

            val instance = DeltaMusicInstance(next.soundId, next.volume, next.fadeInTicks)
            current = instance
            currentTrackId = next.trackId
            // Give the engine time to report the new sound as active before
            // treating an inactive state as a stopped track.
            startGraceTicks = 40

            soundManager.method_4873(instance)
            // Checked right after playing; no grace applies to this first check.
            if (!soundManager.method_4877(instance)) {
                // The engine does not report it as started; stop it, drop it and forget the request.
                hardStop(instance)
                currentTrackId = null
                startGraceTicks = 0
            }
        }
    }

    private fun isBattleMusicActive(soundManager: class_1144): Boolean =
        // True while Cobblemon's battle music is playing; any failure counts as inactive.
        try {
            soundManager.method_4877(BattleMusicController.music)
        } catch (e: Throwable) {
            false
        }
}
