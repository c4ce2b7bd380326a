/*
 * Lists why a match ended, as carried in UnoMatchEndPacket's reason.
 */
package com.dorsalio.deltaclient.network.uno

enum class UnoMatchEndReason {
    WON,

    ABORTED,

    PLAYER_LEFT,
}
