/*
 * Feeds hand-built adventure packets to the stats-related screens through TestMenuNet, so each
 * page can be opened without a server. Every item in entries pairs an open lambda with a close
 * lambda. The open lambda calls begin() and then delivers the page's data packets, followed by an
 * AdventureMenuStatePacket that names the page. The close lambda sends the matching closed packets
 * and wipes Sandbox. Reply lambdas handle claim and redeem action packets: they change Sandbox,
 * queue a Toast and return a TestReply, so the next open shows the claimed borders, the added
 * Rogue Points and the chosen view. Sandbox is cleared by begin() whenever the current screen is
 * not an AdventureScreen, and by every close lambda.
 */
package com.dorsalio.deltaclient.gui.adventure.testmenu

import com.dorsalio.deltaclient.gui.adventure.AdventureListBorders
import com.dorsalio.deltaclient.gui.adventure.AdventureScreen
import com.dorsalio.deltaclient.network.adventure.AdventureAchievement
import com.dorsalio.deltaclient.network.adventure.AdventureAchievementTier
import com.dorsalio.deltaclient.network.adventure.AdventureAchievementsPacket
import com.dorsalio.deltaclient.network.adventure.AdventureActionPacket
import com.dorsalio.deltaclient.network.adventure.AdventureAttemptPacket
import com.dorsalio.deltaclient.network.adventure.AdventureAttemptPlayer
import com.dorsalio.deltaclient.network.adventure.AdventureBuff
import com.dorsalio.deltaclient.network.adventure.AdventureHistoryEntry
import com.dorsalio.deltaclient.network.adventure.AdventureHistoryPacket
import com.dorsalio.deltaclient.network.adventure.AdventureLeaderboardEntry
import com.dorsalio.deltaclient.network.adventure.AdventureMenuStatePacket
import com.dorsalio.deltaclient.network.adventure.AdventurePokecardsPacket
import com.dorsalio.deltaclient.network.adventure.AdventureRestriction
import com.dorsalio.deltaclient.network.adventure.AdventureStarterWinRecord
import com.dorsalio.deltaclient.network.adventure.AdventureTeamMember

import java.util.UUID

import kotlin.text.Charsets

import net.minecraft.class_310
import net.minecraft.class_8710

/**
 * Test menu mocks for the Stats, Leaderboard, Starter List, Best Attempt, Achievements, History,
 * Run and Pokemon List screens. Each mock delivers hand-written packets so the screens can be
 * checked without a running server.
 */
object TestMenusStats {

    /** Balance shown before any mock claims are added from [Sandbox.roguePoints]. */
    private const val BALANCE = 18_450L
    /**
     * Currency name passed in every AdventureMenuStatePacket this object sends. The claim toasts
     * build their own singular or plural wording instead of using it.
     */
    private const val ROGUE_POINT = "Rogue Point"

    /** Pokecard recharge window. */
    private const val POKECARD_PERIOD_MS = 6 * 60 * 60 * 1000L
    /**
     * Pokecard capacity sent with every pokecards packet. The empty History view reports the count
     * as this same value, so it shows a full stock of 4 of 4.
     */
    private const val POKECARD_MAX = 4

    // Epoch-millis timestamps for achievement unlocks and history entries.
    private const val AT_NOV_19 = 1_795_114_200_000L
    /**
     * These timestamps are shared. AT_DEC_08 is used by both the latest history entry and
     * soloLossAttempt, AT_DEC_07 by the duos entry and duosWinAttempt, and AT_NOV_27 by
     * rivalWinAttempt, so each Run page matches the History row it is opened from.
     */
    private const val AT_NOV_24 = 1_795_558_260_000L
    private const val AT_NOV_12 = 1_794_515_160_000L
    private const val AT_NOV_26 = 1_795_723_500_000L
    private const val AT_NOV_02 = 1_793_657_700_000L
    private const val AT_OCT_08 = 1_791_483_120_000L
    private const val AT_OCT_21 = 1_792_611_840_000L
    private const val AT_OCT_15 = 1_792_098_180_000L
    private const val AT_OCT_09 = 1_791_577_800_000L
    private const val AT_OCT_22 = 1_792_698_480_000L
    private const val AT_SEP_14 = 1_789_405_320_000L
    private const val AT_NOV_27 = 1_795_820_280_000L
    private const val AT_NOV_28 = 1_795_901_820_000L
    private const val AT_NOV_14 = 1_794_678_000_000L
    private const val AT_NOV_30 = 1_796_065_500_000L
    private const val AT_DEC_03 = 1_796_330_520_000L
    private const val AT_DEC_01 = 1_796_160_120_000L
    private const val AT_DEC_02 = 1_796_253_480_000L
    private const val AT_DEC_07 = 1_796_682_300_000L
    private const val AT_DEC_08 = 1_796_762_520_000L

    /**
     * These ids tie the screens together. LATEST_ATTEMPT_ID appears in the history list, the
     * pokecards packet, the solo Run and the redeem check. DUOS_ATTEMPT_ID appears in the duos
     * history entry, the listed duos leaderboard row and the duos Run. RIVAL_ATTEMPT_ID is the
     * first solo leaderboard row and the rival Run. Changing one of them without the others breaks
     * the keepsOpen and redeem matches.
     */
    private const val LATEST_ATTEMPT_ID = 18742
    /**
     * Rogue Points paid when the latest run is redeemed. For example, 18,450 + 2,384 gives a
     * balance of 20,834 after the redeem.
     */
    private const val LATEST_SCORE = 2384
    private const val DUOS_ATTEMPT_ID = 18710
    /**
     * Score shown both on the listed duos leaderboard row and as the local player's own duos score
     * on that board.
     */
    private const val DUOS_SCORE = 9960
    private const val RIVAL_ATTEMPT_ID = 15877
    private const val UNFINISHED_ATTEMPT_ID = 18655

    /**
     * These three keys are both entry keys in entries and the targets of TestReply.Show. After a
     * successful claim-all or redeem, the reply names the variant whose data matches the new
     * state.
     */
    private const val STARTERS_CLAIMED_KEY = "stats-starters-claimed"
    private const val POKEMON_CLAIMED_KEY = "stats-pokemon-claimed"
    private const val HISTORY_REDEEMED_KEY = "stats-history-redeemed"

    /**
     * Payout per claimed border. Each list also sends it as the name of its cap:listtiers marker,
     * so the screen receives the same per-border amount that claim() multiplies.
     */
    private const val STARTER_BORDER_TICKETS = 1L
    private const val POKEMON_BORDER_ROGUE_POINTS = 300L
    /**
     * Toast text used when claim() finds zero unclaimed borders. This happens, for example, when
     * the key in the action packet matches no cell, or when everything is already claimed.
     */
    private const val NOTHING_TO_CLAIM = "Nothing to claim."

