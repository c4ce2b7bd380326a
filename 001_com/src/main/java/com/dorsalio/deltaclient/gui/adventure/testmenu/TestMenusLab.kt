/*
 * Simulates the lab's starter-research banners, their results pages, a Rogue Point to Ticket
 * exchange and an event-token exchange. Each menu is built from local mock data and handed to
 * TestMenuNet.deliver. Every entry's open lambda builds a menu-state packet, and its reply lambda
 * takes a client AdventureActionPacket, changes the mock or Lab state and answers with a
 * TestReply: either Show with an entry id or Again. Lab holds Tickets, pity counters, Perks,
 * cosmetic unlocks and the last results page, and all lab entries share it. The exchange mocks
 * keep their own balances and a pending toast. Every close sends a closing packet and then resets
 * all of this state, so progress lasts only from open to close.
 */
package com.dorsalio.deltaclient.gui.adventure.testmenu

import com.dorsalio.deltaclient.network.adventure.AdventureActionPacket
import com.dorsalio.deltaclient.network.adventure.AdventureMenuStatePacket
import com.dorsalio.deltaclient.network.adventure.AdventureRestriction
import com.dorsalio.deltaclient.network.adventure.AdventureRunUpgrade
import com.dorsalio.deltaclient.network.adventure.AdventureStarter

import net.minecraft.class_8710

/**
 * Test menus for Professor Oak's Lab: the banner pages, the research results and the reward
 * exchanges, all served from local mocks instead of the server.
 */
internal object TestMenusLab {

    /**
     * Each variant's parent repeats the enter value (18, 19, 20 or 29) of the entry above it. The
     * lambdas only reference the mocks declared below and run when called, and the list is built
     * once, on first read. Entries without a reply lambda handle no action packets here.
     */
    val entries: List<TestMenu> by lazy { listOf(
        TestMenu(
            key = "lab-oak",
            title = "Professor Oak's Lab",
            page = 18,
            open = { deliverPage(labPage()) },
            close = ::closeTest,
        ),
        TestMenu(
            key = "lab-oak-empty", title = "Professor Oak's Lab (no banners)",
            open = { deliverPage(labPage(withBanners = false)) },
            close = ::closeTest,
            shows = 18,
        ),

        TestMenu(
            key = "lab-banner",
            title = "Oak's Lab Banner",
            page = 19,
            open = { deliverPage(bannerPage(MEWTWO_MOCK, MEWTWO_START)) },
            close = ::closeTest,
            reply = ::pullReply,
        ),
        TestMenu(
            key = "lab-banner-short", title = "Oak's Lab Banner (not enough Tickets)",
            open = { deliverPage(bannerPage(MEWTWO_MOCK, MEWTWO_SHORT_START)) },
            close = ::closeTest,
            shows = 19,
            // Only the Mewtwo banner opened from the short-on-Tickets start belongs to this entry.
            navigatesHere = { click ->
                opensBanner(click, MEWTWO_BANNER) && Lab.banners[MEWTWO_BANNER.key]?.start === MEWTWO_SHORT_START
            },
            reply = ::pullReply,
        ),
        TestMenu(
            key = "lab-banner-lugia", title = "Oak's Lab Banner (owned featured starter)",
            open = { deliverPage(bannerPage(LUGIA_MOCK, LUGIA_START)) },
            close = ::closeTest,
            shows = 19,
            navigatesHere = { click -> opensBanner(click, LUGIA_BANNER) },
            reply = ::pullReply,
        ),
        TestMenu(
            key = "lab-banner-pool", title = "Oak's Lab Banner (no pity, big Tier 5 pool)",
            open = { deliverPage(bannerPage(HOOH_MOCK, HOOH_START)) },
            close = ::closeTest,
            shows = 19,
            navigatesHere = { click -> opensBanner(click, HOOH_BANNER) },
            reply = ::pullReply,
        ),
        TestMenu(
            key = "lab-pull", title = "Research Results",
            page = 20,
            open = { showResult(MEWTWO_MOCK, listOf(GARCHOMP)) },
            close = ::closeTest,
            reply = ::pullReply,
        ),
        TestMenu(
            key = "lab-pull-new", title = "Research Results (new starter)",
            open = { showResult(MEWTWO_MOCK, listOf(LUCARIO)) },
            close = ::closeTest,
            shows = 20,
            reply = ::pullReply,
        ),
        TestMenu(
            key = "lab-pull-shiny", title = "Research Results (shiny)",
            open = { showResult(LUGIA_MOCK, listOf(GENGAR_SHINY)) },
            close = ::closeTest,
            shows = 20,
            reply = ::pullReply,
        ),
        TestMenu(
            key = "lab-pull-radiant", title = "Research Results (radiant, EX Passive)",
            open = { showResult(MEWTWO_MOCK, listOf(LATIAS_RADIANT)) },
            close = ::closeTest,
            shows = 20,
            reply = ::pullReply,
        ),
        TestMenu(
            key = "lab-pull-featured", title = "Research Results (featured)",
            open = { showResult(MEWTWO_MOCK, listOf(MEWTWO)) },
            close = ::closeTest,
            shows = 20,
            reply = ::pullReply,
        ),
        TestMenu(
            key = "lab-pull-max", title = "Research Results (top Perk payout)",
            open = { showResult(HOOH_MOCK, listOf(HOOH)) },
            close = ::closeTest,
            shows = 20,
            reply = ::pullReply,
        ),
        TestMenu(
            key = "lab-pull-x10", title = "Research Results (10x, featured)",
            open = { showResult(MEWTWO_MOCK, TEN_PULL_FEATURED) },
            close = ::closeTest,
            shows = 20,
            reply = ::pullReply,
        ),
        TestMenu(
            key = "lab-pull-x10-plain", title = "Research Results (10x)",
            open = { showResult(LUGIA_MOCK, TEN_PULL_PLAIN) },
            close = ::closeTest,
            shows = 20,
            reply = ::pullReply,
        ),
        TestMenu(
            key = "lab-pull-x10-pool", title = "Research Results (10x, top Perk featured)",
            open = { showResult(HOOH_MOCK, TEN_PULL_POOL) },
            close = ::closeTest,
            shows = 20,
            reply = ::pullReply,
        ),

        // ===== The Ticket Exchange =====

        TestMenu(
            key = "rewards-exchange", title = "Ticket Exchange",
            page = 29,
            open = { openExchange(exchangeMock) },
            close = ::closeTest,
            reply = { payload -> exchangeReply(exchangeMock, payload) },
        ),
        TestMenu(
            key = "rewards-exchange-limit", title = "Ticket Exchange (daily limit reached)",
            open = {
                deliverPage(exchangePage(9_120L, 17, DAILY_TICKET_LIMIT, listOf(1, 10), toastKind = 2, toast = dailyLimitToast()))
            },
            close = ::closeTest,
            shows = 29,
        ),
        TestMenu(
            key = "rewards-exchange-poor", title = "Ticket Exchange (four bundles, low balance)",
            open = { openExchange(exchangePoorMock) },
            close = ::closeTest,
            shows = 29,
            reply = { payload -> exchangeReply(exchangePoorMock, payload) },
        ),
        TestMenu(
            key = "rewards-exchange-error", title = "Ticket Exchange (could not load)",
            open = { deliverPage(exchangeFailedPage()) },
            close = ::closeTest,
            shows = 29,
        ),

        // ===== The Halloween Exchange =====

        TestMenu(
            key = "rewards-halloween", title = "Halloween Exchange",
            page = 11,
            open = { openHalloween(halloweenMock) },
            close = ::closeTest,
            reply = { payload -> halloweenReply(halloweenMock, payload) },
        ),
    ) }

