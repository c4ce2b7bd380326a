/*
 * Set of values carried in the action field of AreaZeroTutorialActionPacket.
 */
package com.dorsalio.deltaclient.network.tutorial

enum class AreaZeroTutorialAction {
    DESERT_LAB,
    CLOSE_MAP,
}