    /**
     * The third positional argument of each base entry is the page number its open lambda sends in
     * AdventureMenuStatePacket (9, 8, 13, 14, 24, 27, 28, 31). Variants point back at it through
     * variantOf. keepsOpen returns true only for a navigation action to the same page that carries
     * this variant's own context string.
     */
    val entries: List<TestMenu> = listOf(
        TestMenu("stats-stats", "Stats", 9, { openStats(null) }, { closeMenu() }),
        TestMenu("stats-stats-new", "Stats (new player)",
            open = { openStats(StatsView.NEW_PLAYER) }, close = { closeMenu() }, shows = 9),
        TestMenu("stats-stats-legacy", "Stats (older server)",
            open = { openStats(StatsView.LEGACY) }, close = { closeMenu() }, shows = 9),
        TestMenu("stats-board", "Leaderboard", 8, { openBoard(Board.SOLO_NORMAL) }, { closeMenu() }),
        TestMenu("stats-board-duos", "Leaderboard (Duos)",
            open = { openBoard(Board.DUOS_NORMAL) }, close = { closeMenu() }, shows = 8,
            navigatesHere = { isNavigation(it, 8, Board.DUOS_NORMAL.token) }),
        TestMenu("stats-board-listed", "Leaderboard (Solo, you listed)",
            open = { openBoard(Board.SOLO_LISTED) }, close = { closeMenu() }, shows = 8),
        TestMenu("stats-board-duos-listed", "Leaderboard (Duos, you listed)",
            open = { openBoard(Board.DUOS_LISTED) }, close = { closeMenu() }, shows = 8),
        TestMenu("stats-board-empty", "Leaderboard (empty board)",
            open = { openBoard(Board.EMPTY) }, close = { closeMenu() }, shows = 8),
        TestMenu("stats-board-legacy", "Leaderboard (older server, no tabs)",
            open = { openBoard(Board.LEGACY) }, close = { closeMenu() }, shows = 8),
        TestMenu("stats-starters", "Starter List", 13, { openStarterList(StarterListView.DEFAULT) }, { closeMenu() },
            reply = { starterListReply(it, StarterListView.DEFAULT) }),
        TestMenu(STARTERS_CLAIMED_KEY, "Starter List (all claimed)",
            open = { openStarterList(StarterListView.ALL_CLAIMED) }, close = { closeMenu() }, shows = 13,
            reply = { starterListReply(it, StarterListView.ALL_CLAIMED) }),
        TestMenu("stats-starters-frames", "Starter List (all 7 borders)",
            open = { openStarterList(StarterListView.FRAMES) }, close = { closeMenu() }, shows = 13,
            reply = { starterListReply(it, StarterListView.FRAMES) }),
        TestMenu("stats-starters-netherite", "Starter List (Netherite borders)",
            open = { openStarterList(StarterListView.NETHERITE) }, close = { closeMenu() }, shows = 13,
            reply = { starterListReply(it, StarterListView.NETHERITE) }),
        TestMenu("stats-starters-unclaimed", "Starter List (several unclaimed borders)",
            open = { openStarterList(StarterListView.UNCLAIMED) }, close = { closeMenu() }, shows = 13,
            reply = { starterListReply(it, StarterListView.UNCLAIMED) }),
        TestMenu("stats-best", "Best Attempt", 14, { openBestRun(true) }, { closeMenu() }),
        TestMenu("stats-best-none", "Best Attempt (no runs yet)",
            open = { openBestRun(false) }, close = { closeMenu() }, shows = 14),
        TestMenu("stats-achievements", "Achievements", 24, { openAchievements() }, {
            // closeMenu runs first, so Sandbox is already cleared when the closed achievements
            // packet is delivered.
            closeMenu()
            TestMenuNet.deliver(AdventureAchievementsPacket(false))
        }),
        TestMenu("stats-history", "History", 27, { openHistory(null) }, { closeHistory() },
            reply = { historyReply(it) }),
        TestMenu(HISTORY_REDEEMED_KEY, "History (latest run redeemed)",
            open = { openHistory(HistoryView.REDEEMED) }, close = { closeHistory() }, shows = 27,
            reply = { historyReply(it) }),
        TestMenu("stats-history-nocards", "History (no Pokecards left)",
            open = { openHistory(HistoryView.NO_CARDS) }, close = { closeHistory() }, shows = 27,
            reply = { historyReply(it) }),
        TestMenu("stats-history-empty", "History (no runs yet)",
            open = { openHistory(HistoryView.EMPTY) }, close = { closeHistory() }, shows = 27,
            reply = { historyReply(it) }),
        TestMenu("stats-run", "Run", 28, { openAttempt(soloLossAttempt()) }, { closeAttempt() }),
        TestMenu("stats-run-duos", "Run (Duos win)",
            open = { openAttempt(duosWinAttempt()) }, close = { closeAttempt() }, shows = 28,
            navigatesHere = { isNavigation(it, 28, "$DUOS_ATTEMPT_ID") }),
        TestMenu("stats-run-top", "Run (a rival's leaderboard win)",
            open = { openAttempt(rivalWinAttempt()) }, close = { closeAttempt() }, shows = 28,
            navigatesHere = { isNavigation(it, 28, "$RIVAL_ATTEMPT_ID") }),
        TestMenu("stats-run-unfinished", "Run (unfinished, no team recorded)",
            open = { openAttempt(unfinishedAttempt()) }, close = { closeAttempt() }, shows = 28,
            navigatesHere = { isNavigation(it, 28, "$UNFINISHED_ATTEMPT_ID") }),
        TestMenu("stats-pokemon", "Pokemon List", 31, { openPokemonList(false) }, { closeMenu() },
            reply = { pokemonListReply(it) }),
        TestMenu(POKEMON_CLAIMED_KEY, "Pokemon List (all claimed)",
            open = { openPokemonList(true) }, close = { closeMenu() }, shows = 31,
            reply = { pokemonListReply(it) }),
    )

    /**
     * Only wipes Sandbox. No packet is sent, so this does not close any screen.
     */
    internal fun resetMocks() {
        Sandbox.clear()
    }

    /** Starts a mock screen: resets the sandbox unless an adventure screen is already open, and takes the pending toast. */
    private fun begin(): Toast? {
        // Sandbox carries over only while an AdventureScreen is the screen held in field_1755.
        // Opening a mock from anywhere else starts with no claims, no stored view and zero extra
        // Rogue Points.
        if (class_310.method_1551().field_1755 !is AdventureScreen) {
            resetMocks()
        }
        // Reads the pending toast and clears it in one step, so a toast queued by a reply is shown
        // by exactly one subsequent open. Opens that ignore the return value still consume it.
        return Sandbox.toast.also { Sandbox.toast = null }
    }

    /**
     * Base balance plus everything claimed or redeemed in this sandbox. For example, after the
     * Pokemon claim-all it is 18,450 + 4,800 = 23,250.
     */
    private fun balance(): Long = BALANCE + Sandbox.roguePoints

    /**
     * Matches an action-0 packet whose value is the page and whose str1 is the variant's context:
     * a board token for the leaderboard, or an attempt id as a string for Run pages.
     */
    private fun isNavigation(packet: AdventureActionPacket, page: Int, context: String): Boolean =
        packet.action == 0 && packet.value == page && packet.str1 == context

    private fun closeMenu() {
        // Uses the same menu id as every open in this object, with the open flag set to false.
        // resetMocks follows, so state never survives a close.
        TestMenuNet.deliver(AdventureMenuStatePacket(false, 1999999001))
        resetMocks()
    }

    private fun closeHistory() {
        closeMenu()
        TestMenuNet.deliver(AdventureHistoryPacket(false))
    }

    private fun closeAttempt() {
        closeMenu()
        TestMenuNet.deliver(AdventureAttemptPacket(false))
    }

    /** Server view marker: a restriction entry that only carries a token and an optional name. */
    private fun marker(token: String, name: String = ""): AdventureRestriction =
        AdventureRestriction(token, name, "")

    /** Stable UUID derived from a mock player name. */
    private fun uuidOf(name: String): UUID =
        UUID.nameUUIDFromBytes("bftestmenu:$name".toByteArray(Charsets.UTF_8))

    /**
     * Falls back to the same name-derived UUID as uuidOf("You") when field_1724 is null. The
     * fallback is stable, so listed rows still get a consistent id.
     */
    private fun localUuid(): UUID =
        class_310.method_1551().field_1724?.method_5667() ?: uuidOf("You")

    /**
     * Falls back to "You" when field_1724 or its method_7334 result is null. This matches the
     * localUuid fallback.
     */
    private fun localName(): String =
        class_310.method_1551().field_1724?.method_7334()?.name ?: "You"

    /**
     * Entries in TestDifficultyData.RESTRICTIONS take precedence over the local table below. The
     * local table only fills in tokens that list lacks.
     */
    private fun restriction(token: String): AdventureRestriction {
        // The first match wins if a token is listed more than once.
        TestDifficultyData.RESTRICTIONS.firstOrNull { it.token == token }?.let {
            return AdventureRestriction(it.token, it.name, it.description)
        }
        // An unknown token still produces an entry, with the token itself as the name and an empty
        // description. Any token string can therefore be used in the attempt lists.
        return when (token) {
            "bossnomiss" -> AdventureRestriction(token, "Opponents Never Miss", "Your opponents do not miss moves.")
            "gymbars" -> AdventureRestriction(token, "Double Gym Health Bars",
                "Twice as many of each Gym Leader's Pokemon have an extra health bar (Solo 2, Duos 4).")
            "hazards" -> AdventureRestriction(token, "Start Hazards",
                "Start battles with G-Max Steelsurge on your side.")
            "higherlevel" -> AdventureRestriction(token, "Higher Level Pokemon",
                "Trainers, Gym Leaders and the final boss use level 80 Pokemon.")
            "increasesecondary" -> AdventureRestriction(token, "Increase Opponent Secondary",
                "The opponent's move secondary chances are tripled.")
            else -> AdventureRestriction(token, token, "")
        }
    }

    /**
     * An unknown id becomes a buff named after the id, with an empty description and 0 as its
     * third value. The third values 0, 1 and 2 are passed through unchanged.
     */
    private fun buff(id: String): AdventureBuff = when (id) {
        "accuracy_boost" -> AdventureBuff("Accuracy Boost", "Your moves gain +10% accuracy (70% becomes 80%).", 0)
        "player_regenerator" -> AdventureBuff("Regenerator", "Switching out heals your Pokemon by 33% of their max HP.", 2)
        "additional_slot" -> AdventureBuff("Additional Slot", "Your team can hold a 4th Pokemon.", 2)
        "opponent_aftermath" -> AdventureBuff("Aftermath Punish",
            "Opponents that directly KO your Pokemon lose 25% of their max HP.", 1)
        "opponent_start_spikes" -> AdventureBuff("Opening Spikes",
            "Each battle starts with two layers of Spikes on the opponent's side.", 1)
        "player_stab_boost" -> AdventureBuff("STAB Boost", "Your STAB moves deal 10% more damage.", 0)
        "heal_each_turn" -> AdventureBuff("Leftovers Recovery", "Your Pokemon heal 6% of their max HP each turn.", 0)
        "starter_attack_on_switchin" -> AdventureBuff("Starter Attack Boost",
            "Your starter gains +1 Attack on its first switch-in each battle.", 1)
        "sandy_day" -> AdventureBuff("Sandy Day",
            "Battles start with 2 turns of sandstorm. Only your newest weather buff applies.", 0)
        "player_magic_guard" -> AdventureBuff("Magic Guard", "Your Pokemon ignore non-move damage.", 2)
        else -> AdventureBuff(id, "", 0)
    }

