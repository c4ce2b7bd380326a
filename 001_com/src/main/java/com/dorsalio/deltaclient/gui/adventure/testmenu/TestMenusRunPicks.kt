/*
 * Drives the adventure run screens (run summaries, item and buff roulettes, item picks, wild
 * claims and replace prompts) from a fixed set of test entries instead of live server data. Each
 * entry's onOpen builds packets from the Mon, ItemEntry and buff tables below and passes them to
 * TestMenuNet.deliver. Its onClose delivers matching open=false packets. Its reply maps the
 * client's outgoing AdventureActionPacket to a TestReply, often a Show naming another entry's key,
 * so screens chain into flows. A few mutable fields carry a choice from one screen to the next in
 * a chain. resetMocks returns them to defaults; closeDuos, closeDuosReplacePick and stepMsLeft
 * call it.
 */
package com.dorsalio.deltaclient.gui.adventure.testmenu

import com.dorsalio.deltaclient.gui.adventure.AdventureClientHooks
import com.dorsalio.deltaclient.network.adventure.AdventureActionPacket
import com.dorsalio.deltaclient.network.adventure.AdventureAttemptPlayer
import com.dorsalio.deltaclient.network.adventure.AdventureBuff
import com.dorsalio.deltaclient.network.adventure.AdventureDuosOffer
import com.dorsalio.deltaclient.network.adventure.AdventureDuosRunPacket
import com.dorsalio.deltaclient.network.adventure.AdventureItemPickMember
import com.dorsalio.deltaclient.network.adventure.AdventureItemPickPacket
import com.dorsalio.deltaclient.network.adventure.AdventureMenuStatePacket
import com.dorsalio.deltaclient.network.adventure.AdventurePokecardsPacket
import com.dorsalio.deltaclient.network.adventure.AdventureReplacePickPacket
import com.dorsalio.deltaclient.network.adventure.AdventureRouletteOffer
import com.dorsalio.deltaclient.network.adventure.AdventureRoulettePacket
import com.dorsalio.deltaclient.network.adventure.AdventureRunSummaryNote
import com.dorsalio.deltaclient.network.adventure.AdventureRunSummaryPacket
import com.dorsalio.deltaclient.network.adventure.AdventureRunSummaryRestriction
import com.dorsalio.deltaclient.network.adventure.AdventureSoloClaimPacket
import com.dorsalio.deltaclient.network.adventure.AdventureTeamMember
import java.util.UUID
import net.minecraft.class_310
import net.minecraft.class_8710

/**
 * Test menus for item and buff roulettes, item picks, wild claims,
 * replace-a-party-member prompts and the run-summary screen, in both
 * solo and Duos variants.
 */
object TestMenusRunPicks {

    /**
     * Each KEY_ constant is used both as an entry's key and as the target of TestReply.Show in
     * other replies, so one rename changes both ends of a chain.
     */
    private const val KEY_DUOS_CLAIM = "run-duos-claim"
    private const val KEY_DUOS_CLAIM_TAKEN = "run-duos-claim-taken"
    private const val KEY_ROULETTE_ITEM = "run-roulette-item"
    private const val KEY_DUOS_ROULETTE_ITEM = "run-duos-item-pick"
    private const val KEY_DUOS_ITEM_WAIT = "run-duos-item-wait"
    private const val KEY_ITEM_PICK = "run-item-pick"
    private const val KEY_ITEM_PICK_DUOS = "run-item-pick-duos"
    /**
     * Item name chosen on a roulette that leads into an item pick. rouletteReply sets it, the
     * item-pick openers read it with a fallback name, and both itemPickMenu's onClose and
     * resetMocks clear it to null.
     */
    private var pickedItem: String? = null
    /**
     * The buff id shown as marked on the Duos partner screen. markReply overwrites it with the
     * clicked id and resetMocks restores DEFAULT_PARTNER_MARK, which holds the same starting
     * value.
     */
    private var partnerMark = "ko_boost"
    private const val DEFAULT_PARTNER_MARK = "ko_boost"
    /**
     * The wild offer taken in a Duos claim. claimReply sets it, and replaceDuos and claimWaitCard
     * read it. Its starting string equals ID_SALAMENCE, the value resetMocks restores.
     */
    private var duosTakeId = "5b1d7e3a-2c9f-4a61-8d0e-3f7a9c2b6e14"
    /**
     * Which claim screen led into run-replace-duos. replaceDuos uses it both as the back target
     * and to choose between closing and showing the claim-wait screen.
     */
    private var duosTakeFrom = KEY_DUOS_CLAIM

    /**
     * Absolute wall-clock deadline shared by chained Duos screens. 0 means unarmed: the next
     * stepMsLeft call arms it.
     */
    private var stepDeadlineAt = 0L

    /**
     * Default Rogue Point balance in the menu-state packet. The redeemed summary shows BALANCE +
     * 5456 = 23906.
     */
    private const val BALANCE = 18450L
    private const val ROGUE_POINT = "Rogue Point"
    /**
     * When a cards() count reaches POKECARD_MAX, the packet's next-card time is replaced by -1.
     * POKECARD_PERIOD_MS is 21,600,000 ms, that is 6 hours.
     */
    private const val POKECARD_MAX = 4
    private const val POKECARD_PERIOD_MS = 21_600_000L
    private const val STEP_MS = 90_000L
    private const val ITEM_PICK_TITLE = "Which Pokemon gets it?"
    /**
     * 24-bit RGB text colours for the item-pick title. Only the Blank Mega Stone pick and the
     * alpha pick use the coloured variants.
     */
    private const val ITEM_PICK_WHITE = 0xFFFFFF
    private const val BLANK_MEGA_STONE_RGB = 0x4DFFF9
    private const val EPIC_RGB = 0xB45CFF
    /**
     * Fixed deadline for the alpha item pick. It is passed straight through, not via stepMsLeft,
     * so it does not count down across screens.
     */
    private const val ALPHA_CLAIM_MS = 71_000L

    private const val BLANK_MEGA_STONE = "Blank Mega Stone"
    private const val CANT_MEGA_EVOLVE = "Can't Mega Evolve"
    private const val DAILY_TASK_NOTE = "Claim it on the Rogue Path before midnight (UTC)."
    private const val WEEKLY_TASK_NOTE = "Claim it on the Rogue Path before Monday 00:00 (UTC)."
    private const val PARTNER_NAME = "Misty"

    /**
     * Fixed partner identity used in every Duos packet and partner summary. FALLBACK_SELF_UUID is
     * used only when no client player is available.
     */
    private val PARTNER_UUID = UUID.fromString("8f0e5b8a-3c1d-4e2b-9a7f-2d6c1b4e5f60")
    private val FALLBACK_SELF_UUID = UUID.fromString("0f4c2a6e-9b1d-4e83-a5c7-3d8f6b2e1a09")

    /**
     * Offer and party ids are plain strings sent in packets. claimReply compares the returned id
     * against ID_TYRANITAR only, so every other id maps to Salamence.
     */
    private const val ID_SALAMENCE = "5b1d7e3a-2c9f-4a61-8d0e-3f7a9c2b6e14"
    private const val ID_TYRANITAR = "a4c8e2f1-7d3b-4e95-b6a0-1c9d5e8f2a37"
    private const val ID_METAGROSS = "c7e1a9d4-3b6f-4c28-9a5e-8d2f1b7c4e60"
    private const val ID_SCIZOR = "e2f6b8c3-9a1d-4f57-8c3b-6a0e4d9f1b25"
    private const val ID_AGGRON = "9d3a5c7e-1f8b-4a26-b4d9-2e6c8a0f3d71"

    private const val ID_GARCHOMP = "1a7c3e9f-5b2d-4c80-9e6a-4f1b8d3c7a92"
    private const val ID_LUCARIO = "3c9e5a1b-7d4f-4e62-8a0c-6b3d9f5e1c48"
    private const val ID_GENGAR = "6e2a8c4d-0f7b-4a39-b5e1-9c4f2a8d6e03"
    private const val ID_DRAGONITE = "8b4d0f6a-2c9e-4b17-a3f5-1d6e8b2c4f59"
    private const val ID_GYARADOS = "2f8b4d0c-6a3e-4d75-9b1f-7e2a5c9d3b86"
    private const val ID_TOGEKISS = "4a0c6e2f-8b5d-4f93-a7c1-3e9b6d2f8a14"
    private const val ID_FERROTHORN = "7c5e1a3b-9d6f-4b28-8e4a-5f0c2b7d9e61"

