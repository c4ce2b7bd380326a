/*
 * Set of values carried in the screen field of AreaZeroTutorialScreenPacket.
 */
package com.dorsalio.deltaclient.network.tutorial

enum class AreaZeroTutorialScreen {
    CLEAR,
    MAP,
    PARTY,
}