    /**
     * Prefixes the species with the namespace. When shiny is true, "shiny" is appended to the
     * aspects and the boolean is also set. For example, member("volcarona", item, set, true)
     * yields aspects ["shiny"].
     */
    private fun member(species: String, item: String, set: String, shiny: Boolean = false,
                       aspects: List<String> = emptyList()): AdventureTeamMember =
        AdventureTeamMember("cobblemon:$species", if (shiny) aspects + "shiny" else aspects, item, shiny, set)

    // -- Stats (9) ----------------------------------------------------------

    /** Stats variants: a veteran player, a new player with no runs, and an older server that sends no markers. */
    private fun openStats(requested: StatsView?) {
        // The returned toast is discarded here, because the Stats packet has no toast fields. Any
        // pending toast is still consumed.
        begin()
        // Resolves the view from the explicit request, then the view stored in Sandbox, then
        // VETERAN. The base entry passes null, so reopening it inside the sandbox keeps the last
        // chosen variant.
        val view = requested ?: Sandbox.statsView ?: StatsView.VETERAN
        Sandbox.statsView = view
        // LEGACY counts as a veteran, so it shows the same runs, wins and best score as VETERAN.
        // It differs only in markers, difficulty and the shorter tier list.
        val veteran = view != StatsView.NEW_PLAYER

        // Server view markers: `cap:` announces a section, `...:claimable` highlights pending rewards.
        val restrictions = when (view) {
            // Each claimable marker is added only while a cell still has an UNCLAIMED border.
            // Claiming in the Starter or Pokemon List therefore removes the highlight on the next
            // Stats open in the same sandbox.
            StatsView.VETERAN -> buildList {
                // Checks the default starter cells, not the cells of whichever Starter List
                // variant was last shown.
                if (starterCells().any { rewardsWaiting(it, Sandbox.claimedStarters) }) {
                    add(marker("starterlist:claimable"))
                }
                add(marker("cap:history", "History"))
                add(marker("cap:pokemonlist", "Pokemon List"))
                if (pokemonCells().any { rewardsWaiting(it, Sandbox.claimedPokemon) }) {
                    add(marker("pokemonlist:claimable"))
                }
            }
            StatsView.NEW_PLAYER -> listOf(marker("cap:history", "History"), marker("cap:pokemonlist", "Pokemon List"))
            // An empty restriction list leaves out both the section markers and the claimable
            // markers.
            StatsView.LEGACY -> emptyList()
        }

        // Sent as the only packet for page 9. All the numbers shown come from the literals below.
        TestMenuNet.deliver(AdventureMenuStatePacket(
            true, 1999999001, 9, balance(), ROGUE_POINT,
            statsRunsAttempted = if (veteran) 142 else 0,
            statsRunsCompleted = if (veteran) 37 else 0,
            statsHighestTier = when (view) {
                StatsView.VETERAN -> "nomansjourney"
                StatsView.NEW_PLAYER -> ""
                StatsView.LEGACY -> "extreme"
            },
            statsHighscore = if (veteran) 6_616 else 0,
            restrictions = restrictions,
            statsWins = when (view) {
                // Both veteran and legacy tier counts sum to the wins value. The veteran list is
                // 8+6+5+3+2+1+2+10 = 37 over eight tiers, and the legacy list is 14+11+8+4 = 37
                // over four tiers.
                StatsView.VETERAN -> listOf(8, 6, 5, 3, 2, 1, 2, 10)
                // Eight zeros, so the new-player list has the same length as the veteran one.
                StatsView.NEW_PLAYER -> List(8) { 0 }
                StatsView.LEGACY -> listOf(14, 11, 8, 4)
            },
            statsMostUsedStarter = if (veteran) "Garchomp" else "",
            statsMostUsedStarterCount = if (veteran) 23 else 0,
        ))
    }

    // -- Leaderboard (8) ----------------------------------------------------

    private fun openBoard(board: Board) {
        begin()
        // The local name and UUID are read once. The listed boards then place the player with an
        // id that matches the local UUID.
        val me = localName()
        val meId = localUuid()
        val token = board.token
        val rows = when (board) {
            Board.SOLO_NORMAL -> listOf(
                BoardRow("Okuu", 9482, RIVAL_ATTEMPT_ID),
                BoardRow("TheLongestNameEv", 9105, 16302),
                BoardRow("Brambleberry", 8840, 17411),
                BoardRow("PixelPidgey", 8512, 14990),
                BoardRow("Lunaria", 8207, 17950),
                BoardRow("ZeroDayZ", 7930, 18120),
                BoardRow("Rhyno", 7688, 16655),
                BoardRow("Tobias", 7512, 15204),
                BoardRow("Sableye_Main", 7240, 18388),
                BoardRow("Kestrel", 6980, 18501),
            )
            // The row built with uuid = meId is the local player at index 3, which agrees with
            // rank 4 below.
            Board.SOLO_LISTED -> listOf(
                BoardRow("Lunaria", 7870, 17802),
                BoardRow("Okuu", 7512, 16940),
                BoardRow("Kestrel", 7205, 18233),
                BoardRow(me, 6616, 18533, uuid = meId),
                BoardRow("Rhyno", 6344, 17120),
                BoardRow("PixelPidgey", 6102, 15533),
                BoardRow("ZeroDayZ", 5855, 18472),
                BoardRow("Sableye_Main", 5690, 16018),
                BoardRow("Brambleberry", 5488, 17665),
                BoardRow("Tobias", 5377, 18590),
            )
            // Every duos row names a partner. BoardRow therefore derives a partner UUID from that
            // name, and the restrictions below carry it.
            Board.DUOS_NORMAL -> listOf(
                BoardRow("Okuu", 10240, 17288, "Lunaria"),
                BoardRow("Brambleberry", 9880, 16720, "Kestrel"),
                BoardRow("Rhyno", 9312, 18002, "ZeroDayZ"),
                BoardRow("TheLongestNameEv", 8905, 15911, "PixelPidgey"),
                BoardRow("Sableye_Main", 8460, 17530, "Tobias"),
                BoardRow("Mizuki_", 8120, 18344, "Okuu"),
                BoardRow("Kairo", 7795, 16102, "Brambleberry"),
                BoardRow("Lunaria", 7460, 17009, "Rhyno"),
                BoardRow("Tobias", 7031, 18420, "Kestrel"),
                BoardRow("PixelPidgey", 6822, 15640, "ZeroDayZ"),
            )
            // The local player is the partner of index 1, with partnerUuid set to meId. This row
            // reuses DUOS_SCORE and DUOS_ATTEMPT_ID, so it agrees with rank 2 and with the duos
            // Run page.
            Board.DUOS_LISTED -> listOf(
                BoardRow("Okuu", 10240, 17905, "Lunaria"),
                BoardRow("Mizuki_", DUOS_SCORE, DUOS_ATTEMPT_ID, me, partnerUuid = meId),
                BoardRow("Rhyno", 9312, 18266, "Kestrel"),
                BoardRow("Brambleberry", 8715, 17478, "Tobias"),
            )
            // An empty board produces an empty leaderboard and no restrictions, with rank and
            // score both 0.
            Board.EMPTY -> emptyList()
            // Null attempt ids mean these rows contribute no attempt entries. The LEGACY token is
            // empty and is not treated as duos.
            Board.LEGACY -> listOf(
                BoardRow("Okuu", 9482, null),
                BoardRow("Brambleberry", 8840, null),
                BoardRow("Lunaria", 8207, null),
                BoardRow("Rhyno", 7688, null),
                BoardRow("Sableye_Main", 7240, null),
                BoardRow("Kestrel", 6980, null),
            )
        }
        // Only tokens starting with duos_ add the partner entries. LEGACY's empty token and every
        // normal board skip them.
        val duos = token.startsWith("duos_")

        // Duos boards first list each row's partner, then every row's attempt id by index.
        val restrictions = buildList {
            // Each duos row adds one entry in row order: the partner UUID string as the token and
            // the partner name as the name. Empty strings are used when a row has no partner.
            if (duos) {
                rows.forEach {
                    add(AdventureRestriction(it.partnerUuid?.toString() ?: "", it.partner ?: "", ""))
                }
            }
            // Attempt entries are keyed by row index. For example, DUOS_LISTED row 1 becomes
            // "attempt:1" with name "18710", and a null attempt id simply leaves a gap in the
            // indices.
            rows.forEachIndexed { index, row ->
                row.attemptId?.let { add(AdventureRestriction("attempt:$index", it.toString(), "")) }
            }
        }
        // The local player's own rank and score are independent of the rows. On SOLO_NORMAL the
        // rank is 14, below the ten shown rows; on SOLO_LISTED it is 4, matching the listed row.
        val (myRank, myScore) = when (board) {
            Board.SOLO_NORMAL -> 14 to 6616
            Board.SOLO_LISTED -> 4 to 6616
            Board.DUOS_NORMAL -> 12 to 6540
            Board.DUOS_LISTED -> 2 to DUOS_SCORE
            Board.EMPTY, Board.LEGACY -> 0 to 0
        }
        // The partner name is sent as attemptName, and its derived UUID as partnerUuid. Solo,
        // empty and legacy boards send empty strings for both.
        val partner = when (board) {
            Board.DUOS_NORMAL -> "Kairo"
            Board.DUOS_LISTED -> "Mizuki_"
            else -> null
        }

        // Each leaderboard row shows "name & partner" when a partner exists, otherwise just the
        // name. The row's own UUID is always sent, even when it is the derived one.
        TestMenuNet.deliver(AdventureMenuStatePacket(
            true, 1999999001, 8, balance(), ROGUE_POINT,
            selectedStarter = partner?.let { uuidOf(it).toString() } ?: "",
            leaderboard = rows.map { row ->
                AdventureLeaderboardEntry(row.uuid, row.partner?.let { "${row.name} & $it" } ?: row.name, row.score)
            },
            myRank = myRank,
            myScore = myScore,
            restrictions = restrictions,
            bestStarterName = partner ?: "",
            bestDifficulty = token,
        ))
    }

