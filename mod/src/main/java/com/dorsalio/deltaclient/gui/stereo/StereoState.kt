package com.dorsalio.deltaclient.gui.stereo

import com.dorsalio.deltaclient.network.music.OpenStereoScreenPacket
import com.dorsalio.deltaclient.network.music.StereoTrackEntry

/** UI state for the stereo screen on this client. */
object StereoState {
    /**
     * -1 marks that no stereo menu is open; clear() restores it.
     */
    var stereoEntityId: Int = -1
        private set

    var tracks: List<StereoTrackEntry> = emptyList()
        private set

    /** Now-playing track pushed by the server (cleared when playback stops). */
    var serverNowPlaying: String? = null
        private set

    /**
     * Song chosen from this menu. Drives the UI highlight. Set from a locally
     * clicked song or the open packet; cleared on stop.
     */
    var manualTrackId: String? = null
        private set

    /** Snapshot the menu from an open packet. */
    fun update(packet: OpenStereoScreenPacket) {
        // Every field is overwritten, so values from an earlier menu never carry over into this
        // one.
        stereoEntityId = packet.stereoEntityId
        tracks = packet.tracks
        serverNowPlaying = packet.nowPlayingTrackId
        manualTrackId = packet.manualTrackId
    }

    /** Now-playing update from the server; null means playback stopped. */
    fun setNowPlaying(trackId: String?) {
        serverNowPlaying = trackId
        // Stopping on the server also drops the local choice, so no highlight stays on a song that
        // is not playing.
        if (trackId == null) manualTrackId = null
    }

    /** A song was chosen from the menu. */
    fun onLocalPlay(trackId: String) { manualTrackId = trackId }

    /** A stop request was sent. */
    fun onLocalStop() { manualTrackId = null }

    fun clear() {
        stereoEntityId = -1
        tracks = emptyList()
        serverNowPlaying = null
        manualTrackId = null
    }
}