    private const val TICKETS = "Tickets"
    private const val ROGUE_POINT = "Rogue Point"
    private const val RESET_LABEL = "midnight (UTC)"
    /**
     * 22,990,000 ms is 6 h 23 min 10 s. exchangePage adds it to the current time to send an
     * absolute reset time, and also sends it raw.
     */
    private const val RESET_IN_MS = 22_990_000L
    /**
     * Top Perk rank, and the last index of PERK_TEXTS (nine entries, 0 to 8). A pull that finds
     * its species already here pays Rogue Points instead of raising the Perk.
     */
    private const val MAX_PERK = 8

    /** The Perk rank at which the EX Passive counts as claimed. */
    private const val EX_PERK = 2

    /**
     * research compares pull tiers against these two values: a tier 6 pull resets the featured
     * pity counter, and a tier 5 pull resets the Tier 5 counter.
     */
    private const val FEATURED_TIER = 6
    private const val TIER_5 = 5

    /** A 10x banner pull. */
    private const val TEN_PULL = 10

    /**
     * Pity thresholds used with pityDue. A value of 75 forces the featured pull once the counter
     * reaches 74, and 35 forces a Tier 5 pull at 34.
     */
    private const val FEATURED_PITY_PULL = 75
    private const val TIER5_PITY_PULL = 35
    /**
     * Seeds the shared wallet when the lab page is the first thing to read it. It is also the
     * Mewtwo start's balance.
     */
    private const val LAB_TICKETS = 14L

    /** Cosmetic unlocks bitmask. */
    private const val UNLOCK_SHINY = 1
    /**
     * A radiant pull sets both bits (value 3), while a shiny-only pull sets bit 1.
     */
    private const val UNLOCK_RADIANT = 2

    /**
     * The price of a bundle is n times this, so 10 Tickets cost 3,000 Rogue Points.
     */
    private const val ROGUE_POINTS_PER_TICKET = 300L

    /**
     * Remaining exchanges today are this minus used. For example, with 13 used, 7 Tickets remain.
     */
    private const val DAILY_TICKET_LIMIT = 20

    // Pull outcomes: a new starter, a Perk-up, or a duplicate already at the top Perk.
    private const val OUT_NEW = "new"
    private const val OUT_PERK = "perk"
    private const val OUT_MAX = "max"

    /** Perk-ups table, indexed by Perk rank. */
    private val PERK_TEXTS = listOf(
        "Unlock the starter",
        "Starting item",
        "EX Passive",
        "IV Upgrade (10 -> 15)",
        "IV Upgrade (15 -> 20)",
        "Level Upgrade (75 -> 80)",
        "IV Upgrade (20 -> 25)",
        "Level Upgrade (80 -> 85)",
        "IV Upgrade (25 -> 31)",
    )

    /** Price multipliers per shop tier. */
    private val TIER_MULTIPLIERS = listOf(1.0, 1.0, 1.5, 2.0, 2.5, 3.0, 3.5)

    /**
     * The fifth argument is read back as maxLevel, which is the featured pity threshold. The sixth
     * is nextPrice, the Tickets charged per pull.
     */
    private val MEWTWO_BANNER = AdventureRunUpgrade("mewtwo", "Mewtwo", "The Genetic Pokemon", 0, FEATURED_PITY_PULL, 1L)
    private val LUGIA_BANNER = AdventureRunUpgrade("lugia", "Lugia", "The Diving Pokemon", 0, FEATURED_PITY_PULL, 1L)
    /**
     * A threshold of 0 means pityDue never forces the featured pull on this banner. Each pull
     * costs 2 Tickets.
     */
    private val HOOH_BANNER = AdventureRunUpgrade("hooh", "Ho-Oh", "The Rainbow Pokemon", 0, 0, 2L)

    /**
     * Incremented by every pullPage to build a distinct batch id, and set back to 0 by resetMocks.
     */
    private var batchSerial = 0