    private const val ID_PORYGON2 = "b3d9f5a1-6c2e-4a84-9f7b-0e5c3a8d1f26"
    private const val ID_DUSCLOPS = "d5f1b7c3-8e4a-4c06-a2d9-7b1e5f0c3a48"

    /**
     * set() packs a Mon's battle set into one pipe-separated string, for example "set|85|Rough
     * Skin|jolly|31,31,31,31,31,31|0,252,4,0,0,252|earthquake,dragonclaw,swordsdance,stealthrock".
     * It is shown as detail or description text.
     */
    private val GARCHOMP = Mon("cobblemon:garchomp", "Garchomp", listOf("male"),
        "cobblemon:life_orb", set(85, "Rough Skin", "jolly", 31, "0,252,4,0,0,252",
            "earthquake,dragonclaw,swordsdance,stealthrock"))
    private val LUCARIO = Mon("cobblemon:lucario", "Lucario", listOf("male"),
        "cobblemon:leftovers##Leftovers+", set(75, "Justified", "adamant", 20,
            "4,252,0,0,0,252", "closecombat,extremespeed,meteormash,swordsdance"))
    private val GENGAR = Mon("cobblemon:gengar", "Gengar", listOf("female"),
        "cobblemon:choice_specs", set(75, "Cursed Body", "timid", 20,
            "0,0,0,252,4,252", "shadowball,sludgebomb,focusblast,nastyplot"))
    /**
     * Including "shiny" in aspects makes Mon.shiny true, so the label becomes "Shiny Dragonite"
     * wherever label is used.
     */
    private val DRAGONITE = Mon("cobblemon:dragonite", "Dragonite", listOf("shiny", "male"),
        "cobblemon:heavy_duty_boots", set(75, "Multiscale", "adamant", 20,
            "252,252,0,0,4,0", "dragondance,extremespeed,earthquake,firepunch"))
    private val GYARADOS = Mon("cobblemon:gyarados", "Gyarados", listOf("female"),
        "cobblemon:leftovers", set(80, "Intimidate", "jolly", 25,
            "4,252,0,0,0,252", "waterfall,dragondance,icefang,earthquake"))
    private val TOGEKISS = Mon("cobblemon:togekiss", "Togekiss", listOf("female"),
        "cobblemon:heavy_duty_boots", set(75, "Serene Grace", "timid", 20,
            "4,0,0,252,0,252", "airslash,dazzlinggleam,roost,nastyplot"))
    private val FERROTHORN = Mon("cobblemon:ferrothorn", "Ferrothorn", listOf("male"),
        "cobblemon:rocky_helmet", set(75, "Iron Barbs", "relaxed", 20,
            "252,0,252,0,4,0", "gyroball,leechseed,stealthrock,powerwhip"))

    /**
     * These wild Mons hold no item (empty string). member() and partyCard() pass that empty item
     * through unchanged.
     */
    private val SCIZOR = Mon("cobblemon:scizor", "Scizor", listOf("male"), "",
        set(75, "Technician", "adamant", 20, "252,252,0,0,4,0", "bulletpunch,uturn,swordsdance,knockoff"))
    private val TYRANITAR = Mon("cobblemon:tyranitar", "Tyranitar", listOf("shiny", "female"), "",
        set(75, "Sand Stream", "adamant", 20, "4,252,0,0,0,252", "stoneedge,crunch,earthquake,dragondance"))
    private val SALAMENCE = Mon("cobblemon:salamence", "Salamence", listOf("female"), "",
        set(75, "Intimidate", "naive", 20, "0,252,0,4,0,252", "dragondance,outrage,earthquake,fireblast"))
    private val METAGROSS = Mon("cobblemon:metagross", "Metagross", emptyList(), "",
        set(75, "Clear Body", "adamant", 20, "252,252,0,0,4,0", "meteormash,zenheadbutt,bulletpunch,earthquake"))
    private val AGGRON = Mon("cobblemon:aggron", "Aggron", listOf("male"), "",
        set(75, "Sturdy", "impish", 31, "252,4,252,0,0,0", "heavyslam,earthquake,stealthrock,headsmash"))

    /**
     * Porygon2 and Dusclops are the only species in NOT_FULLY_EVOLVED, so they are the only
     * members that can take an Eviolite in the pick screen.
     */
    private val PORYGON2 = Mon("cobblemon:porygon2", "Porygon2", emptyList(),
        "cobblemon:leftovers", set(75, "Download", "calm", 20, "252,0,4,0,252,0",
            "triattack,recover,icebeam,thunderbolt"))
    private val DUSCLOPS = Mon("cobblemon:dusclops", "Dusclops", listOf("female"), "",
        set(75, "Frisk", "relaxed", 20, "252,0,252,0,4,0", "nightshade,willowisp,painsplit,trickroom"))

    /**
     * Membership is checked by speciesId, so another Mon with the same species id would be treated
     * the same.
     */
    private val NOT_FULLY_EVOLVED = setOf(PORYGON2.speciesId, DUSCLOPS.speciesId)

    /**
     * Species left out of this set, such as Dragonite, Porygon2 and Dusclops, are greyed with
     * CANT_MEGA_EVOLVE when the item is a Blank Mega Stone.
     */
    private val MEGA_EVOLVERS = setOf(
        GARCHOMP.speciesId, LUCARIO.speciesId, GENGAR.speciesId, GYARADOS.speciesId,
        SCIZOR.speciesId, TYRANITAR.speciesId, SALAMENCE.speciesId, METAGROSS.speciesId,
        AGGRON.speciesId,
    )

    /**
     * Each pair is (offer id, Mon). With the default Eviolite, Garchomp and Gengar are greyed
     * "Fully evolved", while Porygon2 and Dusclops stay selectable because neither holds an
     * Eviolite.
     */
    private val SOLO_PICK_PARTY = listOf(
        ID_GARCHOMP to GARCHOMP,
        ID_PORYGON2 to PORYGON2,
        ID_DUSCLOPS to DUSCLOPS,
        ID_GENGAR to GENGAR,
    )
    private val DUOS_PICK_PARTY = listOf(
        ID_GARCHOMP to GARCHOMP,
        ID_LUCARIO to LUCARIO,
        ID_GENGAR to GENGAR,
    )
    /**
     * Dragonite is the one member not in MEGA_EVOLVERS, so the alpha pick greys it out.
     */
    private val ALPHA_PICK_PARTY = listOf(
        ID_GARCHOMP to GARCHOMP,
        ID_LUCARIO to LUCARIO,
        ID_GENGAR to GENGAR,
        ID_DRAGONITE to DRAGONITE,
    )

    /**
     * Computed once when the object initialises. Its order follows
     * TestDifficultyData.RESTRICTIONS, not the order of the tokens given here.
     */
    private val DUOS_RESTRICTIONS = officialRestrictions("trackinggoggles", "barrenlands")

    /**
     * The third argument is the tier (0 to 2). Duos summaries show all six, the first three, or
     * the first two, depending on the screen.
     */
    private val DUOS_BUFFS = listOf(
        AdventureBuff("Natural Cure", "Your Pokemon cure their status condition when they switch out.", 0),
        AdventureBuff("Rainy Day", "Battles start with 2 turns of rain. Only your newest weather buff applies.", 0),
        AdventureBuff("Opening Spikes", "Each battle starts with two layers of Spikes on the opponent's side.", 1),
        AdventureBuff("White Herb", "Your Pokemon ignore all stat drops, even self-inflicted ones.", 1),
        AdventureBuff("Magic Guard", "Your Pokemon ignore non-move damage.", 2),
        AdventureBuff("Sturdy Guard", "Your Pokemon cannot be KOed from full HP.", 2),
    )

