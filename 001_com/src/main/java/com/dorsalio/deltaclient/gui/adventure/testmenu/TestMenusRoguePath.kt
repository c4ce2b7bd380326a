/*
 * Emulates the server side of the Rogue Path screen for five test scenarios, without any network
 * traffic. Each scenario keeps a mutable PathMock holding EXP, claimed level, balance and a
 * pending toast. Opening a scenario delivers a path snapshot and then a menu page. Claim actions
 * (codes 42 and 43) change that mock and return TestReply.Again. A toast set by a claim only
 * reaches the client on the next open, which then clears it. State persists across actions until
 * closeTest or resetMocks restores every mock to its starting values.
 */
package com.dorsalio.deltaclient.gui.adventure.testmenu

import com.dorsalio.deltaclient.network.adventure.AdventureActionPacket
import com.dorsalio.deltaclient.network.adventure.AdventureMenuStatePacket
import com.dorsalio.deltaclient.network.adventure.AdventureRoguePathPacket
import com.dorsalio.deltaclient.network.adventure.AdventureRoguePathReward
import com.dorsalio.deltaclient.network.adventure.AdventureRoguePathTask

import net.minecraft.class_8710

/** Scenario tests for the Rogue Path screen. */
internal object TestMenusRoguePath {

    /**
     * Entry keys; open stores them in shownLast, and isPathVisit compares against them to know
     * which scenario's page is current.
     */
    private const val KEY_MID = "rewards-path"
    private const val KEY_NEW = "rewards-path-new"
    private const val KEY_WEEKLY = "rewards-path-weekly"
    private const val KEY_MAX = "rewards-path-max"
    private const val KEY_ERROR = "rewards-path-error"

    private const val ROGUE_POINT = "Rogue Point"
    /**
     * Shared starting balance for the mid and weekly scenarios and the balance shown on the error
     * page.
     */
    private const val BALANCE = 12_480L
    /**
     * Levels are whole multiples of this, so 12_450 EXP is level 12 and 21_800 is level 21.
     */
    private const val EXP_PER_LEVEL = 1_000

    private const val HOUR_MS = 3_600_000L
    /**
     * 86_400_000 ms, used to build the reset countdowns below.
     */
    private const val DAY_MS = 24 * HOUR_MS

    /**
     * Period codes copied straight into each task's period field in the path packet.
     */
    private const val DAILY = 0
    private const val WEEKLY = 1

    /** One task of the mock catalog. */
    private class TaskDef(val id: String, val period: Int, val text: String, val exp: Int, val target: Int)

    /**
     * Catalog order is the order tasks are sent; tasks() builds exactly one TaskMock per entry
     * here.
     */
    private val TASKS = listOf(
        TaskDef("daily_login", DAILY, "Log in", 100, 1),
        TaskDef("daily_round10", DAILY, "Reach Round 10 in Solo or Duos", 200, 10),
        TaskDef("daily_tickets5", DAILY, "Use 5 Tickets", 200, 5),
        TaskDef("daily_pokecards2", DAILY, "Redeem a Pokecard twice", 300, 2),
        TaskDef("daily_round30", DAILY, "Reach Round 30", 200, 30),
        TaskDef("weekly_tickets30", WEEKLY, "Use 30 Tickets", 500, 30),
        TaskDef("weekly_solo_wins5", WEEKLY, "Win 5 Solo runs", 1_000, 5),
        TaskDef("weekly_duos_wins2", WEEKLY, "Win 2 Duos runs", 1_000, 2),
        TaskDef("weekly_exchange40", WEEKLY, "Exchange Rogue Points for 40 Tickets", 1_000, 40),
        TaskDef("weekly_hard_win", WEEKLY, "Win a run on Expedition or higher", 1_000, 1)
    )

    /** One reward tier; [roguePoints] is added to the balance when claimed (mock currency). */
    private class RewardDef(val name: String, val icon: String, val roguePoints: Long = 0L)

    /**
     * Only rp sets roguePoints, so Rogue Point tiers are the only rewards that change the balance
     * when claimed; "%,d" groups digits, giving "1,500 Rogue Points".
     */
    private fun rp(amount: Long) = RewardDef("%,d Rogue Points".format(amount), "ROGUE_POINTS", amount)
    private fun bp(amount: Int) = RewardDef("%,d Battle Points".format(amount), "BATTLE_POINTS")
    /**
     * The escaped dollar sign is literal text, producing names such as "$50,000 PokéDollars".
     */
    private fun pd(amount: Int) = RewardDef("\$%,d PokéDollars".format(amount), "POKEDOLLARS")
    private fun vouchers(count: Int) = RewardDef("${count}x Egg Crate Voucher", "EGG_VOUCHER")
    private fun plush(count: Int) = RewardDef("${count}x Plush Key", "PLUSH_KEY")
    private fun crate(count: Int) = RewardDef("${count}x Oldest Crate Key", "CRATE_KEY")