    /**
     * A null perkBefore means the species is not owned, so its first pull comes out as new.
     * shopTier defaults to the tier.
     */
    private val MEWTWO = Pull("cobblemon:mewtwo", FEATURED_TIER, null)
    private val LUGIA = Pull("cobblemon:lugia", FEATURED_TIER, 3)
    /**
     * perkBefore is already MAX_PERK, so pulling Ho-Oh always takes the Rogue Point payout path:
     * maxPerkPayout(6) is 200.
     */
    private val HOOH = Pull("cobblemon:hooh", FEATURED_TIER, 8)
    private val LATIAS = Pull("cobblemon:latias", TIER_5, 1)
    private val LATIOS = Pull("cobblemon:latios", TIER_5, null)
    private val TORNADUS = Pull("cobblemon:tornadus", TIER_5, null)
    private val THUNDURUS = Pull("cobblemon:thundurus", TIER_5, 2)
    private val HEATRAN = Pull("cobblemon:heatran", TIER_5, null)
    private val CELEBI = Pull("cobblemon:celebi", TIER_5, 4)
    private val GARCHOMP = Pull("cobblemon:garchomp", 4, 2)
    private val LUCARIO = Pull("cobblemon:lucario", 3, null)
    private val GENGAR_SHINY = Pull("cobblemon:gengar", 3, 3, shiny = true)
    /**
     * copy keeps the species id, so this pull shares Perk and unlock entries with plain LATIAS in
     * Lab.
     */
    private val LATIAS_RADIANT = LATIAS.copy(shiny = true, radiant = true)

    /**
     * nextNatural draws these in order for 10x pulls and wraps modulo the list size. Delphox and
     * Arbok are at Perk 8 with shop tier 0 and 1, so each pays 100 Rogue Points. Pity can replace
     * any draw.
     */
    private val TEN_PULL_FEATURED = listOf(
        Pull("cobblemon:pikachu", 1, 4),
        Pull("cobblemon:arbok", 1, 8),
        Pull("cobblemon:machamp", 2, null),
        Pull("cobblemon:clefable", 3, 2, shiny = true),
        Pull("cobblemon:delphox", 3, 8, shopTier = 0),
        Pull("cobblemon:dragonite", 4, null),
        MEWTWO,
        Pull("cobblemon:tauros", 2, 0),
        TORNADUS.copy(shiny = true, radiant = true),
        Pull("cobblemon:butterfree", 1, 6),
    )

    /**
     * No entry starts at Perk 8, so this batch never produces a payout toast. Beedrill goes from 7
     * to 8.
     */
    private val TEN_PULL_PLAIN = listOf(
        Pull("cobblemon:sandslash", 1, 0),
        Pull("cobblemon:poliwrath", 2, null),
        Pull("cobblemon:ninetales", 1, 2),
        Pull("cobblemon:krookodile", 3, 1),
        Pull("cobblemon:chesnaught", 3, 0, shopTier = 0),
        Pull("cobblemon:tyranitar", 4, null),
        Pull("cobblemon:beedrill", 1, 7),
        Pull("cobblemon:kangaskhan", 2, 3),
        Pull("cobblemon:gallade", 3, null),
        Pull("cobblemon:vaporeon", 2, 5),
    )

    /**
     * Ho-Oh pays 200 and Jolteon (Perk 8, shop tier 1) pays 100, giving a 300 Rogue Point toast if
     * both come out as drawn.
     */
    private val TEN_PULL_POOL = listOf(
        Pull("cobblemon:gyarados", 2, 1),
        HOOH,
        Pull("cobblemon:alakazam", 3, null),
        Pull("cobblemon:raichu", 1, 3),
        HEATRAN,
        Pull("cobblemon:lapras", 2, null),
        Pull("cobblemon:scizor", 4, 0),
        Pull("cobblemon:jolteon", 1, 8),
        Pull("cobblemon:mamoswine", 3, 5),
        Pull("cobblemon:snorlax", 2, 2),
    )

    /**
     * The arguments are entry key, starting Tickets, featured counter and Tier 5 counter. From 62,
     * twelve more non-featured pulls make the featured pull due.
     */
    private val MEWTWO_START = BannerStart("lab-banner", LAB_TICKETS, 62, 20)
    /**
     * With 3 Tickets at 1 each, a single pull is allowed but a 10x pull is refused. Because the
     * featured counter of 74 is already due, the first pull is forced to Mewtwo. After it, the
     * Tier 5 counter is 35, so the next pull is forced from the pool.
     */
    private val MEWTWO_SHORT_START = BannerStart("lab-banner-short", 3L, 74, 34)
    private val LUGIA_START = BannerStart("lab-banner-lugia", 26L, 8, 5)
    /**
     * At 2 Tickets per pull, one 10x pull costs 20 and leaves 5, which is too few for a second
     * one.
     */
    private val HOOH_START = BannerStart("lab-banner-pool", 25L, 0, 0)

    /**
     * singleKey and tenKey are the entry ids that pullReply shows after a successful pull. The
     * starters lambda builds fresh labEntry values on every call, so they reflect the current
     * Lab.perks.
     */
    private val MEWTWO_MOCK = BannerMock(
        row = MEWTWO_BANNER, start = MEWTWO_START,
        featured = MEWTWO, pool = listOf(LATIAS, TORNADUS), tier5PityPull = TIER5_PITY_PULL,
        singles = listOf(GARCHOMP, LUCARIO, LATIAS_RADIANT, MEWTWO), tens = TEN_PULL_FEATURED,
        singleKey = "lab-pull", tenKey = "lab-pull-x10",
        starters = { listOf(mewtwoLab(), latiasT5(), tornadusT5()) },
    )

    private val LUGIA_MOCK = BannerMock(
        row = LUGIA_BANNER, start = LUGIA_START,
        featured = LUGIA, pool = listOf(LATIOS, THUNDURUS), tier5PityPull = TIER5_PITY_PULL,
        singles = listOf(GENGAR_SHINY, THUNDURUS, LUCARIO), tens = TEN_PULL_PLAIN,
        singleKey = "lab-pull-shiny", tenKey = "lab-pull-x10-plain",
        starters = { listOf(lugiaLab(), latiosT5(), thundurusT5()) },
    )

