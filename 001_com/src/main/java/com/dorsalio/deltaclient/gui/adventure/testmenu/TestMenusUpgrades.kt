/*
 * Builds a catalogue of mocked shop and starter-upgrade screens for a test menu and feeds them to
 * the client as if a server had sent them. Each entry's open lambda builds an
 * AdventureMenuStatePacket through the page builders, which all funnel into state() so every page
 * shares one container id, currency name and default balance, then hands it to
 * TestMenuNet.deliver; onClose sends a closed packet for that same container. The opens predicates
 * and reply functions read incoming AdventureActionPacket presses (action 0 is navigation, 17 a
 * cosmetic toggle, 22 an ability pick) and map them to a TestReply or another entry key. The only
 * mutable state is shopShown, written by the shop entries and restored by resetMocks, which
 * shopNoExchangeOpens reads.
 */
package com.dorsalio.deltaclient.gui.adventure.testmenu

import com.dorsalio.deltaclient.network.adventure.AdventureActionPacket
import com.dorsalio.deltaclient.network.adventure.AdventureMaskOption
import com.dorsalio.deltaclient.network.adventure.AdventureMenuStatePacket
import com.dorsalio.deltaclient.network.adventure.AdventureMove
import com.dorsalio.deltaclient.network.adventure.AdventureRestriction
import com.dorsalio.deltaclient.network.adventure.AdventureRunUpgrade
import com.dorsalio.deltaclient.network.adventure.AdventureStarter
import net.minecraft.class_8710

/**
 * Test menu entries for the Upgrades shop pages: the shop hub, the Starter Upgrades list, the Starter
 * Detail page and the sub-pages reached from it. All starters, items and abilities shown here are mocked.
 */
object TestMenusUpgrades {

    /**
     * Object properties initialise in textual order, and entries comes first, so building this
     * list must only read const vals or call functions that return lambdas (backTo,
     * deoxysToggles). References to DEOXYS, ABILITIES, OGERPON_MASKS and the other later vals sit
     * inside open lambdas and run only when an entry is opened. Read directly while the list is
     * being built, they would still be null. For example, the DEOXYS.name toasts work because they
     * are evaluated at open time.
     */
    val entries = listOf(
        // Shop hub (page 1)
        TestMenu(
            SHOP_KEY, "Shop", page = 1,
            open = { shopShown = SHOP_KEY; deliverPage(shopPage(ticketExchange = true)) },
            close = { closeMenu() },
        ),
        // Shop without the Ticket Exchange row; closing it marks the regular shop as shown again.
        TestMenu(
            SHOP_NO_EXCHANGE_KEY, "Shop (Ticket Exchange off)", open = {
            shopShown = SHOP_NO_EXCHANGE_KEY; deliverPage(shopPage(ticketExchange = false))
        }, close = {
            shopShown = SHOP_KEY; closeMenu()
        }, shows = 1, navigatesHere = ::shopNoExchangeOpens
        ),
        // The shop hub with the retired Run Upgrades warning toast.
        TestMenu(
            "upgrades-run-upgrades", "Run Upgrades (retired)", page = 2,
            open = { shopShown = SHOP_KEY; deliverPage(shopPage(ticketExchange = true, toastKind = 2, toast = RUN_UPGRADES_RETIRED_TOAST)) },
            close = { closeMenu() },
        ),
        // Starter Upgrades (page 3)
        TestMenu(
            "upgrades-starters", "Starter Upgrades", page = 3,
            open = { deliverPage(startersPage()) }, close = { closeMenu() },
        ),
        // The same page for a player who owns no starter upgrades yet.
        TestMenu(
            "upgrades-starters-fresh", "Starter Upgrades (new player)", shows = 3,
            open = { deliverPage(freshStartersPage()) }, close = { closeMenu() },
        ),
        // Starter Detail (page 4)
        TestMenu(
            "upgrades-detail", "Starter Detail", page = 4,
            open = { deliverPage(garchompDetailPage()) }, close = { closeMenu() },
        ),
        TestMenu(
            "upgrades-detail-locked", "Starter Detail (locked preview)", shows = 4,
            open = { deliverPage(mewtwoDetailPage()) }, close = { closeMenu() }, navigatesHere = ::mewtwoDetailOpens,
        ),
        TestMenu(
            "upgrades-detail-perk0", "Starter Detail (Perk 0)", shows = 4,
            open = { deliverPage(charizardDetailPage()) }, close = { closeMenu() }, navigatesHere = ::charizardDetailOpens,
        ),
        // The Radiant toggle cycles between the maxed, radiant-off and radiant-on entries.
        TestMenu(
            "upgrades-detail-maxed", "Starter Detail (Perk 8, radiant)", shows = 4, open = {
            deliverPage(deoxysDetailPage(radiant = true))
        }, close = { closeMenu() }, navigatesHere = ::deoxysDetailOpens,
            reply = deoxysToggles("upgrades-detail-radiant-off", shiny = TestReply.Again)
        ),
        TestMenu(
            "upgrades-detail-radiant-off", "Starter Detail (radiant turned off)", shows = 4,
            open = { deliverPage(deoxysDetailPage(radiant = false, toast = "Radiant off for ${DEOXYS.name}.")) },
            close = { closeMenu() }, reply = deoxysToggles("upgrades-detail-radiant-on", shiny = TestReply.None),
        ),
        TestMenu(
            "upgrades-detail-radiant-on", "Starter Detail (radiant turned on)", shows = 4, open = {
            deliverPage(deoxysDetailPage(radiant = true, toast = "Radiant on for ${DEOXYS.name}."))
        }, close = { closeMenu() },
            reply = deoxysToggles("upgrades-detail-radiant-off", shiny = TestReply.Show("upgrades-detail-maxed"))
        ),
        // Ogerpon's detail page with the current mask as its item row.
        TestMenu(
            "upgrades-detail-ogerpon", "Starter Detail (Ogerpon)", shows = 4,
            open = { deliverPage(ogerponDetailPage(itemRow = true)) }, close = { closeMenu() },
            navigatesHere = ::ogerponDetailOpens
        ),
        // The same page without an item row.
        TestMenu(
            "upgrades-detail-ogerpon-legacy", "Starter Detail (Ogerpon, Choose Mask)", shows = 4,
            open = { deliverPage(ogerponDetailPage(itemRow = false)) }, close = { closeMenu() }),
        TestMenu(
            "upgrades-natures", "Natures", page = 5,
            open = { deliverPage(starterPage(5, garchomp())) }, close = { closeMenu() },
        ),
        TestMenu(
            "upgrades-natures-locked", "Natures (locked preview)", shows = 5,
            open = { deliverPage(starterPage(5, mewtwoLocked())) }, close = { closeMenu() }, navigatesHere = ::mewtwoNaturesOpens,
            reply = backTo(4, "upgrades-detail-locked"),
        ),
        TestMenu(
            "upgrades-move-types", "Move Types", page = 6,
            open = { deliverPage(starterPage(6, garchomp())) }, close = { closeMenu() },
        ),
        TestMenu(
            "upgrades-move-types-locked", "Move Types (locked preview)", shows = 6,
            open = { deliverPage(starterPage(6, mewtwoLocked())) }, close = { closeMenu() },
            navigatesHere = ::mewtwoMoveTypesOpens, reply = ::lockedNavigationReply,
        ),
        TestMenu(
            "upgrades-move-list", "Move List", page = 7,
            open = { deliverPage(starterPage(7, garchomp(), selectedMoveType = "normal", moves = GARCHOMP_NORMAL_MOVES)) },
            close = { closeMenu() },
        ),
        TestMenu(
            "upgrades-move-list-locked", "Move List (locked preview)", shows = 7,
            open = { deliverPage(starterPage(7, mewtwoLocked(), selectedMoveType = "psychic", moves = MEWTWO_PSYCHIC_MOVES)) },
            close = { closeMenu() }, reply = backTo(6, "upgrades-move-types-locked"),
        ),
        // The EV page (page 16) reads its current and target spreads from the passive description.
        TestMenu(
            "upgrades-evs", "Edit EVs", page = 16,
            open = { deliverPage(starterPage(16, garchomp().copy(abilityDescription = evPayload(listOf(252, 252, 0, 0, 4, 0), listOf(0, 252, 0, 0, 4, 252), tier = GARCHOMP.tier)))) },
            close = { closeMenu() },
        ),
        TestMenu(
            "upgrades-evs-locked", "Edit EVs (locked preview)", shows = 16,
            open = { deliverPage(starterPage(16, mewtwoLocked().let { it.copy(abilityDescription = evPayload(listOf(0, 0, 0, 252, 4, 252), listOf(0, 0, 0, 252, 4, 252), tier = MEWTWO.tier)) })) },
            close = { closeMenu() }, navigatesHere = ::mewtwoEvsOpens, reply = backTo(4, "upgrades-detail-locked"),
        ),
        TestMenu(
            "upgrades-abilities", "Abilities", page = 23,
            open = {
                val upgrades = listOf(abilityRow("sandveil", hidden = false, current = false), abilityRow("roughskin", hidden = true, current = true))
                deliverPage(starterPage(23, garchomp(), runUpgrades = upgrades))
            },
            close = { closeMenu() },
        ),
        // Three abilities with a balance too low to buy them.
        TestMenu(
            "upgrades-abilities-poor", "Abilities (three, low balance)", shows = 23,
            open = {
                val upgrades = listOf(
                    abilityRow("steadfast", hidden = false, current = false),
                    abilityRow("innerfocus", hidden = false, current = true),
                    abilityRow("justified", hidden = true, current = false),
                )
                deliverPage(starterPage(23, lucario(), balance = 3_200, toastKind = 2, toast = NOT_ENOUGH_TOAST, runUpgrades = upgrades))
            },
            close = { closeMenu() }, reply = ::abilityReply,
        ),
        TestMenu(
            "upgrades-abilities-locked", "Abilities (locked preview)", shows = 23,
            open = {
                val upgrades = listOf(abilityRow("pressure", hidden = false, current = true), abilityRow("unnerve", hidden = true, current = false))
                deliverPage(starterPage(23, mewtwoLocked(), runUpgrades = upgrades))
            },
            close = { closeMenu() }, navigatesHere = ::mewtwoAbilitiesOpens, reply = backTo(4, "upgrades-detail-locked"),
        ),
        // Item change (page 25)
        TestMenu(
            "upgrades-item", "Change Item", page = 25,
            open = { deliverPage(garchompItemPage()) }, close = { closeMenu() },
        ),
        TestMenu(
            "upgrades-item-perk0", "Change Item (below Perk 1)", shows = 25,
            open = { deliverPage(charizardItemPage()) }, close = { closeMenu() }, navigatesHere = ::charizardItemOpens,
            reply = backTo(4, "upgrades-detail-perk0"),
        ),
        TestMenu(
            "upgrades-item-ogerpon", "Change Item (Ogerpon masks)", shows = 25,
            open = { deliverPage(ogerponItemPage()) }, close = { closeMenu() }, navigatesHere = ::ogerponItemOpens,
            reply = backTo(4, "upgrades-detail-ogerpon"),
        ),
        TestMenu(
            "upgrades-item-locked", "Change Item (locked preview)", shows = 25, open = {
            deliverPage(mewtwoItemPage())
        }, close = { closeMenu() }, navigatesHere = ::mewtwoItemOpens, reply = backTo(4, "upgrades-detail-locked")
        ),
        // Mask picker (page 15)
        TestMenu(
            "upgrades-mask", "Choose a Mask", page = 15,
            open = { deliverPage(maskPage(ogerpon(), currentMask = "hearthflame")) },
            close = { closeMenu() }, reply = backTo(4, "upgrades-detail-ogerpon-legacy"),
        ),
        TestMenu(
            "upgrades-mask-locked", "Choose a Mask (locked preview)", shows = 15,
            open = { deliverPage(maskPage(ogerponLocked(), currentMask = "")) }, close = { closeMenu() },
        ),
    )

