/*
 * Enumerates the action values that CarbinkFusionRequest carries in its action field.
 */
package com.dorsalio.deltaclient.network.carbinkfusion

enum class CarbinkFusionAction {
    SELECT_LEFT,
    SELECT_RIGHT,
    FUSE,
    TRADE_RUBY,
    TRADE_SAPPHIRE,
    FUSE_RUBY,
    FUSE_SAPPHIRE,
    CLOSE,
}