    // -- Starter List (13) --------------------------------------------------

    private fun starterCells(view: StarterListView): List<StarterCell> = when (view) {
        // DEFAULT and ALL_CLAIMED share the same cells. ALL_CLAIMED differs only because
        // openStarterList first marks every key as claimed in Sandbox.
        StarterListView.DEFAULT, StarterListView.ALL_CLAIMED -> starterCells()
        StarterListView.FRAMES -> frameCells()
        StarterListView.NETHERITE -> netheriteCells()
        StarterListView.UNCLAIMED -> unclaimedCells()
    }

    /**
     * The arguments are species, tier group, attempts, wins, best tier and claimed-through tier.
     * An omitted best tier defaults to -1, which makes all seven borders UNEARNED because every
     * tier index is greater than -1. Claim-all here pays 14 Tickets, from greninja 2, pikachu 1,
     * machamp 2, lucario 3, dragonite 4 and heatran 2.
     */
    private fun starterCells(): List<StarterCell> = listOf(
        StarterCell("charizard", 0, 12, 5, 2, 2),
        StarterCell("blastoise", 0, 4, 1, 0, 0),
        StarterCell("venusaur", 0, 2, 0),
        StarterCell("greninja", 0, 6, 2, 1),
        StarterCell("typhlosion", 0, 0, 0),
        StarterCell("meganium", 0, 0, 0),
        StarterCell("feraligatr", 0, 1, 0),
        StarterCell("delphox", 0, 0, 0),
        StarterCell("chesnaught", 0, 0, 0),
        StarterCell("pikachu", 1, 3, 1, 0),
        StarterCell("ampharos", 1, 0, 0),
        StarterCell("luxray", 1, 1, 0),
        StarterCell("lopunny", 1, 0, 0),
        StarterCell("azumarill", 1, 0, 0),
        StarterCell("sylveon", 2, 5, 2, 3, 3),
        StarterCell("chandelure", 2, 0, 0),
        StarterCell("machamp", 2, 2, 1, 2, 0),
        StarterCell("vaporeon", 2, 0, 0),
        StarterCell("lucario", 3, 9, 3, 4, 1),
        StarterCell("gengar", 3, 7, 4, 5, 5),
        StarterCell("gyarados", 3, 0, 0),
        StarterCell("scizor", 3, 4, 0),
        StarterCell("gardevoir", 3, 0, 0),
        StarterCell("snorlax", 3, 0, 0),
        StarterCell("garchomp", 4, 23, 11, 6, 6),
        StarterCell("dragonite", 4, 3, 1, 6, 2),
        StarterCell("tyranitar", 4, 2, 0),
        StarterCell("metagross", 4, 0, 0),
        StarterCell("salamence", 4, 0, 0),
        StarterCell("latias", 5, 0, 0),
        StarterCell("heatran", 5, 1, 1, 1),
        StarterCell("zapdos", 5, 0, 0),
        StarterCell("mewtwo", 6, 0, 0),
        StarterCell("lugia", 6, 0, 0),
        StarterCell("hooh", 6, 0, 0),
    )

    /**
     * One cell per best tier from 0 through 6, each with claimedThrough equal to bestTier, so all
     * seven border levels appear claimed. Two cells with no earned border follow. Claim-all finds
     * nothing and toasts "Nothing to claim."
     */
    private fun frameCells(): List<StarterCell> = listOf(
        StarterCell("blastoise", 0, 4, 1, 0, 0),
        StarterCell("greninja", 0, 6, 2, 1, 1),
        StarterCell("charizard", 0, 12, 5, 2, 2),
        StarterCell("sylveon", 0, 5, 2, 3, 3),
        StarterCell("lucario", 0, 9, 3, 4, 4),
        StarterCell("gengar", 0, 7, 4, 5, 5),
        StarterCell("garchomp", 0, 23, 11, 6, 6),
        StarterCell("scizor", 0, 4, 0),
        StarterCell("venusaur", 0, 0, 0),
    )

    /**
     * Mixes fully claimed cells with partial ones. dragonite (best 6, claimed -1) has seven
     * unclaimed borders, and metagross (best 6, claimed 5) has only border 6 unclaimed.
     */
    private fun netheriteCells(): List<StarterCell> = listOf(
        StarterCell("garchomp", 4, 23, 11, 6, 6),
        StarterCell("tyranitar", 4, 6, 3, 5, 5),
        StarterCell("salamence", 4, 2, 0),
        StarterCell("metagross", 4, 5, 2, 6, 5),
        StarterCell("dragonite", 4, 3, 1, 6),
        StarterCell("mewtwo", 6, 8, 4, 6, 6),
        StarterCell("lugia", 6, 5, 2, 6, 6),
        StarterCell("hooh", 6, 4, 1, 6, 6),
    )

    /**
     * Claim-all here pays 23 Tickets: greninja 2, pikachu 1, sylveon 4, machamp 2, lucario 3,
     * gengar 3, garchomp 1, dragonite 7. It returns TestReply.Again rather than Show, because the
     * view is not DEFAULT.
     */
    private fun unclaimedCells(): List<StarterCell> = listOf(
        StarterCell("charizard", 0, 12, 5, 2, 2),
        StarterCell("greninja", 0, 6, 2, 1),
        StarterCell("pikachu", 1, 3, 1, 0),
        StarterCell("sylveon", 2, 5, 2, 3),
        StarterCell("machamp", 2, 2, 1, 2, 0),
        StarterCell("lucario", 3, 9, 3, 4, 1),
        StarterCell("gengar", 3, 7, 4, 5, 2),
        StarterCell("scizor", 3, 4, 0),
        StarterCell("garchomp", 4, 23, 11, 6, 5),
        StarterCell("dragonite", 4, 3, 1, 6),
    )

    /** The seven border states of a cell: unearned above its best tier, unclaimed above its claimed tier unless claimed in the sandbox. */
    private fun borderStates(cell: ListCell, claimedKeys: Set<String>): List<AdventureListBorders.State> =
        List(7) { tier ->
            if (tier > cell.bestTier) AdventureListBorders.State.UNEARNED
            else if (tier > cell.claimedThrough && !claimedKeys.contains(cell.key)) AdventureListBorders.State.UNCLAIMED
            else AdventureListBorders.State.CLAIMED
        }

    /**
     * True when at least one tier is earned, lies above claimedThrough, and the cell's key is not
     * in the claimed set.
     */
    private fun rewardsWaiting(cell: ListCell, claimedKeys: Set<String>): Boolean =
        borderStates(cell, claimedKeys).any { it == AdventureListBorders.State.UNCLAIMED }

    /**
     * The seven states are encoded into a single string by AdventureListBorders.flag. This string
     * is sent as the restriction description for each list cell.
     */
    private fun listFlags(cell: ListCell, claimedKeys: Set<String>): String =
        AdventureListBorders.flag(borderStates(cell, claimedKeys))