    /**
     * List order sets the icon order of every item-roulette strip. Only Blank Mega Stone sets
     * description (third positional argument), so roulette offers for the other items carry an
     * empty description, while item picks fall back to shopDescription.
     */
    private val ITEM_POOL = listOf(
        ItemEntry("Leftovers", "cobblemon:leftovers", shopDescription = "Held item: restores 1/16 of the holder's max HP every turn."),
        ItemEntry("Choice Band", "cobblemon:choice_band", shopDescription = "Held item: Attack x1.5, but the holder can only use its first move."),
        ItemEntry("Choice Specs", "cobblemon:choice_specs", shopDescription = "Held item: Sp. Atk x1.5, but the holder can only use its first move."),
        ItemEntry("Heavy-Duty Boots", "cobblemon:heavy_duty_boots", shopDescription = "Held item: the holder takes no damage or effects from entry hazards."),
        ItemEntry("Life Orb", "cobblemon:life_orb", shopDescription = "Held item: the holder's attacks deal 30% more damage, but it loses 1/10 of its max HP each time it attacks."),
        ItemEntry("Assault Vest", "cobblemon:assault_vest", shopDescription = "Held item: Sp. Def x1.5, but the holder can't use status moves."),
        ItemEntry("Toxic Orb", "cobblemon:toxic_orb", shopDescription = "Held item: badly poisons the holder at the end of the turn."),
        ItemEntry("Flame Orb", "cobblemon:flame_orb", shopDescription = "Held item: burns the holder at the end of the turn."),
        ItemEntry("Eviolite", "cobblemon:eviolite", shopDescription = "Held item: a Pokemon that can still evolve gets 50% more Defense and Sp. Def."),
        ItemEntry("Rocky Helmet", "cobblemon:rocky_helmet", shopDescription = "Held item: attackers that make contact lose 1/6 of their max HP."),
        ItemEntry("Loaded Dice", "cobblemon:loaded_dice", shopDescription = "Held item: the holder's multi-hit moves hit more times."),
        ItemEntry("Blank Mega Stone", "minecraft:paper#2282", "Lets a Pokemon that can Mega Evolve do so in battle."),
    )

    /**
     * Shared by the buff roulette and the Duos partner screen. buffOffer chooses each icon from
     * the tier.
     */
    private val BUFF_OFFERS = listOf(
        buffOffer("player_stab_boost", "STAB Boost", "Your STAB moves deal 10% more damage.", 0),
        buffOffer("ko_boost", "KO Boost", "Direct KOs raise your Pokemon's highest stat by 1 stage.", 1),
        buffOffer("player_regenerator", "Regenerator", "Switching out heals your Pokemon by 33% of their max HP.", 2),
    )

    /**
     * Evaluated when the object initialises, after all the data above. Each factory only builds
     * lambdas, so packet contents are built at open time and reflect the mutable state current at
     * that moment.
     */
    val entries = listOf(
        runSummary(), runSummaryRedeemed(), runSummaryLost(), runSummaryDq(),
        runSummaryDuos(), runSummaryDuosWaiting(), runSummaryDuosReady(),
        runSummaryDuosLeft(), runSummaryDuosStarting(),
        itemRoulette(), itemRoulettePick(), buffRouletteMenu(),
        duosBuffLeaderChoice(), duosBuffPartnerWaiting(),
        duosItemHolderChoice(), duosItemPick(), duosItemWaitingPartner(),
        duosClaim(), duosClaimTaken(), duosClaimWaiting(),
        soloClaim(), soloClaimFull(), replaceSolo(), replaceDuos(), replaceFaintedPartner(),
        eventAlphaItemPick(),
    )

    /**
     * The only entry with menuId 30; the other summaries name it as parentMenuId. A redeem action
     * (31) moves on to the redeemed variant.
     */
    private fun runSummary() = TestMenu(
        key = "run-summary", title = "Run Summary", page = 30,
        open = { openSummary(soloWonSummary(), cards(count = 3, nextInMs = 4_980_000L, attemptId = 18743, points = 5456, state = 1)) },
        close = ::closeSummary,
        reply = { payload -> summaryReply(payload, redeem = TestReply.Show("run-summary-redeemed")) },
    )

    /**
     * Shows the state after redeeming: one card fewer (3 to 2), state 2, the balance raised by the
     * run's points, and countUp=false so the score is marked as already counted.
     */
    private fun runSummaryRedeemed() = TestMenu(
        key = "run-summary-redeemed", title = "Run Summary (redeemed)",
        open = {
            openSummary(soloWonSummary(), cards(count = 2, nextInMs = 4_980_000L, attemptId = 18743, points = 5456, state = 2),
                balance = BALANCE + 5456, toastKind = 1, toast = "+5,456 ${ROGUE_POINT}s!", countUp = false)
        },
        close = ::closeSummary,
        shows = 30,
        reply = { payload -> summaryReply(payload) },
    )

    /**
     * Zero cards left, so cards() keeps the 7,980,000 ms next-card time, and toastKind 2 carries
     * the no-cards message.
     */
    private fun runSummaryLost() = TestMenu(
        key = "run-summary-lost", title = "Run Summary (defeat)",
        open = {
            val restrictions = officialRestrictions("trackinggoggles", "inflation", "barrenlands", "setparty")
            val buffs = listOf(
                AdventureBuff("Accuracy Boost", "Your moves gain +10% accuracy (70% becomes 80%).", 0),
                AdventureBuff("Punching Power", "Your punching moves deal 30% more damage.", 0),
                AdventureBuff("Starter Speed Boost", "Your starter gains +1 Speed on its first switch-in each battle.", 1),
            )
            val achievements = listOf(AdventureRunSummaryNote("Won't Be Your Only Time", "Lose a BF Rogue run in any mode"))
            val team = listOf(member(GARCHOMP), member(SCIZOR, "cobblemon:choice_band"), member(METAGROSS, "cobblemon:assault_vest"))
            openSummary(summary(42, "lost", "Defeat", "Lost to Gym Leader Brock in Round 20",
                "normal", "Expedition", 20, 80, 640, score = 640, runTimeMs = 1_068_000L,
                restrictions = restrictions, buffs = buffs, team = team, achievements = achievements,
                retry = 1, rogueCoins = 145), cards(count = 0, nextInMs = 7_980_000L, attemptId = 18744, points = 640, state = 1),
                toastKind = 2, toast = "You have no Pokecards left.")
        },
        close = ::closeSummary,
        shows = 30,
        reply = { payload -> summaryReply(payload) },
    )

    /**
     * No restrictions are passed, so the default empty list is used, and the cards packet has
     * attemptId, points and state all 0.
     */
    private fun runSummaryDq() = TestMenu(
        key = "run-summary-dq", title = "Run Summary (disqualified)",
        open = {
            val buffs = listOf(
                AdventureBuff("Bigger Root", "Your draining moves heal 30% more HP, like a Big Root.", 0),
                AdventureBuff("Hazard Revenge", "When one of your Pokemon faints, Stealth Rock is set on the opponent's side.", 0),
                AdventureBuff("Shiny Up!", "Shiny encounters are 50% more likely.", 0),
                AdventureBuff("Contrary", "Your Pokemon gain the effects of Contrary.", 1),
            )
            val team = listOf(member(GARCHOMP), member(LUCARIO))
            openSummary(summary(43, "disqualified", "Disqualified", "Illegal item: Max Revive",
                "normal", "Stroll", 33, 80, 0, score = 0, runTimeMs = 2_431_000L,
                buffs = buffs, team = team, retry = 1, rogueCoins = 210,
                retryNote = "Illegal item: Max Revive. Retry closes this so you can remove it."),
                cards(count = 2, nextInMs = 9_240_000L, attemptId = 0, points = 0, state = 0))
        },
        close = ::closeSummary,
        shows = 30,
        reply = { payload -> summaryReply(payload) },
    )

    /**
     * Retry mask 1. Choosing retry advances to the waiting variant; the other actions use
     * summaryReply's defaults.
     */
    private fun runSummaryDuos() = TestMenu(
        key = "run-summary-duos", title = "Run Summary (Duos)",
        open = { openSummary(duosWonSummary(retry = 1), duosWonCards()) },
        close = ::closeSummary,
        shows = 30,
        reply = { payload -> summaryReply(payload, retry = TestReply.Show("run-summary-duos-waiting")) },
    )

    /**
     * Retry mask 2 with a waiting note. Choosing cancel (action 29, value 2) returns to the plain
     * Duos summary, which closes this loop.
     */
    private fun runSummaryDuosWaiting() = TestMenu(
        key = "run-summary-duos-waiting", title = "Run Summary (Duos, waiting for partner)",
        open = { openSummary(duosWonSummary(retry = 2, retryNote = "Waiting for $PARTNER_NAME\u2026"), duosWonCards()) },
        close = ::closeSummary,
        shows = 30,
        reply = { payload -> summaryReply(payload, cancel = TestReply.Show("run-summary-duos")) },
    )