    /**
     * A tier5PityPull of 0 disables Tier 5 pity and hides the Tier 5 row in bannerPage, so this
     * pool is never drawn by pity.
     */
    private val HOOH_MOCK = BannerMock(
        row = HOOH_BANNER, start = HOOH_START,
        featured = HOOH, pool = listOf(LATIAS, LATIOS, TORNADUS, THUNDURUS, HEATRAN, CELEBI), tier5PityPull = 0,
        singles = listOf(HOOH, HEATRAN, GARCHOMP), tens = TEN_PULL_POOL,
        singleKey = "lab-pull-max", tenKey = "lab-pull-x10-pool",
        starters = { listOf(hoohLab(), latiasT5(), latiosT5(), tornadusT5(), thundurusT5(), heatranT5(), celebiT5()) },
    )

    /**
     * This order sets the row and starter order on labPage, and pullReply searches it by row key.
     */
    private val BANNER_MOCKS = listOf(MEWTWO_MOCK, LUGIA_MOCK, HOOH_MOCK)

    private val exchangeMock = ExchangeMock(
        roguePoints = 4_350L,
        tickets = 7,
        usedToday = 13,
        bundles = listOf(1, 10),
    )

    /**
     * With 1,000 Rogue Points, the 1- and 3-Ticket bundles are affordable (300 and 900), but 5 and
     * 10 are refused.
     */
    private val exchangePoorMock = ExchangeMock(
        roguePoints = 1_000L,
        tickets = 0,
        usedToday = 0,
        bundles = listOf(1, 3, 5, 10),
    )

    /**
     * tier_1 starts claimed and tier_3 carries a refusal, so only tier_2 can be traded: 12,480 -
     * 5,000 leaves 7,480.
     */
    private val halloweenMock = HalloweenMock(
        balance = 12_480L,
        offers = listOf(
            HalloweenOfferMock("tier_1", 100, 2_500L, "Win 1 run (you have 4)", claimedAtStart = true),
            HalloweenOfferMock("tier_2", 150, 5_000L, "Win a run at Excursion+, 3 wins (you have 4)"),
            HalloweenOfferMock(
                "tier_3", 250, 7_500L,
                "Win a run at Expedition+, 5 wins (you have 4, best Excursion)",
                "Win a run at Expedition difficulty or higher first.",
            ),
        ),
    )

    /**
     * Clears Lab, restores each mock's balances, offers and toasts, and restarts the batch
     * counter.
     */
    internal fun resetMocks() {
        Lab.clear()
        listOf<MockState>(exchangeMock, exchangePoorMock, halloweenMock).forEach { it.reset() }
        batchSerial = 0
    }

    private fun deliverPage(packet: AdventureMenuStatePacket) {
        TestMenuNet.deliver(packet)
    }

    /**
     * Sends a packet whose first argument is false, while every page packet here passes true.
     */
    private fun closeMenu() {
        TestMenuNet.deliver(AdventureMenuStatePacket(false, 1999999001))
    }

    /**
     * The close packet goes out before the reset, and the reset wipes all progress shared between
     * entries.
     */
    fun closeTest() {
        closeMenu()
        resetMocks()
    }

    /** The lab's Ticket balance, seeded with [start] the first time it is read. */
    private fun wallet(start: Long): Long = Lab.tickets ?: start.also { Lab.tickets = it }

    /**
     * Uses "Ticket" only for exactly 1. %,d groups digits according to the default locale, for
     * example 1,000 Tickets.
     */
    private fun ticketCount(tickets: Int) =
        String.format("%,d %s", tickets, if (tickets == 1) "Ticket" else "Tickets")

    /**
     * The shop tier indexes TIER_MULTIPLIERS after being clamped to 0..6. For example, tier 4
     * gives 2.5 × 1000 = 2500, and -1 or 9 fall back to the ends of the list.
     */
    private fun tierPrice(shopTier: Int): Long =
        (1000L * TIER_MULTIPLIERS[shopTier.coerceIn(0, TIER_MULTIPLIERS.size - 1)]).toLong()

    /** Rogue Points paid for a duplicate that is already at the top Perk. */
    private fun maxPerkPayout(shopTier: Int): Long =
        Math.round(100.0 * (5 + (shopTier - 1).coerceAtLeast(0)) / 5.0)

    /**
     * Example: a 300 Rogue Point total reads "+300 Rogue Points from starters already at Perk 8."
     */
    private fun payoutToast(roguePoints: Long): String =
        String.format("+%,d Rogue Points from starters already at Perk %d.", roguePoints, MAX_PERK)

    /** The Ticket Exchange terms: Rogue Points per Ticket and the daily cap. */
    private fun ticketExchangeTerms(): AdventureRestriction =
        AdventureRestriction("cap:ticketexchange", "$ROGUE_POINTS_PER_TICKET", "$DAILY_TICKET_LIMIT")

    /**
     * Builds a lab starter from the Perk recorded in Lab.perks, or from the pull's perkBefore if
     * none is recorded. A null result counts as not owned.
     */
    private fun labEntry(
        pull: Pull,
        exId: String,
        exName: String,
        exDescription: String,
        nature: String,
        moves: List<String>,
    ): AdventureStarter {
        val perk = Lab.perks[pull.speciesId] ?: pull.perkBefore
        // Sends Perk 0 when not owned. The EX flag is true only for a non-empty EX id at Perk 2 or
        // above, and ownership is perk != null. Both price slots get the same tierPrice.
        return AdventureStarter(
            pull.speciesId, emptyList(), perk ?: 0, MAX_PERK,
            exId, exName, exDescription,
            exId.isNotEmpty() && perk != null && perk >= EX_PERK, 0L,
            nature, moves, 0, 0L,
            tierPrice(pull.shopTier), tierPrice(pull.shopTier), pull.tier,
            perk != null,
            0L,
        )
    }

    private fun mewtwoLab(): AdventureStarter = labEntry(
        MEWTWO, "pressureexmewtwo", "Mewtwo EX",
        "Psystrike hits the target's lower defensive stat (Defense or Sp. Def).", "timid",
        listOf("psystrike", "aurasphere", "icebeam", "recover"),
    )

    private fun lugiaLab(): AdventureStarter = labEntry(
        LUGIA, "multiscaleexlugia", "Lugia EX",
        "The user restores 1/3 of its max HP when it switches out.", "bold",
        listOf("aeroblast", "calmmind", "roost", "psychic"),
    )