    // The shop entry shown last; the no-exchange entry only counts as opened while it is the one shown.
    private var shopShown = SHOP_KEY

    /**
     * The two shop keys double as the values stored in shopShown, so they must stay equal to the
     * keys of the first two entries.
     */
    private const val SHOP_KEY = "upgrades-shop"
    private const val SHOP_NO_EXCHANGE_KEY = "upgrades-shop-no-exchange"
    private const val ROGUE_POINT = "Rogue Point"
    /**
     * Default balance for every page built through state(); only freshStartersPage (0) and the
     * poor-abilities entry (3,200) override it.
     */
    private const val BALANCE = 12_480L
    /**
     * Perk levels run from 0 to MAX_PERK inclusive, which matches the nine entries of PERK_TEXTS
     * (indices 0..8). starter() clamps unlocked perks into this range.
     */
    private const val MAX_PERK = 8
    /**
     * A starter's canIntegrate flag turns true from this perk on, and PERK_TEXTS index 2 is the
     * matching "EX Passive" step. For example, perk 1 gives false and perk 3 gives true.
     */
    private const val EX_PERK = 2
    /**
     * Base for EV and item-change prices; tierPrice multiplies it by TIER_MULTIPLIERS, so the
     * prices range from 1,000 to 3,500.
     */
    private const val BASE_UPGRADE_PRICE = 1_000L
    /**
     * Ability prices apply only to rows that are not current; the current ability row is always
     * priced 0 by abilityRow.
     */
    private const val REGULAR_ABILITY_PRICE = 2_500L
    private const val HIDDEN_ABILITY_PRICE = 4_000L
    /**
     * Charged for every held item and Mega Stone row except the current one, which is free.
     */
    private const val STARTING_ITEM_PRICE = 1_500L
    /**
     * These four values are the same numbers that the row builders write as literal tiers: held
     * items 0, Mega Stones 1, masks 2 and the default-item row 3.
     */
    private const val KIND_ITEM = 0
    private const val KIND_MEGA = 1
    private const val KIND_MASK = 2
    private const val KIND_DEFAULT = 3
    /**
     * Used both as starter aspects and as cosmetic keys. RADIANT is also compared with str2 of a
     * toggle press in deoxysToggles.
     */
    private const val SHINY = "shiny"
    private const val RADIANT = "radiant"
    /**
     * Shown with toastKind 2 on the shop hub; NOT_ENOUGH_TOAST below uses the same kind on the
     * low-balance abilities page.
     */
    private const val RUN_UPGRADES_RETIRED_TOAST = "Run Upgrades are retired; your party's Luck boosts the odds now. Update DeltaClient."
    private const val NOT_ENOUGH_TOAST = "You don't have enough Rogue Point."