    /**
     * Retry mask 3 with a note that the partner wants to retry. Accepting leads to the starting
     * variant.
     */
    private fun runSummaryDuosReady() = TestMenu(
        key = "run-summary-duos-ready", title = "Run Summary (Duos, partner wants to retry)",
        open = { openSummary(duosLostSummary(retry = 3, retryNote = "$PARTNER_NAME wants to retry"), duosLostCards()) },
        close = ::closeSummary,
        shows = 30,
        reply = { payload -> summaryReply(payload, retry = TestReply.Show("run-summary-duos-starting")) },
    )

    /**
     * Retry mask 0, and the note explains that the partner left.
     */
    private fun runSummaryDuosLeft() = TestMenu(
        key = "run-summary-duos-left", title = "Run Summary (Duos, partner left)",
        open = {
            val restrictions = DUOS_RESTRICTIONS
            val buffs = DUOS_BUFFS.take(2)
            val team = listOf(member(GARCHOMP), member(LUCARIO), member(GENGAR))
            openSummary(summary(47, "partner_left", "Run Over", "$PARTNER_NAME left the run",
                "duos_normal", "Excursion", 23, 80, 760, score = 760, runTimeMs = 1_590_000L,
                restrictions = restrictions, buffs = buffs, team = team, duos = true,
                retry = 0, rogueCoins = 175, retryNote = "$PARTNER_NAME left the run"),
                cards(count = 0, nextInMs = 15_300_000L, attemptId = 18748, points = 760, state = 1))
        },
        close = ::closeSummary,
        shows = 30,
        reply = { payload -> summaryReply(payload) },
    )

    /**
     * Retry mask 4 and the default replies; this is the end of the Duos retry chain.
     */
    private fun runSummaryDuosStarting() = TestMenu(
        key = "run-summary-duos-starting", title = "Run Summary (Duos, new run starting)",
        open = { openSummary(duosLostSummary(retry = 4), duosLostCards()) },
        close = ::closeSummary,
        shows = 30,
        reply = { payload -> summaryReply(payload) },
    )

    /**
     * Three named items are offered from the full ITEM_POOL strip. Picking one stores its name and
     * opens the solo item pick.
     */
    private fun itemRoulette() = TestMenu(
        key = KEY_ROULETTE_ITEM, title = "Item Roulette",
        open = { TestMenuNet.deliver(itemRoulette(listOf("Life Orb", "Assault Vest", "Blank Mega Stone"))) },
        close = ::closeRoulette,
        reply = { payload -> rouletteReply(payload, picked = KEY_ITEM_PICK) },
    )

    /**
     * Opened directly, pickedItem is null, so Eviolite is shown. Confirming (value 1) closes; any
     * other answer returns to the roulette.
     */
    private fun itemRoulettePick() = itemPickMenu(
        key = KEY_ITEM_PICK,
        title = "Which Pokemon Gets It? (item roulette)",
        open = { session -> TestMenuNet.deliver(rouletteItemPick(session, pickedItem ?: "Eviolite", SOLO_PICK_PARTY)) },
        reply = { payload -> itemPickReply(payload, take = TestReply.Close, other = TestReply.Show(KEY_ROULETTE_ITEM)) },
    )

    /**
     * rouletteReply gets no picked key, so a pick (8) or an answer (9) closes, and action 10
     * reopens this entry.
     */
    private fun buffRouletteMenu() = TestMenu(
        key = "run-roulette-buff", title = "Buff Roulette",
        open = { TestMenuNet.deliver(buffRoulette()) },
        close = ::closeRoulette,
        reply = { payload -> rouletteReply(payload) },
    )

    /**
     * View 2, with the buff roulette delivered before the Duos state. The 74,000 ms start applies
     * only if the step clock is not already armed.
     */
    private fun duosBuffLeaderChoice() = TestMenu(
        key = "run-duos-buff-leader", title = "Buff Roulette (Duos leader)",
        open = { openDuos(duosView(view = 2, deadlineInMs = stepMsLeft(74_000L), marked = "player_regenerator", canAct = true), buffRoulette()) },
        close = ::closeDuos,
        reply = { payload -> rouletteReply(payload) },
    )

    /**
     * Converts each roulette buff offer into a Duos offer card. marked echoes partnerMark, so
     * after markReply stores a click, the Again reply reopens the entry with the new mark.
     */
    private fun duosBuffPartnerWaiting() = TestMenu(
        key = "run-duos-buff-partner", title = "Buff Roulette (Duos partner)",
        open = {
            val msLeft = stepMsLeft(58_000L)
            val offers = BUFF_OFFERS.map {
                AdventureDuosOffer(id = it.id, name = it.name, itemId = it.itemId, description = it.description, tier = it.tier)
            }
            openDuos(duosView(view = 1, deadlineInMs = msLeft, offers = offers, marked = partnerMark, canAct = true, waitingFor = PARTNER_NAME))
        },
        close = ::closeDuos,
        reply = { payload -> markReply(payload) },
    )

    /**
     * Duos view 5 with its own three-item roulette. A plain answer goes to the waiting screen; a
     * pick stores the item and opens the Duos item pick.
     */
    private fun duosItemHolderChoice() = TestMenu(
        key = KEY_DUOS_ROULETTE_ITEM, title = "Item Roulette (Duos)",
        open = {
            val packet = duosView(view = 5, deadlineInMs = stepMsLeft(74_000L), canAct = true, waitingFor = PARTNER_NAME)
            openDuos(packet, itemRoulette(listOf("Choice Band", "Rocky Helmet", "Loaded Dice")))
        },
        close = ::closeDuos,
        reply = { payload -> rouletteReply(payload, answered = TestReply.Show(KEY_DUOS_ITEM_WAIT), picked = KEY_ITEM_PICK_DUOS) },
    )

    /**
     * Delivers the Duos view before the item pick. stepMsLeft runs first and may call resetMocks,
     * which clears pickedItem, so the Choice Band fallback appears when no Duos run is shown.
     * close=closeDuos resets all shared state when this menu closes.
     */
    private fun duosItemPick() = itemPickMenu(
        key = KEY_ITEM_PICK_DUOS,
        title = "Which Pokemon Gets It? (Duos item roulette)",
        open = { session ->
            val deadline = stepMsLeft(66_000L)
            openDuos(duosView(view = 5, deadlineInMs = deadline, canAct = true, waitingFor = PARTNER_NAME))
            TestMenuNet.deliver(rouletteItemPick(session, pickedItem ?: "Choice Band", DUOS_PICK_PARTY, deadlineInMs = deadline))
        },
        close = ::closeDuos,
        reply = { payload -> itemPickReply(payload, take = TestReply.Show(KEY_DUOS_ITEM_WAIT), other = TestReply.Show(KEY_DUOS_ROULETTE_ITEM)) },
    )

    /**
     * View 4 makes openDuos close any open item pick first. canAct is false and there is no reply,
     * so this screen only displays.
     */
    private fun duosItemWaitingPartner() = TestMenu(
        key = KEY_DUOS_ITEM_WAIT, title = "Item Roulette (Duos, waiting)",
        open = {
            val msLeft = stepMsLeft(12_000L)
            val offers = listOf("Leftovers", "Toxic Orb", BLANK_MEGA_STONE).map { name ->
                val entry = itemEntry(name)
                // Positional arguments give the item name as both id and name, with the ITEM_POOL
                // icon and its own description.
                AdventureDuosOffer(name, name, entry.iconId, description = entry.description)
            }
            openDuos(duosView(view = 4, deadlineInMs = msLeft, offers = offers, canAct = false, waitingFor = PARTNER_NAME))
        },
        close = ::closeDuos,
    )

