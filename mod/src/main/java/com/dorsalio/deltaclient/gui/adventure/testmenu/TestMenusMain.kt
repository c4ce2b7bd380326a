/*
 * Drives the real adventure screens from locally built state packets, so each menu page can be
 * opened and exercised without a server. Each entry's open lambda delivers a fixed sequence of
 * packets through deliver: the Duos state, then difficulty or Pokécard data where the page needs
 * it, then the menu snapshot. Its close lambda resets the mock state and sends inactive packets.
 * Its answer lambda turns the screen's outgoing action packet into a TestReply that shows another
 * entry, rebuilds the same one, or does nothing. A few mutable fields carry choices across
 * entries: the last hub variant shown, the Duos starter picked, the selected mask, and a one-shot
 * toast that an answer leaves for the next page build.
 */
package com.dorsalio.deltaclient.gui.adventure.testmenu

import com.dorsalio.deltaclient.gui.adventure.AdventureDifficultyRules
import com.dorsalio.deltaclient.network.adventure.AdventureActionPacket
import com.dorsalio.deltaclient.network.adventure.AdventureDuosPlayer
import com.dorsalio.deltaclient.network.adventure.AdventureDuosStatePacket
import com.dorsalio.deltaclient.network.adventure.AdventureMaskOption
import com.dorsalio.deltaclient.network.adventure.AdventureMenuStatePacket
import com.dorsalio.deltaclient.network.adventure.AdventurePokecardsPacket
import com.dorsalio.deltaclient.network.adventure.AdventureRestriction
import com.dorsalio.deltaclient.network.adventure.AdventureStarter
import java.util.UUID
import net.minecraft.class_310
import net.minecraft.class_8710

/**
 * Mock pages of the main adventure menus: every entry feeds the real screens
 * with locally built packets (through [TestMenuNet]) instead of server ones,
 * and answers the screens' actions the way the server would.
 */
object TestMenusMain {

    /**
     * Every snapshot built by menu carries this name and balance, so all mock pages show the same
     * figures.
     */
    private const val RP_NAME = "Rogue Point"
    private const val RP_BALANCE = 18450L

    /**
     * Sent as the best difficulty on the solo play page and as the mode of every Duos state, so
     * both flows report the same mode key.
     */
    private const val MODE_NORMAL = "normal"

    /** Mock Pokécard pool size and recharge period. */
    private const val POKECARDS_MAX = 4
    /**
     * 6 × 60 × 60 × 1000 = 21,600,000 ms, sent with every enabled Pokécard packet next to
     * POKECARDS_MAX.
     */
    private const val POKECARD_PERIOD_MS = 6L * 60 * 60 * 1000

    /** Top perk level the mock starters are tagged with. */
    private const val MAX_PERK = 8

    /**
     * Used both as the starter key of the Ogerpon entry and as the mask page's selected starter,
     * so the two always agree.
     */
    private const val OGERPON = "cobblemon:ogerpon"

    // ── Mock Duos party message ──────────────────────────────────────────

    /** Mock server message when the player isn't in a party of two. */
    private const val PARTY_MESSAGE =
        "You need to be in a party of only 2 players to play Duos.\n" +
            "Use /party invite <name> to add your partner."

    /** The mock partner's display name. */
    private const val PARTNER_NAME = "Misty"

    /** The mock partner's UUID. */
    private val PARTNER_UUID: UUID = UUID.fromString("5f1c2b7e-3d4a-4e8b-9c61-0a2b3c4d5e6f")

    /** UUID for the local player when no player is loaded. */
    private val FALLBACK_UUID: UUID = UUID.fromString("00000000-0000-4000-8000-0000000000a1")

    /**
     * resetMocks restores this default. The waiting Duos pick entry shows it as the local pick
     * when that entry is opened without a pick having been made first.
     */
    private const val DUOS_PICK_DEFAULT = "cobblemon:garchomp"
    /**
     * This value names a MASKS id. When no id matches, the mask page falls back to the last mask's
     * passive and flags no option as selected.
     */
    private const val MASK_DEFAULT = "wellspring"
    /**
     * This equals the first hub entry's id. After a reset, isHubBack is therefore false for every
     * other hub variant until that variant is opened again.
     */
    private const val HUB_DEFAULT = "main-hub"

    // ── Mock state carried between entries ───────────────────────────────

    /** The hub entry that was shown last; only its back action answers. */
    private var hubVariant: String = HUB_DEFAULT

    /** The species the local player picked in the Duos pick preview. */
    private var duosPickKey: String = DUOS_PICK_DEFAULT

    /** The mask currently selected in the mock ([MASKS] id). */
    private var maskChoice: String = MASK_DEFAULT

    /** The toast an answer leaves for the next page build to show. */
    private var replyToast: MenuToast? = null

    // ── Mock restriction pool ────────────────────────────────────────────

    private val CAP_LAB = AdventureRestriction("cap:oaklab", "Professor Oak's Lab", "")
    /**
     * From here on, the markers carry only an id, with an empty label and description. The hub
     * entries differ in which of these restrictions they pass into the page 0 snapshot.
     */
    private val CAP_ACHIEVEMENTS = AdventureRestriction("cap:achievements", "Achievements", "")
    private val ACHIEVEMENTS_NEW = AdventureRestriction("achievements:new", "", "")
    private val CAP_ROGUE_PATH = AdventureRestriction("cap:roguepath", "Rogue Path", "")
    private val ROGUE_PATH_CLAIMABLE = AdventureRestriction("roguepath:claimable", "", "")
    private val STARTER_LIST_CLAIMABLE = AdventureRestriction("starterlist:claimable", "", "")
    private val POKEMON_LIST_CLAIMABLE = AdventureRestriction("pokemonlist:claimable", "", "")
    /**
     * TestDifficultyData.menuRows turns these tokens into the pre-selected rows of the play page.
     * The default play entry and the refused play entry share them.
     */
    private val PLAY_DEFAULTS = listOf(
        "trackinggoggles", "inflation", "rockyterrain", "increasedpp", "experiencedtrainers"
    )

