package com.dorsalio.deltaclient.gui.battle.update.battle.widgets

/**
 * The layout variants for the [BattleMessagePane].
 */
enum class BattleMessagePaneLayout {
    /**
     * Declaration order fixes each constant's ordinal, so reordering changes any ordinal-based
     * use.
     */
    STANDARD, REALTIME, VR;
}