    /** Container id of the menu under test. */
    private const val MENU_ID = 1_999_999_001

    /**
     * Restores shopShown to the regular shop so that a no-exchange shop opened earlier doesn't
     * make shopNoExchangeOpens match in the next run.
     */
    internal fun resetMocks() {
        shopShown = SHOP_KEY
    }

    /**
     * Every open lambda passes its page through here, so all mocked pages reach the client the
     * same way.
     */
    private fun deliverPage(packet: AdventureMenuStatePacket) = TestMenuNet.deliver(packet)
    /**
     * Uses the same MENU_ID as state(), so the close packet addresses the container the open pages
     * were sent to. Every entry's onClose calls this.
     */
    private fun closeMenu() = TestMenuNet.deliver(AdventureMenuStatePacket(active = false, sessionId = MENU_ID))

    // True when the press is a navigation (action 0) to the given page for the given starter.
    private fun opensStarter(packet: AdventureActionPacket, page: Int, starterKey: String) =
        packet.action == 0 && packet.value == page && packet.str1 == starterKey

    /** The packet as a navigation action (action 0), or null. */
    private fun navigation(payload: class_8710): AdventureActionPacket? =
        (payload as? AdventureActionPacket)?.takeIf { it.action == 0 }

    // Replies with the given entry when a navigation goes to the page without a starter key.
    private fun backTo(page: Int, entryKey: String): (class_8710) -> TestReply? =
        { payload ->
            navigation(payload)?.takeIf { it.value == page && it.str1.isBlank() }?.let { TestReply.Show(entryKey) }
        }

    // A cosmetic toggle (action 17): Radiant shows the next entry, anything else gets the shiny reply.
    private fun deoxysToggles(radiantNext: String, shiny: TestReply): (class_8710) -> TestReply? =
        { payload ->
            (payload as? AdventureActionPacket)?.takeIf { it.action == 17 }?.let {
                // Any action-17 press whose str2 isn't "radiant" gets the shiny reply, whatever
                // cosmetic it names. Presses with other actions return null from the outer takeIf.
                if (it.str2 == RADIANT) TestReply.Show(radiantNext) else shiny
            }
        }

    /**
     * getValue throws NoSuchElementException for an id missing from ABILITIES, so every id passed
     * here must be a key of that map.
     */
    private fun abilityRow(id: String, hidden: Boolean, current: Boolean): AdventureRunUpgrade {
        val (name, description) = ABILITIES.getValue(id)
        // Worked prices: a current row costs 0 and has choice 1. A hidden non-current row gets
        // tier 1 and 4,000, a regular one tier 0 and 2,500. On the low-balance page, 3,200 is
        // above 2,500 and below 4,000.
        return AdventureRunUpgrade(
            key = id, name = name, description = description,
            level = if (current) 1 else 0,
            maxLevel = if (hidden) 1 else 0,
            nextPrice = if (current) 0 else if (hidden) HIDDEN_ABILITY_PRICE else REGULAR_ABILITY_PRICE,
        )
    }

    /** The row that restores the paste's own item; it costs nothing. */
    private fun defaultItemRow(item: String, current: Boolean) = AdventureRunUpgrade(
        key = "", name = "Default item", description = item,
        level = if (current) 1 else 0, maxLevel = 3, nextPrice = 0,
    )

    /** One row per pool item; the current item is marked and free. */
    private fun heldItemRows(current: String?, notFullyEvolved: Boolean = false, hasMask: Boolean = false) = ITEM_POOL
        .filter { !it.notFullyEvolvedOnly || notFullyEvolved }
        .filter { !(hasMask && it.id == "cobblemon:life_orb") }  // Ogerpon's Life Orb is offered among the mask rows
        .map { item ->
            val current = item.id == current
            // Held-item rows always use tier 0 and store the item id as description. A row is free
            // and marked only when its id equals the current item, so passing null marks none.
            AdventureRunUpgrade(
                key = item.id, name = item.name, description = item.id,
                level = if (current) 1 else 0, maxLevel = 0,
                nextPrice = if (current) 0 else STARTING_ITEM_PRICE,
            )
        }

    /** One Mega Stone row per stone; the icon is `minecraft:paper#<custom model data>#<name>`. */
    private fun megaStoneRows(stones: List<Stone>, current: String? = null) = stones.map { stone ->
        val key = "mega:${stone.id}"
        // This val shadows the String? parameter. The comparison on its right still reads the
        // parameter, because the new name isn't in scope until the declaration ends. A current
        // value must therefore be given with its "mega:" prefix, for example "mega:garchompite".
        val current = key == current
        // Mega rows use tier 1 and carry the paper icon string as description, built from the
        // stone's customModelData and name.
        AdventureRunUpgrade(
            key = key, name = stone.name,
            description = "minecraft:paper#${stone.customModelData}#${stone.name}",
            level = if (current) 1 else 0, maxLevel = 1,
            nextPrice = if (current) 0 else STARTING_ITEM_PRICE,
        )
    }

    /** One row per Ogerpon mask; only the current one is marked. */
    private fun maskRows(current: String) = OGERPON_MASKS.map { mask ->
        AdventureRunUpgrade(
            key = mask.key, name = mask.name, description = mask.icon,
            level = if (mask.key == current) 1 else 0, maxLevel = 2, nextPrice = 0,
        )
    }

    /** The EX passive each mask grants. */
    private fun maskPassiveRows() = OGERPON_MASKS.map { mask ->
        val ex = EX_PASSIVES.getValue(mask.ex)
        // The restriction key is the mask key, so each passive row lines up with the mask row or
        // mask option of the same key. getValue throws if a mask names an ex id missing from
        // EX_PASSIVES.
        AdventureRestriction(token = mask.key, name = ex.name, description = ex.description)
    }

    /**
     * Used on the item pages of starters below Perk 1: Charizard at perk 0 and the locked Mewtwo.
     */
    private fun itemLockedRow() =
        AdventureRestriction(token = "item:locked", name = "Perk 1", description = "Unlocks at Perk 1")

    // ----- page builders ------------------------------------------------------------------------

    private fun state(
        page: Int,
        balance: Long = BALANCE,
        toastKind: Int = 0,
        toast: String = "",
        runUpgrades: List<AdventureRunUpgrade> = emptyList(),
        starters: List<AdventureStarter> = emptyList(),
        selectedStarter: String = "",
        selectedMoveType: String = "",
        moves: List<AdventureMove> = emptyList(),
        restrictions: List<AdventureRestriction> = emptyList(),
        maskOptions: List<AdventureMaskOption> = emptyList(),
    ) = AdventureMenuStatePacket(
        active = true, sessionId = MENU_ID, page = page,
        balance = balance, currencyName = ROGUE_POINT,
        toastKind = toastKind, toast = toast,
        runUpgrades = runUpgrades, starters = starters,
        selectedStarter = selectedStarter,
        selectedMoveType = selectedMoveType, moves = moves, restrictions = restrictions,
        maskOptions = maskOptions,
    )