    /**
     * Entries that pass a page number as their third argument (0, 17, 10, 12, 21, 22) head a
     * group, and the variants after them name that number as parentPage. An entry without an
     * answer lambda leaves every screen action unanswered, as the refused play page and the lobby
     * status pages do. Each variant answers through the same helper as its group head, changing
     * only the replies it hands in.
     */
    val entries: List<TestMenu> = listOf(

        // ── Solo hub and play flow ───────────────────────────────────────

        TestMenu(
            "main-hub",
            "Main Menu",
            0,
            open = {
                hub(
                    "main-hub",
                    listOf(
                        CAP_LAB,
                        CAP_ACHIEVEMENTS, ACHIEVEMENTS_NEW,
                        CAP_ROGUE_PATH, ROGUE_PATH_CLAIMABLE,
                        STARTER_LIST_CLAIMABLE, POKEMON_LIST_CLAIMABLE,
                    ),
                    pokecards(2, 192L * 60 * 1000),
                )
            },
            close = ::closeHub,
        ),
        TestMenu(
            "main-hub-calm",
            "Main Menu (nothing to claim)",
            open = {
                hub("main-hub-calm", listOf(CAP_LAB, CAP_ACHIEVEMENTS, CAP_ROGUE_PATH), pokecards(POKECARDS_MAX, -1L))
            },
            close = ::closeHub,
            shows = 0,
            navigatesHere = { isHubBack(it, "main-hub-calm") },
        ),
        TestMenu(
            "main-hub-nolab",
            "Main Menu (no Lab)",
            open = {
                hub("main-hub-nolab", listOf(CAP_ACHIEVEMENTS, CAP_ROGUE_PATH, ROGUE_PATH_CLAIMABLE), pokecards(0, 47L * 60 * 1000))
            },
            close = ::closeHub,
            shows = 0,
            navigatesHere = { isHubBack(it, "main-hub-nolab") },
        ),
        TestMenu(
            "main-hub-legacy",
            "Main Menu (older server)",
            open = {
                // An older server: no markers and the Pokécards disabled.
                hub("main-hub-legacy", emptyList(), AdventurePokecardsPacket(false))
            },
            close = ::closeHub,
            shows = 0,
            navigatesHere = { isHubBack(it, "main-hub-legacy") },
        ),
        TestMenu(
            "main-mode",
            "Choose a Mode",
            17,
            open = { solo(menu(17)) },
            close = ::closeMenu,
        ),
        TestMenu(
            "main-play",
            "Start a Run",
            10,
            open = { soloPlay(2, PLAY_DEFAULTS) },
            close = ::closeMenu,
            reply = { startRunAnswer(it) },
        ),
        TestMenu(
            "main-play-empty",
            "Start a Run (first run, Stroll only)",
            open = { soloPlay(-1, emptyList()) },
            close = ::closeMenu,
            shows = 10,
            reply = { startRunAnswer(it) },
        ),
        TestMenu(
            "main-play-capped",
            "Start a Run (capped at Expedition)",
            open = { soloPlay(1, TestDifficultyData.tokensOfTier(1) + listOf("jinxed", "increasedpp")) },
            close = ::closeMenu,
            shows = 10,
            reply = { startRunAnswer(it) },
        ),
        TestMenu(
            "main-play-gate",
            "Start a Run (Tier 2 gate unmet)",
            open = { soloPlay(5, listOf("trackinggoggles", "lowpotential")) },
            close = ::closeMenu,
            shows = 10,
            reply = { startRunAnswer(it) },
        ),
        TestMenu(
            "main-play-abyss",
            "Start a Run (Abyss)",
            open = {
                val tokens = (1..3).flatMap { TestDifficultyData.tokensOfTier(it) }
                soloPlay(5, tokens + listOf("hazardousterrain", "disableitems"))
            },
            close = ::closeMenu,
            shows = 10,
            reply = { startRunAnswer(it) },
        ),
        TestMenu(
            "main-play-max",
            "Start a Run (No Man's Journey)",
            open = { soloPlay(5, TestDifficultyData.ALL_TOKENS) },
            close = ::closeMenu,
            shows = 10,
            reply = { startRunAnswer(it) },
        ),
        TestMenu(
            "main-play-refused",
            "Start a Run (already in a run)",
            open = {
                soloPlay(2, PLAY_DEFAULTS, MenuToast(2, "You already have an active roguelike instance."))
            },
            close = ::closeMenu,
            shows = 10,
        ),
        TestMenu(
            "main-pick",
            "Choose Your Starter",
            12,
            open = { solo(pickPage(takeToast())) },
            close = ::closeMenu,
            reply = { pickAnswer(it, { TestReply.Close }, ::soloPickBack) },
        ),
        TestMenu(
            "main-pick-refused",
            "Choose Your Starter (locked pick)",
            open = { solo(pickPage(takeToast() ?: refusal("Tyranitar"))) },
            close = ::closeMenu,
            shows = 12,
            reply = { pickAnswer(it, { TestReply.Close }, ::soloPickBack) },
        ),
        TestMenu(
            "main-pick-duos-start",
            "Choose Your Starter (Duos, nobody picked)",
            open = {
                deliver(
                    duos(
                        phase = 2,
                        players = pickPlayers(myPick = "", partnerPick = ""),
                    ),
                )
                deliver(pickPage(takeToast()))
            },
            close = ::closeMenu,
            shows = 12,
            reply = { pickAnswer(it, ::firstDuosPick, ::duosPickBack) },
        ),
        TestMenu(
            "main-pick-duos",
            "Choose Your Starter (Duos)",
            open = {
                deliver(
                    duos(
                        phase = 2,
                        players = pickPlayers(myPick = "", partnerPick = "cobblemon:lucario"),
                    ),
                )
                deliver(pickPage(takeToast()))
            },
            close = ::closeMenu,
            shows = 12,
            reply = { pickAnswer(it, { TestReply.Close }, ::duosPickBack) },
        ),
        TestMenu(
            "main-pick-duos-wait",
            "Choose Your Starter (Duos, picked)",
            open = {
                deliver(duos(phase = 2, players = pickPlayers(myPick = "", partnerPick = "")))
                deliver(pickPage(takeToast()))
                deliver(duos(phase = 2, players = pickPlayers(myPick = duosPickKey, partnerPick = "")))
            },
            close = ::closeMenu,
            shows = 12,
            reply = { pickAnswer(it, { TestReply.Again }, ::duosPickBack) },
        ),
        TestMenu(
            "main-mask",
            "Choose a Mask (Wellspring)",
            open = { solo(maskPage(true, maskChoice, takeToast())) },
            close = ::closeMenu,
            shows = 15,
            reply = { maskAnswer(it, true) },
        ),
        TestMenu(
            "main-mask-locked",
            "Choose a Mask (locked preview)",
            open = { solo(maskPage(false, "", takeToast())) },
            close = ::closeMenu,
            shows = 15,
            reply = { maskAnswer(it, false) },
        ),

        // ── Duos ─────────────────────────────────────────────────────────

        TestMenu(
            "main-duos",
            "Duos",
            21,
            open = {
                lobby(duos(players = lobbyPlayers(youLead = true, leaderReady = false, partnerJoined = false, partnerReady = false)))
            },
            close = ::closeMenu,
            reply = { duosAnswer(it, ready = TestReply.Show("main-duos-invited")) },
        ),
        TestMenu(
            "main-duos-invited",
            "Duos (invite sent)",
            open = {
                val players = lobbyPlayers(youLead = true, leaderReady = true, partnerJoined = false, partnerReady = false)
                lobby(duos(players = players, inviteMs = 52_000))
                deliver(duos(players = players, inviteMs = 52_000, toast = MenuToast(1, "Invite sent to $PARTNER_NAME.")))
            },
            close = ::closeMenu,
            shows = 21,
            reply = { duosAnswer(it, unready = TestReply.Show("main-duos")) },
        ),
        TestMenu(
            "main-duos-invite",
            "Duos (invited by the leader)",
            open = {
                lobby(duos(players = lobbyPlayers(youLead = false, leaderReady = true, partnerJoined = false, partnerReady = false), inviteMs = 47_000))
            },
            close = ::closeMenu,
            shows = 21,
            reply = { duosAnswer(it, accept = TestReply.Show("main-duos-guest"), decline = TestReply.Close) },
        ),
        TestMenu(
            "main-duos-wait",
            "Duos (waiting for the leader)",
            open = {
                lobby(duos(players = lobbyPlayers(youLead = false, leaderReady = false, partnerJoined = false, partnerReady = false)))
            },
            close = ::closeMenu,
            shows = 21,
        ),
        TestMenu(
            "main-duos-joined",
            "Duos (partner joined)",
            open = {
                lobby(duos(players = lobbyPlayers(youLead = true, leaderReady = true, partnerJoined = true, partnerReady = false)))
            },
            close = ::closeMenu,
            shows = 21,
            reply = { duosAnswer(it, unready = TestReply.Show("main-duos-together")) },
        ),
        TestMenu(
            "main-duos-together",
            "Duos (partner joined, nobody ready)",
            open = {
                lobby(duos(players = lobbyPlayers(youLead = true, leaderReady = false, partnerJoined = true, partnerReady = false)))
            },
            close = ::closeMenu,
            shows = 21,
            reply = { duosAnswer(it, ready = TestReply.Show("main-duos-joined")) },
        ),
        TestMenu(
            "main-duos-partner-ready",
            "Duos (partner ready)",
            open = {
                lobby(duos(players = lobbyPlayers(youLead = true, leaderReady = false, partnerJoined = true, partnerReady = true)))
            },
            close = ::closeMenu,
            shows = 21,
            reply = { duosAnswer(it, ready = TestReply.Show("main-duos-restrict")) },
        ),
        TestMenu(
            "main-duos-guest",
            "Duos (partner's view)",
            open = {
                lobby(duos(players = lobbyPlayers(youLead = false, leaderReady = true, partnerJoined = true, partnerReady = false)))
            },
            close = ::closeMenu,
            shows = 21,
            reply = { duosAnswer(it, ready = TestReply.Show("main-duos-restrict-guest")) },
        ),
        TestMenu(
            "main-duos-noparty",
            "Duos (no party)",
            open = { lobby(duos(status = 2, statusMessage = PARTY_MESSAGE)) },
            close = ::closeMenu,
            shows = 21,
        ),
        TestMenu(
            "main-duos-away",
            "Duos (partner away)",
            open = { lobby(duos(status = 4, statusMessage = "$PARTNER_NAME needs to be on this server to play Duos.")) },
            close = ::closeMenu,
            shows = 21,
        ),
        TestMenu(
            "main-duos-loading",
            "Duos (checking party)",
            open = { lobby(duos(status = 1)) },
            close = ::closeMenu,
            shows = 21,
        ),

        // ── Duos Restrictions ────────────────────────────────────────────

        TestMenu(
            "main-duos-restrict",
            "Duos Restrictions",
            22,
            open = { duosRestrictions(DUOS_EVEN) },
            close = ::closeMenu,
            reply = { duosLeaderAnswer(it, DUOS_EVEN) },
        ),
        TestMenu(
            "main-duos-restrict-lower",
            "Duos Restrictions (partner unlocked less)",
            open = { duosRestrictions(DUOS_LOWER) },
            close = ::closeMenu,
            shows = 22,
            reply = { duosLeaderAnswer(it, DUOS_LOWER) },
        ),
        TestMenu(
            "main-duos-restrict-guest",
            "Duos Restrictions (partner's view)",
            open = { duosRestrictions(DUOS_GUEST) },
            close = ::closeMenu,
            shows = 22,
            reply = { duosAnswer(it, back = TestReply.Show("main-mode")) },
        ),
    )

