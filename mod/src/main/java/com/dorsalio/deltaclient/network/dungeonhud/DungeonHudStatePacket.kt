/*
 * Serializes the dungeon HUD state into a packet and back. The companion CODEC writes every field
 * in a fixed order in encode, and decode reads them back in that same order, so the two methods
 * must change together. method_52964 pairs with readBoolean, method_10814 with method_19772, and
 * method_10804 with method_10816. Tasks are written last, as four values per HudTask.
 */
package com.dorsalio.deltaclient.network.dungeonhud

import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * Carries the dungeon run state the client needs to render the dungeon HUD.
 */
class DungeonHudStatePacket(
    val active: Boolean,
    val category: String = "",
    val hardMode: Boolean = false,
    val streak: Int = 0,
    val lives: Int = 0,
    val maxLives: Int = 0,
    val timeRemainingSeconds: Int = 0,
    val timeLimitSeconds: Int = 0,
    val bossRoomUnlocked: Boolean = false,
    val bossFightStarted: Boolean = false,
    val bossStage: Int = 0,
    val tasks: List<HudTask> = emptyList()
) : class_8710 {

    /**
     * Every instance returns the same companion ID.
     */
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID = class_8710.class_9154<DungeonHudStatePacket>(modResource("dungeon_hud_state"))

        /**
         * If a field is written here but not read at the same position in decode, every later
         * value is read from the wrong bytes.
         */
        val CODEC: class_9139<class_2540, DungeonHudStatePacket> = object : class_9139<class_2540, DungeonHudStatePacket> {
            override fun encode(buf: class_2540, p: DungeonHudStatePacket) {
                buf.method_52964(p.active)
                buf.method_10814(p.category)
                buf.method_52964(p.hardMode)
                buf.method_10804(p.streak)
                buf.method_10804(p.lives)
                buf.method_10804(p.maxLives)
                buf.method_10804(p.timeRemainingSeconds)
                buf.method_10804(p.timeLimitSeconds)
                buf.method_52964(p.bossRoomUnlocked)
                buf.method_52964(p.bossFightStarted)
                buf.method_10804(p.bossStage)
                // Each task is written as type, description, completed and required, and the
                // method_34066 block in decode must read them in that order.
                buf.method_34062(p.tasks) { b, t ->
                    b.method_10814(t.type)
                    b.method_10814(t.description)
                    b.method_10804(t.completed)
                    b.method_10804(t.required)
                }
            }

            override fun decode(buf: class_2540): DungeonHudStatePacket {
                val active = buf.readBoolean()
                val category = buf.method_19772()
                val hardMode = buf.readBoolean()
                val streak = buf.method_10816()
                val lives = buf.method_10816()
                val maxLives = buf.method_10816()
                val timeRemaining = buf.method_10816()
                val timeLimit = buf.method_10816()
                val bossRoomUnlocked = buf.readBoolean()
                val bossFightStarted = buf.readBoolean()
                val bossStage = buf.method_10816()
                // Runs once per task and reads through buf itself rather than through a lambda
                // parameter.
                val tasks = buf.method_34066 {
                    val type = buf.method_19772()
                    val desc = buf.method_19772()
                    val comp = buf.method_10816()
                    val req = buf.method_10816()
                    HudTask(type, desc, comp, req)
                }
                // The arguments are positional, so they must follow the constructor's parameter
                // order exactly.
                return DungeonHudStatePacket(active, category, hardMode, streak, lives, maxLives, timeRemaining, timeLimit, bossRoomUnlocked, bossFightStarted, bossStage, tasks)
            }
        }
    }
}