    /**
     * Index i is the tier for level i + 1: 40 tiers in rows of five, which also fixes the level
     * cap.
     */
    private val REWARDS = listOf(
        rp(500), bp(50), pd(50_000), bp(50), vouchers(5),
        bp(50), pd(50_000), rp(500), bp(50), plush(1),
        bp(75), pd(75_000), rp(1_000), bp(75), vouchers(5),
        bp(75), pd(75_000), rp(1_000), bp(75), crate(1),
        bp(100), pd(100_000), rp(1_500), bp(100), vouchers(10),
        bp(125), pd(125_000), rp(1_500), bp(125), crate(2),
        bp(175), pd(200_000), rp(2_000), bp(175), vouchers(10),
        bp(200), pd(500_000), rp(2_500), bp(200), plush(5)
    )

    /**
     * 40 tiers × 1_000 = 40_000 EXP; claimTask never raises EXP beyond this.
     */
    private val EXP_CAP: Long = REWARDS.size.toLong() * EXP_PER_LEVEL

    /**
     * Starting values are kept separately from the live fields so reset can restore a scenario
     * after claims.
     */
    private class TaskMock(val def: TaskDef, private val startProgress: Int, private val startClaimed: Boolean) {
        var progress: Int = startProgress
        var claimed: Boolean = startClaimed

        // 2 = claimed, 1 = claimable, 0 = in progress
        val state: Int get() = when {
            // Checked first because a claimed task still has progress equal to its target and
            // would otherwise report as claimable.
            claimed -> 2
            progress >= def.target -> 1
            else -> 0
        }

        fun reset() {
            progress = startProgress
            claimed = startClaimed
        }
    }

    private class PathMock(
        val season: Int,
        private val startExp: Long,
        private val startClaimed: Int,
        private val startBalance: Long,
        val dailyResetInMs: Long,
        val weeklyResetInMs: Long,
        val tasks: List<TaskMock>
    ) {
        /**
         * Live values, changed by claimTask and claimRewards and read by packet and page on the
         * next open.
         */
        var exp: Long = startExp
        var claimedLevel: Int = startClaimed
        var balance: Long = startBalance
        /**
         * Callers pass 1 for a successful claim and 2 for a refusal; 0 with empty text means no
         * toast.
         */
        var toastKind: Int = 0
        var toast: String = ""

        /**
         * Derived from EXP and clamped to 0..40, so EXP_CAP gives exactly 40 and 21_800 gives 21.
         */
        val level: Int get() = (exp / EXP_PER_LEVEL).toInt().coerceIn(0, REWARDS.size)

        fun say(kind: Int, text: String) {
            toastKind = kind
            toast = text
        }

        /**
         * Also clears any pending toast and resets every task, so a reopened scenario looks
         * exactly as it did first.
         */
        fun reset() {
            exp = startExp
            claimedLevel = startClaimed
            balance = startBalance
            say(0, "")
            tasks.forEach { it.reset() }
        }
    }

    /**
     * Ids missing from progress start at 0, and values are clamped to 0..target.
     */
    private fun tasks(progress: Map<String, Int>, claimed: Set<String> = emptySet()): List<TaskMock> =
        TASKS.map { def ->
            val isClaimed = def.id in claimed
            // A claimed task is forced to full progress, so midMock's claimed daily_login shows
            // 1/1 even though the map omits it.
            val prog = if (isClaimed) def.target else (progress[def.id] ?: 0).coerceIn(0, def.target)
            TaskMock(def, prog, isClaimed)
        }

    /** Mid-season Path: level 12 with levels 10–12 unclaimed, a few tasks ready to claim. */
    private val midMock = PathMock(
        season = 3,
        startExp = 12_450,
        startClaimed = 9,
        startBalance = BALANCE,
        dailyResetInMs = 6 * HOUR_MS + 23 * 60_000 + 10_000,
        weeklyResetInMs = 2 * DAY_MS + 14 * HOUR_MS,
        tasks = tasks(
            progress = mapOf(
                "daily_round10" to 10, "daily_tickets5" to 3, "daily_pokecards2" to 2, "daily_round30" to 22,
                "weekly_tickets30" to 18, "weekly_solo_wins5" to 5, "weekly_duos_wins2" to 1, "weekly_exchange40" to 20
            ),
            claimed = setOf("daily_login", "weekly_hard_win")
        )
    )

    /** Fresh Path: level 0, no EXP, the login daily ready to claim. */
    private val freshMock = PathMock(
        season = 4,
        startExp = 0,
        startClaimed = 0,
        startBalance = 3_200,
        dailyResetInMs = 23 * HOUR_MS + 58 * 60_000,
        weeklyResetInMs = 6 * DAY_MS + 23 * HOUR_MS + 58 * 60_000,
        tasks = tasks(progress = mapOf("daily_login" to 1))
    )