    // ── Mock state packets ───────────────────────────────────────────────

    /** Hands [payload] to its client-side receiver as if the server had sent it. */
    private fun deliver(payload: class_8710) {
        // TestMenuNet.deliver returns false when no client receiver takes the payload. check then
        // throws IllegalStateException with a message naming the payload, so a mock page fails
        // loudly instead of dropping the packet.
        check(TestMenuNet.deliver(payload)) {
            "No client receiver for ${payload.method_56479().comp_2242()}"
        }
    }

    /** A solo page: an inactive Duos state first, then [snapshot]. */
    private fun solo(snapshot: AdventureMenuStatePacket) {
        // Every solo page first sends an inactive Duos state, so state left by an earlier Duos
        // entry is replaced before the snapshot arrives.
        deliver(AdventureDuosStatePacket(false))
        deliver(snapshot)
    }

    /**
     * Builds an active snapshot for the given page. The balance, name and the other leading fields
     * are fixed, and a null toast becomes kind 0 with empty text. Example: menu(21) gives page 21
     * with balance 18450, no starters, no restrictions, no mask options and no toast.
     */
    private fun menu(
        page: Int,
        restrictions: List<AdventureRestriction> = emptyList(),
        starters: List<AdventureStarter> = emptyList(),
        selectedStarter: String = "",
        bestDifficulty: String = "",
        bestRestrictions: List<AdventureRestriction> = emptyList(),
        maskOptions: List<AdventureMaskOption> = emptyList(),
        toast: MenuToast? = null,
    ) = AdventureMenuStatePacket(
        true,
        1999999001,
        page,
        RP_BALANCE,
        RP_NAME,
        toast?.kind ?: 0,
        toast?.text ?: "",
        starters = starters,
        selectedStarter = selectedStarter,
        restrictions = restrictions,
        bestDifficulty = bestDifficulty,
        bestRestrictions = bestRestrictions,
        maskOptions = maskOptions,
    )