    private fun hoohLab(): AdventureStarter = labEntry(
        HOOH, "regeneratorexhooh", "Ho-Oh EX", "At full HP the user takes half damage.", "adamant",
        listOf("sacredfire", "bravebird", "earthquake", "recover"),
    )

    private fun latiasT5(): AdventureStarter = labEntry(
        LATIAS, "levitateexlatias", "Latias EX",
        "Once per battle, the user's Speed rises by one stage when it switches in.", "timid",
        listOf("mistball", "dracometeor", "calmmind", "recover"),
    )

    private fun tornadusT5(): AdventureStarter = labEntry(
        TORNADUS, "defiantextornadus", "Tornadus EX",
        "On switch-in, the user summons strong winds for 2 turns. While it is on the field, ordinary weather can't replace them.",
        "timid", listOf("bleakwindstorm", "heatwave", "nastyplot", "uturn"),
    )

    private fun latiosT5(): AdventureStarter = labEntry(
        LATIOS, "levitateexlatios", "Latios EX",
        "Once per battle, the user's Speed rises by one stage when it switches in.", "timid",
        listOf("lusterpurge", "dracometeor", "calmmind", "recover"),
    )

    private fun thundurusT5(): AdventureStarter = labEntry(
        THUNDURUS, "defiantexthundurus", "Thundurus EX", "On switch-in, the user summons rain for 2 turns.",
        "timid", listOf("wildboltstorm", "thunderbolt", "nastyplot", "grassknot"),
    )

    private fun heatranT5(): AdventureStarter = labEntry(
        HEATRAN, "flashfireexheatran", "Heatran EX",
        "The user's moves never miss, and moves used against it are 10% less accurate.", "modest",
        listOf("magmastorm", "earthpower", "flashcannon", "stealthrock"),
    )

    private fun celebiT5(): AdventureStarter = labEntry(
        CELEBI, "naturalcureexcelebi", "Celebi EX",
        "If your whole party is defeated while Celebi is in it, you redo the battle against the same opponent (random event boss fights too). Once per run.",
        "bold", listOf("gigadrain", "psychic", "leafstorm", "recover"),
    )

    /**
     * Reading wallet here seeds the shared balance with 14 if nothing has set it yet.
     */
    private fun labPage(withBanners: Boolean = true): AdventureMenuStatePacket = AdventureMenuStatePacket(
        true, 1999999001, 18, wallet(LAB_TICKETS), TICKETS,
        runUpgrades = if (withBanners) {
            // Shows each banner's live featured counter once a BannerState exists, and otherwise
            // the start's counter. For example, Mewtwo shows 62 before any pull.
            BANNER_MOCKS.map { bannerRow(it, Lab.banners[it.row.key]?.featured ?: it.start.featuredPity) }
        } else {
            emptyList()
        },
        starters = if (withBanners) BANNER_MOCKS.map { it.starters().first() } else emptyList(),
    )

    /**
     * True only for an action 0 click whose value is 19 and whose str1 is this banner's key.
     */
    private fun opensBanner(click: AdventureActionPacket, banner: AdventureRunUpgrade): Boolean =
        click.action == 0 && click.value == 19 && click.str1 == banner.key

    /**
     * getOrPut keeps the first BannerState created for a key, so a later call with a different
     * start still returns the original state.
     */
    private fun bannerState(mock: BannerMock, start: BannerStart): BannerState =
        Lab.banners.getOrPut(mock.row.key) { BannerState(start) }

    /** The next pull is guaranteed once the counter reaches guaranteedPull - 1; 0 means no pity. */
    private fun pityDue(counter: Int, guaranteedPull: Int): Boolean = guaranteedPull > 0 && counter >= guaranteedPull - 1

    /**
     * Clamps the counter into 0..threshold. With no threshold, it only floors at 0, so a banner
     * without pity shows the raw counter.
     */
    private fun pityLevel(counter: Int, guaranteedPull: Int): Int =
        if (guaranteedPull > 0) counter.coerceIn(0, guaranteedPull) else counter.coerceAtLeast(0)

    /**
     * Copies the banner row with its level replaced by the clamped featured counter.
     */
    private fun bannerRow(mock: BannerMock, featuredPity: Int): AdventureRunUpgrade =
        mock.row.copy(level = pityLevel(featuredPity, mock.row.maxLevel))

    /**
     * Returns null for any packet that is not action 16 for a known banner with a value of 1 or
     * 10. Otherwise it runs the pulls and names the entry to show.
     */
    fun pullReply(payload: class_8710): TestReply? {
        if (payload !is AdventureActionPacket || payload.action != 16) return null
        val mock = BANNER_MOCKS.firstOrNull { it.row.key == payload.str1 } ?: return null
        val ten = payload.value == TEN_PULL
        if (!ten && payload.value != 1) return null
        // Uses the existing state's start, not necessarily mock.start, so a banner opened from the
        // short-Tickets start keeps charging against that start's balance.
        val state = bannerState(mock, mock.start)
        // research returns null when the balance is too low. The banner entry recorded in the
        // state's start is then shown again, carrying the "Not enough Tickets." toast.
        return if (research(mock, state.start, payload.value) { nextNatural(mock, state, ten) } == null) {
            TestReply.Show(state.start.entryKey)
        } else if (ten) {
            TestReply.Show(mock.tenKey)
        } else {
            TestReply.Show(mock.singleKey)
        }
    }

    /**
     * The post-increment moves the scripted position on each draw. A 10x pull calls this ten times
     * and so walks the tens list once from wherever it stopped.
     */
    private fun nextNatural(mock: BannerMock, state: BannerState, ten: Boolean): Pull =
        if (ten) mock.tens[state.tensTaken++ % mock.tens.size]
        else mock.singles[state.singlesTaken++ % mock.singles.size]

