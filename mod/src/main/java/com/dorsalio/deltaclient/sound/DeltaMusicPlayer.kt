/*
 * Keeps at most one music instance live and queues the next requested track. play and stop only
 * record the request and fade or cut the old instance, while tick, run once per client tick, does
 * the switching. A queued track waits until no instance remains, battle music is not active and
 * the master category is above zero. tick then creates the instance and gives it a 40-tick grace
 * period. Once the track is audible, tick reports its id to the server once through
 * MusicPlaybackStartedPacket. currentTrackId names the requested track even before it starts, so
 * repeat requests for it are ignored.
 */
package com.dorsalio.deltaclient.sound

import com.cobblemon.mod.common.client.sound.BattleMusicController
import com.dorsalio.deltaclient.network.music.MusicPlaybackStartedPacket
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_1144
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_3419

/**
 * Client-side owner of the currently playing Delta music track.
 */
object DeltaMusicPlayer {

    private var current: DeltaMusicInstance? = null
    private var pending: PendingTrack? = null
    private var currentTrackId: String? = null
    /**
     * Id still owed to the server, set only after a start that passes method_4877 and cleared once
     * sent or when its instance is gone.
     */
    private var unreportedTrackId: String? = null
    /**
     * Counts down while tick skips the method_4877 check on the current instance.
     */
    private var startGraceTicks = 0

    fun getCurrentTrackId(): String? = currentTrackId

    private data class PendingTrack(
        val soundId: class_2960,
        val trackId: String,
        val fadeInTicks: Int,
        val volume: Float,
    )

    /**
     * If class_2960.method_12829 yields null the call does nothing. A new request replaces any
     * earlier pending one. With fadeOutTicks of zero or less the current instance is cut at once,
     * otherwise it fades and tick starts the new track after it is done. The same trackId is
     * re-queued if its instance is already fading out.
     */
    fun play(soundId: String, trackId: String, fadeOutTicks: Int, fadeInTicks: Int, volume: Float) {
        val identifier = class_2960.method_12829(soundId) ?: return
        val currentInstance = current
        if (currentInstance != null && !currentInstance.isDone && !currentInstance.isFadingOut &&
            currentTrackId == trackId
        ) {
            // The same track is already playing; restarting it would interrupt the sound.
            return
        }
        currentTrackId = trackId
        pending = PendingTrack(identifier, trackId, fadeInTicks, volume)
        if (currentInstance != null && !currentInstance.isDone) {
            if (fadeOutTicks <= 0) hardStop(currentInstance) else currentInstance.beginFadeOut(fadeOutTicks)
        }
    }

    fun stop(fadeOutTicks: Int) {
        // Dropping the pending request keeps anything from starting after the fade ends.
        pending = null
        currentTrackId = null
        val playing = current ?: return
        if (fadeOutTicks <= 0) hardStop(playing) else playing.beginFadeOut(fadeOutTicks)
    }

    /**
     * Unlike stop, this always cuts the sound at once and resets the grace counter.
     */
    fun clear() {
        pending = null
        currentTrackId = null
        val playing = current
        if (playing != null) hardStop(playing)
        startGraceTicks = 0
    }

    private fun hardStop(instance: DeltaMusicInstance) {
        instance.forceStop()
        class_310.method_1551().method_1483().method_4870(instance)
        // The identity check stops an older instance from clearing state that belongs to a newer
        // one.
        if (current === instance) {
            current = null
            unreportedTrackId = null
        }
    }

    /**
     * Also true while a track is queued but not yet started.
     */
    fun isMusicActive(): Boolean = current != null || pending != null

    fun tick() {
        val client = class_310.method_1551()
        val soundManager = client.method_1483()
        val battleActive = isBattleMusicActive(soundManager)

        var playing = current
        if (playing != null) {
            when {
                playing.isDone -> {
                    current = null
                    playing = null
                }
                // Give a freshly started instance time to register as playing.
                startGraceTicks > 0 -> startGraceTicks--
                !soundManager.method_4877(playing) -> {
                    current = null
                    playing = null
                    // Keep the id while a new request is queued, so play still matches it.
                    if (pending == null) currentTrackId = null
                }
            }
        }
        // Called every tick, so ducking follows battle music both on and off.
        playing?.setDucked(battleActive)

        val masterAudible = client.field_1690.method_1630(class_3419.field_15250) > 0f
        if (playing != null) {
            val startedTrackId = unreportedTrackId
            // The report waits until the track is actually heard: not fading, no battle, master,
            // music category and instance volume all above zero, and the packet can be sent.
            if (startedTrackId != null && !playing.isFadingOut && !battleActive && masterAudible &&
                client.field_1690.method_1630(DeltaSoundSources.DELTA_MUSIC) > 0f &&
                playing.method_4781() > 0f && soundManager.method_4877(playing) &&
                ClientPlayNetworking.canSend(MusicPlaybackStartedPacket.ID)
            ) {
                unreportedTrackId = null
                ClientPlayNetworking.send(MusicPlaybackStartedPacket(startedTrackId))
            }
            // Nothing pending starts while an instance exists, which is why play fades or cuts the
            // old one first.
            return
        }
        unreportedTrackId = null

        val next = pending ?: return
        // Keep the track pending while battle music plays or the master volume is muted.
        if (battleActive || !masterAudible) return
        pending = null
        val instance = DeltaMusicInstance(next.soundId, next.volume, next.fadeInTicks)
        current = instance
        currentTrackId = next.trackId
        startGraceTicks = 40
        soundManager.method_4873(instance)
        // A failed start stops the instance and clears state with no retry, since the request has
        // already left pending.
        if (!soundManager.method_4877(instance)) {
            hardStop(instance)
            currentTrackId = null
            startGraceTicks = 0
        } else {
            unreportedTrackId = next.trackId
        }
    }

    private fun isBattleMusicActive(soundManager: class_1144): Boolean =
        runCatching { soundManager.method_4877(BattleMusicController.music) }.getOrDefault(false)
}
