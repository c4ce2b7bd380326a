/*
 * Holds the Smeargle's Slash screen that is currently attached and the latest open packet, and
 * forwards incoming game packets to that screen, dropping them when none is attached.
 */
package com.dorsalio.deltaclient.gui.smeargleslash

import com.dorsalio.deltaclient.network.smeargleslash.SlashOpenPacket
import com.dorsalio.deltaclient.network.smeargleslash.SlashResultPacket
import com.dorsalio.deltaclient.network.smeargleslash.SlashRoundPacket

object SlashClient {
    var screen: SmeargleSlashScreen? = null
        private set
    var lastOpen: SlashOpenPacket? = null
        private set

    fun attach(screen: SmeargleSlashScreen) { this.screen = screen }
    /**
     * The identity check keeps an old screen's detach from clearing a newer screen that has since
     * attached.
     */
    fun detach(screen: SmeargleSlashScreen) { if (this.screen === screen) this.screen = null }

    fun onOpen(packet: SlashOpenPacket) {
        lastOpen = packet
        screen?.applyOpen(packet)
    }

    fun onRound(packet: SlashRoundPacket) { screen?.applyRound(packet) }
    fun onResult(packet: SlashResultPacket) { screen?.applyResult(packet) }
}