    /** Spends Tickets on [count] pulls, applying pity before [natural] draws; null when the balance is too low. */
    private fun research(mock: BannerMock, start: BannerStart, count: Int, natural: () -> Pull): AdventureMenuStatePacket? {
        // Ensures a state exists before counters are read. The wallet is seeded with the start's
        // Tickets if it is still unset.
        val state = bannerState(mock, start)
        val tickets = wallet(start.tickets)
        // The cost is the price per pull times the count. For example, a Ho-Oh 10x pull costs 2 ×
        // 10 = 20.
        val cost = mock.row.nextPrice * count
        // The check runs before any draw, so a refused pull changes no counters, Perks or Tickets.
        if (tickets < cost) {
            Lab.bannerToast = "Not enough Tickets."
            return null
        }
        var payout = 0L
        // List evaluates every pull eagerly and in order, so each draw sees the counters and Perks
        // left by the one before.
        val results = List(count) {
            // Featured pity is checked before Tier 5 pity. When both are due, the featured pull
            // wins and the Tier 5 counter keeps rising.
            val pull = when {
                pityDue(state.featured, mock.row.maxLevel) -> mock.featured
                mock.pool.isNotEmpty() && pityDue(state.tier5, mock.tier5PityPull) ->
                    mock.pool[state.forcedTier5++ % mock.pool.size]
                else -> natural()
            }
            // Each counter resets only on its own tier, otherwise it adds one. A tier 6 pull
            // therefore increases the Tier 5 counter.
            state.featured = if (pull.tier == FEATURED_TIER) 0 else state.featured + 1
            state.tier5 = if (pull.tier == TIER_5) 0 else state.tier5 + 1
            // Perks already recorded in this test override the pull's scripted perkBefore. For
            // example, Garchomp goes 2 → 3 on its first pull and 3 → 4 on its second.
            val current = Lab.perks[pull.speciesId] ?: pull.perkBefore
            val outcome = when {
                current == null -> OUT_NEW
                current >= MAX_PERK -> OUT_MAX
                else -> OUT_PERK
            }
            // A new starter is recorded at Perk 0. An existing one goes up by one and is capped at
            // 8, so a Perk 8 duplicate stays at 8.
            val perkAfter = if (current == null) 0 else (current + 1).coerceAtMost(MAX_PERK)
            Lab.perks[pull.speciesId] = perkAfter
            val unlocksBefore = Lab.unlocks[pull.speciesId] ?: 0
            // Bits accumulate per species, and cosmeticUnlocked is true only when this pull added
            // a bit.
            val unlocksAfter = unlocksBefore or
                (if (pull.shiny || pull.radiant) UNLOCK_SHINY else 0) or
                (if (pull.radiant) UNLOCK_RADIANT else 0)
            Lab.unlocks[pull.speciesId] = unlocksAfter
            // maxPerkPayout is 100 × (5 + max(shopTier - 1, 0)) / 5, rounded. Shop tier 0 or 1
            // pays 100, and tier 6 pays 200.
            val paid = if (outcome == OUT_MAX) maxPerkPayout(pull.shopTier) else 0L
            payout += paid
            pullResult(
                pull.speciesId, pull.tier, outcome, perkAfter, paid,
                pull.shiny, pull.radiant, unlocksAfter != unlocksBefore,
            )
        }
        // The full cost is taken after all draws, and the results page shows the same new balance.
        Lab.tickets = tickets - cost
        val page = pullPage(
            bannerRow(mock, state.featured), tickets - cost, results,
            if (payout > 0L) payoutToast(payout) else "",
        )
        // Stored so that later results entries redisplay this page instead of pulling again.
        Lab.result = page
        return page
    }

    /** Shows the last result, or pulls [showcase] in order, or falls back to the banner page. */
    private fun showResult(mock: BannerMock, showcase: List<Pull>) {
        // The showcase is drawn in order only where pity does not override it, so some showcase
        // pulls may go unused.
        val pulls = showcase.iterator()
        // Falls through twice. The last stored result is shown first. Otherwise a fresh research
        // run is made, and if that is refused for lack of Tickets, the banner page is shown with
        // its toast.
        val page = Lab.result
            ?: research(mock, mock.start, showcase.size) { pulls.next() }
            ?: bannerPage(mock, mock.start)
        deliverPage(page)
    }

    /**
     * Fixed odds rows for display, followed by the exchange terms. The featured row is labelled
     * with the banner's name.
     */
    private fun bannerRestrictions(featuredName: String): List<AdventureRestriction> = listOf(
        AdventureRestriction("tier1", "Tier 1", "39%"),
        AdventureRestriction("tier2", "Tier 2", "29%"),
        AdventureRestriction("tier3", "Tier 3", "20%"),
        AdventureRestriction("tier4", "Tier 4", "8.5%"),
        AdventureRestriction("tier5", "Tier 5", "2.5%"),
        AdventureRestriction("featured", featuredName, "1%"),
        AdventureRestriction("shiny", "Shiny", "1 in 50"),
        AdventureRestriction("radiant", "Radiant", "1 in 150"),
        ticketExchangeTerms(),
    )

    /**
     * Uses the fixed 35 threshold, and bannerPage adds it only for banners whose tier5PityPull is
     * above 0.
     */
    private fun tier5PityRow(count: Int): AdventureRunUpgrade =
        AdventureRunUpgrade("tier5", "Tier 5", "", pityLevel(count, TIER5_PITY_PULL), TIER5_PITY_PULL, 0L)

    private fun bannerPage(mock: BannerMock, start: BannerStart): AdventureMenuStatePacket {
        val state = bannerState(mock, start)
        // Reads and clears the pending toast in one step, so a refusal toast appears on exactly
        // one banner page. Toast kind 2 is sent only when the toast is non-empty.
        val toast = Lab.bannerToast.also { Lab.bannerToast = "" }
        return AdventureMenuStatePacket(
            true, 1999999001, 19, wallet(start.tickets), TICKETS, if (toast.isEmpty()) 0 else 2, toast,
            listOfNotNull(
                bannerRow(mock, state.featured),
                tier5PityRow(state.tier5).takeIf { mock.tier5PityPull > 0 },
            ),
            mock.starters(),
            mock.row.key,
            restrictions = bannerRestrictions(mock.row.name),
        )
    }

