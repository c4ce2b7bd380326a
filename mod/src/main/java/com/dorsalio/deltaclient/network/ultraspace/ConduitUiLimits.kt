/*
 * Caps on string lengths and list sizes that ConduitUiCodec enforces when writing and reading
 * snapshots.
 */
package com.dorsalio.deltaclient.network.ultraspace

object ConduitUiLimits {
    const val MAX_ID_CHARS = 96
    const val MAX_NAME_CHARS = 96
    const val MAX_TEXT_CHARS = 512
    const val MAX_ROOMS = 512
    const val MAX_EXTENDERS = 128
    const val MAX_UPGRADES = 5
    const val MAX_UTILITIES = 2
}