    /**
     * View 3 makes openDuos close any open replace pick, so backing out of run-replace-duos lands
     * here cleanly. Claiming (20) records the offer and this key before moving to the replace
     * screen.
     */
    private fun duosClaim() = TestMenu(
        key = KEY_DUOS_CLAIM, title = "Wild Claim (Duos)",
        open = {
            val msLeft = stepMsLeft(90_000L)
            val offers = listOf(wildCard(ID_SALAMENCE, SALAMENCE), wildCard(ID_TYRANITAR, TYRANITAR))
            openDuos(duosView(view = 3, deadlineInMs = msLeft, offers = offers, canAct = true, waitingFor = PARTNER_NAME))
        },
        close = ::closeDuos,
        reply = { payload -> claimReply(payload, from = KEY_DUOS_CLAIM) },
    )

    /**
     * Salamence is shown as held and confirmed by the partner. No waitingFor is sent, and the step
     * clock starts at only 9,000 ms if not already armed.
     */
    private fun duosClaimTaken() = TestMenu(
        key = KEY_DUOS_CLAIM_TAKEN, title = "Wild Claim (Duos, one taken)",
        open = {
            val msLeft = stepMsLeft(9_000L)
            val offers = listOf(
                wildCard(ID_SALAMENCE, SALAMENCE, holderName = PARTNER_NAME, confirmed = true),
                wildCard(ID_TYRANITAR, TYRANITAR),
            )
            openDuos(duosView(view = 3, deadlineInMs = msLeft, offers = offers, canAct = true))
        },
        close = ::closeDuos,
        reply = { payload -> claimReply(payload, from = KEY_DUOS_CLAIM_TAKEN) },
    )

    /**
     * claimWaitCard marks whichever offer matches duosTakeId as held by the local player and the
     * other as held by the partner.
     */
    private fun duosClaimWaiting() = TestMenu(
        key = "run-duos-claim-wait", title = "Wild Claim (Duos, answered)",
        open = {
            val msLeft = stepMsLeft(47_000L)
            val offers = listOf(claimWaitCard(ID_SALAMENCE, SALAMENCE), claimWaitCard(ID_TYRANITAR, TYRANITAR))
            openDuos(duosView(view = 3, deadlineInMs = msLeft, offers = offers, canAct = false, waitingFor = PARTNER_NAME))
        },
        close = ::closeDuos,
    )

    /**
     * There is room in the team, so confirming closes the screen directly.
     */
    private fun soloClaim() = TestMenu(
        key = "run-solo-claim", title = "Wild Claim",
        open = { openSoloClaim(wildCard(ID_METAGROSS, METAGROSS), hasRoom = true) },
        close = ::closeSoloClaim,
        reply = { payload -> soloClaimReply(payload, take = TestReply.Close) },
    )

    /**
     * The team is full, so confirming goes to the solo replace prompt instead of closing.
     */
    private fun soloClaimFull() = TestMenu(
        key = "run-solo-claim-full", title = "Wild Claim (team full)",
        open = { openSoloClaim(wildCard(ID_SCIZOR, SCIZOR), hasRoom = false) },
        close = ::closeSoloClaim,
        reply = { payload -> soloClaimReply(payload, take = TestReply.Show("run-replace-solo")) },
    )

    /**
     * Closes the solo claim first so only the replace prompt stays open. No deadline is given, so
     * replacePick sends 0L.
     */
    private fun replaceSolo() = TestMenu(
        key = "run-replace-solo", title = "Replace a Party Member",
        open = {
            TestMenuNet.deliver(AdventureSoloClaimPacket(active = false))
            val offer = wildCard(ID_SCIZOR, SCIZOR)
            val party = listOf(partyCard(ID_GARCHOMP, GARCHOMP), partyCard(ID_LUCARIO, LUCARIO), partyCard(ID_GENGAR, GENGAR))
            TestMenuNet.deliver(replacePick(offer, party))
        },
        close = ::closeReplacePick,
        reply = { payload -> replaceReply(payload, replaced = TestReply.Close, back = TestReply.Show("run-solo-claim-full")) },
    )

    /**
     * The incoming card is rebuilt from duosTakeId. When the flow came from the taken variant,
     * replacing closes; otherwise it goes to the claim-wait screen. Going back always returns to
     * duosTakeFrom.
     */
    private fun replaceDuos() = TestMenu(
        key = "run-replace-duos", title = "Replace a Party Member (Duos)",
        open = {
            val deadline = stepMsLeft(63_000L)
            val offer = wildCard(duosTakeId, wildMon(duosTakeId))
            val party = listOf(
                partyCard(ID_GARCHOMP, GARCHOMP), partyCard(ID_LUCARIO, LUCARIO),
                partyCard(ID_GENGAR, GENGAR), partyCard(ID_DRAGONITE, DRAGONITE),
            )
            TestMenuNet.deliver(replacePick(offer, party, deadlineInMs = deadline))
        },
        close = ::closeDuosReplacePick,
        reply = { payload ->
            replaceReply(payload,
                replaced = if (duosTakeFrom == KEY_DUOS_CLAIM_TAKEN) TestReply.Close else TestReply.Show("run-duos-claim-wait"),
                back = TestReply.Show(duosTakeFrom))
        },
    )

    /**
     * The offer's holder is the partner, and the party is the partner's three Mons. Both answers
     * close.
     */
    private fun replaceFaintedPartner() = TestMenu(
        key = "run-replace-event", title = "Replace a Party Member (event, partner's team)",
        open = {
            val offer = wildCard(id = ID_AGGRON, mon = AGGRON, label = "Alpha ${AGGRON.name}", holderName = PARTNER_NAME)
            val party = listOf(partyCard(ID_GYARADOS, GYARADOS), partyCard(ID_TOGEKISS, TOGEKISS), partyCard(ID_FERROTHORN, FERROTHORN))
            TestMenuNet.deliver(replacePick(offer, party))
        },
        close = ::closeReplacePick,
        reply = { payload -> replaceReply(payload, replaced = TestReply.Close, back = TestReply.Close) },
    )

    /**
     * Uses alphaItemPick's fixed content and deadline; both answers close.
     */
    private fun eventAlphaItemPick() = itemPickMenu(
        key = "run-alpha-item-pick",
        title = "Which Pokemon Gets It? (Sleeping Alpha item, Duos)",
        open = { session -> TestMenuNet.deliver(alphaItemPick(session)) },
        reply = { payload -> itemPickReply(payload, take = TestReply.Close, other = TestReply.Close) },
    )

    /**
     * Maps summary-screen actions. For example, action 29 with value 1 returns retry, value 2
     * returns cancel, value 3 closes, and any other value gives None.
     */
    private fun summaryReply(
        payload: class_8710,
        retry: TestReply = TestReply.Close,
        cancel: TestReply = TestReply.Again,
        redeem: TestReply = TestReply.Again,
    ): TestReply? {
        // A payload that is not an AdventureActionPacket returns null, as do unlisted action
        // codes.
        val action = payload as? AdventureActionPacket ?: return null
        return when (action.action) {
            // Action 0 gives None only when value is 30 (this summary's menu id); other values
            // fall through as null.
            0 -> if (action.value == 30) TestReply.None else null
            1 -> TestReply.Close
            29 -> when (action.value) {
                1 -> retry
                2 -> cancel
                3 -> TestReply.Close
                else -> TestReply.None
            }
            31 -> redeem
            else -> null
        }
    }

    /**
     * Actions 8 and 9 both resolve to answered unless a picked key is given. In that case action 8
     * instead records the item and shows that key.
     */
    private fun rouletteReply(payload: class_8710, answered: TestReply = TestReply.Close, picked: String? = null): TestReply? {
        val action = payload as? AdventureActionPacket ?: return null
        return when (action.action) {
            8 -> {
                if (picked == null) answered else {
                    // str1 is later looked up by name in ITEM_POOL; an unmatched string falls back
                    // to Eviolite.
                    pickedItem = action.str1
                    TestReply.Show(picked)
                }
            }
            9 -> answered
            10 -> TestReply.Again
            else -> null
        }
    }

    /**
     * Only action 44 is handled. Value 1 means take; every other value, including 0, is treated as
     * other.
     */
    private fun itemPickReply(payload: class_8710, take: TestReply, other: TestReply): TestReply? {
        val action = payload as? AdventureActionPacket ?: return null
        if (action.action != 44) return null
        return if (action.value == 1) take else other
    }

    /**
     * Only action 19 is handled. The stored string is echoed back verbatim as the marked id.
     */
    private fun markReply(payload: class_8710): TestReply? {
        val action = payload as? AdventureActionPacket ?: return null
        if (action.action != 19) return null
        partnerMark = action.str1
        return TestReply.Again
    }

