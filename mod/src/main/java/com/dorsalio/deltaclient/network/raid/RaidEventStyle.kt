package com.dorsalio.deltaclient.network.raid

/** Visual style hint for raid HUD events. */
enum class RaidEventStyle {
    /**
     * Wire value is the ordinal; DEFAULT at 0 is also the packet's default styleOrdinal.
     */
    DEFAULT,
    RED,
    GOLD,
    ACCENT,
}