    /**
     * Wraps state() for a single starter: the starters list holds only this one, and
     * selectedStarter is its speciesId, which is the paste key. All other arguments pass through
     * unchanged.
     */
    private fun starterPage(
        page: Int, starter: AdventureStarter,
        balance: Long = BALANCE, toastKind: Int = 0, toast: String = "",
        runUpgrades: List<AdventureRunUpgrade> = emptyList(),
        selectedMoveType: String = "", moves: List<AdventureMove> = emptyList(),
        restrictions: List<AdventureRestriction> = emptyList(),
        maskOptions: List<AdventureMaskOption> = emptyList(),
    ) = state(
        page, balance, toastKind = toastKind, toast = toast, runUpgrades = runUpgrades,
        starters = listOf(starter), selectedStarter = starter.speciesId,
        selectedMoveType = selectedMoveType, moves = moves, restrictions = restrictions,
        maskOptions = maskOptions,
    )

    /** The base upgrade price scaled by the tier's multiplier. */
    private fun tierPrice(tier: Int): Long = (BASE_UPGRADE_PRICE * TIER_MULTIPLIERS[tier.coerceIn(0, TIER_MULTIPLIERS.lastIndex)]).toLong()

    /**
     * A starter row built from a paste. Locked starters are always at perk 0; `customMoves` replaces the
     * paste's moves when not empty.
     */
    private fun starter(
        paste: Paste, perk: Int, unlocked: Boolean = true, nature: String = paste.nature, customMoves: List<String> = emptyList(),
        cosmeticMask: Long = 0, aspects: List<String> = emptyList(),
        /** Which EX passive the row carries; defaults to the paste's own. */
        exId: String = paste.ex,
    ): AdventureStarter {
        // getValue throws if exId isn't a key of EX_PASSIVES; the default is the paste's own ex,
        // and Ogerpon can override it with a mask's passive.
        val ex = EX_PASSIVES.getValue(exId)
        // Locked starters get level 0 whatever perk is passed; unlocked ones are clamped. For
        // example, perk 12 becomes 8 and perk -1 becomes 0.
        val level = if (unlocked) perk.coerceIn(0, MAX_PERK) else 0
        // ifEmpty falls back to the paste's moves, while customMoveCount below counts only the
        // custom list. A starter with no custom moves therefore reports 0 even though currentMoves
        // holds four entries.
        val moves = customMoves.ifEmpty { paste.moves }
        // evPrice and changeItemPrice both come from the paste tier. For Garchomp (tier 4) that is
        // 1,000 × 2.5 = 2,500; for Mewtwo (tier 6) it is 1,000 × 3.5 = 3,500.
        return AdventureStarter(
            speciesId = paste.key, aspects = aspects,
            levelUpgrades = level, maxLevelUpgrades = MAX_PERK,
            abilityId = exId, abilityName = ex.name, abilityDescription = ex.description,
            abilityOwned = level >= EX_PERK,
            abilityPrice = 0,
            nature = nature, currentMoves = moves, customMoveCount = customMoves.size,
            levelPrice = 0,
            movePrice = tierPrice(paste.tier), naturePrice = tierPrice(paste.tier),
            tier = paste.tier,
            unlocked = unlocked,
            unlockPrice = cosmeticMask,
        )
    }

    /**
     * Garchomp is always shiny at perk 4 with GARCHOMP_CUSTOM_MOVES (customMoveCount 4). Only the
     * starters page passes cosmeticMask 1; the detail, natures, EV, ability and item pages keep 0.
     */
    private fun garchomp(
        cosmeticMask: Long = 0,
    ) = starter(GARCHOMP, 4, customMoves = GARCHOMP_CUSTOM_MOVES, aspects = listOf(SHINY), cosmeticMask = cosmeticMask)
    /**
     * Locked at level 0, so canIntegrate is false, and its pages act as the locked previews.
     */
    private fun mewtwoLocked() = starter(MEWTWO, 0, unlocked = false)
    /**
     * The custom set differs from LUCARIO's paste only in the last move, so customMoveCount is 4.
     */
    private fun lucario() = starter(LUCARIO, 3, customMoves = listOf("swordsdance", "closecombat", "extremespeed", "bulletpunch"))

    /** Ogerpon wearing the Hearthflame Mask, so it carries that mask's passive. */
    private fun ogerpon(): AdventureStarter = starter(OGERPON, 3, exId = "moldbreakerexogerpon")
    /**
     * Unlike ogerpon(), the locked version keeps the paste's own ex, defiantexogerpon.
     */
    private fun ogerponLocked(): AdventureStarter = starter(OGERPON, 0, unlocked = false)

    /**
     * The index of each text is its perk level, so entry 0 is perk 0 and entry 8 is MAX_PERK.
     */
    private val PERK_TEXTS = listOf(
        "Unlock the starter", "Starting item", "EX Passive",
        "IV Upgrade (10 -> 15)", "IV Upgrade (15 -> 20)", "Level Upgrade (75 -> 80)",
        "IV Upgrade (20 -> 25)", "Level Upgrade (80 -> 85)", "IV Upgrade (25 -> 31)",
    )

    /**
     * Produces keys "perk0" to "perk8" with display names "Perk 0" to "Perk 8".
     */
    private fun perkLadder(): List<AdventureRestriction> = PERK_TEXTS.mapIndexed { level, text ->
        AdventureRestriction("perk$level", "Perk $level", text)
    }

    /** The Starter Detail rows: the perk ladder, then cosmetics, then the current ability and item if given. */
    private fun detailRows(
        cosmetics: List<String>,
        currentAbility: Pair<String, Boolean>?,
        /** Item name and icon. */
        itemRow: Pair<String, String>?,
    ): List<AdventureRestriction> {
        // The perk rows always come first, so detail pages carry nine rows before any cosmetic,
        // ability or item row.
        val rows = perkLadder().toMutableList()
        // Any cosmetic other than RADIANT is labelled "Shiny", and the key keeps the raw cosmetic
        // id, for example "cosmetic:radiant".
        rows += cosmetics.map { AdventureRestriction("cosmetic:$it", if (it == RADIANT) "Radiant" else "Shiny", "") }
        // The ability row is added only when a pair is given. Its description is "hidden" for a
        // hidden ability and empty otherwise, so Deoxys and Ogerpon, which pass null, get no
        // ability row.
        currentAbility?.let { (name, hidden) -> rows += AdventureRestriction("ability:current", name, if (hidden) "hidden" else "") }
        // A null itemRow adds nothing; "None" with an empty icon still adds a row.
        itemRow?.let { (label, icon) -> rows += AdventureRestriction("item:current", label, icon) }
        // For Garchomp the list ends up as the 9 perk rows, then "cosmetic:shiny", then
        // "ability:current", then "item:current": 12 rows.
        return rows
    }