    /**
     * Action 20 records the claimed offer and the origin screen before showing the replace prompt.
     * Action 21 closes.
     */
    private fun claimReply(payload: class_8710, from: String): TestReply? {
        val action = payload as? AdventureActionPacket ?: return null
        return when (action.action) {
            20 -> {
                // Normalises the returned id to one of the two offers, so an unknown id is treated
                // as Salamence.
                duosTakeId = if (action.str1 == ID_TYRANITAR) ID_TYRANITAR else ID_SALAMENCE
                duosTakeFrom = from
                TestReply.Show("run-replace-duos")
            }
            21 -> TestReply.Close
            else -> null
        }
    }

    /**
     * Only action 24 is handled; any value other than 1 closes.
     */
    private fun soloClaimReply(payload: class_8710, take: TestReply): TestReply? {
        val action = payload as? AdventureActionPacket ?: return null
        if (action.action != 24) return null
        return if (action.value == 1) take else TestReply.Close
    }

    /**
     * Only action 38 is handled. Value 1 means a member was replaced; any other value goes back.
     */
    private fun replaceReply(payload: class_8710, replaced: TestReply, back: TestReply): TestReply? {
        val action = payload as? AdventureActionPacket ?: return null
        if (action.action != 38) return null
        return if (action.value == 1) replaced else back
    }

    /**
     * Counts down from [startMs] across consecutive mocks in the same
     * flow, so chained screens show the decision time already spent
     * instead of resetting the bar to full. When no Duos run is shown,
     * the mock state is reset and the clock re-arms.
     */
    private fun stepMsLeft(startMs: Long): Long {
        // With no Duos run shown, this is the start of a new chain, so all shared state is reset
        // and the clock is cleared before re-arming.
        if (AdventureClientHooks.duosRun == null) resetMocks()
        val now = System.currentTimeMillis()
        // Only the first call arms the clock. For example, a 74,000 ms screen opened at t,
        // followed by a 66,000 ms screen at t+10 s, gets 64,000 ms, and the 66,000 argument is
        // ignored.
        if (stepDeadlineAt == 0L) stepDeadlineAt = now + startMs
        // The result stays at least 1 even after the deadline passes, which keeps it distinct from
        // the 0L default that other builders send when there is no deadline.
        return (stepDeadlineAt - now).coerceAtLeast(1)
    }

    /**
     * Resets every piece of cross-screen demo state, so the next walk
     * of the prompts starts from the defaults and the step timer re-arms.
     */
    internal fun resetMocks() {
        // Every field here is read by some chain. Leaving one out would carry a previous walk's
        // choice into the next one.
        partnerMark = DEFAULT_PARTNER_MARK
        duosTakeId = ID_SALAMENCE
        duosTakeFrom = KEY_DUOS_CLAIM
        pickedItem = null
        stepDeadlineAt = 0L
    }

    /**
     * All six IVs use the same value, so ivAll = 20 gives "20,20,20,20,20,20". The fields are
     * joined with "|" in a fixed order.
     */
    private fun set(level: Int, ability: String, nature: String, ivAll: Int, evs: String, moves: String): String =
        arrayOf("set", level.toString(), ability, nature,
            List(6) { ivAll }.joinToString(","), evs, moves).joinToString("|")

    /**
     * The item can be overridden per call, which lets the lost summary give Scizor and Metagross
     * items they don't hold in their Mon.
     */
    private fun member(mon: Mon, item: String = mon.item) = AdventureTeamMember(
        speciesId = mon.speciesId, aspects = mon.aspects, item = item, shiny = mon.shiny, set = mon.set,
    )

    /**
     * item is always empty for wild cards. takenConfirmed is true only when there is a holder name
     * and confirmed is set, so confirmed alone has no effect.
     */
    private fun wildCard(
        id: String, mon: Mon, label: String = mon.label,
        holderName: String = "", holderIsYou: Boolean = false, confirmed: Boolean = false,
    ) = AdventureDuosOffer(
        id = id, name = label, itemId = "", speciesId = mon.speciesId, aspects = mon.aspects,
        holderName = holderName, holderIsYou = holderIsYou, confirmed = holderName.isNotEmpty() && confirmed,
        description = mon.set,
    )

    /**
     * Unlike wildCard, this carries the Mon's held item.
     */
    private fun partyCard(id: String, mon: Mon) = AdventureDuosOffer(
        id = id, name = mon.label, itemId = mon.item, speciesId = mon.speciesId, aspects = mon.aspects, description = mon.set,
    )

    /**
     * If the chain to the client player gives null, the fixed FALLBACK_SELF_UUID is used, so
     * summaries still build with no player loaded.
     */
    private fun selfUuid(): UUID = class_310.method_1551().field_1724?.method_5667() ?: FALLBACK_SELF_UUID

    /**
     * Falls back to "Player" when no name is available. claimWaitCard shows the same value as the
     * local holder.
     */
    private fun selfName(): String = class_310.method_1551().field_1724?.method_7334()?.name ?: "Player"

    private fun selfPlayer(team: List<AdventureTeamMember>) = AdventureAttemptPlayer(
        selfUuid(), selfName(), GARCHOMP.speciesId, emptyList(), 8, team,
    )

    /**
     * The partner's team is fixed at Gyarados, Togekiss and Ferrothorn, regardless of the team in
     * the summary.
     */
    private fun partnerPlayer() = AdventureAttemptPlayer(
        PARTNER_UUID, PARTNER_NAME, GYARADOS.speciesId, emptyList(), 6,
        listOf(member(GYARADOS), member(TOGEKISS), member(FERROTHORN)),
    )

    /**
     * A disabled restriction keeps its flag and gets a prefix on its description text.
     */
    private fun restriction(token: String, name: String, description: String, disabled: Boolean = false) =
        AdventureRunSummaryRestriction(
            token = token, name = name,
            description = if (disabled) "Switched off by Restriction Disable. $description" else description,
            disabled = disabled,
        )

    /**
     * Tokens with no match in RESTRICTIONS are dropped silently. The output order follows
     * RESTRICTIONS, and disabled only flags tokens that also matched.
     */
    private fun officialRestrictions(vararg tokens: String, disabled: Set<String> = emptySet()) =
        TestDifficultyData.RESTRICTIONS.filter { it.token in tokens }.map {
            restriction(it.token, it.name, it.description, it.token in disabled)
        }

    /**
     * The score passed in matches rawScore with the bonus applied: 3410 × 1.60 = 5456. The same
     * 5456 appears in the redeemed toast and balance.
     */
    private fun soloWonSummary(): AdventureRunSummaryPacket {
        val restrictions = officialRestrictions(
            "trackinggoggles", "rockyterrain", "lowpotential", "increasedpp", "experiencedtrainers",
            disabled = setOf("increasedpp"),
        )
        val buffs = listOf(
            AdventureBuff("Leftovers Recovery", "Your Pokemon heal 6% of their max HP each turn.", 0),
            AdventureBuff("STAB Boost", "Your STAB moves deal 10% more damage.", 0),
            AdventureBuff("Sunny Day", "Battles start with 2 turns of harsh sunlight. Only your newest weather buff applies.", 0),
            AdventureBuff("KO Boost", "Direct KOs raise your Pokemon's highest stat by 1 stage.", 1),
            AdventureBuff("Restriction Disable", "Disables one of your active restrictions for the rest of the run.", 1),
            AdventureBuff("Super-Effective Power", "Your super-effective moves deal 50% more damage.", 1),
            AdventureBuff("Additional Slot", "Your team can hold a 4th Pokemon.", 2),
            AdventureBuff("Adrenaline Rush", "Once per battle, your last Pokemon standing gets +2 to its higher attacking stat.", 2),
            AdventureBuff("Regenerator", "Switching out heals your Pokemon by 33% of their max HP.", 2),
        )
        val team = listOf(member(GARCHOMP), member(LUCARIO), member(GENGAR), member(DRAGONITE))
        val achievements = listOf(
            AdventureRunSummaryNote("Experienced Trainer II", "Win 5 BF Rogue runs in any mode"),
            AdventureRunSummaryNote("Overcoming The Odds", "Defeat the final boss with 1 Pokémon left"),
        )
        val quests = listOf(
            AdventureRunSummaryNote("Reach Round 30", DAILY_TASK_NOTE),
            AdventureRunSummaryNote("Win 5 Solo runs", WEEKLY_TASK_NOTE),
        )
        // previousBest 4115 below a score of 5456, together with newBest, makes this a
        // personal-best run.
        return summary(41, "won", "Victory!", "Cleared all 80 rounds", "normal", "Odyssey", 80, 80,
            rawScore = 3410, bonusPercent = 60, score = 5456, runTimeMs = 5_652_000L, newBest = true, previousBest = 4115,
            restrictions = restrictions, buffs = buffs, team = team, achievements = achievements, quests = quests,
            retry = 1, rogueCoins = 385)
    }

