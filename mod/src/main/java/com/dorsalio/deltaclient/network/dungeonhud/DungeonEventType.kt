/*
 * These ordinals are the wire values that DungeonEventPacket maps back, so new entries belong at
 * the end.
 */
package com.dorsalio.deltaclient.network.dungeonhud

enum class DungeonEventType {
    TASK_PROGRESS,
    TASK_COMPLETE,
    BOSS_UNLOCKED,
    LIFE_LOST,
    BOSS_STARTED,
    BOSS_STAGE,
    VICTORY,
    DEFEAT,
    QUAKE_WARNING,
    QUAKE_SHIFTED,
    RUN_STARTED,
    SANDSTORM_STARTED,
    SANDSTORM_ENDED
}
