/*
 * Adventure event kinds; AdventureEventPacket looks them up by ordinal, so reordering entries
 * changes meanings.
 */
package com.dorsalio.deltaclient.network.adventure

enum class AdventureEventType {
    RUN_STARTED,
    TRAINER_ENCOUNTER,
    GYM_LEADER_ENCOUNTER,
    ELITE_BOSS_ENCOUNTER,
    SHINY_ENCOUNTER,
    LEGENDARY_ENCOUNTER,
    VICTORY,
    DEFEAT
}