    /** The EV row payload: `<current EVs>;<second EV list>;<tier price>`, EVs comma-separated. */
    private fun evPayload(current: List<Int>, list: List<Int>, tier: Int): String =
        current.joinToString(",") + ";" + list.joinToString(",") + ";" + tierPrice(tier)

    /**
     * The shop hub is page 1; the only difference between the two shop entries is the single
     * "cap:ticketexchange" restriction row.
     */
    private fun shopPage(ticketExchange: Boolean, toastKind: Int = 0, toast: String = "") = state(
        1, toastKind = toastKind, toast = toast,
        restrictions = if (ticketExchange) listOf(AdventureRestriction("cap:ticketexchange", "Ticket Exchange", "")) else emptyList(),
    )

    /**
     * The full roster of 22 starters in paste order, with a mix of perks, locked rows and
     * cosmetics.
     */
    private fun startersPage(): AdventureMenuStatePacket {
        // Cosmetic pairings here: cosmeticMask 1 goes with the shiny aspect alone, and 3 with
        // shiny plus radiant.
        val starters = listOf(
            starter(CHARIZARD, 0), starter(BLASTOISE, 3, aspects = listOf(SHINY), cosmeticMask = 1), starter(VENUSAUR, 1),
            starter(PIKACHU, 2), starter(NINETALES, 0, unlocked = false),
            starter(SYLVEON, 5, nature = "calm", aspects = listOf(SHINY, RADIANT), cosmeticMask = 3),
            starter(CHANDELURE, 0, unlocked = false), lucario(),
            starter(GENGAR, 8, customMoves = listOf("shadowball", "sludgewave", "focusblast", "trick")), starter(SNORLAX, 0, unlocked = false),
            starter(SCIZOR, 2), starter(GARDEVOIR, 0, unlocked = false),
            garchomp(cosmeticMask = 1),
            starter(DRAGONITE, 1), starter(TYRANITAR, 0, unlocked = false),
            starter(METAGROSS, 0, unlocked = false), starter(LATIOS, 0, unlocked = false),
            starter(HEATRAN, 7, nature = "calm"), mewtwoLocked(), starter(LUGIA, 0, unlocked = false),
            starter(DEOXYS, 8, aspects = listOf(SHINY, RADIANT), cosmeticMask = 3),
            ogerpon(),
        )
        // Uses the default BALANCE and no selected starter, since state() defaults selectedStarter
        // to empty.
        return state(
            3,
            starters = starters,
        )
    }

    /** The starters page with no balance: the first three starters unlocked at perk 0, the rest locked. */
    private fun freshStartersPage(): AdventureMenuStatePacket {
        // Only these three come unlocked, at perk 0, so each has level 0 and canIntegrate false.
        val first = listOf(CHARIZARD, BLASTOISE, VENUSAUR).map { starter(it, 0) }
        // The remaining 19 pastes, all locked; 3 plus 19 gives the same 22 starters as
        // startersPage.
        val rest = listOf(
            PIKACHU, NINETALES, SYLVEON, CHANDELURE, LUCARIO, GENGAR, SNORLAX, SCIZOR, GARDEVOIR,
            GARCHOMP, DRAGONITE, TYRANITAR, METAGROSS, LATIOS, HEATRAN, MEWTWO, LUGIA, DEOXYS, OGERPON,
        ).map { starter(it, 0, unlocked = false) }
        // A balance of 0 overrides BALANCE for the new-player view.
        return state(3, balance = 0, starters = first + rest)
    }

    /**
     * Garchomp's detail shows the shiny cosmetic, Rough Skin as its hidden current ability, and
     * Leftovers as its current item.
     */
    private fun garchompDetailPage() = starterPage(
        4, garchomp(),
        restrictions = detailRows(listOf(SHINY), "Rough Skin" to true, "Leftovers" to "cobblemon:leftovers"),
    )

    /**
     * The locked preview still lists an ability and a "None" item row with an empty icon, but no
     * cosmetics.
     */
    private fun mewtwoDetailPage() = starterPage(
        4, mewtwoLocked(),
        restrictions = detailRows(emptyList(), "Pressure" to false, "None" to ""),
    )

    /**
     * Charizard at perk 0 is unlocked but below EX_PERK, so canIntegrate is false.
     */
    private fun charizardDetailPage() = starterPage(
        4, starter(CHARIZARD, 0),
        restrictions = detailRows(emptyList(), "Blaze" to false, "None" to ""),
    )

    /** Deoxys at perk 8; a non-empty toast is shown as toast kind 1. */
    private fun deoxysDetailPage(radiant: Boolean, toast: String = ""): AdventureMenuStatePacket {
        // Only the starter's aspects follow the radiant flag; the cosmetic rows below always list
        // both shiny and radiant.
        val aspects = if (radiant) listOf(SHINY, RADIANT) else listOf(SHINY)
        // With toast "Radiant on for Deoxys." the page gets toastKind 1; with the default empty
        // toast it gets toastKind 0.
        return starterPage(
            4, starter(DEOXYS, 8, aspects = aspects),
            toastKind = if (toast.isEmpty()) 0 else 1, toast = toast,
            restrictions = detailRows(listOf(SHINY, RADIANT), null, "Life Orb" to "cobblemon:life_orb"),
        )
    }

    /** Ogerpon's detail page; with `itemRow` the Hearthflame Mask is shown as the current item. */
    private fun ogerponDetailPage(itemRow: Boolean): AdventureMenuStatePacket {
        // first throws NoSuchElementException if OGERPON_MASKS loses its "hearthflame" entry.
        val hearthflame = OGERPON_MASKS.first { it.key == "hearthflame" }
        // With itemRow false, detailRows gets null for both ability and item, leaving only the
        // nine perk rows.
        return starterPage(
            4, ogerpon(),
            restrictions = detailRows(emptyList(), null, if (itemRow) hearthflame.name to hearthflame.icon else null),
        )
    }