    private fun closeMenu() {
        // The mock state is reset before the inactive packets go out, so the next entry opened
        // starts from the default hub variant, pick and mask, with no pending toast.
        resetMocks()

        // An inactive menu and an inactive Duos state close the screens.
        deliver(AdventureMenuStatePacket(false, 1999999001))
        deliver(AdventureDuosStatePacket(false))
    }

    /** Closes like [closeMenu] and also disables the Pokécards. */
    private fun closeHub() {
        // In this file only hub delivers a Pokécard packet, so only the hub entries need this
        // extra inactive one on close.
        closeMenu()
        deliver(AdventurePokecardsPacket(false))
    }

    /** Restores the mock state to its defaults. */
    internal fun resetMocks() {
        // Both close paths call this, and because it is internal, code outside this object can
        // clear the same state.
        hubVariant = HUB_DEFAULT
        duosPickKey = DUOS_PICK_DEFAULT
        maskChoice = MASK_DEFAULT
        replyToast = null
    }

    /**
     * Returns the pending toast at most once, because the field is cleared before returning. A
     * toast set by an answer therefore appears on the next page build that calls this, and builds
     * that don't call it leave the toast pending.
     */
    private fun takeToast(): MenuToast? {
        val toast = replyToast
        replyToast = null
        return toast
    }

    /**
     * All three fields must match, and str1 is compared exactly. Example: isNavigation(action, 0,
     * "") holds only for action 0 with value 0 and an empty str1.
     */
    private fun isNavigation(action: AdventureActionPacket, page: Int, context: String) =
        action.action == 0 && action.value == page && action.str1 == context

    /** Back to the main page from the hub [variant], if that hub is the one shown. */
    private fun isHubBack(action: AdventureActionPacket, variant: String) =
        hubVariant == variant && isNavigation(action, 0, "")

    /**
     * Non-action payloads and every action other than 7 give null. Action 7 moves to the solo
     * starter pick entry, and all play variants that take answers share this behaviour whatever
     * their won tier.
     */
    private fun startRunAnswer(payload: class_8710): TestReply? =
        (payload as? AdventureActionPacket)?.run {
            if (action == 7) TestReply.Show("main-pick") else null
        }

    /**
     * All pick entries share this helper and differ only in the two callbacks. Solo picks close
     * the screen, the first Duos pick records the key and moves on, and the waiting page rebuilds
     * itself. Back goes to the play page or the Duos lobby.
     */
    private fun pickAnswer(
        payload: class_8710,
        onPick: (String) -> TestReply?,
        onBack: () -> TestReply?,
    ): TestReply? {
        // A payload that is not an action packet gives null, as does any action other than 0 and
        // 11.
        val packet = payload as? AdventureActionPacket ?: return null
        return when (packet.action) {
            // Navigation to page 10 is the way back and goes to onBack. Navigation to any other
            // page is answered with TestReply.None.
            0 ->
                if (packet.value == 10) onBack() else TestReply.None
            // Action 11 carries a PICK_POOL index in value and a species key in str1. Example:
            // value 20 with str1 "cobblemon:Tyranitar" matches index 20 ignoring case, and that
            // offer is locked. The stored toast then reads "You haven't unlocked Tyranitar yet! …"
            // and the page is rebuilt.
            11 -> {
                // The index must still name the same species, else the page is re-served.
                val pick = PICK_POOL.getOrNull(packet.value)
                    ?.takeIf { "cobblemon:${it.species}".equals(packet.str1, ignoreCase = true) }
                if (pick != null) {
                    // onPick receives str1 exactly as the screen sent it, not the lower-case pool
                    // key.
                    if (pick.unlocked) return onPick(packet.str1)
                    // The refusal is stored rather than returned, so it reaches the screen only
                    // when the rebuilt page calls takeToast.
                    replyToast = refusal(pick.species.replaceFirstChar { it.uppercase() })
                }
                // An index out of range, or one naming another species, also ends here with no
                // toast. The page is simply served again.
                TestReply.Again
            }
            else -> null
        }
    }

    /** The toast for picking a starter that is still locked. */
    private fun refusal(name: String) = MenuToast(
        2, "You haven't unlocked $name yet! Research it in Professor Oak's Lab.",
    )

    /**
     * Back from the solo pick returns to the play page, while back from any Duos pick entry
     * returns to the Duos lobby.
     */
    private fun soloPickBack(): TestReply = TestReply.Show("main-play")

    private fun duosPickBack(): TestReply = TestReply.Show("main-duos")

    /**
     * Stores the picked key before showing the waiting entry. That entry's third packet reads
     * duosPickKey to mark the local player as having picked.
     */
    private fun firstDuosPick(key: String): TestReply {
        duosPickKey = key
        return TestReply.Show("main-pick-duos-wait")
    }