    /** Claims every unclaimed border of [cells], queues the result toast and returns the amount paid out. */
    private fun claim(cells: List<ListCell>, claimedKeys: MutableSet<String>, amount: Long,
                      amountText: (Long) -> String): Long {
        // Counts unclaimed borders across all cells. For example, greninja (best 1, claimed -1)
        // counts tiers 0 and 1, giving count 2 and lastBorder 1.
        var count = 0
        var lastBorder = 0
        cells.forEach { cell ->
            borderStates(cell, claimedKeys).forEachIndexed { border, state ->
                if (state == AdventureListBorders.State.UNCLAIMED) {
                    count++
                    lastBorder = border
                }
            }
            // Every cell passed in is marked claimed, even when it had nothing to claim. From then
            // on, borderStates reports all of its earned tiers as CLAIMED.
            claimedKeys.add(cell.key)
        }
        // An Int count times a Long amount gives a Long. For example, 16 Pokemon borders × 300 =
        // 4,800.
        val total = count * amount
        // The toast is queued in Sandbox and shown by the next begin(). Kind 2 marks the empty
        // case, and kind 1 a payout.
        Sandbox.toast = when (count) {
            0 -> Toast(2, NOTHING_TO_CLAIM)
            // For a single border the toast names it by index through AdventureListBorders.name.
            // For example, claiming one Pokemon cell whose only unclaimed border is 0 shows border
            // 0's name with "+300 Rogue Points!".
            1 -> Toast(1, "Claimed %s border: %s".format(AdventureListBorders.name(lastBorder), amountText(total)))
            else -> Toast(1, "Claimed %,d borders: %s".format(count, amountText(total)))
        }
        return total
    }

    /**
     * Returns null for anything that is not an AdventureActionPacket, or for actions other than 27
     * and 41.
     */
    private fun starterListReply(payload: class_8710, view: StarterListView): TestReply? {
        if (payload !is AdventureActionPacket) return null
        // Formats with a thousands separator and uses the singular only when exactly 1 Ticket is
        // paid.
        val tickets = { it: Long -> "+%,d %s!".format(it, if (it == 1L) "Ticket" else "Tickets") }
        return when (payload.action) {
            // Action 27 claims only the cell whose key equals str1. An unknown key filters to an
            // empty list and produces the "Nothing to claim." toast.
            27 -> {
                claim(starterCells(view).filter { it.key == payload.str1 }, Sandbox.claimedStarters,
                    STARTER_BORDER_TICKETS, tickets)
                TestReply.Again
            }
            // Action 41 claims every cell of the current view. Only a nonzero payout from DEFAULT
            // switches to the all-claimed key, whose cells are the same set.
            41 -> {
                val paid = claim(starterCells(view), Sandbox.claimedStarters, STARTER_BORDER_TICKETS, tickets)
                if (paid > 0L && view == StarterListView.DEFAULT) TestReply.Show(STARTERS_CLAIMED_KEY)
                else TestReply.Again
            }
            else -> null
        }
    }

    /**
     * begin() runs before any state is read, so a reset from outside an adventure screen also
     * clears previous claims before the flags are built.
     */
    private fun openStarterList(view: StarterListView) {
        val toast = begin()
        val cells = starterCells(view)
        // Adds every key to the shared claimed set. The flags and the Stats claimable marker then
        // treat all earned borders as claimed.
        if (view == StarterListView.ALL_CLAIMED) {
            cells.mapTo(Sandbox.claimedStarters) { it.key }
        }
        // Each cell is sent as a restriction with the key, the tier group as text and the border
        // flags. The three cap markers follow the cells, and the toast kind and text come from
        // begin().
        TestMenuNet.deliver(AdventureMenuStatePacket(
            true, 1999999001, 13, balance(), ROGUE_POINT, toast?.kind ?: 0, toast?.text ?: "",
            restrictions = cells.map { cell ->
                AdventureRestriction(cell.key, cell.tier.toString(), listFlags(cell, Sandbox.claimedStarters))
            } + marker("cap:starterlist") + marker("cap:listtiers", "$STARTER_BORDER_TICKETS") + marker("cap:claimall"),
            starterWins = cells.map { cell ->
                AdventureStarterWinRecord(cell.key, emptyList(), cell.attempts, cell.wins)
            },
        ))
    }

    // -- Pokemon List (31) --------------------------------------------------

    private fun pokemonCells(): List<PokemonCell> {
        // Group labels are sent as each cell's restriction name. They are local values, so every
        // call builds fresh cells, while claim state stays in Sandbox.claimedPokemon.
        val wild = "Wild Pokemon"
        val legendary = "Legendaries"
        val special = "Special Encounters"
        val other = "Other Pokemon"
        // The arguments are key, group, runs, wins, best tier, claimed-through tier and aspects.
        // Claim-all pays 16 borders: ninetales 1, snorlax 3, scizor 1, metagross 3, volcarona 2,
        // dragapult 5 and zapdos 1. That totals 4,800 Rogue Points.
        return listOf(
            PokemonCell("cobblemon:ninetales-alola", wild, 2, 1, 0, aspects = listOf("alolan")),
            PokemonCell("cobblemon:arcanine", wild, 4, 2, 0, 0),
            PokemonCell("cobblemon:gengar", wild, 0, 0),
            PokemonCell("cobblemon:gyarados", wild, 3, 0),
            PokemonCell("cobblemon:lapras", wild, 0, 0),
            PokemonCell("cobblemon:snorlax", wild, 1, 1, 2),
            PokemonCell("cobblemon:dragonite", wild, 6, 3, 2, 2),
            PokemonCell("cobblemon:scizor", wild, 2, 1, 1, 0),
            PokemonCell("cobblemon:heracross", wild, 0, 0),
            PokemonCell("cobblemon:tyranitar", wild, 1, 0),
            PokemonCell("cobblemon:swampert", wild, 0, 0),
            PokemonCell("cobblemon:gardevoir", wild, 0, 0),
            PokemonCell("cobblemon:aggron", wild, 0, 0),
            PokemonCell("cobblemon:salamence", wild, 2, 0),
            PokemonCell("cobblemon:metagross", wild, 5, 2, 3, 0),
            PokemonCell("cobblemon:garchomp", wild, 1, 0),
            PokemonCell("cobblemon:lucario", wild, 0, 0),
            PokemonCell("cobblemon:weavile", wild, 0, 0),
            PokemonCell("cobblemon:excadrill", wild, 3, 2, 4, 4),
            PokemonCell("cobblemon:hydreigon", wild, 0, 0),
            PokemonCell("cobblemon:volcarona", wild, 4, 3, 5, 3),
            PokemonCell("cobblemon:aegislash", wild, 0, 0),
            PokemonCell("cobblemon:mimikyu", wild, 0, 0),
            PokemonCell("cobblemon:dragapult", wild, 2, 1, 6, 1),
            PokemonCell("cobblemon:kingambit", wild, 0, 0),
            PokemonCell("cobblemon:articuno", legendary, 0, 0),
            PokemonCell("cobblemon:zapdos", legendary, 1, 1, 0),
            PokemonCell("cobblemon:moltres", legendary, 0, 0),
            PokemonCell("cobblemon:raikou", legendary, 0, 0),
            PokemonCell("cobblemon:entei", legendary, 0, 0),
            PokemonCell("cobblemon:suicune", legendary, 0, 0),
            PokemonCell("cobblemon:latios", legendary, 1, 0),
            PokemonCell("cobblemon:heatran", legendary, 0, 0),
            PokemonCell("cobblemon:landorus", legendary, 0, 0),
            PokemonCell("cobblemon:nihilego", special, 0, 0),
            PokemonCell("cobblemon:buzzwole", special, 1, 1, 0, 0),
            PokemonCell("cobblemon:pheromosa", special, 0, 0),
            PokemonCell("cobblemon:kartana", special, 0, 0),
            PokemonCell("cobblemon:wobbuffet", other, 1, 1, 6, 6),
        )
    }

    /**
     * Returns null for non-action packets and for actions other than 30 and 41.
     */
    private fun pokemonListReply(payload: class_8710): TestReply? {
        if (payload !is AdventureActionPacket) return null
        // Same formatting as the tickets lambda, with the singular used only for exactly 1.
        val roguePoints = { it: Long -> "+%,d %s!".format(it, if (it == 1L) "Rogue Point" else "Rogue Points") }
        return when (payload.action) {
            // Action 30 claims the single cell keyed by str1 and adds the payout to
            // Sandbox.roguePoints. The balance sent on the next open grows by 300 per border.
            30 -> {
                Sandbox.roguePoints += claim(pokemonCells().filter { it.key == payload.str1 }, Sandbox.claimedPokemon,
                    POKEMON_BORDER_ROGUE_POINTS, roguePoints)
                TestReply.Again
            }
            // Claim-all switches to the all-claimed key whenever it paid anything. Unlike the
            // Starter List, it does not check the view.
            41 -> {
                val paid = claim(pokemonCells(), Sandbox.claimedPokemon, POKEMON_BORDER_ROGUE_POINTS, roguePoints)
                Sandbox.roguePoints += paid
                // After a claim-all, the all-claimed open marks every key again. This adds
                // nothing, because claim() already added every key.
                if (paid > 0L) TestReply.Show(POKEMON_CLAIMED_KEY) else TestReply.Again
            }
            else -> null
        }
    }

