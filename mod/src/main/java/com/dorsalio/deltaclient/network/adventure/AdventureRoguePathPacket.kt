/*
 * Carries the rogue path state as a network payload: an active flag, season, experience,
 * experience per level, claimed level, two reset timers, a task list and a reward list. It also
 * derives the current and still-claimable levels from these fields. The companion's CODEC writes
 * every field to the buffer in a fixed order, and decode reads them back in that same order to
 * rebuild the packet, so both halves must change together. A packet built with only active = false
 * keeps every other field at its zero or empty default, which gives level 0.
 */
package com.dorsalio.deltaclient.network.adventure

import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

class AdventureRoguePathPacket(
    val active: Boolean,
    val season: Int = 0,
    val exp: Long = 0,
    val expPerLevel: Int = 0,
    val claimedLevel: Int = 0,
    val dailyResetInMs: Long = 0,
    val weeklyResetInMs: Long = 0,
    val tasks: List<AdventureRoguePathTask> = emptyList(),
    val rewards: List<AdventureRoguePathReward> = emptyList()
) : class_8710 {
    // Level reached from experience, capped at the number of rewards.
    val level: Int
        get() = if (expPerLevel <= 0) 0 else (exp / expPerLevel).coerceIn(0, rewards.size.toLong()).toInt()
    /**
     * The result is clamped at zero, so level 4 with claimedLevel 6 yields 0 rather than -2.
     */
    val claimableLevels: Int
        get() = (level - claimedLevel).coerceAtLeast(0)

    /**
     * Every instance returns the same shared ID, so all packets of this class report one payload
     * type.
     */
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    /**
     * The codec never references these constants; it sends period, state and icon through as raw
     * ints and strings.
     */
    companion object {
        const val PERIOD_DAILY = 0
        const val PERIOD_WEEKLY = 1
        const val TASK_ACTIVE = 0
        const val TASK_CLAIMABLE = 1
        const val TASK_CLAIMED = 2
        const val ICON_ROGUE_POINTS = "ROGUE_POINTS"
        const val ICON_BATTLE_POINTS = "BATTLE_POINTS"
        const val ICON_POKEDOLLARS = "POKEDOLLARS"
        const val ICON_EGG_VOUCHER = "EGG_VOUCHER"
        const val ICON_CRATE_KEY = "CRATE_KEY"
        const val ICON_PLUSH_KEY = "PLUSH_KEY"

        val ID: class_8710.class_9154<AdventureRoguePathPacket> =
            class_8710.class_9154(modResource("adventure_rogue_path"))

        /**
         * Each write in encode has a matching read at the same position in decode. If one side
         * adds or moves a field, every later read becomes misaligned.
         */
        val CODEC: class_9139<class_2540, AdventureRoguePathPacket> = object : class_9139<class_2540, AdventureRoguePathPacket> {
            override fun encode(buffer: class_2540, packet: AdventureRoguePathPacket) {
                buffer.method_52964(packet.active)
                buffer.method_10804(packet.season)
                // exp is a Long, so it is written with method_10791 and read back with
                // method_10792. A task's exp is an Int and uses the method_10804 and method_10816
                // pair instead.
                buffer.method_10791(packet.exp)
                buffer.method_10804(packet.expPerLevel)
                buffer.method_10804(packet.claimedLevel)
                buffer.method_10791(packet.dailyResetInMs)
                buffer.method_10791(packet.weeklyResetInMs)
                // The element lambda writes into the outer buffer and ignores its first parameter.
                // The fields go out in the same order the decode lambda reads them.
                buffer.method_34062(packet.tasks) { _, task ->
                    buffer.method_10814(task.id)
                    buffer.method_10804(task.period)
                    buffer.method_10814(task.text)
                    buffer.method_10804(task.exp)
                    buffer.method_10804(task.progress)
                    buffer.method_10804(task.target)
                    buffer.method_10804(task.state)
                }
                buffer.method_34062(packet.rewards) { _, reward ->
                    buffer.method_10814(reward.name)
                    buffer.method_10814(reward.icon)
                }
            }

            override fun decode(buffer: class_2540): AdventureRoguePathPacket {
                val active = buffer.readBoolean()
                val season = buffer.method_10816()
                val exp = buffer.method_10792()
                val expPerLevel = buffer.method_10816()
                val claimedLevel = buffer.method_10816()
                val dailyResetInMs = buffer.method_10792()
                val weeklyResetInMs = buffer.method_10792()
                // Tasks must be read before rewards, because encode writes them in that order.
                val tasks = buffer.method_34066 {
                    AdventureRoguePathTask(
                        id = it.method_19772(),
                        period = it.method_10816(),
                        text = it.method_19772(),
                        exp = it.method_10816(),
                        progress = it.method_10816(),
                        target = it.method_10816(),
                        state = it.method_10816()
                    )
                }
                val rewards = buffer.method_34066 {
                    AdventureRoguePathReward(
                        name = it.method_19772(),
                        icon = it.method_19772()
                    )
                }
                // Named arguments decouple the constructor call from the read order; the wire
                // order is fixed by the sequence of vals above.
                return AdventureRoguePathPacket(
                    active = active,
                    season = season,
                    exp = exp,
                    expPerLevel = expPerLevel,
                    claimedLevel = claimedLevel,
                    dailyResetInMs = dailyResetInMs,
                    weeklyResetInMs = weeklyResetInMs,
                    tasks = tasks,
                    rewards = rewards
                )
            }
        }
    }
}
