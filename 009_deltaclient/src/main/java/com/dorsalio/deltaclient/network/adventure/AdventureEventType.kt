/*
 * Names the kinds of event an adventure run reports, from start through encounters to outcomes.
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
    DEFEAT,
    BIOME_ENTERED,
    SPACE_TIME_RIFT,
    LAB_ESCAPE
}