    /**
     * Both entries share this builder. allClaimed only pre-marks the keys before the flags are
     * computed.
     */
    private fun openPokemonList(allClaimed: Boolean) {
        val toast = begin()
        val cells = pokemonCells()
        if (allClaimed) {
            cells.mapTo(Sandbox.claimedPokemon) { it.key }
        }
        // The restriction name is the group label and the description holds the border flags. The
        // win records pass each cell's aspects, for example "alolan" for the ninetales cell.
        TestMenuNet.deliver(AdventureMenuStatePacket(
            true, 1999999001, 31, balance(), ROGUE_POINT, toast?.kind ?: 0, toast?.text ?: "",
            restrictions = cells.map { cell ->
                AdventureRestriction(cell.key, cell.group, listFlags(cell, Sandbox.claimedPokemon))
            } + marker("cap:pokemonlist") + marker("cap:listtiers", "$POKEMON_BORDER_ROGUE_POINTS") + marker("cap:claimall"),
            starterWins = cells.map { cell ->
                AdventureStarterWinRecord(cell.key, cell.aspects, cell.runs, cell.wins)
            },
        ))
    }

    // -- Best Attempt (14) --------------------------------------------------

    private fun openBestRun(hasRun: Boolean) {
        // The toast is consumed but not shown, because this packet has no toast fields.
        begin()
        // When no run exists, attemptScore -1 is the only attempt data sent. Every other field
        // stays at its default.
        val packet = if (!hasRun) {
            AdventureMenuStatePacket(true, 1999999001, 14, balance(), ROGUE_POINT, bestScore = -1)
        } else {
            // The restriction tokens go through restriction(), so tokens missing from both tables
            // appear under their raw token. The buff ids go through buff().
            AdventureMenuStatePacket(
                true, 1999999001, 14, balance(), ROGUE_POINT,
                bestScore = 6616,
                bestStarterId = "cobblemon:garchomp",
                bestStarterName = "Garchomp",
                bestDifficulty = "Extreme",
                bestFinalRound = 80,
                bestVictory = true,
                bestTeam = listOf(
                    member("garchomp", "cobblemon:life_orb", ""),
                    member("metagross", "cobblemon:leftovers##Leftovers+", "", true),
                    member("volcarona", "cobblemon:heavy_duty_boots", ""),
                    member("excadrill", "cobblemon:focus_sash", ""),
                ),
                bestRestrictions = listOf("hazards", "minroll", "maxopproll", "increasedpp", "higherlevel",
                    "bossnomiss").map(::restriction),
                bestBuffs = listOf("additional_slot", "player_regenerator", "starter_attack_on_switchin",
                    "player_stab_boost", "heal_each_turn").map(::buff),
                bestStarterAspects = emptyList(),
            )
        }
        // A single packet carries the whole page. There is no separate attempt packet like the Run
        // page uses.
        TestMenuNet.deliver(packet)
    }

    // -- Achievements (24) --------------------------------------------------

    private fun tier(description: String, target: Long, unlockedAt: Long = 0L, isNew: Boolean = false):
            AdventureAchievementTier = AdventureAchievementTier(description, target, unlockedAt, isNew)

    /**
     * Tiers built without an unlock time get 0L. Only three tiers pass isNew = true. The last pair
     * of arguments before each tier list differ between multi-tier and single-tier achievements,
     * and are passed unchanged.
     */
    private fun achievements(): List<AdventureAchievement> = listOf(
        AdventureAchievement("oak_pupil", "Professor Oak's Pupil", false, 64L, true, listOf(
            tier("Spend 1 Ticket", 1L, AT_OCT_08),
            tier("Spend 20 Tickets", 20L, AT_OCT_22),
            tier("Spend 50 Tickets", 50L, AT_DEC_03, true),
            tier("Spend 100 Tickets", 100L),
        )),
        AdventureAchievement("lucky", "Lucky!", false, 0L, false, listOf(
            tier("Research 2 banner Pok\u00e9mon in one 10x Research", 1L, AT_NOV_14),
        )),
        AdventureAchievement("strong_reinforcements", "Strong Reinforcements", false, 2L, true, listOf(
            tier("Own 1 Perk 8 Pok\u00e9mon", 1L, AT_NOV_02),
            tier("Own 5 Perk 8 Pok\u00e9mon", 5L),
            tier("Own 10 Perk 8 Pok\u00e9mon", 10L),
            tier("Own 25 Perk 8 Pok\u00e9mon", 25L),
        )),
        AdventureAchievement("colorful", "Colorful", false, 0L, true, listOf(
            tier("Own 1 Shiny or Radiant Pok\u00e9mon", 1L),
            tier("Own 5 Shiny or Radiant Pok\u00e9mon", 5L),
            tier("Own 10 Shiny or Radiant Pok\u00e9mon", 10L),
            tier("Own 25 Shiny or Radiant Pok\u00e9mon", 25L),
        )),
        AdventureAchievement("experienced_trainer", "Experienced Trainer", false, 37L, true, listOf(
            tier("Win 1 BF Rogue run in any mode", 1L, AT_OCT_09),
            tier("Win 5 BF Rogue runs in any mode", 5L, AT_OCT_15),
            tier("Win 15 BF Rogue runs in any mode", 15L, AT_NOV_02),
            tier("Win 30 BF Rogue runs in any mode", 30L, AT_DEC_02, true),
        )),
        AdventureAchievement("veteran", "Veteran", false, 3L, true, listOf(
            tier("Win 1 run in any mode with max restrictions", 1L, AT_NOV_19),
            tier("Win 5 runs in any mode with max restrictions", 5L),
            tier("Win 15 runs in any mode with max restrictions", 15L),
            tier("Win 30 runs in any mode with max restrictions", 30L),
        )),
        AdventureAchievement("shiny", "Shiny!", false, 12L, true, listOf(
            tier("Encounter 1 Shiny Pok\u00e9mon", 1L, AT_OCT_09),
            tier("Encounter 3 Shiny Pok\u00e9mon", 3L, AT_OCT_21),
            tier("Encounter 5 Shiny Pok\u00e9mon", 5L, AT_NOV_12),
            tier("Encounter 10 Shiny Pok\u00e9mon", 10L, AT_NOV_26),
        )),
        AdventureAchievement("legendary", "Legendary!", false, 7L, true, listOf(
            tier("Encounter 1 Legendary Pok\u00e9mon", 1L, AT_OCT_15),
            tier("Encounter 3 Legendary Pok\u00e9mon", 3L, AT_NOV_02),
            tier("Encounter 5 Legendary Pok\u00e9mon", 5L, AT_NOV_24),
            tier("Encounter 10 Legendary Pok\u00e9mon", 10L),
        )),
        AdventureAchievement("stronger_together", "Stronger Together", false, 0L, true, listOf(
            tier("Win 1 Duos run", 1L),
            tier("Win 5 Duos runs", 5L),
            tier("Win 10 Duos runs", 10L),
            tier("Win 15 Duos runs", 15L),
        )),
        AdventureAchievement("overcoming_the_odds", "Overcoming The Odds", false, 0L, false, listOf(
            tier("Defeat the final boss with 1 Pok\u00e9mon left", 1L, AT_NOV_28),
        )),
        AdventureAchievement("unnecessary_flex", "Unnecessary Flex", true, 0L, false, listOf(
            tier("Win Solo Normal with all restrictions and no starter", 1L),
        )),
        AdventureAchievement("colorful_victory", "Colorful Victory", false, 0L, false, listOf(
            tier("Win a run with a full team of Shiny Pok\u00e9mon (any mode)", 1L),
        )),
        AdventureAchievement("powerful_buffs", "Powerful Buffs", false, 0L, false, listOf(
            tier("Acquire your first buff", 1L, AT_OCT_08),
        )),
        AdventureAchievement("first_badge", "First Badge", false, 0L, false, listOf(
            tier("Defeat your first Gym Leader", 1L, AT_DEC_01, true),
        )),
        AdventureAchievement("fully_itemized", "Fully Itemized", false, 0L, false, listOf(
            tier("Equip an item on all of your Pok\u00e9mon during a run", 1L),
        )),
        AdventureAchievement("only_time", "Won't Be Your Only Time", false, 105L, true, listOf(
            tier("Lose a BF Rogue run in any mode", 1L, AT_OCT_08),
        )),
    )