    /** Weekly case: level 21 fully claimed, dailies done, three weekly tasks ready to claim. */
    private val weeklyMock = PathMock(
        season = 3,
        startExp = 21_800,
        startClaimed = 21,
        startBalance = BALANCE,
        dailyResetInMs = 3 * HOUR_MS + 10 * 60_000,
        weeklyResetInMs = 18 * 60_000 + 30_000,
        tasks = tasks(
            progress = mapOf("weekly_tickets30" to 30, "weekly_duos_wins2" to 2, "weekly_exchange40" to 40, "weekly_solo_wins5" to 3),
            claimed = setOf("daily_login", "daily_round10", "daily_tickets5", "daily_pokecards2", "daily_round30")
        )
    )

    /** Max-level Path: level is at the 40 cap, a few tasks pending, top tiers unclaimed. */
    private val maxMock = PathMock(
        season = 3,
        startExp = EXP_CAP,
        startClaimed = 38,
        startBalance = 48_900,
        dailyResetInMs = 9 * HOUR_MS + 41 * 60_000,
        weeklyResetInMs = 4 * DAY_MS + 9 * HOUR_MS,
        tasks = tasks(
            progress = mapOf("daily_round10" to 10, "daily_round30" to 30, "weekly_tickets30" to 26, "weekly_duos_wins2" to 2),
            claimed = setOf("daily_login", "daily_tickets5", "weekly_solo_wins5", "weekly_hard_win")
        )
    )

    /**
     * Also forgets shownLast, so isPathVisit matches no scenario until one is opened again.
     */
    internal fun resetMocks() {
        listOf(midMock, freshMock, weeklyMock, maxMock).forEach { it.reset() }
        shownLast = null
    }

    /** Key of the variant whose page was opened last. */
    private var shownLast: String? = null

    /** True when [action] is the Path screen's initial request for [variant]'s page. */
    private fun isPathVisit(action: AdventureActionPacket, variant: String) =
        shownLast == variant
            && action.action == 0
            && action.value == 32

    /**
     * Builds a fresh snapshot from the mock on every call; each task's state is computed at that
     * moment from progress and claimed.
     */
    private fun packet(mock: PathMock): AdventureRoguePathPacket = AdventureRoguePathPacket(
        active = true,
        season = mock.season,
        exp = mock.exp,
        expPerLevel = EXP_PER_LEVEL,
        claimedLevel = mock.claimedLevel,
        dailyResetInMs = mock.dailyResetInMs,
        weeklyResetInMs = mock.weeklyResetInMs,
        tasks = mock.tasks.map { t ->
            AdventureRoguePathTask(t.def.id, t.def.period, t.def.text, t.def.exp, t.progress, t.def.target, t.state)
        },
        rewards = REWARDS.map { AdventureRoguePathReward(it.name, it.icon) }
    )

    /**
     * The kind is forced to 0 when the text is empty, so a leftover kind never arrives without a
     * message; the menuId matches the one closeTest closes.
     */
    private fun page(balance: Long, toastKind: Int, toast: String) = AdventureMenuStatePacket(
        active = true,
        sessionId = 1999999001,
        page = 32,
        balance = balance,
        currencyName = ROGUE_POINT,
        toastKind = if (toast.isEmpty()) 0 else toastKind,
        toast = toast
    )

    /** Emulates (re)opening [mock]'s Path screen; clears the toast like a real request. */
    private fun open(key: String, mock: PathMock) {
        // Recorded before delivery so later follow-up checks see this scenario as current.
        shownLast = key
        TestMenuNet.deliver(packet(mock))
        TestMenuNet.deliver(page(mock.balance, mock.toastKind, mock.toast))
        // Cleared only after the page is delivered, so each toast is shown once, on the open that
        // follows the action that set it.
        mock.say(0, "")
    }

    /** Emulates the server's reply to one Path screen action. */
    private fun reply(mock: PathMock, packet: class_8710): TestReply? {
        // Non-action packets and unknown action codes return null; only the two claim codes are
        // answered.
        if (packet !is AdventureActionPacket) return null
        when (packet.action) {
            // str1 carries the task id; an unknown id yields the "no longer available" refusal.
            42 -> claimTask(mock, packet.str1)
            43 -> claimRewards(mock)
            else -> return null
        }
        return TestReply.Again
    }