    /**
     * Same check here: 3285 × 1.20 = 3942. retry and retryNote come from the caller, so each Duos
     * summary variant can show different retry states.
     */
    private fun duosWonSummary(retry: Int, retryNote: String = ""): AdventureRunSummaryPacket {
        val restrictions = DUOS_RESTRICTIONS
        val buffs = DUOS_BUFFS
        val team = listOf(member(GARCHOMP), member(LUCARIO), member(GENGAR))
        return summary(44, "won", "Victory!", "Cleared all 80 rounds", "duos_normal", "Excursion", 80, 80,
            rawScore = 3285, bonusPercent = 20, score = 3942, runTimeMs = 6_105_000L, newBest = true, previousBest = 3890,
            previousBestPartner = PARTNER_NAME, restrictions = restrictions, buffs = buffs, team = team, duos = true,
            achievements = listOf(AdventureRunSummaryNote("Stronger Together II", "Win 5 Duos runs")),
            quests = listOf(AdventureRunSummaryNote("Win 2 Duos runs", WEEKLY_TASK_NOTE)),
            retry = retry, retryNote = retryNote, rogueCoins = 410)
    }

    /**
     * Count 4 equals POKECARD_MAX, so cards() sends -1 as the next-card time whatever is passed
     * in.
     */
    private fun duosWonCards() = cards(count = 4, nextInMs = -1, attemptId = 18745, points = 3942, state = 1)

    /**
     * A defeat summary shared by the ready and starting variants. Only its retry mask and note
     * change between them.
     */
    private fun duosLostSummary(retry: Int, retryNote: String = ""): AdventureRunSummaryPacket {
        val restrictions = DUOS_RESTRICTIONS
        val buffs = DUOS_BUFFS.take(3)
        val team = listOf(member(GARCHOMP), member(LUCARIO), member(GENGAR))
        return summary(46, "lost", "Defeat", "Lost to Trainer Cole in Round 45",
            "duos_normal", "Excursion", 45, 80, 1820, score = 1820, runTimeMs = 3_960_000L,
            restrictions = restrictions, buffs = buffs, team = team, duos = true,
            retry = retry, retryNote = retryNote, rogueCoins = 330)
    }

    private fun duosLostCards() = cards(count = 2, nextInMs = 11_400_000L, attemptId = 18747, points = 1820, state = 1)

    /**
     * Builds an open summary. points is the score when positive, otherwise 0. The partner is the
     * fixed partner only when duos is true, and AdventureAttemptPlayer.EMPTY otherwise.
     */
    private fun summary(
        summaryId: Int, outcome: String, title: String, detail: String, mode: String,
        difficulty: String, finalRound: Int, maxRound: Int,
        rawScore: Int, bonusPercent: Int = 0, score: Int,
        runTimeMs: Long, newBest: Boolean = false, previousBest: Int = -1,
        previousBestPartner: String = "",
        restrictions: List<AdventureRunSummaryRestriction> = emptyList(),
        buffs: List<AdventureBuff> = emptyList(),
        team: List<AdventureTeamMember>,
        duos: Boolean = false,
        achievements: List<AdventureRunSummaryNote> = emptyList(),
        quests: List<AdventureRunSummaryNote> = emptyList(),
        retry: Int, retryNote: String = "", rogueCoins: Int,
    ) = AdventureRunSummaryPacket(
        active = true, summaryId = summaryId, outcome = outcome, title = title, detail = detail, mode = mode,
        difficulty = difficulty, finalRound = finalRound, maxRound = maxRound, rawScore = rawScore,
        bonusPercent = bonusPercent, score = score, roguePoints = if (score > 0) score.toLong() else 0,
        runTimeMs = runTimeMs, newBest = newBest, previousBest = previousBest,
        previousBestPartner = previousBestPartner, restrictions = restrictions, buffs = buffs,
        self = selfPlayer(team), hasPartner = duos, partner = if (duos) partnerPlayer() else AdventureAttemptPlayer.EMPTY,
        achievements = achievements, quests = quests, retry = retry, retryNote = retryNote,
        rogueCoins = rogueCoins,
    )

    /**
     * For example, count 3 keeps nextInMs = 4,980,000, while count 4 or more replaces it with -1.
     * The maximum and the period always come from the constants.
     */
    private fun cards(
        count: Int, nextInMs: Long, attemptId: Int, points: Long, state: Int,
    ) = AdventurePokecardsPacket(true, count, POKECARD_MAX, if (count >= POKECARD_MAX) -1L else nextInMs, POKECARD_PERIOD_MS,
        attemptId, points, state)

    /**
     * Delivers the summary, then the card state, then the menu state with the balance and toast.
     * This is how every summary entry opens.
     */
    private fun openSummary(
        summary: AdventureRunSummaryPacket, pokecards: AdventurePokecardsPacket,
        balance: Long = BALANCE, toastKind: Int = 0, toast: String = "",
        countUp: Boolean = true,
    ) {
        // With countUp=false, the summary id is stored as already counted. Otherwise, the counted
        // id is set to 0 only when a different summary is currently held, so reopening the same
        // summary does not replay its count.
        if (!countUp) {
            AdventureClientHooks.runSummaryCountedId = summary.summaryId
        } else if (AdventureClientHooks.runSummary?.summaryId != summary.summaryId) {
            AdventureClientHooks.runSummaryCountedId = 0
        }
        TestMenuNet.deliver(summary)
        TestMenuNet.deliver(pokecards)
        TestMenuNet.deliver(AdventureMenuStatePacket(true, 1999999001, 30, balance,
            ROGUE_POINT, toastKind, toast))
    }

    /**
     * Closes the menu state first, then the summary and the cards, using the same session number
     * that openSummary sent.
     */
    private fun closeSummary() {
        TestMenuNet.deliver(AdventureMenuStatePacket(active = false, sessionId = 1999999001))
        TestMenuNet.deliver(AdventureRunSummaryPacket(false))
        TestMenuNet.deliver(AdventurePokecardsPacket(false))
    }

    /**
     * Uses first, so an unknown name throws. Callers pass only names present in ITEM_POOL.
     */
    private fun itemEntry(name: String) = ITEM_POOL.first { it.name == name }

    /**
     * The strip is every ITEM_POOL icon in list order. Offers carry entry.description, which is
     * empty for every item except Blank Mega Stone.
     */
    private fun itemRoulette(names: List<String>): AdventureRoulettePacket {
        val strip = ITEM_POOL.map { it.iconId }
        val offers = names.map { name ->
            val entry = itemEntry(name)
            AdventureRouletteOffer(name, name, entry.iconId, entry.description)
        }
        return AdventureRoulettePacket(true, 1999999001, 0, false, strip, offers)
    }

    /**
     * Tier 0 and tier 1 get their own ball icons; any other tier, including negative ones, gets
     * the master ball.
     */
    private fun buffOffer(id: String, name: String, description: String, tier: Int) =
        AdventureRouletteOffer(
            id = id, name = name, itemId = when (tier) { 0 -> "cobblemon:poke_ball"; 1 -> "cobblemon:ultra_ball"; else -> "cobblemon:master_ball" },
            description = description, tier = tier,
        )

    /**
     * The strip is 6 + 3 + 1 = 10 icons, matching the tiers of BUFF_OFFERS.
     */
    private fun buffRoulette(): AdventureRoulettePacket {
        val strip = List(6) { "cobblemon:poke_ball" } + List(3) { "cobblemon:ultra_ball" } + "cobblemon:master_ball"
        return AdventureRoulettePacket(true, 1999999001, 1, false, strip, BUFF_OFFERS)
    }