    /**
     * The achievement list is delivered before the menu state selecting page 24, so the data is
     * already present when that page is named. The Run and History opens keep the same order.
     */
    private fun openAchievements() {
        begin()
        // A new list is built on every open, so nothing in it depends on Sandbox.
        TestMenuNet.deliver(AdventureAchievementsPacket(true, achievements()))
        TestMenuNet.deliver(AdventureMenuStatePacket(true, 1999999001, 24, balance(), ROGUE_POINT))
    }

    // -- History (27) -------------------------------------------------------

    private fun historyEntry(attemptId: Int, endedAtMs: Long, mode: String, difficulty: String, starter: String,
                             finalRound: Int, maxRound: Int, score: Int, outcome: String, partner: String = "",
                             best: Boolean = false, rogueCoins: Int = -1): AdventureHistoryEntry =
        AdventureHistoryEntry(attemptId, endedAtMs, mode, difficulty, "cobblemon:$starter", emptyList(), finalRound,
            maxRound, score, outcome == "won", outcome, partner, best, rogueCoins)

    /**
     * The won flag of each entry is derived from its outcome string equalling "won", so only the
     * three entries passed won are flagged as wins.
     */
    private fun historyEntries(): List<AdventureHistoryEntry> {
        // The best entry has best = true. The unfinished entry has end time 0, final round 0 and
        // default rogueCoins -1. The entry with id -412 has max round 0.
        val won = "won"
        val lost = "lost"
        val unfinished = "unfinished"
        // The best run is listed first and again at its place in the timeline.
        val best = historyEntry(18533, AT_NOV_28, "normal", "Extreme", "garchomp", 80, 80, 6616, won,
            best = true, rogueCoins = 1204)
        // The same best object appears at index 0 and again at index 5, so the list has eleven
        // entries for ten distinct attempts.
        return listOf(
            best,
            historyEntry(LATEST_ATTEMPT_ID, AT_DEC_08, "normal", "Odyssey", "lucario", 46, 80, LATEST_SCORE, lost,
                rogueCoins = 412),
            historyEntry(DUOS_ATTEMPT_ID, AT_DEC_07, "duos_normal", "Excursion", "gengar", 80, 80, DUOS_SCORE, won,
                "Mizuki_", rogueCoins = 655),
            historyEntry(UNFINISHED_ATTEMPT_ID, 0L, "normal", "Expedition", "dragonite", 0, 80, 0, unfinished),
            historyEntry(18601, AT_NOV_30, "quickplay", "Extreme", "scizor", 31, 50, 1540, lost, rogueCoins = 288),
            best,
            historyEntry(18490, AT_NOV_24, "duos_normal", "Hard", "tyranitar", 58, 80, 3077, lost, "Kairo",
                rogueCoins = 731),
            historyEntry(18412, AT_NOV_19, "normal", "Medium", "charizard", 80, 80, 5180, won, rogueCoins = 1050),
            historyEntry(18377, AT_NOV_12, "quickplay", "Basic", "greninja", 50, 50, 2966, won, rogueCoins = 590),
            historyEntry(17020, AT_OCT_21, "classic_normal", "Hard", "metagross", 71, 100, 3450, lost),
            historyEntry(-412, AT_SEP_14, "legacy", "Medium", "blastoise", 23, 0, 980, lost),
        )
    }

    /**
     * Like the Stats page, this resolves the view from the request, then Sandbox, then REDEEMABLE,
     * and stores the result. The base entry therefore reopens the redeemed view after a successful
     * redeem in the same sandbox.
     */
    private fun openHistory(requested: HistoryView?) {
        val toast = begin()
        val view = requested ?: Sandbox.historyView ?: HistoryView.REDEEMABLE
        Sandbox.historyView = view
        // Only the EMPTY view sends no entries. Every other view sends the full list.
        val entries = if (view == HistoryView.EMPTY) emptyList() else historyEntries()
        TestMenuNet.deliver(AdventureHistoryPacket(true, entries))
        // Each non-empty view passes a card count, a time until the next card and a run state to
        // pokecards(). REDEEMED shows one fewer card than REDEEMABLE and run state 2. NO_CARDS has
        // zero cards.
        TestMenuNet.deliver(when (view) {
            HistoryView.REDEEMABLE -> pokecards(2, 11_520_000L, 1)
            HistoryView.REDEEMED -> pokecards(1, 11_520_000L, 2)
            HistoryView.NO_CARDS -> pokecards(0, 9_660_000L, 1)
            // The EMPTY view reports a full stock of 4 with -1 as the time to the next card, and
            // leaves out the latest attempt fields.
            HistoryView.EMPTY -> AdventurePokecardsPacket(true, POKECARD_MAX, POKECARD_MAX, -1L, POKECARD_PERIOD_MS)
        })
        // Sent last. It is the only History packet that carries the toast, such as the redeem
        // payout.
        TestMenuNet.deliver(AdventureMenuStatePacket(
            true, 1999999001, 27, balance(), ROGUE_POINT, toast?.kind ?: 0, toast?.text ?: "",
        ))
    }

    /** Redeeming the latest run with a Pokecard only works in the redeemable view. */
    private fun historyReply(payload: class_8710): TestReply? {
        // Only action 31 is handled. Every other packet returns null.
        if (payload is AdventureActionPacket && payload.action == 31) {
            // All three conditions must hold: the stored view is REDEEMABLE, value is 2, and str1
            // is the latest attempt id as text. Any other action-31 packet is answered with Again
            // and changes nothing.
            val redeemable = Sandbox.historyView == HistoryView.REDEEMABLE
                    && payload.value == 2
                    && payload.str1 == "$LATEST_ATTEMPT_ID"
            if (!redeemable) return TestReply.Again
            // Adds 2,384 to the sandbox balance and queues "+2,384 Rogue Points!". The Show target
            // then stores REDEEMED, so a second redeem fails the view check.
            Sandbox.roguePoints += LATEST_SCORE
            Sandbox.toast = Toast(1, "+%,d Rogue Points!".format(LATEST_SCORE))
            return TestReply.Show(HISTORY_REDEEMED_KEY)
        }
        return null
    }

    /**
     * Every pokecards packet names the latest attempt and its score as a Long. The runState
     * argument is what differs between the redeemable and redeemed views.
     */
    private fun pokecards(count: Int, nextInMs: Long, runState: Int): AdventurePokecardsPacket =
        AdventurePokecardsPacket(true, count, POKECARD_MAX, nextInMs, POKECARD_PERIOD_MS, LATEST_ATTEMPT_ID,
            LATEST_SCORE.toLong(), runState)

    // -- Run (28) -----------------------------------------------------------

    private fun openAttempt(attempt: AdventureAttemptPacket) {
        // The attempt packet is delivered before the menu state that names page 28.
        begin()
        TestMenuNet.deliver(attempt)
        TestMenuNet.deliver(AdventureMenuStatePacket(true, 1999999001, 28, balance(), ROGUE_POINT))
    }

    /**
     * The final argument, 412, matches the rogueCoins of the same attempt in historyEntries. The
     * solo player's UUID and name come from the local player or its fallbacks, and the second
     * player is AdventureAttemptPlayer.EMPTY.
     */
    private fun soloLossAttempt(): AdventureAttemptPacket = AdventureAttemptPacket(
        true, LATEST_ATTEMPT_ID, AT_DEC_08, "normal", "Odyssey", LATEST_SCORE, 46, 80, false, "lost",
        listOf("trackinggoggles", "barrenlands", "rockyterrain", "increasedpp", "experiencedtrainers").map(::restriction),
        listOf("additional_slot", "heal_each_turn", "player_stab_boost", "starter_attack_on_switchin",
            "opponent_start_spikes", "sandy_day").map(::buff),
        AdventureAttemptPlayer(localUuid(), localName(), "cobblemon:lucario", emptyList(), 5, listOf(
            member("lucario", "cobblemon:life_orb",
                "set|80|Justified|jolly|20,20,20,20,20,20|0,252,0,0,4,252|swordsdance,closecombat,extremespeed,meteormash"),
            member("excadrill", "cobblemon:focus_sash",
                "set|75|Mold Breaker|jolly|20,20,20,20,20,20|4,252,0,0,0,252|swordsdance,ironhead,earthquake,rapidspin"),
            member("volcarona", "cobblemon:heavy_duty_boots",
                "set|75|Flame Body|timid|20,0,20,20,20,20|4,0,0,252,0,252|quiverdance,fierydance,bugbuzz,gigadrain",
                true),
            member("dragonite", "cobblemon:leftovers##Leftovers+",
                "set|75|Multiscale|adamant|20,20,20,20,20,20|0,252,4,0,0,252|dragondance,extremespeed,roost,earthquake"),
        )),
        false, AdventureAttemptPlayer.EMPTY, 412,
    )