    /**
     * Any non-action payload, and every action other than 0 and 13, gives null.
     */
    private fun maskAnswer(payload: class_8710, unlocked: Boolean): TestReply? {
        val action = payload as? AdventureActionPacket ?: return null
        return when (action.action) {
            // Navigation to page 4 leads to an upgrades detail entry, but only from the unlocked
            // mask page. On the locked preview the same action gives null.
            0 -> if (unlocked && action.value == 4) TestReply.Show("upgrades-detail-ogerpon-legacy") else null
            13 -> {
                // Mask ids match ignoring case. The stored choice is the canonical id, so the
                // exact comparisons in ogerponEntry and maskPage find it later.
                val mask = MASKS.firstOrNull { it.id.equals(action.str1, ignoreCase = true) }
                // A toast is always set. The locked page refuses before the id is even checked, so
                // maskChoice never changes from there.
                replyToast = when {
                    !unlocked -> MenuToast(2, "Unlock Ogerpon in Professor Oak's Lab first.")
                    mask == null -> MenuToast(2, "Unknown mask.")
                    else -> {
                        maskChoice = mask.id
                        MenuToast(1, "${mask.name} selected!")
                    }
                }
                // Again rebuilds the same entry, whose open reads maskChoice (on the unlocked
                // page) and takeToast to show the result.
                TestReply.Again
            }
            else -> null
        }
    }

    /** Duos buttons arrive as action 18 with the button in the value. */
    private fun duosAnswer(
        payload: class_8710,
        ready: TestReply? = null,
        unready: TestReply? = null,
        accept: TestReply? = null,
        decline: TestReply? = null,
        restrictions: TestReply? = null,
        start: TestReply? = null,
        back: TestReply? = null,
    ): TestReply? {
        val action = payload as? AdventureActionPacket ?: return null
        // Any other action id gives null, so an entry that passes no replies ignores every button.
        if (action.action != 18) return null
        // Each named parameter answers one button value, and a parameter left null leaves that
        // button unanswered. Example: main-duos-invited passes only unready, so value 3 shows
        // main-duos while value 2 gives null.
        return when (action.value) {
            2 -> ready
            3 -> unready
            4 -> accept
            5 -> decline
            6 -> restrictions
            7 -> start
            8 -> back
            else -> null
        }
    }

    /**
     * Builds an enabled Pokécard packet with the fixed pool size and period. Example: pokecards(2,
     * 192L * 60 * 1000) means 2 of 4 cards, with the next one in 11,520,000 ms. The calm hub
     * instead passes a full pool of 4 with -1 for the next-card time.
     */
    private fun pokecards(count: Int, nextInMs: Long) =
        AdventurePokecardsPacket(true, count, POKECARDS_MAX, nextInMs, POKECARD_PERIOD_MS, runAttemptId = 0)

    private fun hub(variant: String, markers: List<AdventureRestriction>, cards: AdventurePokecardsPacket) {
        // The variant is recorded before anything is delivered, so isHubBack already matches this
        // hub when the screen replies.
        hubVariant = variant
        deliver(AdventureDuosStatePacket(false))
        deliver(cards)
        // The markers become the page 0 snapshot's restriction list, after the inactive Duos state
        // and the Pokécard packet.
        deliver(menu(0, markers))
    }

    /**
     * ownWon feeds the difficulty packet, and defaults become the pre-selected rows. Example:
     * soloPlay(-1, emptyList()) selects nothing, while soloPlay(5, TestDifficultyData.ALL_TOKENS)
     * selects every token. A toast, when given, rides on the page 10 snapshot.
     */
    private fun soloPlay(ownWon: Int, defaults: List<String>, toast: MenuToast? = null) {
        deliver(AdventureDuosStatePacket(false))
        // The order is the inactive Duos state, then the difficulty data, then page 10 with
        // TestDifficultyData.MENU_ROWS as its restriction list.
        deliver(TestDifficultyData.packet(ownWon))
        deliver(
            menu(
                10,
                TestDifficultyData.MENU_ROWS,
                bestDifficulty = MODE_NORMAL,
                bestRestrictions = TestDifficultyData.menuRows(defaults),
                toast = toast,
            ),
        )
    }

    /**
     * Locked offers get perk 0, no item, no EX passive and unlocked = false. pickExRows therefore
     * skips them, ivFor gives them 10, and picking one stores a refusal toast.
     */
    private fun locked(species: String, tier: Int, ability: String, nature: String, moves: List<String>, evs: String) =
        Offer(species, tier, 0, ability, "", nature, moves, evs, unlocked = false)

    /** Every IV of a starter, by its perk level. */
    private fun ivFor(perk: Int) = when {
        // The thresholds are checked from the top, so the first match wins. Perk 8 or more gives
        // 31, 6–7 give 25, 4–5 give 20, 3 gives 15, and anything lower, negatives included, gives
        // 10.
        perk >= 8 -> 31
        perk >= 6 -> 25
        perk >= 4 -> 20
        perk >= 3 -> 15
        else -> 10
    }

    /**
     * Stats go out as six equal IVs, a semicolon, then the offer's EV string. Example: Charizard
     * at perk 2 gives "10,10,10,10,10,10;0,0,4,252,0,252", and Lucario at perk 8 uses 31 for each
     * IV. Every entry is tagged with MAX_PERK as its top level.
     */
    private fun pickEntry(offer: Offer) = AdventureStarter(
        "cobblemon:${offer.species}",
        offer.aspects,
        offer.perk,
        MAX_PERK,
        offer.item,
        offer.ability,
        List(6) { ivFor(offer.perk) }.joinToString(",") + ";" + offer.evs,
        false,
        0L,
        offer.nature,
        offer.moves,
        0,
        0L,
        0L,
        0L,
        offer.tier,
        offer.unlocked,
        offer.cosmetics,
    )

    /** EX passive rows for unlocked starters at perk 2 or more, keyed by pool index. */
    private fun pickExRows(): List<AdventureRestriction> =
        PICK_POOL.mapIndexedNotNull { index, offer ->
            offer.ex?.takeIf { offer.unlocked && offer.perk >= 2 }
                ?.let { (name, description) -> AdventureRestriction("ex:$index", name, description) }
        }

    // ── Ogerpon masks ────────────────────────────────────────────────────

    /** One Ogerpon mask as the mask page lists it. */
    private class Mask(
        val id: String, val name: String, val aspect: String,
        val passiveId: String, val passive: String, val type: String,
    )

