package com.dorsalio.deltaclient.network.music

/**
 * A single track entry for the Stereo Music list.
 *
 * @property trackId      Identifier of the track.
 * @property displayName  Human-readable name of the track.
 * @property unlocked     Whether this track is currently available to the player.
 * @property unlockHint   Hint describing how to unlock the track.
 * @property artist       Artist name of the track.
 */
data class StereoTrackEntry(
    val trackId: String,
    val displayName: String,
    val unlocked: Boolean,
    val unlockHint: String,
    val artist: String
)