    /** The mask picker, page 15. */
    private fun maskPage(starter: AdventureStarter, currentMask: String): AdventureMenuStatePacket {
        // Every mask becomes an option, and the flag is true only for the key equal to
        // currentMask. An empty currentMask selects none, since no mask key is empty; "none" is a
        // real key.
        return starterPage(
            15, starter,
            maskOptions = OGERPON_MASKS.map { AdventureMaskOption(it.key, it.name, it.aspect, it.key == currentMask) },
            restrictions = maskPassiveRows(),
        )
    }
    /**
     * Matches only a navigation to page 1 with an empty str1 (isEmpty, so whitespace doesn't
     * match) while the no-exchange shop is the one last shown. Opening either other shop entry
     * sets shopShown back to SHOP_KEY, and then this never matches.
     */
    private fun shopNoExchangeOpens(packet: AdventureActionPacket): Boolean =
        packet.action == 0 &&
                packet.value == 1 && packet.str1.isEmpty() &&
                shopShown == SHOP_NO_EXCHANGE_KEY
    /**
     * These one-line predicates fix the page and starter key, so a press counts only when its str1
     * is exactly that paste key. For example, opening page 4 for Mewtwo needs action 0, value 4
     * and str1 "cobblemon:mewtwo".
     */
    private fun mewtwoDetailOpens(packet: AdventureActionPacket) = opensStarter(packet, 4, MEWTWO.key)
    private fun charizardDetailOpens(packet: AdventureActionPacket) = opensStarter(packet, 4, CHARIZARD.key)
    private fun deoxysDetailOpens(packet: AdventureActionPacket) = opensStarter(packet, 4, DEOXYS.key)
    private fun ogerponDetailOpens(packet: AdventureActionPacket) = opensStarter(packet, 4, OGERPON.key)
    private fun mewtwoNaturesOpens(packet: AdventureActionPacket) = opensStarter(packet, 5, MEWTWO.key)
    private fun mewtwoMoveTypesOpens(packet: AdventureActionPacket) = opensStarter(packet, 6, MEWTWO.key)
    /**
     * Navigation replies from the locked Move Types page. Presses that aren't action-0
     * AdventureActionPackets give null.
     */
    private fun lockedNavigationReply(payload: class_8710): TestReply? = navigation(payload)?.let { packet ->
        when {
            // Page 7 is matched without checking str1, so any navigation to the move list shows
            // the locked Mewtwo list.
            packet.value == 7 -> TestReply.Show("upgrades-move-list-locked")
            // Going back to page 4 must carry a blank starter key, the same rule backTo uses.
            packet.value == 4 && packet.str1.isBlank() -> TestReply.Show("upgrades-detail-locked")
            else -> null
        }
    }
    /**
     * The remaining predicates follow the same pattern for the EV page (16), the abilities page
     * (23) and the item page (25).
     */
    private fun mewtwoEvsOpens(packet: AdventureActionPacket) = opensStarter(packet, 16, MEWTWO.key)
    private fun mewtwoAbilitiesOpens(packet: AdventureActionPacket) = opensStarter(packet, 23, MEWTWO.key)
    private fun charizardItemOpens(packet: AdventureActionPacket) = opensStarter(packet, 25, CHARIZARD.key)
    private fun ogerponItemOpens(packet: AdventureActionPacket) = opensStarter(packet, 25, OGERPON.key)
    private fun mewtwoItemOpens(packet: AdventureActionPacket) = opensStarter(packet, 25, MEWTWO.key)

    /** An ability pick (action 22): Justified shows the page again, any other pick gets no reply page. */
    private fun abilityReply(payload: class_8710): TestReply? {
        // Payloads of any other type fall through to null.
        val packet = payload as? AdventureActionPacket
        // Only action 22 replies. A pick whose str2 is "justified" gets TestReply.Again and every
        // other pick TestReply.None.
        return if (packet != null && packet.action == 22)
            if (packet.str2 == "justified") TestReply.Again else TestReply.None else null
    }

    /** Charizard at perk 0: the item perk is not owned yet, so the page carries the locked row. */
    private fun charizardItemPage() = starterPage(
        25, starter(CHARIZARD, 0),
        restrictions = listOf(itemLockedRow()),
        runUpgrades = listOf(defaultItemRow(CHARIZARD.item, true)) + heldItemRows(null) + megaStoneRows(
            listOf(Stone("charizarditex", "Charizardite X", 26004), Stone("charizarditey", "Charizardite Y", 26022)),
        ),
    )
    private fun garchompItemPage() = starterPage(
        25, garchomp(),
        runUpgrades = listOf(defaultItemRow(GARCHOMP.item, false)) + heldItemRows("cobblemon:leftovers") + megaStoneRows(listOf(Stone("garchompite", "Garchompite", 26027))),
    )

    /** Ogerpon's item page: the masks first, then the held items without Life Orb. */
    private fun ogerponItemPage() = starterPage(
        25, ogerpon(),
        runUpgrades = listOf(defaultItemRow(OGERPON.item, false)) + maskRows(current = "hearthflame") + heldItemRows(null, hasMask = true),
        restrictions = maskPassiveRows(),
    )

    private fun mewtwoItemPage() = starterPage(
        25, mewtwoLocked(),
        runUpgrades = listOf(defaultItemRow(MEWTWO.item, true)) + heldItemRows(null) + megaStoneRows(
            listOf(Stone("mewtwonitex", "Mewtwonite X", 26006), Stone("mewtwonitey", "Mewtwonite Y", 26007)),
        ),
        restrictions = listOf(itemLockedRow()),
    )

    /**
     * Name and description of one EX passive, looked up by id in EX_PASSIVES.
     */
    private class Ex(val name: String, val description: String)
    /**
     * customModelData goes into the paper icon string built by megaStoneRows.
     */
    private class Stone(val id: String, val name: String, val customModelData: Int)
    /**
     * key identifies the mask in rows and options, aspect goes into AdventureMaskOption, icon
     * becomes a row description, and ex names its passive in EX_PASSIVES.
     */
    private class Mask(val key: String, val name: String, val aspect: String, val icon: String, val ex: String)
    /**
     * notFullyEvolvedOnly rows are kept by heldItemRows only when its notFullyEvolved argument is
     * true.
     */
    private class PoolItem(val id: String, val name: String, val notFullyEvolvedOnly: Boolean = false)
    /**
     * A starter template: tier indexes TIER_MULTIPLIERS, ex must be a key of EX_PASSIVES, and item
     * feeds the default-item row.
     */
    private class Paste(
        val key: String, val name: String, val tier: Int,
        val ex: String, val nature: String, val moves: List<String>,
        /** The paste's own held item, or empty. */
        val item: String = "",
    )

    // ----- canned data (MOCK) --------------------------------------------------------------------

    /** Upgrade price multiplier per paste tier. */
    private val TIER_MULTIPLIERS = listOf(1.0, 1.0, 1.5, 2.0, 2.5, 3.0, 3.5)