    /**
     * The duos flag is true and a second player is filled in with a name-derived UUID. The final
     * 655 matches the duos history entry's rogueCoins.
     */
    private fun duosWinAttempt(): AdventureAttemptPacket = AdventureAttemptPacket(
        true, DUOS_ATTEMPT_ID, AT_DEC_07, "duos_normal", "Excursion", DUOS_SCORE, 80, 80, true, "won",
        listOf("trackinggoggles", "lowpotential").map(::restriction),
        listOf("player_regenerator", "opponent_aftermath", "accuracy_boost").map(::buff),
        AdventureAttemptPlayer(localUuid(), localName(), "cobblemon:gengar", emptyList(), 8, listOf(
            member("gengar", "cobblemon:life_orb",
                "set|85|Cursed Body|timid|31,0,31,31,31,31|0,0,0,252,4,252|shadowball,sludgewave,focusblast,nastyplot"),
            member("scizor", "cobblemon:choice_band",
                "set|75|Technician|adamant|20,20,20,20,20,20|248,252,0,0,8,0|bulletpunch,bugbite,knockoff,uturn"),
            member("arcanine", "cobblemon:leftovers",
                "set|75|Flash Fire|jolly|20,20,20,20,20,20|0,252,0,0,4,252|willowisp,flareblitz,extremespeed,closecombat"),
        )),
        true,
        AdventureAttemptPlayer(uuidOf("Mizuki_"), "Mizuki_", "cobblemon:sylveon", emptyList(), 3, listOf(
            member("sylveon", "cobblemon:leftovers",
                "set|75|Pixilate|calm|15,15,15,15,15,15|252,0,4,0,252,0|hypervoice,wish,protect,calmmind"),
            member("tyranitar", "cobblemon:assault_vest",
                "set|75|Sand Stream|careful|20,20,20,20,20,20|252,4,0,0,252,0|stoneedge,crunch,earthquake,pursuit"),
            member("gyarados", "cobblemon:heavy_duty_boots",
                "set|75|Moxie|jolly|20,20,20,20,20,20|0,252,0,0,4,252|dragondance,waterfall,earthquake,icefang", true),
        )),
        655,
    )

    /**
     * Both the score 9482 and the attempt id equal the first SOLO_NORMAL leaderboard row, so the
     * row and this Run page agree.
     */
    private fun rivalWinAttempt(): AdventureAttemptPacket = AdventureAttemptPacket(
        true, RIVAL_ATTEMPT_ID, AT_NOV_27, "normal", "Extreme", 9482, 80, 80, true, "won",
        listOf("hazards", "minroll", "maxopproll", "increasedpp", "higherlevel", "supereffective").map(::restriction),
        listOf("additional_slot", "player_magic_guard", "player_regenerator", "starter_attack_on_switchin").map(::buff),
        AdventureAttemptPlayer(uuidOf("Okuu"), "Okuu", "cobblemon:charizard", emptyList(), 8, listOf(
            member("charizard", "cobblemon:heavy_duty_boots",
                "set|85|Solar Power|timid|31,0,31,31,31,31|0,0,0,252,4,252|fireblast,airslash,focusblast,roost"),
            member("metagross", "cobblemon:weakness_policy",
                "set|75|Clear Body|jolly|20,20,20,20,20,20|0,252,0,0,4,252|meteormash,zenheadbutt,earthquake,agility"),
            member("kingambit", "cobblemon:leftovers",
                "set|75|Supreme Overlord|adamant|20,20,20,20,20,20|252,252,0,0,4,0|swordsdance,kowtowcleave,suckerpunch,ironhead"),
            member("snorlax", "cobblemon:chesto_berry",
                "set|75|Thick Fat|careful|20,20,20,20,20,20|252,4,0,0,252,0|bodyslam,curse,rest,heavyslam"),
        )),
        false, AdventureAttemptPlayer.EMPTY, 1388,
    )

    /**
     * Time 0, score 0, final round 0, no buffs, an empty team and -1 as the final value. These
     * match the unfinished history entry's end time and default rogueCoins.
     */
    private fun unfinishedAttempt(): AdventureAttemptPacket = AdventureAttemptPacket(
        true, UNFINISHED_ATTEMPT_ID, 0L, "normal", "Expedition", 0, 0, 80, false, "unfinished",
        listOf("trackinggoggles", "inflation", "rockyterrain", "jinxed").map(::restriction),
        emptyList(),
        AdventureAttemptPlayer(localUuid(), localName(), "cobblemon:dragonite", emptyList(), 3, emptyList()),
        false, AdventureAttemptPlayer.EMPTY, -1,
    )

    /** Leaderboard variants: solo or duos rows, with or without the local player listed, an empty board, or an older server without tabs. */
    private enum class Board(val token: String) {
        // The token is sent as attemptMode and decides the duos layout. The solo, listed and empty
        // boards share "normal", and both duos boards share "duos_normal".
        SOLO_NORMAL("normal"),
        SOLO_LISTED("normal"),
        DUOS_NORMAL("duos_normal"),
        DUOS_LISTED("duos_normal"),
        EMPTY("normal"),
        LEGACY(""),
    }

    /**
     * The uuid defaults to one derived from the name, and partnerUuid to one derived from the
     * partner name, so the same mock name always yields the same id across boards and Run pages.
     * Listed rows override one of them with the local UUID.
     */
    private class BoardRow(
        val name: String,
        val score: Int,
        val attemptId: Int?,
        val partner: String? = null,
        val uuid: UUID = uuidOf(name),
        val partnerUuid: UUID? = partner?.let { uuidOf(it) },
    )

    /**
     * Stored in Sandbox.historyView and checked by historyReply. Only REDEEMABLE accepts a redeem.
     */
    private enum class HistoryView { REDEEMABLE, REDEEMED, NO_CARDS, EMPTY }

    /** A row of the Starter or Pokemon List with its seven reward borders. */
    private interface ListCell {
        /**
         * The key is both the claimed-set entry and the restriction token sent to the screen.
         */
        val key: String
        val wins: Int
        /**
         * -1 means no border earned, which makes all seven tiers UNEARNED.
         */
        val bestTier: Int
        /**
         * Tiers up to and including this index count as claimed. -1 leaves every earned tier
         * unclaimed unless the key is in the claimed set.
         */
        val claimedThrough: Int
    }

    /**
     * The key already carries its namespace, unlike StarterCell, which builds its key from the
     * species.
     */
    private class PokemonCell(
        override val key: String,
        val group: String,
        val runs: Int,
        override val wins: Int,
        override val bestTier: Int = -1,
        override val claimedThrough: Int = -1,
        val aspects: List<String> = emptyList(),
    ) : ListCell

    /** Mock state shared between the screens until the adventure screen closes. */
    private object Sandbox {
        /**
         * Keys claimed in the Starter List. Both borderStates and the Stats claimable marker read
         * them. The set is filled by claim() and by the all-claimed opens.
         */
        val claimedStarters = HashSet<String>()
        val claimedPokemon = HashSet<String>()
        /**
         * Rogue Points added in this sandbox by Pokemon claims and history redeems, added on top
         * of BALANCE.
         */
        var roguePoints = 0L
        var statsView: StatsView? = null
        var historyView: HistoryView? = null
        /**
         * Set by claim() and historyReply, and read and cleared by begin().
         */
        var toast: Toast? = null

        /**
         * Resets every field, including the stored views, so the base Stats and History entries
         * fall back to VETERAN and REDEEMABLE afterwards.
         */
        fun clear() {
            claimedStarters.clear()
            claimedPokemon.clear()
            roguePoints = 0L
            statsView = null
            historyView = null
            toast = null
        }
    }

    /**
     * The tier is the group sent as the cell's restriction name. attempts and wins feed the win
     * record, while bestTier and claimedThrough drive the seven border states.
     */
    private class StarterCell(
        val species: String,
        val tier: Int,
        val attempts: Int,
        override val wins: Int,
        override val bestTier: Int = -1,
        override val claimedThrough: Int = -1,
    ) : ListCell {
        /**
         * Computed on every read, so the same species always gives the same key for lookups in the
         * claimed set.
         */
        override val key: String
            get() = "cobblemon:$species"
    }

    /**
     * Chooses the cell set through starterCells(view). Only DEFAULT can switch to the all-claimed
     * key after a claim-all.
     */
    private enum class StarterListView { DEFAULT, ALL_CLAIMED, FRAMES, NETHERITE, UNCLAIMED }

    /** Stats variants: a veteran player, a new player with no runs, and an older server that sends no markers. */
    private enum class StatsView { VETERAN, NEW_PLAYER, LEGACY }

    /**
     * The kind and text go into the toast fields of the next opened packet. Kind 1 is used for
     * payouts and kind 2 for nothing to claim.
     */
    private class Toast(val kind: Int, val text: String)
}