    /**
     * Builds one results card. The Perk shown is 0 for new, 8 for max and the new rank for a
     * Perk-up.
     */
    private fun pullResult(
        speciesId: String,
        tier: Int,
        outcome: String,
        perkAfter: Int = 0,
        payout: Long = 0L,
        shiny: Boolean = false,
        radiant: Boolean = false,
        cosmeticUnlocked: Boolean = false,
    ): AdventureStarter {
        // A radiant pull is tagged both shiny and radiant.
        val tags = buildList {
            if (shiny || radiant) add("shiny")
            if (radiant) add("radiant")
        }
        val perkShown = when (outcome) {
            OUT_NEW -> 0
            OUT_MAX -> MAX_PERK
            else -> perkAfter
        }
        // For a Perk-up, the text is the PERK_TEXTS entry at the new rank. For example, rank 3
        // reads "IV Upgrade (10 -> 15)". An out-of-range rank gives an empty string.
        val text = when (outcome) {
            OUT_NEW -> "Unlocked"
            OUT_MAX -> String.format("+%,d Rogue Points", payout)
            else -> PERK_TEXTS.getOrElse(perkAfter) { "" }
        }
        // The outcome string goes into the slot that labEntry fills with the EX description.
        return AdventureStarter(
            speciesId, tags, perkShown, MAX_PERK, "", text, outcome, cosmeticUnlocked,
            0L, "", emptyList(), 0, 0L, 0L, 0L, tier, true, 0L,
        )
    }

    /**
     * Toast kind 1 is sent only when there is a payout toast. The batch id zero-pads the serial to
     * 12 digits and takes a new number on every page.
     */
    private fun pullPage(
        banner: AdventureRunUpgrade,
        tickets: Long,
        results: List<AdventureStarter>,
        toast: String = "",
    ): AdventureMenuStatePacket = AdventureMenuStatePacket(
        true, 1999999001, 20, tickets, TICKETS, if (toast.isEmpty()) 0 else 1, toast,
        listOf(banner), results,
        String.format("7e570000-0000-4000-8000-%012d", ++batchSerial),
        restrictions = listOf(ticketExchangeTerms()),
    )

    private fun dailyLimitToast(): String =
        "Daily limit reached: ${ticketCount(DAILY_TICKET_LIMIT)} a day. Resets at midnight."

    /**
     * An error page with a fixed Rogue Point balance, a kind 2 toast and no bundle rows.
     */
    private fun exchangeFailedPage(): AdventureMenuStatePacket = AdventureMenuStatePacket(
        true, 1999999001, 29, 4_350L, ROGUE_POINT, 2,
        "Could not load the Ticket Exchange. Please try again.",
    )

    /**
     * Each bundle row carries key "tickets:n", today's used count as level, the daily cap as
     * maximum and n × 300 as price. The toast kind is forced to 0 when the toast is empty.
     */
    private fun exchangePage(
        roguePoints: Long,
        tickets: Int,
        usedToday: Int,
        bundles: List<Int>,
        toastKind: Int = 0,
        toast: String = "",
    ): AdventureMenuStatePacket = AdventureMenuStatePacket(
        true, 1999999001, 29, roguePoints, ROGUE_POINT, if (toast.isEmpty()) 0 else toastKind, toast,
        bundles.map { n ->
            AdventureRunUpgrade("tickets:$n", ticketCount(n), "", usedToday, DAILY_TICKET_LIMIT, n * ROGUE_POINTS_PER_TICKET)
        },
        restrictions = listOf(
            AdventureRestriction("tickets", tickets.toString(), ""),
            AdventureRestriction("reset", (System.currentTimeMillis() + RESET_IN_MS).toString(), RESET_LABEL),
            AdventureRestriction("reset_in", "$RESET_IN_MS", ""),
        ),
    )

    /**
     * The Ticket count comes from the shared wallet, so Tickets bought here show up on the banners
     * within the same test, and vice versa.
     */
    private fun openExchange(mock: ExchangeMock) {
        deliverPage(
            exchangePage(
                mock.points, wallet(mock.tickets.toLong()).toInt(), mock.used, mock.bundles,
                mock.toastKind, mock.toast,
            ),
        )
        // Clears the toast after it is delivered, so a result message appears once.
        mock.toastShown()
    }

    /**
     * Ignores everything except action 28. The packet value is the number of Tickets requested.
     */
    private fun exchangeReply(mock: ExchangeMock, payload: class_8710): TestReply? {
        if (payload !is AdventureActionPacket || payload.action != 28) return null
        val tickets = payload.value
        val price = tickets * ROGUE_POINTS_PER_TICKET
        val remaining = (DAILY_TICKET_LIMIT - mock.used).coerceAtLeast(0)
        // The checks run in order: bundle offered, then daily room, then Rogue Points. With 13
        // used, asking for 10 gives "You can exchange 7 more Tickets today." With nothing left,
        // the daily limit toast is shown instead.
        when {
            tickets !in mock.bundles -> mock.say(2, "That exchange is no longer available.")
            tickets > remaining -> mock.say(
                2,
                if (remaining > 0) {
                    String.format("You can exchange %,d more %s today.", remaining, if (remaining == 1) "Ticket" else "Tickets")
                } else {
                    dailyLimitToast()
                },
            )
            mock.points < price -> mock.say(2, "Not enough Rogue Points.")
            else -> {
                // With 4,350 Rogue Points, exchanging 1 Ticket leaves 4,050 and raises the used
                // count to 14.
                mock.points -= price
                Lab.tickets = wallet(mock.tickets.toLong()) + tickets
                mock.used += tickets
                mock.say(1, String.format("Exchanged %,d Rogue Points for %s!", price, ticketCount(tickets)))
            }
        }
        // Every handled request, refused or not, answers Again, and the stored toast shows on the
        // next open.
        return TestReply.Again
    }

