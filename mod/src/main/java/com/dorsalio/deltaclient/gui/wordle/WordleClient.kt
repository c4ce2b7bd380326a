package com.dorsalio.deltaclient.gui.wordle

import com.dorsalio.deltaclient.network.wordle.WordleGuessResultPacket
import com.dorsalio.deltaclient.network.wordle.WordleStatePacket

/**
 * Client-side registry tying the open [WordleScreen] to the server-driven match.
 *
 * Incoming [WordleStatePacket]s and [WordleGuessResultPacket]s are forwarded to the currently
 * attached screen; the latest state is buffered.
 */
object WordleClient {
    /** The Wordle screen currently attached, or null. */
    var screen: WordleScreen? = null
        private set

    /** The latest match state, kept so a screen opened late still renders the board. */
    var lastState: WordleStatePacket? = null
        private set

    fun attach(screen: WordleScreen) {
        this.screen = screen
    }

    fun detach(screen: WordleScreen) {
        // Identity check so a screen detaching late cannot clear a newer screen that attached
        // after it.
        if (this.screen === screen) this.screen = null
    }

    fun onState(packet: WordleStatePacket) {
        // Buffered before the null check so a screen opened after this packet can still render it.
        lastState = packet
        val s = screen ?: return
        if (packet.active) {
            s.applyState(packet)
        } else {
            s.serverClosed()
        }
    }

    fun onGuessResult(packet: WordleGuessResultPacket) {
        screen?.onGuessResult(packet)
    }
}