    /**
     * This order is the order the mask page lists both its restriction rows and its mask options.
     * The last entry doubles as ogerponEntry's fallback, so reordering changes which passive an
     * unmatched selection shows.
     */
    private val MASKS = listOf(
        Mask("shadowcrest", "Shadowcrest Mask", "shadowcrest", "cursedbodyexogerpon", "Ogerpon-Shadowcrest EX", "Ghost"),
        Mask("hearthflame", "Hearthflame Mask", "hearthflame", "moldbreakerexogerpon", "Ogerpon-Hearthflame EX", "Fire"),
        Mask("wellspring", "Wellspring Mask", "wellspring", "waterabsorbexogerpon", "Ogerpon-Wellspring EX", "Water"),
        Mask("cornerstone", "Cornerstone Mask", "cornerstone", "sturdyexogerpon", "Ogerpon-Cornerstone EX", "Rock"),
        Mask("stormpeak", "Stormpeak Mask", "stormpeak", "voltabsorbexogerpon", "Ogerpon-Stormpeak EX", "Electric"),
        Mask("none", "Life Orb (No Mask)", "", "defiantexogerpon", "Ogerpon EX", "Grass"),
    )

    /**
     * Example: the Stormpeak mask gives "The user's Electric-type moves deal 30% more damage.".
     * The same text fills both the mask rows and the Ogerpon entry.
     */
    private fun maskDescription(mask: Mask) = "The user's ${mask.type}-type moves deal 30% more damage."

    /** The Ogerpon starter with the passive of [selectedMask] (the last mask if none matches). */
    private fun ogerponEntry(unlocked: Boolean, selectedMask: String): AdventureStarter {
        // Unlocked gives perk 3 and locked gives perk 0. That perk also sets the perk >= 2 flag
        // passed below, which is true only when unlocked.
        val perk = if (unlocked) 3 else 0
        // The match here is exact, so the locked preview, which passes an empty selection, shows
        // the "none" mask's passive and grass type.
        val mask = MASKS.firstOrNull { it.id == selectedMask } ?: MASKS.last()
        return AdventureStarter(
            OGERPON,
            emptyList(),
            perk,
            MAX_PERK,
            mask.passiveId,
            mask.passive,
            maskDescription(mask),
            perk >= 2,
            0L,
            "jolly",
            listOf("ivycudgel", "hornleech", "knockoff", "swordsdance"),
            0,
            0L,
            3500L,
            3500L,
            6,
            unlocked,
            0L,
        )
    }

    /** The Ogerpon mask page (page 15). */
    private fun maskPage(unlocked: Boolean, selectedMask: String, toast: MenuToast? = null) =
        menu(
            15,
            restrictions = MASKS.map { AdventureRestriction(it.id, it.passive, maskDescription(it)) },
            starters = listOf(ogerponEntry(unlocked, selectedMask)),
            selectedStarter = OGERPON,
            maskOptions = MASKS.map {
                // Only an option whose id equals the selection exactly is flagged. An empty
                // selection, as on the locked preview, flags none.
                AdventureMaskOption(it.id, it.name, it.aspect, it.id == selectedMask)
            },
            toast = toast,
        )

    /**
     * The page lists every pool offer, locked ones included, but adds EX rows only for eligible
     * offers. Callers pass takeToast() so that pick refusals appear here.
     */
    private fun pickPage(toast: MenuToast? = null): AdventureMenuStatePacket =
        menu(
            12,
            restrictions = pickExRows(),
            starters = PICK_POOL.map(::pickEntry),
            toast = toast,
        )

    // ── Duos state (the phased screen's inputs) ──────────────────────────

    private fun me(): Pair<UUID, String> {
        // When no client player is loaded, the fallbacks give FALLBACK_UUID and the name "You".
        // Both seat helpers can then still build rows.
        val player = class_310.method_1551().field_1724
        return (player?.method_5667() ?: FALLBACK_UUID) to (player?.method_7334()?.name ?: "You")
    }

    /** Leader first, then the guest; the local player takes the seat [youLead] names. */
    private fun lobbyPlayers(
        youLead: Boolean,
        leaderReady: Boolean,
        partnerJoined: Boolean,
        partnerReady: Boolean,
    ): List<AdventureDuosPlayer> {
        // The leader row always passes true for its third and fifth arguments, while the guest row
        // passes false and partnerJoined. With youLead false the guest is the local player, so
        // partnerJoined and partnerReady then describe the local player's own row, as in
        // main-duos-guest.
        val (myId, myName) = me()
        val (leadId, leadName) = if (youLead) myId to myName else PARTNER_UUID to PARTNER_NAME
        val (guestId, guestName) = if (youLead) PARTNER_UUID to PARTNER_NAME else myId to myName
        return listOf(
            AdventureDuosPlayer(leadId, leadName, true, youLead, true, leaderReady),
            AdventureDuosPlayer(guestId, guestName, false, !youLead, partnerJoined, partnerReady),
        )
    }

    /** The pick phase: a player counts as ready once their pick is set. */
    private fun pickPlayers(myPick: String, partnerPick: String): List<AdventureDuosPlayer> {
        // In the pick phase the local player always takes the leader row. A non-empty pick both
        // fills the last field and counts as ready. Example: pickPlayers("", "cobblemon:lucario")
        // marks only the partner as ready.
        val (myId, myName) = me()
        return listOf(
            AdventureDuosPlayer(myId, myName, true, true, true, myPick.isNotEmpty(), myPick),
            AdventureDuosPlayer(PARTNER_UUID, PARTNER_NAME, false, false, true, partnerPick.isNotEmpty(), partnerPick),
        )
    }

    /**
     * The defaults describe an active state with status 0, phase 0, no players, no invite time and
     * no selection. The mode is always MODE_NORMAL. Example: duos(status = 2, statusMessage =
     * PARTY_MESSAGE) is the no-party lobby.
     */
    private fun duos(
        status: Int = 0,
        statusMessage: String = "",
        phase: Int = 0,
        players: List<AdventureDuosPlayer> = emptyList(),
        inviteMs: Long = 0,
        selected: List<String> = emptyList(),
        toast: MenuToast? = null,
    ) = AdventureDuosStatePacket(
        true,
        1999999001,
        status,
        statusMessage,
        phase,
        MODE_NORMAL,
        players,
        inviteMs,
        selected,
        toast?.kind ?: 0,
        toast?.text ?: "",
    )

