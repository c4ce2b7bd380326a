/*
 * Relic run event kinds; packets send each entry's ordinal, so reordering entries changes meaning.
 */
package com.dorsalio.deltaclient.network.relicpuzzle

enum class RelicEventType {
    RUN_STARTED,
    FLOOR_DESCENDED,
    TRAP_SUNK,
    PULSE,
    LOOT_FOUND,
    VICTORY,
    DEFEAT,
}