    /**
     * Every Paste.ex, Mask.ex and exId override must appear here, because starter() and
     * maskPassiveRows read with getValue, which throws on a missing key.
     */
    private val EX_PASSIVES = mapOf(
        "blazeexcharizard" to Ex("Charizard EX", "Fire-type attacks hit the target's lower defensive stat (Defense or Sp. Def)."),
        "torrentexblastoise" to Ex("Blastoise EX", "Contact moves deal 30% less damage to the user."),
        "chlorophyllexvenusaur" to Ex("Venusaur EX", "Using Solar Beam, Growth or Weather Ball sets harsh sunlight right before the move."),
        "staticexpikachu" to Ex("Pikachu EX", "All of the user's attacks get the same-type attack bonus."),
        "droughtexninetales" to Ex("Ninetales EX", "While the sun is out, opposing Pokemon lose 1/16 of their max HP at the end of each turn."),
        "pixilateexsylveon" to Ex("Sylveon EX", "Landing a Fairy-type attack has a 50% chance to raise the user's Sp. Atk by one stage."),
        "flashfireexchandelure" to Ex("Chandelure EX", "While the user is at full HP, its Fire-type moves gain +1 priority."),
        "justifiedexlucario" to Ex("Lucario EX", "On switch-in, lowers each foe's Attack and Sp. Atk by one stage."),
        "cursedbodyexgengar" to Ex("Gengar EX", "The user is not grounded: Ground-type moves, entry hazards and terrain do not reach it."),
        "thickfatexsnorlax" to Ex("Snorlax EX", "Eating a Berry raises the user's Defense by one stage."),
        "technicianexscizor" to Ex("Scizor EX", "Flying-type attacks get the same-type attack bonus."),
        "traceexgardevoir" to Ex("Gardevoir EX", "The user takes damage only from direct attacks."),
        "roughskinexgarchomp" to Ex("Garchomp EX", "The user's Speed is 50% higher while it has a status condition, and paralysis doesn't lower it (Quick Feet)."),
        "multiscaleexdragonite" to Ex("Dragonite EX", "The user's Dragon-type moves deal neutral damage to Fairy-types."),
        "sandstreamextyranitar" to Ex("Tyranitar EX", "The user's Defense is 50% higher in a sandstorm."),
        "clearbodyexmetagross" to Ex("Metagross EX", "Once per battle, the user's Defense rises by one stage when it switches in."),
        "levitateexlatios" to Ex("Latios EX", "Once per battle, the user's Speed rises by one stage when it switches in."),
        "flashfireexheatran" to Ex("Heatran EX", "The user's moves never miss, and moves used against it are 10% less accurate."),
        "pressureexmewtwo" to Ex("Mewtwo EX", "Psystrike hits the target's lower defensive stat (Defense or Sp. Def)."),
        "multiscaleexlugia" to Ex("Lugia EX", "The user restores 1/3 of its max HP when it switches out."),
        "pressureexdeoxys" to Ex("Deoxys EX", "Depends on the user's forme. Normal: Psychic-type moves hit Dark types for normal damage. Attack: knocking out a foe with an attack raises its higher attacking stat by one stage. Defense: it ignores other Pokemon's stat changes. Speed: its attacks deal 30% more damage if no other Pokemon has used a move yet that turn (a foe that switched or couldn't move doesn't count)."),
        "defiantexogerpon" to Ex("Ogerpon EX", "The user's Grass-type moves deal 30% more damage."),
        // The passives granted by Ogerpon's masks.
        "waterabsorbexogerpon" to Ex("Ogerpon-Wellspring EX", "The user's Water-type moves deal 30% more damage."),
        "sturdyexogerpon" to Ex("Ogerpon-Cornerstone EX", "The user's Rock-type moves deal 30% more damage."),
        "moldbreakerexogerpon" to Ex("Ogerpon-Hearthflame EX", "The user's Fire-type moves deal 30% more damage."),
        "cursedbodyexogerpon" to Ex("Ogerpon-Shadowcrest EX", "The user's Ghost-type moves deal 30% more damage."),
        "voltabsorbexogerpon" to Ex("Ogerpon-Stormpeak EX", "The user's Electric-type moves deal 30% more damage."),
    )

    /**
     * Paste arguments are positional: key, name, tier, ex id, nature, moves. Only Charizard,
     * Garchomp, Mewtwo and Ogerpon-free entries differ in item, and just Charizard, Garchomp and
     * Mewtwo set one.
     */
    private val CHARIZARD = Paste("cobblemon:charizard", "Charizard", 0, "blazeexcharizard", "timid", listOf("flamethrower", "airslash", "focusblast", "roost"), item = "cobblemon:heavy_duty_boots")
    private val BLASTOISE = Paste("cobblemon:blastoise", "Blastoise", 0, "torrentexblastoise", "bold", listOf("scald", "icebeam", "rapidspin", "protect"))
    private val VENUSAUR = Paste("cobblemon:venusaur", "Venusaur", 0, "chlorophyllexvenusaur", "modest", listOf("gigadrain", "sludgebomb", "sleeppowder", "synthesis"))
    /**
     * Tiers rise through the roster from 0 to 6. Tier 1 still prices at 1,000, tier 2 at 1,500,
     * tier 3 at 2,000 and tier 5 at 3,000.
     */
    private val PIKACHU = Paste("cobblemon:pikachu", "Pikachu", 1, "staticexpikachu", "jolly", listOf("volttackle", "irontail", "quickattack", "brickbreak"))
    private val NINETALES = Paste("cobblemon:ninetales", "Ninetales", 1, "droughtexninetales", "timid", listOf("flamethrower", "solarbeam", "nastyplot", "willowisp"))
    private val SYLVEON = Paste("cobblemon:sylveon", "Sylveon", 2, "pixilateexsylveon", "modest", listOf("hypervoice", "mysticalfire", "calmmind", "protect"))
    private val CHANDELURE = Paste("cobblemon:chandelure", "Chandelure", 2, "flashfireexchandelure", "timid", listOf("shadowball", "flamethrower", "energyball", "trick"))
    private val LUCARIO = Paste("cobblemon:lucario", "Lucario", 3, "justifiedexlucario", "adamant", listOf("swordsdance", "closecombat", "extremespeed", "meteormash"))
    private val GENGAR = Paste("cobblemon:gengar", "Gengar", 3, "cursedbodyexgengar", "timid", listOf("shadowball", "sludgewave", "focusblast", "nastyplot"))
    private val SNORLAX = Paste("cobblemon:snorlax", "Snorlax", 3, "thickfatexsnorlax", "careful", listOf("bodyslam", "curse", "rest", "sleeptalk"))
    private val SCIZOR = Paste("cobblemon:scizor", "Scizor", 3, "technicianexscizor", "adamant", listOf("bulletpunch", "uturn", "swordsdance", "knockoff"))
    private val GARDEVOIR = Paste("cobblemon:gardevoir", "Gardevoir", 3, "traceexgardevoir", "timid", listOf("moonblast", "psychic", "calmmind", "mysticalfire"))
    private val GARCHOMP = Paste("cobblemon:garchomp", "Garchomp", 4, "roughskinexgarchomp", "jolly", listOf("earthquake", "outrage", "stoneedge", "firefang"), item = "cobblemon:focus_sash")
    private val DRAGONITE = Paste("cobblemon:dragonite", "Dragonite", 4, "multiscaleexdragonite", "adamant", listOf("dragondance", "extremespeed", "earthquake", "firepunch"))
    private val TYRANITAR = Paste("cobblemon:tyranitar", "Tyranitar", 4, "sandstreamextyranitar", "adamant", listOf("stoneedge", "crunch", "earthquake", "dragondance"))
    private val METAGROSS = Paste("cobblemon:metagross", "Metagross", 4, "clearbodyexmetagross", "jolly", listOf("meteormash", "zenheadbutt", "earthquake", "bulletpunch"))
    private val LATIOS = Paste("cobblemon:latios", "Latios", 5, "levitateexlatios", "timid", listOf("dracometeor", "psyshock", "surf", "recover"))
    private val HEATRAN = Paste("cobblemon:heatran", "Heatran", 5, "flashfireexheatran", "modest", listOf("magmastorm", "earthpower", "flashcannon", "stealthrock"))
    /**
     * Mewtwo's paste item is Life Orb, which its item page shows as the current default-item row.
     */
    private val MEWTWO = Paste("cobblemon:mewtwo", "Mewtwo", 6, "pressureexmewtwo", "timid", listOf("psystrike", "icebeam", "aurasphere", "calmmind"), item = "cobblemon:life_orb")
    private val LUGIA = Paste("cobblemon:lugia", "Lugia", 6, "multiscaleexlugia", "bold", listOf("aeroblast", "icebeam", "calmmind", "roost"))
    private val DEOXYS = Paste("cobblemon:deoxys", "Deoxys", 6, "pressureexdeoxys", "naive", listOf("psychoboost", "superpower", "extremespeed", "icebeam"))
    /**
     * Ogerpon's paste has no item, so its default-item row has an empty description.
     */
    private val OGERPON = Paste("cobblemon:ogerpon", "Ogerpon", 6, "defiantexogerpon", "jolly", listOf("ivycudgel", "hornleech", "knockoff", "swordsdance"))