    /** The Duos state, then the Duos page. */
    private fun lobby(state: AdventureDuosStatePacket) {
        // The state is sent first, then the page 21 snapshot, the same state-before-page order
        // that the solo pages keep.
        deliver(state)
        deliver(menu(21))
    }

    /**
     * Phase 1, with both seats joined and ready. Only who leads and the selection vary between the
     * restriction views.
     */
    private fun duosPickState(look: DuosPick, selected: List<String>) =
        duos(phase = 1, players = lobbyPlayers(look.youLead, true, true, true), selected = selected)

    /** The Duos state with the picks, both sides' difficulty data, then the restrictions page. */
    private fun duosRestrictions(look: DuosPick) {
        // The packets go out in order: the state with look.picks as its selection, then difficulty
        // data with both sides' won tiers, then page 22 with "duos_normal" as the best difficulty.
        deliver(duosPickState(look, look.picks))
        deliver(TestDifficultyData.packet(look.myWon, look.otherWon))
        deliver(
            menu(
                22,
                TestDifficultyData.MENU_ROWS,
                bestDifficulty = "duos_normal",
            ),
        )
    }

    /**
     * Button 6 is handled here rather than through duosAnswer, which is why duosAnswer below gets
     * no restrictions reply. A non-action payload fails this test and falls through to duosAnswer,
     * which returns null.
     */
    private fun duosLeaderAnswer(payload: class_8710, look: DuosPick): TestReply? {
        val action = payload as? AdventureActionPacket
        if (action?.action == 18 && action.value == 6) {
            // Set restrictions: re-derive the selection from the comma-separated picks.
            val sent = action.str1.split(',').map { it.trim() }.filter { it.isNotEmpty() }
            val packet = TestDifficultyData.packet(look.myWon, look.otherWon)
            // The rules are built from a packet made with the same won tiers as the shown page.
            // The cascaded list replaces the selection in a fresh phase 1 state.
            deliver(duosPickState(look, AdventureDifficultyRules(packet).cascade(sent, packet.unlockedTier)))
            // Only the new state is pushed. No page snapshot is delivered for this button.
            return TestReply.None
        }
        // For the other buttons, start moves to the Duos pick entry where nobody has picked, and
        // back moves to the lobby with both seats filled and nobody ready.
        return duosAnswer(
            payload,
            start = TestReply.Show("main-pick-duos-start"),
            back = TestReply.Show("main-duos-together"),
        )
    }

    /** One Duos Restrictions view: who leads, each side's won tier and the selected tokens. */
    private class DuosPick(
        val youLead: Boolean,
        val myWon: Int,
        val otherWon: Int,
        val picks: List<String>,
    )

    /**
     * kind and text are copied into the menu and Duos packets, and a missing toast is sent as kind
     * 0 with empty text. In this file, refusals use kind 2 and confirmations use kind 1.
     */
    private class MenuToast(val kind: Int, val text: String)

    /** A starter on the pick page; [ex] is its EX passive name and description. */
    private class Offer(
        val species: String,
        val tier: Int,
        val perk: Int,
        val ability: String,
        val item: String,
        val nature: String,
        val moves: List<String>,
        val evs: String,
        val unlocked: Boolean = true,
        val aspects: List<String> = emptyList(),
        val cosmetics: Long = 0L,
        val ex: Pair<String, String>? = null,
    )