    /**
     * Refusals are checked in order: missing task, already claimed, then incomplete. Each one sets
     * an error toast and changes nothing.
     */
    private fun claimTask(mock: PathMock, id: String) {
        val task = mock.tasks.firstOrNull { it.def.id == id }
        when {
            task == null -> mock.say(2, "That task is no longer available.")
            task.claimed -> mock.say(2, "You already claimed that task.")
            task.progress < task.def.target -> mock.say(2, "That task isn't complete yet.")
            else -> {
                // Marked claimed before the cap check, so at 40_000 EXP the task is used up but
                // grants no EXP.
                task.claimed = true
                val before = mock.level
                if (mock.exp >= EXP_CAP) {
                    mock.say(1, "Claimed! The Rogue Path is already at its last level.")
                    return
                }
                val expBefore = mock.exp
                // Clamped to the cap, so 39_800 + 1_000 yields 40_000 and the toast reports +200.
                // In the weekly scenario, 21_800 + 500 = 22_300 crosses into level 22 and adds
                // "Level 22 reached!".
                mock.exp = (mock.exp + task.def.exp).coerceAtMost(EXP_CAP)
                val gained = "+%,d EXP!".format(mock.exp - expBefore)
                mock.say(
                    1,
                    if (mock.level > before) "$gained Level ${mock.level} reached!" else gained
                )
            }
        }
    }

    /**
     * Claims every unclaimed tier at once, from claimedLevel + 1 up to the current level. In
     * midMock, first = 10 and last = 12, so subList(9, 12) gives Plush Key, Battle Points and
     * PokéDollars. None are Rogue Points, so the balance stays unchanged and the toast reads
     * "Claimed 3 rewards!".
     */
    private fun claimRewards(mock: PathMock) {
        val first = mock.claimedLevel + 1
        val last = mock.level
        // Covers a fully claimed path, such as weeklyMock at level 21 with 21 claimed.
        if (last < first) {
            mock.say(2, "No rewards to claim yet.")
            return
        }
        // Level n is REWARDS[n - 1], hence the shifted start; the end index is exclusive, so last
        // itself is included.
        val claimed = REWARDS.subList(first - 1, last)
        mock.balance += claimed.sumOf { it.roguePoints }
        mock.claimedLevel = last
        // A single tier is named. After the weekly level-22 example, this gives "Claimed Level 22:
        // $100,000 PokéDollars!".
        mock.say(
            1,
            if (claimed.size == 1) "Claimed Level %d: %s!".format(first, claimed[0].name)
            else "Claimed ${claimed.size} rewards!"
        )
    }

    /** Closes the emulated menus and resets every Path mock. */
    private fun closeTest() {
        // Both menus are closed with their false/closed packets before the mocks are reset.
        TestMenuNet.deliver(AdventureRoguePathPacket(false))
        TestMenuNet.deliver(AdventureMenuStatePacket(false, 1999999001))
        resetMocks()
    }

    /**
     * Built lazily on first access. Only the first entry sets partyAdventureInfo; the others use
     * requiredTrainerLevel and isFollowUpAction. The error entry uses no mock, sets shownLast
     * itself and has no onServerPacket, so claim actions there get no reply.
     */
    val entries: List<TestMenu> by lazy { listOf(
        TestMenu(
            key = KEY_MID,
            title = "Rogue Path",
            page = 32,
            open = { open(KEY_MID, midMock) },
            close = ::closeTest,
            reply = { reply(midMock, it) }
        ),
        TestMenu(
            key = KEY_NEW,
            title = "Rogue Path (new season)",
            open = { open(KEY_NEW, freshMock) },
            close = ::closeTest,
            shows = 32,
            navigatesHere = { isPathVisit(it, KEY_NEW) },
            reply = { reply(freshMock, it) }
        ),
        TestMenu(
            key = KEY_WEEKLY,
            title = "Rogue Path (weekly tasks to claim)",
            open = { open(KEY_WEEKLY, weeklyMock) },
            close = ::closeTest,
            shows = 32,
            navigatesHere = { isPathVisit(it, KEY_WEEKLY) },
            reply = { reply(weeklyMock, it) }
        ),
        TestMenu(
            key = KEY_MAX,
            title = "Rogue Path (level 40)",
            open = { open(KEY_MAX, maxMock) },
            close = ::closeTest,
            shows = 32,
            navigatesHere = { isPathVisit(it, KEY_MAX) },
            reply = { reply(maxMock, it) }
        ),
        TestMenu(
            key = KEY_ERROR,
            title = "Rogue Path (could not load)",
            open = {
                shownLast = KEY_ERROR
                // Failure shape: the reset packet paired with an error toast.
                TestMenuNet.deliver(AdventureRoguePathPacket(false))
                TestMenuNet.deliver(
                    page(
                        BALANCE, 2,
                        "Could not load your Rogue Path. Please try again."
                    )
                )
            },
            close = ::closeTest,
            shows = 32,
            navigatesHere = { isPathVisit(it, KEY_ERROR) }
        )
    ) }
}