    /**
     * Replaces Garchomp's paste moves on every Garchomp page, so customMoveCount is 4 there.
     */
    private val GARCHOMP_CUSTOM_MOVES = listOf("swordsdance", "earthquake", "dragonclaw", "stoneedge")

    /**
     * List order sets the order of mask rows, mask passives and mask options. The "none" entry
     * uses the Life Orb id as its icon and the paste's own passive, which is why heldItemRows
     * drops Life Orb when hasMask is true.
     */
    private val OGERPON_MASKS = listOf(
        Mask("shadowcrest", "Shadowcrest Mask", "shadowcrest", "minecraft:paper#2161#Shadowcrest Mask", "cursedbodyexogerpon"),
        Mask("hearthflame", "Hearthflame Mask", "hearthflame", "minecraft:paper#1323#Hearthflame Mask", "moldbreakerexogerpon"),
        Mask("wellspring", "Wellspring Mask", "wellspring", "minecraft:paper#1326#Wellspring Mask", "waterabsorbexogerpon"),
        Mask("cornerstone", "Cornerstone Mask", "cornerstone", "minecraft:paper#1322#Cornerstone Mask", "sturdyexogerpon"),
        Mask("stormpeak", "Stormpeak Mask", "stormpeak", "minecraft:paper#1324#Stormpeak Mask", "voltabsorbexogerpon"),
        Mask("none", "Life Orb (No Mask)", "", "cobblemon:life_orb", "defiantexogerpon"),
    )

    // Eviolite is only offered to starters that are not fully evolved.
    private val ITEM_POOL = listOf(
        PoolItem("cobblemon:leftovers", "Leftovers"), PoolItem("cobblemon:choice_band", "Choice Band"),
        PoolItem("cobblemon:choice_specs", "Choice Specs"), PoolItem("cobblemon:heavy_duty_boots", "Heavy-Duty Boots"),
        PoolItem("cobblemon:life_orb", "Life Orb"), PoolItem("cobblemon:assault_vest", "Assault Vest"),
        PoolItem("cobblemon:toxic_orb", "Toxic Orb"), PoolItem("cobblemon:flame_orb", "Flame Orb"),
        PoolItem("cobblemon:eviolite", "Eviolite", notFullyEvolvedOnly = true), PoolItem("cobblemon:rocky_helmet", "Rocky Helmet"),
        PoolItem("cobblemon:loaded_dice", "Loaded Dice"),
    )

    // Ability id to display name and description.
    private val ABILITIES = mapOf(
        "sandveil" to ("Sand Veil" to "Boosts the Pok\u00e9mon's evasiveness in a sandstorm."),
        "roughskin" to ("Rough Skin" to "The Pok\u00e9mon's rough skin damages attackers that make direct contact with it."),
        "steadfast" to ("Steadfast" to "The Pok\u00e9mon's determination boosts its Speed stat every time it flinches."),
        "innerfocus" to ("Inner Focus" to "The Pok\u00e9mon's intense focus prevents it from flinching or being affected by Intimidate."),
        "justified" to ("Justified" to "When the Pok\u00e9mon is hit by a Dark-type attack, its Attack stat is boosted by its sense of justice."),
        "pressure" to ("Pressure" to "Puts other Pok\u00e9mon under pressure, causing them to expend more PP to use their moves."),
        "unnerve" to ("Unnerve" to "Unnerves opposing Pok\u00e9mon and makes them unable to eat Berries."),
    )

    /**
     * Shown on page 7 with selectedMoveType "normal", and every row's second field is "normal" to
     * match. The other numbers are passed to AdventureMove as they stand.
     */
    private val GARCHOMP_NORMAL_MOVES = listOf(
        AdventureMove("tackle", "normal", 0, 35, 40, 100), AdventureMove("scaryface", "normal", 2, 10, 0, 100),
        AdventureMove("swordsdance", "normal", 2, 20, 0, -1), AdventureMove("roar", "normal", 2, 20, 0, -1),
        AdventureMove("protect", "normal", 2, 10, 0, -1), AdventureMove("substitute", "normal", 2, 10, 0, -1),
        AdventureMove("endure", "normal", 2, 10, 0, -1), AdventureMove("sleeptalk", "normal", 2, 10, 0, -1),
        AdventureMove("facade", "normal", 0, 20, 70, 100), AdventureMove("gigaimpact", "normal", 0, 5, 150, 90),
        AdventureMove("hyperbeam", "normal", 1, 5, 150, 90), AdventureMove("takedown", "normal", 0, 20, 90, 85),
        AdventureMove("bodyslam", "normal", 0, 15, 85, 100), AdventureMove("round", "normal", 1, 15, 60, 100),
        AdventureMove("snore", "normal", 1, 15, 50, 100), AdventureMove("terablast", "normal", 1, 10, 80, 100),
    )
    /**
     * The locked move-list preview pairs this list with selectedMoveType "psychic", and every row
     * carries that same type.
     */
    private val MEWTWO_PSYCHIC_MOVES = listOf(
        AdventureMove("confusion", "psychic", 1, 25, 50, 100), AdventureMove("psybeam", "psychic", 1, 20, 65, 100),
        AdventureMove("psychic", "psychic", 1, 10, 90, 100), AdventureMove("psystrike", "psychic", 1, 10, 100, 100),
        AdventureMove("futuresight", "psychic", 1, 10, 120, 100), AdventureMove("psychocut", "psychic", 0, 20, 70, 100),
        AdventureMove("amnesia", "psychic", 2, 20, 0, -1), AdventureMove("calmmind", "psychic", 2, 20, 0, -1),
        AdventureMove("recover", "psychic", 2, 5, 0, -1), AdventureMove("reflect", "psychic", 2, 20, 0, -1),
        AdventureMove("lightscreen", "psychic", 2, 30, 0, -1), AdventureMove("psyshock", "psychic", 1, 10, 80, 100),
        AdventureMove("zenheadbutt", "psychic", 0, 15, 80, 90), AdventureMove("storedpower", "psychic", 1, 10, 20, 100),
        AdventureMove("expandingforce", "psychic", 1, 10, 80, 100), AdventureMove("rest", "psychic", 2, 5, 0, -1),
        AdventureMove("teleport", "psychic", 2, 20, 0, -1), AdventureMove("psychicterrain", "psychic", 2, 10, 0, -1),
    )
}