    /**
     * Order matters: an offer's index is the value a pick action carries and the suffix of its EX
     * row id. Example: Charizard at index 0 gives "ex:0", and Ogerpon at index 26 gives "ex:26".
     * Inserting an offer shifts every later index, including the Tyranitar index used by the
     * locked pick example.
     */
    private val PICK_POOL = listOf(
        Offer(
            species = "charizard", tier = 0, perk = 2,
            ability = "Blaze", item = "cobblemon:heavy_duty_boots", nature = "timid",
            moves = listOf("flamethrower", "airslash", "roost", "dragonpulse"), evs = "0,0,4,252,0,252",
            ex = "Charizard EX" to "Fire-type attacks hit the target's lower defensive stat (Defense or Sp. Def).",
        ),
        Offer(
            species = "blastoise", tier = 0, perk = 0,
            ability = "Torrent", item = "", nature = "modest",
            moves = listOf("scald", "icebeam", "rapidspin", "darkpulse"), evs = "252,0,0,252,4,0",
        ),
        Offer(
            species = "venusaur", tier = 0, perk = 0,
            ability = "Chlorophyll", item = "", nature = "modest",
            moves = listOf("gigadrain", "sludgebomb", "sleeppowder", "synthesis"), evs = "252,0,4,252,0,0",
        ),
        Offer(
            species = "greninja", tier = 0, perk = 1,
            ability = "Torrent", item = "cobblemon:life_orb", nature = "timid",
            moves = listOf("hydropump", "darkpulse", "icebeam", "uturn"), evs = "0,4,0,252,0,252",
        ),
        Offer(
            species = "typhlosion", tier = 0, perk = 0,
            ability = "Blaze", item = "", nature = "timid",
            moves = listOf("eruption", "flamethrower", "focusblast", "extrasensory"), evs = "0,0,0,252,4,252",
        ),
        Offer(
            species = "pikachu", tier = 1, perk = 1,
            ability = "Static", item = "cobblemon:light_ball", nature = "hasty",
            moves = listOf("thunderbolt", "voltswitch", "surf", "grassknot"), evs = "0,0,0,252,4,252",
        ),
        locked("azumarill", 1, "Huge Power", "adamant", listOf("aquajet", "playrough", "liquidation", "bellydrum"), "252,252,0,0,4,0"),
        Offer(
            species = "luxray", tier = 1, perk = 0,
            ability = "Intimidate", item = "", nature = "adamant",
            moves = listOf("wildcharge", "crunch", "icefang", "voltswitch"), evs = "4,252,0,0,0,252",
        ),
        locked("ampharos", 1, "Static", "modest", listOf("thunderbolt", "dragonpulse", "focusblast", "voltswitch"), "252,0,0,252,4,0"),
        Offer(
            species = "sylveon", tier = 2, perk = 3,
            ability = "Pixilate", item = "cobblemon:choice_specs", nature = "modest",
            moves = listOf("hypervoice", "psyshock", "mysticalfire", "wish"), evs = "252,0,4,252,0,0",
            aspects = listOf("shiny"), cosmetics = 1L,
            ex = "Sylveon EX" to "Landing a Fairy-type attack has a 50% chance to raise the user's Sp. Atk by one stage.",
        ),
        locked("chandelure", 2, "Flash Fire", "timid", listOf("shadowball", "flamethrower", "energyball", "trick"), "0,0,0,252,4,252"),
        Offer(
            species = "vaporeon", tier = 2, perk = 0,
            ability = "Water Absorb", item = "", nature = "bold",
            moves = listOf("scald", "wish", "protect", "icebeam"), evs = "252,0,252,0,4,0",
        ),
        locked("galvantula", 2, "Compound Eyes", "timid", listOf("thunder", "bugbuzz", "stickyweb", "voltswitch"), "0,0,0,252,4,252"),
        Offer(
            species = "lucario", tier = 3, perk = 8,
            ability = "Justified", item = "cobblemon:life_orb", nature = "jolly",
            moves = listOf("swordsdance", "closecombat", "extremespeed", "meteormash"), evs = "0,252,4,0,0,252",
            aspects = listOf("radiant"), cosmetics = 3L,
            ex = "Lucario EX" to "On switch-in, lowers each foe's Attack and Sp. Atk by one stage.",
        ),
        Offer(
            species = "gengar", tier = 3, perk = 2,
            ability = "Cursed Body", item = "cobblemon:black_sludge", nature = "timid",
            moves = listOf("shadowball", "sludgebomb", "focusblast", "nastyplot"), evs = "0,0,0,252,4,252",
            cosmetics = 1L,
            ex = "Gengar EX" to "The user is not grounded: Ground-type moves, entry hazards and terrain do not reach it.",
        ),
        locked("scizor", 3, "Technician", "adamant", listOf("bulletpunch", "uturn", "swordsdance", "knockoff"), "252,252,0,0,4,0"),
        locked("gardevoir", 3, "Trace", "timid", listOf("moonblast", "psychic", "mysticalfire", "calmmind"), "0,0,0,252,4,252"),
        Offer(
            species = "snorlax", tier = 3, perk = 4,
            ability = "Thick Fat", item = "cobblemon:leftovers", nature = "careful",
            moves = listOf("bodyslam", "curse", "rest", "sleeptalk"), evs = "252,4,0,0,252,0",
            ex = "Snorlax EX" to "Eating a Berry raises the user's Defense by one stage.",
        ),
        Offer(
            species = "garchomp", tier = 4, perk = 5,
            ability = "Rough Skin", item = "cobblemon:rocky_helmet", nature = "jolly",
            moves = listOf("earthquake", "dragonclaw", "stoneedge", "swordsdance"), evs = "0,252,4,0,0,252",
            ex = "Garchomp EX" to "The user's Speed is 50% higher while it has a status condition, and paralysis doesn't lower it (Quick Feet).",
        ),
        Offer(
            species = "dragonite", tier = 4, perk = 7,
            ability = "Multiscale", item = "cobblemon:heavy_duty_boots", nature = "adamant",
            moves = listOf("dragondance", "extremespeed", "earthquake", "firepunch"), evs = "0,252,4,0,0,252",
            ex = "Dragonite EX" to "The user's Dragon-type moves deal neutral damage to Fairy-types.",
        ),
        locked("tyranitar", 4, "Sand Stream", "adamant", listOf("stoneedge", "crunch", "earthquake", "stealthrock"), "252,252,0,0,4,0"),
        locked("metagross", 4, "Clear Body", "adamant", listOf("meteormash", "zenheadbutt", "bulletpunch", "earthquake"), "252,252,0,0,4,0"),
        locked("salamence", 4, "Intimidate", "jolly", listOf("dragondance", "outrage", "earthquake", "roost"), "0,252,4,0,0,252"),
        locked("latios", 5, "Levitate", "timid", listOf("dracometeor", "psyshock", "calmmind", "recover"), "0,0,0,252,4,252"),
        Offer(
            species = "zapdos", tier = 5, perk = 1,
            ability = "Static", item = "cobblemon:heavy_duty_boots", nature = "timid",
            moves = listOf("thunderbolt", "heatwave", "roost", "voltswitch"), evs = "0,0,4,252,0,252",
        ),
        locked("suicune", 5, "Pressure", "bold", listOf("scald", "calmmind", "rest", "sleeptalk"), "252,0,252,0,4,0"),
        Offer(
            species = "ogerpon", tier = 6, perk = 3,
            ability = "Water Absorb", item = "minecraft:paper#1326#Wellspring Mask", nature = "jolly",
            moves = listOf("ivycudgel", "hornleech", "knockoff", "swordsdance"), evs = "0,252,4,0,0,252",
            aspects = listOf("wellspring"),
            ex = "Ogerpon-Wellspring EX" to "The user's Water-type moves deal 30% more damage.",
        ),
        locked("mewtwo", 6, "Pressure", "timid", listOf("psystrike", "aurasphere", "icebeam", "recover"), "0,0,0,252,4,252"),
    )

    /** Even teams: both sides won tier 3. */
    private val DUOS_EVEN = DuosPick(
        youLead = true, myWon = 3, otherWon = 3,
        picks = TestDifficultyData.tokensOfTier(1) + listOf("increasedpp", "experiencedtrainers", "minroll"),
    )

    /** The partner unlocked less than the leader. */
    private val DUOS_LOWER = DuosPick(
        youLead = true, myWon = 4, otherWon = 1,
        picks = TestDifficultyData.tokensOfTier(1) + listOf("jinxed", "increasedpp"),
    )

    /** The same team from the partner's seat. */
    private val DUOS_GUEST = DuosPick(youLead = false, myWon = 1, otherWon = 4, picks = DUOS_LOWER.picks)
}