    /**
     * Each offer's level is 1 once claimed, its maximum is its Event Tokens and its price is in
     * Rogue Points. The requirement row is marked "met" only when the offer has no refusal text.
     */
    private fun halloweenPage(mock: HalloweenMock): AdventureMenuStatePacket = AdventureMenuStatePacket(
        true, 1999999001, 11, mock.roguePoints, ROGUE_POINT, mock.toastKind, mock.toast,
        mock.offers.map { offer ->
            AdventureRunUpgrade(
                offer.key, "Event Tokens", "Once per player",
                if (offer.claimed) 1 else 0, offer.eventTokens, offer.price,
            )
        },
        restrictions = mock.offers.map { offer ->
            AdventureRestriction("req:${offer.key}", offer.requirement, if (offer.refusal.isEmpty()) "met" else "unmet")
        },
    )

    private fun openHalloween(mock: HalloweenMock) {
        deliverPage(halloweenPage(mock))
        mock.toastShown()
    }

    /**
     * The checks run in order: unknown key, already claimed, refusal text, then balance. A claim
     * marks the offer and deducts its price.
     */
    private fun halloweenReply(mock: HalloweenMock, payload: class_8710): TestReply? {
        if (payload !is AdventureActionPacket || payload.action != 14) return null
        val offer = mock.offers.firstOrNull { it.key == payload.str1 }
        if (offer == null) {
            mock.say(2, "That offer is no longer available.")
        } else {
            when {
                offer.claimed -> mock.say(2, "That offer was already claimed.")
                offer.refusal.isNotEmpty() -> mock.say(2, offer.refusal)
                mock.roguePoints < offer.price -> mock.say(2, "You don't have enough Rogue Points.")
                else -> {
                    offer.claimed = true
                    mock.roguePoints -= offer.price
                    mock.say(1, String.format("Traded %,d Rogue Points for %,d Event Tokens!", offer.price, offer.eventTokens))
                }
            }
        }
        return TestReply.Again
    }

    /** A banner: its page row, start, featured pull, Tier 5 pool, scripted draws and fixture starters. */
    private class BannerMock(
        val row: AdventureRunUpgrade,
        val start: BannerStart,
        val featured: Pull,
        val pool: List<Pull>,
        val tier5PityPull: Int,
        val singles: List<Pull>,
        val tens: List<Pull>,
        val singleKey: String,
        val tenKey: String,
        val starters: () -> List<AdventureStarter>,
    )

    /**
     * The state a banner starts from: the entry id to return to on a refused pull, the seed
     * Tickets and both initial pity counters.
     */
    private class BannerStart(
        val entryKey: String,
        val tickets: Long,
        val featuredPity: Int,
        val tier5Pity: Int,
    )

    /** Per-banner pity counters and scripted draw positions. */
    private class BannerState(val start: BannerStart) {
        /**
         * Copied from the start when the state is created, and afterwards changed only by
         * research.
         */
        var featured = start.featuredPity
        var tier5 = start.tier5Pity
        var singlesTaken = 0
        var tensTaken = 0
        /**
         * Rotates forced Tier 5 pulls through the pool. For example, two forced pulls on Ho-Oh's
         * pool would give Latias and then Latios.
         */
        var forcedTier5 = 0
    }

    /**
     * The constructor values are kept so reset can restore the live points and used count.
     */
    private class ExchangeMock(
        private val roguePoints: Long,
        val tickets: Int,
        private val usedToday: Int,
        val bundles: List<Int>,
    ) : MockState(0, "") {
        var points = roguePoints
        var used = usedToday

        override fun reset() {
            super.reset()
            points = roguePoints
            used = usedToday
        }
    }

    /**
     * reset restores the balance and returns each offer to its claimedAtStart flag.
     */
    private class HalloweenMock(private val balance: Long, val offers: List<HalloweenOfferMock>) : MockState(0, "") {
        var roguePoints = balance

        override fun reset() {
            super.reset()
            roguePoints = balance
            offers.forEach { it.claimed = it.claimedAtStart }
        }
    }

    private class HalloweenOfferMock(
        val key: String,
        val eventTokens: Int,
        val price: Long,
        val requirement: String,
        val refusal: String = "",
        val claimedAtStart: Boolean = false,
    ) {
        var claimed = claimedAtStart
    }

    /** Lab progress shared by all lab entries until the test closes. */
    private object Lab {
        /**
         * Null means no entry has read the wallet yet. The first wallet call stores its start
         * value here.
         */
        var tickets: Long? = null
        /**
         * Keyed by banner row key, so each banner keeps one state until clear.
         */
        val banners = HashMap<String, BannerState>()
        /**
         * Keyed by species id. Entries here take precedence over a pull's perkBefore in both
         * labEntry and research.
         */
        val perks = HashMap<String, Int>()
        val unlocks = HashMap<String, Int>()
        /**
         * While set, showResult displays this page instead of pulling again.
         */
        var result: AdventureMenuStatePacket? = null
        /**
         * Set by a refused pull and consumed by the next bannerPage.
         */
        var bannerToast = ""

        fun clear() {
            tickets = null
            banners.clear()
            perks.clear()
            unlocks.clear()
            result = null
            bannerToast = ""
        }
    }

    /** A mock with a pending toast that is cleared once shown and restored on reset. */
    private abstract class MockState(private val startToastKind: Int, private val startToast: String) {
        /**
         * Only say, toastShown and reset can change these, because the setters are private.
         */
        var toastKind = startToastKind
            private set
        var toast = startToast
            private set

        /**
         * Stores a toast to show with the next page. A later say replaces it.
         */
        fun say(kind: Int, text: String) {
            toastKind = kind
            toast = text
        }

        fun toastShown() {
            toastKind = 0
            toast = ""
        }

        /**
         * Subclasses call super.reset() and then restore their own balances.
         */
        open fun reset() {
            toastKind = startToastKind
            toast = startToast
        }
    }

    /** A single draw: species, tier, Perk before the pull, and its cosmetic flags. */
    private data class Pull(
        val speciesId: String,
        val tier: Int,
        val perkBefore: Int?,
        val shopTier: Int = tier,
        val shiny: Boolean = false,
        val radiant: Boolean = false,
    )
}