    private fun closeRoulette() {
        TestMenuNet.deliver(AdventureRoulettePacket(active = false))
    }

    /**
     * Every Duos view shares the same session number and partner identity. Only view, deadline,
     * offers, mark, canAct and waitingFor vary.
     */
    private fun duosView(
        view: Int, deadlineInMs: Long, offers: List<AdventureDuosOffer> = emptyList(),
        marked: String = "", canAct: Boolean, waitingFor: String = "",
    ) = AdventureDuosRunPacket(true, sessionId = 1999999001, view = view, deadlineInMs = deadlineInMs,
        partnerUuid = PARTNER_UUID, partnerName = PARTNER_NAME, offers = offers, markedOfferId = marked,
        canAct = canAct, waitingFor = waitingFor)

    /**
     * Views 3 and 4 first close the replace-pick and item-pick packets that lead into them. The
     * optional roulette is delivered before the Duos state.
     */
    private fun openDuos(state: AdventureDuosRunPacket, roulette: AdventureRoulettePacket? = null) {
        if (state.view == 3) TestMenuNet.deliver(AdventureReplacePickPacket(active = false))
        if (state.view == 4) TestMenuNet.deliver(AdventureItemPickPacket(active = false))
        roulette?.let(TestMenuNet::deliver)
        TestMenuNet.deliver(state)
    }

    /**
     * Closes the Duos view and any roulette, reports the dismissal to AdventureClientHooks, then
     * resets all shared state so the next chain starts fresh.
     */
    private fun closeDuos() {
        TestMenuNet.deliver(AdventureDuosRunPacket(active = false))
        TestMenuNet.deliver(AdventureRoulettePacket(active = false))
        AdventureClientHooks.onDuosViewDismissed(0, 0)
        resetMocks()
    }

    /**
     * The session variable is captured by both lambdas: onOpen draws a new one from
     * TestMenusRunEvents, and onClose closes that same session. If the menu closes before it ever
     * opens, the initial number is used.
     */
    private fun itemPickMenu(
        key: String, title: String,
        open: (session: Int) -> Unit,
        close: () -> Unit = {},
        reply: (payload: class_8710) -> TestReply?,
    ): TestMenu {
        var session = 1999999001
        return TestMenu(key = key, title = title,
            open = {
                session = TestMenusRunEvents.nextSession()
                open(session)
            },
            close = {
                TestMenuNet.deliver(AdventureItemPickPacket(active = false, sessionId = session))
                pickedItem = null
                close()
            },
            reply = reply,
        )
    }

    /**
     * A null or unknown item falls back to Eviolite. Only Blank Mega Stone gets the coloured
     * title. Each member is greyed by unusableReason, with an empty reason when the member is
     * allowed.
     */
    private fun rouletteItemPick(
        session: Int, item: String, party: List<Pair<String, Mon>>, deadlineInMs: Long = 0L,
    ): AdventureItemPickPacket {
        val entry = ITEM_POOL.firstOrNull { it.name == item } ?: itemEntry("Eviolite")
        val isItem = entry.name == BLANK_MEGA_STONE
        return AdventureItemPickPacket(active = true, sessionId = session, deadlineInMs = deadlineInMs,
            title = ITEM_PICK_TITLE, itemId = entry.iconId, itemName = entry.name,
            itemColorRgb = if (isItem) BLANK_MEGA_STONE_RGB else ITEM_PICK_WHITE, itemDescription = entry.pickDescription,
            members = party.map { (id, mon) -> itemPickCard(id, mon, unusableReason(entry.name, mon)) },
            canBack = true, canAct = true)
    }

    /**
     * The Blank Mega Stone alpha pick uses the epic colour, its own description and the fixed
     * ALPHA_CLAIM_MS deadline. Members outside MEGA_EVOLVERS are greyed.
     */
    private fun alphaItemPick(session: Int) = AdventureItemPickPacket(active = true, sessionId = session,
        deadlineInMs = ALPHA_CLAIM_MS, title = ITEM_PICK_TITLE, itemId = itemEntry(BLANK_MEGA_STONE).iconId,
        itemName = BLANK_MEGA_STONE, itemColorRgb = EPIC_RGB,
        itemDescription = "Held item: lets a Pokemon that can Mega Evolve do so in battle. Mega Stones can't be upgraded.",
        members = ALPHA_PICK_PARTY.map { (id, mon) ->
            itemPickCard(id, mon, if (mon.speciesId in MEGA_EVOLVERS) null else CANT_MEGA_EVOLVE)
        }, canBack = true, canAct = true)

    /**
     * A null greyed reason is sent as an empty string.
     */
    private fun itemPickCard(
        id: String, mon: Mon, greyed: String?,
    ) = AdventureItemPickMember(id = id, name = mon.label, speciesId = mon.speciesId,
        aspects = mon.aspects, itemId = mon.item, set = mon.set, disabledReason = greyed ?: "")

    /**
     * For Eviolite, the fully-evolved check runs first. So Garchomp gets "Fully evolved" even when
     * it holds an Eviolite, and Porygon2, which holds Leftovers, gets null. Items other than
     * Eviolite and Blank Mega Stone never grey anyone.
     */
    private fun unusableReason(item: String, mon: Mon): String? = when (item) {
        "Eviolite" -> when {
            mon.speciesId !in NOT_FULLY_EVOLVED -> "Fully evolved"
            mon.item == "cobblemon:eviolite" -> "Already holds one"
            else -> null
        }
        BLANK_MEGA_STONE -> if (mon.speciesId in MEGA_EVOLVERS) null else CANT_MEGA_EVOLVE
        else -> null
    }

    /**
     * Only the Tyranitar id maps to Tyranitar; every other id gives Salamence.
     */
    private fun wildMon(id: String) = if (id == ID_TYRANITAR) TYRANITAR else SALAMENCE

    /**
     * The offer matching duosTakeId is shown as held, confirmed, by the local player. The other is
     * shown as held by the partner, without confirmed, so its takenConfirmed stays false.
     */
    private fun claimWaitCard(id: String, mon: Mon): AdventureDuosOffer {
        return if (id == duosTakeId) {
            wildCard(id, mon, holderName = selfName(), holderIsYou = true, confirmed = true)
        } else {
            wildCard(id, mon, holderName = PARTNER_NAME)
        }
    }

    /**
     * Closes any replace prompt before opening. This is why backing out of run-replace-solo to the
     * full-team claim leaves only the claim screen showing.
     */
    private fun openSoloClaim(offer: AdventureDuosOffer, hasRoom: Boolean) {
        TestMenuNet.deliver(AdventureReplacePickPacket(active = false))
        TestMenuNet.deliver(AdventureSoloClaimPacket(active = true, sessionId = 1999999001,
            offer = offer, hasRoom = hasRoom, canAct = true))
    }

    private fun closeSoloClaim() {
        TestMenuNet.deliver(AdventureSoloClaimPacket(active = false))
    }

    private fun replacePick(
        incoming: AdventureDuosOffer, party: List<AdventureDuosOffer>, deadlineInMs: Long = 0L,
    ) = AdventureReplacePickPacket(active = true, sessionId = 1999999001, deadlineInMs = deadlineInMs,
        incoming = incoming, party = party, canAct = true)

    private fun closeReplacePick() {
        TestMenuNet.deliver(AdventureReplacePickPacket(active = false))
    }

    /**
     * The Duos replace prompt ends a chain, so closing it also clears the shared state, unlike the
     * solo closeReplacePick.
     */
    private fun closeDuosReplacePick() {
        closeReplacePick()
        resetMocks()
    }

    /**
     * description, when set, overrides shopDescription in item picks. Roulette offers read
     * description directly.
     */
    private class ItemEntry(
        val name: String,
        val iconId: String,
        val description: String = "",
        val shopDescription: String = "",
    ) {
        /**
         * Falls back to shopDescription only when description is empty.
         */
        val pickDescription get() = description.ifEmpty { shopDescription }
    }

    private class Mon(
        val speciesId: String,
        val name: String,
        val aspects: List<String>,
        val item: String,
        val set: String,
    ) {
        /**
         * Shininess comes from the aspects list, so adding "shiny" to a Mon changes both this flag
         * and label.
         */
        val shiny get() = "shiny" in aspects
        val label get() = if (shiny) "Shiny $name" else name
    }
}
