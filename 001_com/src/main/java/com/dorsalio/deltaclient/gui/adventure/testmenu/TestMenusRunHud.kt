/*
 * Builds the in-run test menus, each of which mocks a run screen by handing the real adventure and
 * dialogue packets to TestMenuNet.deliver. The builders wrap each mock in a TestMenu with an open
 * action, an optional close, a showing check that reads the client state those packets set, and an
 * onPacket handler. That handler turns the client's outgoing answers (choices, advances, cutscene
 * acks) into a TestReply, which can chain to another menu by its key. Cutscene and camera shots
 * take rolling tokens from nextFinaleToken, and some acks only count when they carry the token
 * last stored, so a shot must be sent before its ack can move the chain on. Timed follow-ups wait
 * in laterAnswers and are counted down by a tick callback that later registers on first use;
 * resetMocks drops them together with the stored focus points.
 */
package com.dorsalio.deltaclient.gui.adventure.testmenu

import com.cobblemon.mod.common.client.gui.dialogue.ArtificialRenderableFace
import com.dorsalio.deltaclient.DeltaClient
import com.dorsalio.deltaclient.gui.adventure.AdventureHudState
import com.dorsalio.deltaclient.gui.dialoguehud.DialogueHudState
import com.dorsalio.deltaclient.network.adventure.AdventureActionPacket
import com.dorsalio.deltaclient.network.adventure.AdventureEventCameraPacket
import com.dorsalio.deltaclient.network.adventure.AdventureEventCutscenePacket
import com.dorsalio.deltaclient.network.adventure.AdventureEventPacket
import com.dorsalio.deltaclient.network.adventure.AdventureEventType
import com.dorsalio.deltaclient.network.adventure.AdventureFinaleCutscenePacket
import com.dorsalio.deltaclient.network.adventure.AdventureHudBuff
import com.dorsalio.deltaclient.network.adventure.AdventureHudRestriction
import com.dorsalio.deltaclient.network.adventure.AdventureHudRow
import com.dorsalio.deltaclient.network.adventure.AdventureHudRowsPacket
import com.dorsalio.deltaclient.network.adventure.AdventureHudStatePacket
import com.dorsalio.deltaclient.network.adventure.AdventureLuckPacket
import com.dorsalio.deltaclient.network.adventure.AdventurePartnerHudPacket
import com.dorsalio.deltaclient.network.adventure.AdventureRogueCoinsPacket
import com.dorsalio.deltaclient.network.adventure.AdventureTeamMember
import com.dorsalio.deltaclient.network.dialogue.DialogueAdvancePacket
import com.dorsalio.deltaclient.network.dialogue.DialogueChoicesPacket
import com.dorsalio.deltaclient.network.dialogue.DialogueChoosePacket
import com.dorsalio.deltaclient.network.dialogue.DialogueFocusPickerPacket
import com.dorsalio.deltaclient.network.dialogue.DialogueNpcPortraitPacket
import com.dorsalio.deltaclient.network.dialogue.DialogueStatePacket
import com.dorsalio.deltaclient.palkia.PalkiaCutscene
import com.dorsalio.deltaclient.palkia.RogueFinaleCutscene

import java.lang.reflect.Field
import java.util.UUID
import kotlin.math.cos
import kotlin.math.sin

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents
import net.minecraft.class_124
import net.minecraft.class_243
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_8710

/**
 * Test menus for the in-run screens: the run HUD, the dialogue cards, the
 * event and finale cutscenes, the event camera and the announcement banners.
 * Each one is built from the real packets and delivered locally through
 * [TestMenuNet].
 */
internal object TestMenusRunHud {
    /**
     * Each entry's key is the string that other menus pass to TestReply.Show or closeThen to chain
     * to it, so keys such as run-dialogue-rival and run-cutscene-finale must stay equal to the
     * constants declared after this list. The builder sets the reply shape: choiceDialogue maps a
     * pick index through its answer function, lineDialogue answers only advances, and
     * finaleCutscene and eventCamera route acks of actions 40 and 45 to their handler. Example
     * chain: run-dialogue-line advances to RIVAL_OFFER, where pick 0 shows RIVAL_FIGHT_LINE and
     * pick 1 shows RIVAL_DECLINE_LINE.
     */
    val entries: List<TestMenu> = listOf(

        // ── The run HUD ────────────────────────────────────────────────────
        hud("run-hud", "Run HUD (Solo)") { soloHud() },
        hud("run-hud-duos", "Run HUD (Duos)") { duosHud(partnerOnline = true) },
        hud("run-hud-offline", "Run HUD (Duos, partner offline)") { duosHud(partnerOnline = false) },
        hud("run-hud-start", "Run HUD (run start)") { startHud() },
        hud("run-hud-event", "Run HUD (random event running)") { eventHud() },
        hud("run-hud-nmj", "Run HUD (No Man's Journey)") { noMansJourneyHud() },

        // ── Dialogue screens ───────────────────────────────────────────────
        choiceDialogue("run-dialogue", "Cresselia's Blessing offer",
            blessingAnswer(affordable = true)) { blessingOffer(affordable = true) },
        choiceDialogue("run-dialogue-short", "Cresselia's Blessing offer (short of Rogue Coins)",
            blessingAnswer(affordable = false)) { blessingOffer(affordable = false) },
        dialogue("run-dialogue-duos", "Cresselia's Blessing offer (Duos partner, read-only)",
            { blessingOfferReadOnly() },
            close = {
                // Drop the pending partner pick, then close the page.
                cancel(LEADER_PICK)
                closeDialogue()
            }) { null },
        lineDialogue("run-dialogue-reject", "Cresselia's reject line",
            next = { TestReply.Close }, open = { rejectLine() }),
        lineDialogue("run-dialogue-line", "Wandering Rival line (no choices)",
            next = { TestReply.Show(RIVAL_OFFER) }, open = { rivalLine() }),
        choiceDialogue("run-dialogue-rival", "Wandering Rival offer",
            pick = { i -> rivalAnswer(i) }, open = { rivalOffer() }),
        lineDialogue("run-dialogue-rival-fight", "Wandering Rival fight line",
            next = { TestReply.Close }, open = { rivalFightLine() }),
        lineDialogue("run-dialogue-rival-decline", "Wandering Rival decline line",
            next = { TestReply.Close }, open = { rivalDeclineLine() }),
        choiceDialogue("run-dialogue-map", "Map biome pick",
            pick = { i -> mapAnswer(i) }, open = { mapPage() }),
        lineDialogue("run-dialogue-finale", "Rayquaza finale intro line",
            next = { closeThen(FINALE_PAN) }, open = { finaleLine() }),
        // ── The random-event intro cutscene ────────────────────────────────
        eventCutscene("run-cutscene-event", "Random event intro (Cresselia)",
            accentArgb = CRESSELIA_ACCENT, totalTicks = INTRO_TICKS,
            cryTick = INTRO_CRY_TICK, shot = 0),
        eventCutscene("run-cutscene-dark", "Random event intro (Darkrai)",
            accentArgb = DARKRAI_ACCENT, totalTicks = INTRO_TICKS,
            cryTick = INTRO_CRY_TICK, shot = 0),
        eventCutscene("run-cutscene-reject", "Reject the blessing zoom-out (Cresselia)",
            accentArgb = CRESSELIA_ACCENT, totalTicks = REJECT_TICKS,
            cryTick = REJECT_SHAKE_TICK, shot = 1),

        // ── The Rayquaza finale ────────────────────────────────────────────
        finaleCutscene("run-cutscene-intro",
            "Rayquaza finale intro (then its line and the pan)",
            open = { introShot() }, onAck = { _, value ->
                when (value) {
                    // The intro shot answers ack values 1 and 4 by opening the finale narration
                    // line, whose advance closes it and opens the pan; the token is ignored, and
                    // every other value gets TestReply.None.
                    1, 4 -> TestReply.Show(FINALE_LINE)
                    else -> TestReply.None
                }
            }),
        bossCutscene("run-cutscene-finale", "Rayquaza finale pan",
            step = 2, moveTicks = PAN_TICKS, holdTicks = PAN_HOLD_TICKS,
            next = BOSS_BANNER),
        finaleCutscene("run-cutscene-focus",
            "Rayquaza finale Mega Evolution hold (then the roar)",
            open = { megaFocusShot() },
            close = { cancel(MEGA_ROAR); stopFinale() },
            onAck = { token, value -> megaFocusAck(token, value) }),
        bossCutscene("run-cutscene-roar",
            "Rayquaza finale roar from the player's view (Mega Rayquaza)",
            step = 4, moveTicks = ROAR_MOVE_TICKS,
            holdTicks = ROAR_HOLD_TICKS, shakeIntensity = ROAR_SHAKE_INTENSITY,
            shakeTicks = ROAR_SHAKE_TICKS, next = MEGA_BOSS_BANNER),
        // ── The random-event camera (Mega Cave) ────────────────────────────
        eventCamera("run-event-camera",
            "Random event camera (Mega Cave: shot, Steven's lines, beat, return)",
            open = { eventCameraShot() },
            onAck = { _, value ->
                when (value) {
                    // Ack values 2 and 4 from the camera shot, with any token, open Steven's lines
                    // over it; the last of those lines then leads on to the beat menu.
                    2, 4 -> TestReply.Show(EVENT_CAMERA_LINE)
                    else -> TestReply.None
                }
            }),
        lineDialogue("run-dialogue-event-camera",
            "Mega Cave Steven lines (over the event camera)",
            next = { stevenLinesNext() }, open = { stevenLine(page = 0) }),
        eventCamera("run-event-camera-beat",
            "Random event camera beat (then the return)",
            open = { eventCameraBeat() },
            close = { cancel(EVENT_CAMERA_RETURN); stopEventCamera() },
            // Still counts as showing while the return is pending.
            showingToo = { laterAnswers.containsKey(EVENT_CAMERA_RETURN) },
            onAck = { token, value -> eventCameraBeatAck(token, value) }),

        // ── The announcement banners ───────────────────────────────────────
        banner("run-banner-start", "Run Started banner",
            AdventureEventType.RUN_STARTED, "Battle Factory Rogue", "Solo — Difficulty: Expedition"),
        banner("run-banner-trainer", "Trainer Encounter banner",
            AdventureEventType.TRAINER_ENCOUNTER, "Trainer Encounter!", "Rose"),
        banner("run-banner-gym", "Gym Leader Encounter banner",
            AdventureEventType.GYM_LEADER_ENCOUNTER, "Gym Leader Encounter!", "Morty"),
        banner("run-banner-boss", "Final Boss banner",
            AdventureEventType.ELITE_BOSS_ENCOUNTER, "Final Boss!", "Rayquaza"),
        banner("run-banner-boss-mega", "Final Boss banner (battle 2)",
            AdventureEventType.ELITE_BOSS_ENCOUNTER, "Final Boss!", "Mega Rayquaza"),
        banner("run-banner-shiny", "Shiny Encounter banner",
            AdventureEventType.SHINY_ENCOUNTER, "Shiny Encounter!", "Gible"),
        banner("run-banner-legendary", "Legendary Encounter banner",
            AdventureEventType.LEGENDARY_ENCOUNTER, "Legendary Encounter!", "Latios"),
        banner("run-banner-biome", "New Biome banner",
            AdventureEventType.BIOME_ENTERED, "New Biome!", "Amethyst Cave"),
        banner("run-banner-rift", "Space-Time Rift banner",
            AdventureEventType.SPACE_TIME_RIFT, "Space-Time Rift!", "Great Tusk"),
        banner("run-banner-lab", "Lab Escape banner",
            AdventureEventType.LAB_ESCAPE, "Lab Escape!", "Ursanette"),
        banner("run-banner-wormhole", "Ultra Wormhole banner",
            AdventureEventType.ULTRA_WORMHOLE, "Ultra Wormhole!", "Nihilego"),
        banner("run-banner-event", "Random event banner (Cresselia)",
            AdventureEventType.RANDOM_EVENT, "Cresselia's Blessing Encounter",
            value = EVENT_BANNER_TICKS),
        banner("run-banner-dark", "Random event banner (Darkrai)",
            AdventureEventType.RANDOM_EVENT_DARK, "Darkrai's Blessing Encounter",
            value = EVENT_BANNER_TICKS),
        banner("run-banner-quiz", "Random event banner (Monkey Quiz)",
            AdventureEventType.RANDOM_EVENT_QUIZ, "Monkey Quiz Encounter",
            value = EVENT_BANNER_TICKS),
        banner("run-banner-shop", "Shop banner",
            AdventureEventType.SHOP, "Shop", value = EVENT_BANNER_TICKS),
        banner("run-banner-victory", "Victory banner",
            AdventureEventType.VICTORY, "Victory!", "You earned 3412 points!", value = 3412),
        banner("run-banner-defeat", "Defeat banner",
            AdventureEventType.DEFEAT, "Defeat", "You lost the battle!", value = 1285),
    )

    /**
     * Keys handed to TestReply.Show and closeThen; each equals a key string given to a builder in
     * entries and has to be changed together with it.
     */
    private const val REJECT_LINE = "run-dialogue-reject"
    private const val RIVAL_OFFER = "run-dialogue-rival"
    private const val RIVAL_FIGHT_LINE = "run-dialogue-rival-fight"
    private const val RIVAL_DECLINE_LINE = "run-dialogue-rival-decline"
    private const val FINALE_LINE = "run-dialogue-finale"
    private const val FINALE_PAN = "run-cutscene-finale"
    private const val BOSS_BANNER = "run-banner-boss"
    private const val MEGA_BOSS_BANNER = "run-banner-boss-mega"
    private const val BLESSING_PICK = "run-event-blessing"
    private const val EVENT_CAMERA = "run-event-camera"
    private const val EVENT_CAMERA_LINE = "run-dialogue-event-camera"
    private const val EVENT_CAMERA_BEAT = "run-event-camera-beat"

    // ── Buff tiers:
    private const val COMMON = 0
    /**
     * These values go straight into AdventureHudBuff.tier, and inactive() copies the tier of the
     * buff it wraps; they are not indexes into TestDifficultyData.TIERS, which bonusOf uses for
     * difficulty.
     */
    private const val RARE = 1
    private const val EPIC = 2
    /** The final round shown on the HUD. */
    private const val NORMAL_ROUNDS = 80
    /**
     * Maximum Luck for one team: 2 * 4 = 8, so soloHud's luck of 3 shows as 3 of 8.
     */
    private const val SOLO_MAX_LUCK = 2 * 4
    /**
     * Duos doubles the first factor: 4 * 4 = 16, and duosHud sends luck 16, which fills the bar.
     */
    private const val DUOS_MAX_LUCK = 4 * 4
    /**
     * Every active Luck packet carries one of these tooltips; the Solo and Duos texts differ only
     * in speaking of one team or of both.
     */
    private const val SOLO_LUCK_TEXT =
        "Shiny and radiant Pokemon on your team raise your Luck. Luck boosts the Legendary " +
            "encounter chance and the Buff Roulette's rarer tiers."
    private const val DUOS_LUCK_TEXT =
        "Shiny and radiant Pokemon on both teams raise your shared Luck. It boosts the " +
            "Legendary encounter chance and the Buff Roulette's rarer tiers."
    /**
     * Label and color of the single extra HUD row, which only soloHud sends; the other mocks send
     * the rows packet inactive.
     */
    private const val MELTAN_LABEL = "MELTAN"
    private const val MELTAN_COLOR = 0xC9D1DB

    /**
     * Built here rather than looked up in TestDifficultyData, so it is the one restriction that
     * duosHud appends after the tokens it filters from the data.
     */
    private val HAUNTED = AdventureHudRestriction(
        "Haunted: -5 levels",
        "You fled from the past: all your Pokemon lose 5 levels for the rest of the run, " +
            "including Pokemon you get later.",
    )
    /**
     * Buff fixtures pair a display name and description with a tier; the HUD mocks pick from them,
     * and a buff can appear in several mocks.
     */
    private val LEFTOVERS = AdventureHudBuff(
        "Leftovers Recovery", "Your Pokemon heal 6% of their max HP each turn.", tier = COMMON,
    )
    /**
     * soloHud passes this through inactive() with SUNNY_DAY as the replacement, which gives the
     * name "Rainy Day (Inactive)" and a description starting "Replaced by Sunny Day.".
     */
    private val RAINY_DAY = AdventureHudBuff(
        "Rainy Day",
        "Battles start with 2 turns of rain. Only your newest weather buff applies.", tier = COMMON,
    )
    /**
     * soloHud lists this after the inactive Rainy Day, as the weather buff still in effect.
     */
    private val SUNNY_DAY = AdventureHudBuff(
        "Sunny Day",
        "Battles start with 2 turns of harsh sunlight. Only your newest weather buff applies.",
        tier = COMMON,
    )
    private val STAB_BOOST = AdventureHudBuff(
        "STAB Boost", "Your STAB moves deal 10% more damage.", tier = COMMON,
    )
    private val ACCURACY_BOOST = AdventureHudBuff(
        "Accuracy Boost", "Your moves gain +10% accuracy (70% becomes 80%).", tier = COMMON,
    )
    private val BIGGER_SCREENS = AdventureHudBuff(
        "Bigger Screens",
        "Your Light Screen, Reflect and Aurora Veil last 8 turns.", tier = COMMON,
    )
    private val BITING_POWER = AdventureHudBuff(
        "Biting Power", "Your biting moves deal 30% more damage.", tier = COMMON,
    )
    private val HAZARD_REVENGE = AdventureHudBuff(
        "Hazard Revenge",
        "When one of your Pokemon faints, Stealth Rock is set on the opponent's side.",
        tier = COMMON,
    )
    private val NATURAL_CURE = AdventureHudBuff(
        "Natural Cure", "Your Pokemon cure their status condition when they switch out.",
        tier = COMMON,
    )
    private val PUNCHING_POWER = AdventureHudBuff(
        "Punching Power", "Your punching moves deal 30% more damage.", tier = COMMON,
    )
    private val SHINY_UP = AdventureHudBuff(
        "Shiny Up!", "Shiny encounters are 50% more likely.", tier = COMMON,
    )
    private val KO_BOOST = AdventureHudBuff(
        "KO Boost", "Direct KOs raise your Pokemon's highest stat by 1 stage.", tier = RARE,
    )
    private val LEGENDARY_UP = AdventureHudBuff(
        "Legendary Up!", "Legendary encounters are 50% more likely.", tier = RARE,
    )
    private val LEVEL_BOOST = AdventureHudBuff(
        "Level Boost",
        "Your Pokemon gain 5 levels, including any that join your team later.", tier = RARE,
    )
    private val MAP = AdventureHudBuff(
        "Map", "At every biome swap, you pick the next biome.", tier = RARE,
    )
    private val OPENING_SPIKES = AdventureHudBuff(
        "Opening Spikes", "Each battle starts with two layers of Spikes on the opponent's side.",
        tier = RARE,
    )
    /**
     * soloHud shows this buff next to a restriction wrapped in disabled(), whose description names
     * this buff.
     */
    private val RESTRICTION_DISABLE = AdventureHudBuff(
        "Restriction Disable", "Disables one of your active restrictions for the rest of the run.",
        tier = RARE,
    )
    private val STARTER_SPEED = AdventureHudBuff(
        "Starter Speed Boost", "Your starter gains +1 Speed on its first switch-in each battle.",
        tier = RARE,
    )
    private val WHITE_HERB = AdventureHudBuff(
        "White Herb", "Your Pokemon ignore all stat drops, even self-inflicted ones.", tier = RARE,
    )
    private val ADDITIONAL_SLOT = AdventureHudBuff(
        "Additional Slot", "Your team can hold a 4th Pokemon.", tier = EPIC,
    )
    private val MAGIC_GUARD = AdventureHudBuff(
        "Magic Guard", "Your Pokemon ignore non-move damage.", tier = EPIC,
    )
    private val REGENERATOR = AdventureHudBuff(
        "Regenerator", "Switching out heals your Pokemon by 33% of their max HP.", tier = EPIC,
    )
    private val STATUS_PRIORITY = AdventureHudBuff(
        "Status Priority", "Your status moves gain +2 priority.", tier = EPIC,
    )
    private val STURDY_GUARD = AdventureHudBuff(
        "Sturdy Guard", "Your Pokemon cannot be KOed from full HP.", tier = EPIC,
    )

    /** A buff shown as replaced by a newer one. */
    private fun inactive(buff: AdventureHudBuff, replacedBy: AdventureHudBuff) = AdventureHudBuff(
        name = "${buff.name} (Inactive)",
        description = "Replaced by ${replacedBy.name}. ${buff.description}",
        tier = buff.tier,
    )

    /** The mocked Duos partner. */
    private val PARTNER_UUID = UUID.fromString("7e3a2c51-4b1f-4d2e-9a6c-2f1d8b0c4e17")
    /**
     * Shown on the partner card; the waiting text in blessingOfferReadOnly and the hint after the
     * mocked pick are separate literals, so renaming the partner here does not change them.
     */
    private const val PARTNER_NAME = "Ann"

    /** The value sent with the random-event banners. */
    private const val EVENT_BANNER_TICKS = 80
    /** Session ids of the test dialogue pages; [dialogueShowing] checks this range. */
    private const val OFFER_SESSION = 1999999001
    /**
     * Each test page has its own session id inside dialogueShowing's 1999999001..1999999008 range,
     * while the three Cresselia offer menus share OFFER_SESSION. A new page needs a new id and a
     * wider range there, or dialogueShowing and closeDialogue will not recognise it.
     */
    private const val REJECT_SESSION = 1999999002
    private const val RIVAL_SESSION = 1999999003
    private const val RIVAL_FIGHT_SESSION = 1999999004
    private const val RIVAL_DECLINE_SESSION = 1999999005
    private const val MAP_SESSION = 1999999006
    private const val FINALE_LINE_SESSION = 1999999007
    private const val EVENT_CAMERA_LINE_SESSION = 1999999008
    /** Ticks before the mocked partner pick closes the read-only offer. */
    private const val LEADER_PICK_TICKS = 100
    /** The Wandering Rival is an NPC: a generic trainer portrait. */
    private val RIVAL_PORTRAIT = Portrait(
        pokemon = false,
        identifier = class_2960.method_60655("cobblemon", "wildtrainer"),
        aspects = setOf("skin-blue"),
    )
    /** Steven's NPC portrait. */
    private val STEVEN_PORTRAIT = Portrait(
        pokemon = false,
        identifier = class_2960.method_60655("cobblemon", "wildtrainer"),
        aspects = setOf("skin-steven"),
    )
    /** Cresselia's Pokemon portrait. */
    private val CRESSELIA_PORTRAIT = Portrait(
        pokemon = true,
        identifier = class_2960.method_60655("cobblemon", "cresselia"),
    )
    /** The biomes offered by the Map pick. */
    private val MAP_ROUTES = listOf("Volcano", "Forest", "Savannah", "Laboratory")
    /**
     * Must equal one of MAP_ROUTES exactly, because mapPage compares by string equality to decide
     * which option gets the gray note.
     */
    private const val MAP_PLANNED = "Savannah"
    /** DialogueHudState's npcPortrait field, made accessible; null if it cannot
     *  be found (see [showPortrait]). */
    private val portraitFace: Field? by lazy {
        // runCatching turns a missing field or a refused access into null instead of an exception,
        // so the lookup runs once and showPortrait afterwards just skips the write.
        runCatching {
            // getDeclaredField only finds a field declared on DialogueHudState itself, and
            // isAccessible allows a private field to be written.
            DialogueHudState::class.java.getDeclaredField("npcPortrait")
                .apply { isAccessible = true }
        }.getOrNull()
    }
    /** Steven's lines over the Mega Cave event camera. */
    private val STEVEN_STONE_LINES = listOf(
        "It started acting like this slightly before you arrived here...",
        "Could it have to do with one of your Pokemon?",
    )
    // ── The random-event intro cutscene.
    private const val CRESSELIA_ACCENT = 0xB4E8A8F0.toInt()
    /**
     * Sent unchanged as accentArgb; toInt() is needed because hex literals above Int.MAX_VALUE are
     * typed as Long in Kotlin, and the same holds for FINALE_ACCENT.
     */
    private const val DARKRAI_ACCENT = 0xB4B0283C.toInt()
    /**
     * The intro lasts 160 ticks and its cry falls at tick 60.
     */
    private const val INTRO_TICKS = 160
    private const val INTRO_CRY_TICK = 60
    /**
     * The reject zoom-out reuses the cryTick slot for its shake tick: tick 8 of 70, sent with shot
     * 1.
     */
    private const val REJECT_TICKS = 70
    private const val REJECT_SHAKE_TICK = 8
    // ── The Rayquaza finale.
    private const val FINALE_INTRO_TICKS = 120
    /**
     * Move and hold lengths of the pan; bossCutscene sends them as durationTicks and holdTicks.
     */
    private const val PAN_TICKS = 70
    private const val PAN_HOLD_TICKS = 40
    /**
     * Move length of the Mega hold shot, which megaFocusShot sends with holdTicks 0.
     */
    private const val FOCUS_TICKS = 50
    /**
     * Roar move, hold and shake values, sent together by the run-cutscene-roar menu and by
     * roarInPlace.
     */
    private const val ROAR_MOVE_TICKS = 30
    private const val ROAR_HOLD_TICKS = 50
    private const val ROAR_SHAKE_INTENSITY = 1.6f
    private const val ROAR_SHAKE_TICKS = 30
    /**
     * Every bossShot carries this sound id and volume, while introShot sends none.
     */
    private const val FINALE_CRY_ID = "delta:rayquaza_cry"
    private const val FINALE_CRY_VOLUME = 3.0f
    private const val FINALE_ACCENT = 0xC44CD890.toInt()
    // ── The random-event camera.
    private const val EVENT_FOCUS_DISTANCE = 6.0
    /**
     * Distances ahead of the player's eyes: 6 for the random-event cutscene and camera, 10 for the
     * boss shots.
     */
    private const val FINALE_FOCUS_DISTANCE = 10.0
    /**
     * Offsets of the event camera from its look point, which eventCameraShot applies: 4 back along
     * the facing, 2.5 along the right vector, 1.5 up.
     */
    private const val EVENT_CAMERA_BACK = 4.0
    private const val EVENT_CAMERA_SIDE = 2.5
    private const val EVENT_CAMERA_RISE = 1.5
    /**
     * Length of the camera move to its first shot, sent with endDelayTicks 0.
     */
    private const val EVENT_CAMERA_SHOT_TICKS = 50
    /**
     * Shake sent with the beat, together with the sound id below.
     */
    private const val EVENT_CAMERA_BEAT_SHAKE = 1.4f
    private const val EVENT_CAMERA_BEAT_SHAKE_TICKS = 30
    private const val EVENT_CAMERA_BEAT_SOUND = "minecraft:entity.wither.spawn"
    /**
     * Delay after the beat's value-2 ack before the return starts, followed by the return pan's
     * own length.
     */
    private const val EVENT_CAMERA_RETURN_DELAY_TICKS = 40
    private const val EVENT_CAMERA_RETURN_TICKS = 30
    /** Where the event camera looks; the beat reuses it while the cutscene runs. */
    private var eventCameraLook: class_243? = null
    /**
     * Token of the last beat packet; eventCameraBeatAck only starts the return for an ack that
     * carries it, and 0 means no beat has been sent.
     */
    private var beatToken = 0
    /** Ticks from the end of the Mega hold to the roar. */
    private const val MEGA_STAND_IN_TICKS = 60
    /** The last token handed out for finale and event-camera packets. */
    private var finaleToken = 1999999001
    /**
     * Token of the last Mega hold shot, matched by megaFocusAck; it stays 0 until megaFocusShot
     * runs and is set back to 0 by resetMocks.
     */
    private var focusToken = 0
    /** Where the Mega hold looked; the roar reuses it. */
    private var megaFocus: class_243? = null

    /**
     * Names of the pending actions in laterAnswers. Each name holds at most one action, so
     * scheduling again replaces the pending one and cancel removes it by the same name.
     */
    private const val LEADER_PICK = "leader-pick"
    private const val MEGA_ROAR = "mega-roar"
    private const val EVENT_CAMERA_RETURN = "event-camera-return"

    /** Drops the pending delayed actions and the mock camera state. */
    internal fun resetMocks() {
        // Pending actions are dropped without running; the tick callback stays registered and
        // simply finds the map empty.
        laterAnswers.clear()
        // Zero is the "nothing sent" value. finaleToken itself is not reset, so tokens handed out
        // after a reset keep counting on from where they were.
        focusToken = 0
        megaFocus = null
        // The next beat then aims at a fresh point ahead instead of an old shot's point.
        eventCameraLook = null
        beatToken = 0
    }

    /** A pending delayed action, counted down in client ticks. */
    private class Later(var ticksLeft: Int, val action: () -> Unit)

    /** A dialogue portrait: a Pokemon model or an NPC skin. */
    private class Portrait(
        val pokemon: Boolean,
        val identifier: class_2960,
        val aspects: Set<String> = emptySet(),
    )

    // ── Builders for each kind of test menu ────────────────────────────────

    private fun hud(key: String, title: String, open: () -> Unit) = TestMenu(
        key, title, open = open, close = { clearHud() }, persistent = true)

    /**
     * Shared builder for dialogue menus: showing is true only while one of the test sessions is on
     * screen, and the default close hides the page only under that same check. The reply returns
     * null for any packet the menu does not answer.
     */
    private fun dialogue(
        key: String, title: String,
        open: () -> Unit, close: () -> Unit = { closeDialogue() },
        reply: (class_8710) -> TestReply?,
    ) = TestMenu(
        key, title, open = open, close = close,
        showing = { dialogueShowing() }, reply = reply)

    /** A page with choices: a pick answers through [pick], -1 closes, an
     *  advance shows the page again. */
    private fun choiceDialogue(
        key: String, title: String, pick: (Int) -> TestReply,
        open: () -> Unit,
    ) = dialogue(key, title, open = open, reply = { payload ->
        when (payload) {
            is DialogueChoosePacket ->
                if (payload.index == -1) TestReply.Close else pick(payload.index)
            is DialogueAdvancePacket -> TestReply.Again
            else -> null
        }
    })

    /**
     * Only an advance gets an answer, through next; choose packets get null, since showPage sends
     * no choices for a page without options.
     */
    private fun lineDialogue(
        key: String, title: String, next: () -> TestReply, open: () -> Unit,
    ) = dialogue(key, title, open = open, reply = { payload ->
        if (payload is DialogueAdvancePacket) next() else null
    })

    /**
     * The menu has no close and counts as showing while AdventureHudState.banner is set. The event
     * type travels as its ordinal, and value defaults to 0, so only the random-event, Shop,
     * Victory and Defeat banners send a non-zero value.
     */
    private fun banner(
        key: String, title: String, type: AdventureEventType,
        bannerTitle: String, subtitle: String = "", value: Int = 0,
    ) = TestMenu(key, title, open = {
        TestMenuNet.deliver(AdventureEventPacket(type.ordinal, bannerTitle, subtitle, value))
    }, showing = { AdventureHudState.banner != null })

    /** The random-event intro cutscene, focused ahead of the player. */
    private fun eventCutscene(
        key: String, title: String, accentArgb: Int, totalTicks: Int,
        cryTick: Int, shot: Int,
    ) = TestMenu(key, title, open = {
        pointAhead(EVENT_FOCUS_DISTANCE)?.let { focus ->
            TestMenuNet.deliver(AdventureEventCutscenePacket(
                active = true, focusX = focus.field_1352, focusY = focus.field_1351, focusZ = focus.field_1350,
                accentArgb = accentArgb, totalTicks = totalTicks,
                cryTick = cryTick, shot = shot))
        }
    }, close = {
        TestMenuNet.deliver(AdventureEventCutscenePacket(false))
    }, showing = { PalkiaCutscene.isActive() })

    /** A finale cutscene step; its acks (action 40) go to [onAck]. */
    private fun finaleCutscene(
        key: String, title: String, open: () -> Unit,
        close: () -> Unit = { stopFinale() },
        onAck: (token: Int, value: Int) -> TestReply,
    ) = TestMenu(key, title, open = open, close = close,
        showing = { RogueFinaleCutscene.isActive() }, reply = { payload ->
        val ack = payload as? AdventureActionPacket
        if (ack != null && ack.action == 40) onAck(ack.sessionId, ack.value) else null
    })

    /** A finale shot ahead of the player; an ack of 3 or 4 shows [next]. */
    private fun bossCutscene(
        key: String, title: String, step: Int, moveTicks: Int, holdTicks: Int,
        shakeIntensity: Float = 0f, shakeTicks: Int = 0, next: String,
    ) = finaleCutscene(key, title, open = {
        pointAhead(FINALE_FOCUS_DISTANCE)?.let { focus ->
            TestMenuNet.deliver(bossShot(nextFinaleToken(), step, moveTicks, holdTicks,
                focus, shakeIntensity, shakeTicks))
        }
    }, onAck = { _, value ->
        when (value) {
            // The token is ignored: an ack of 3 or 4 for any finale shot opens next, which is
            // BOSS_BANNER for the pan and MEGA_BOSS_BANNER for the roar.
            3, 4 -> TestReply.Show(next)
            else -> TestReply.None
        }
    })

    /** An event camera step; its acks (action 45) go to [onAck]. */
    private fun eventCamera(
        key: String, title: String, open: () -> Unit,
        close: () -> Unit = { stopEventCamera() },
        showingToo: () -> Boolean = { false },
        onAck: (token: Int, value: Int) -> TestReply,
    ) = TestMenu(key, title, open = open, close = close,
        showing = { RogueFinaleCutscene.isActive() || showingToo() },
        reply = { payload ->
            val ack = payload as? AdventureActionPacket
            if (ack != null && ack.action == 45) {
                // The ack's sessionId field carries the token that the camera packet was sent
                // with.
                onAck(ack.sessionId, ack.value)
            } else {
                // Packets that are not acks, and acks for other actions, are left unanswered with
                // null.
                null
            }
        })

    // ── Packet fixture builders ─────────────────────────────────────────────

    private fun deliver(vararg packets: class_8710) =
        packets.forEach { TestMenuNet.deliver(it) }

    /**
     * Indexes TIERS directly, so a tier past the end throws; noMansJourneyHud's tier 6 needs at
     * least seven tiers.
     */
    private fun bonusOf(tier: Int) = TestDifficultyData.TIERS[tier].scoreBonusPercent

    /** Restrictions as the HUD packet wants them, from the test difficulty data. */
    private fun hudRestrictions(tokens: Collection<String>) =
        TestDifficultyData.RESTRICTIONS
            .filter { it.token in tokens }
            .map { AdventureHudRestriction(it.name, it.description) }

    /**
     * single() throws when the token matches no restriction or more than one, so a misspelled
     * token throws out of soloHud. Unlike hudRestrictions, whose filter keeps TestDifficultyData's
     * order and silently drops unknown tokens, calling this once per token keeps the caller's
     * order.
     */
    private fun hudRestriction(token: String) = hudRestrictions(listOf(token)).single()

    /**
     * Display-only wrapper: a restriction named N becomes "N (Disabled)", and its description is
     * prefixed with the Restriction Disable note.
     */
    private fun disabled(restriction: AdventureHudRestriction) = AdventureHudRestriction(
        name = "${restriction.name} (Disabled)",
        description = "Switched off by Restriction Disable. ${restriction.description}")

    // ── The HUD mocks ───────────────────────────────────────────────────────

    private fun soloHud() = deliver(
        AdventureHudStatePacket(
            active = true,
            round = 35,
            maxRound = NORMAL_ROUNDS,
            roundType = "trainer",
            lastRoundPoints = 45,
            score = 1285,
            difficultyTier = 2,
            bonusPercent = bonusOf(2),
            restrictions = listOf(
                hudRestriction("trackinggoggles"),
                hudRestriction("inflation"),
                disabled(hudRestriction("rockyterrain")),
                hudRestriction("increasedpp"),
            ),
            buffs = listOf(
                LEFTOVERS,
                inactive(RAINY_DAY, SUNNY_DAY),
                STAB_BOOST,
                SUNNY_DAY,
                KO_BOOST,
                RESTRICTION_DISABLE,
                REGENERATOR,
            ),
        ),
        AdventureLuckPacket(active = true, luck = 3, maxLuck = SOLO_MAX_LUCK, description = SOLO_LUCK_TEXT),
        AdventureRogueCoinsPacket(active = true, coins = 485),
        AdventureHudRowsPacket(
            active = true,
            rows = listOf(
                AdventureHudRow(label = MELTAN_LABEL, value = "3/15", colorRgb = MELTAN_COLOR),
            ),
        ),
        AdventurePartnerHudPacket(active = false),
    )

    /**
     * Both Duos mocks send the same state and differ only in the partner team, so the offline card
     * keeps the uuid and name but gets an empty team.
     */
    private fun duosHud(partnerOnline: Boolean) {
        val partnerTeam = if (partnerOnline) listOf(
            AdventureTeamMember("cobblemon:garchomp", emptyList(), "cobblemon:rocky_helmet", false),
            AdventureTeamMember("cobblemon:lucario", emptyList(), "cobblemon:expert_belt", false),
            AdventureTeamMember("cobblemon:gengar", listOf("shiny"), "cobblemon:wise_glasses", true),
            AdventureTeamMember("cobblemon:dragonite", emptyList(), "cobblemon:leftovers", false),
        ) else {
            // Offline: the partner card gets no team.
            emptyList()
        }
        // The restrictions are tier 1's tokens plus three extras, filtered through the data so the
        // data's order applies, with HAUNTED appended last. Coins come to 630 * 2 = 1260, and luck
        // 16 equals DUOS_MAX_LUCK.
        deliver(
            AdventureHudStatePacket(
                active = true, round = 60, maxRound = NORMAL_ROUNDS,
                roundType = "gym_leader",
                lastRoundPoints = 40,
                score = 1482,
                difficultyTier = 3,
                bonusPercent = bonusOf(3),
                restrictions = hudRestrictions(
                    TestDifficultyData.tokensOfTier(1)
                        + listOf("increasedpp", "experiencedtrainers", "minroll"),
                ) + HAUNTED,
                buffs = listOf(
                    ACCURACY_BOOST,
                    BIGGER_SCREENS,
                    BITING_POWER,
                    HAZARD_REVENGE,
                    NATURAL_CURE,
                    SHINY_UP,
                    LEGENDARY_UP,
                    LEVEL_BOOST,
                    MAP,
                    OPENING_SPIKES,
                    WHITE_HERB,
                    ADDITIONAL_SLOT,
                    MAGIC_GUARD,
                    STURDY_GUARD,
                ),
            ),
            AdventureLuckPacket(active = true, luck = 16, maxLuck = DUOS_MAX_LUCK, description = DUOS_LUCK_TEXT),
            AdventureRogueCoinsPacket(active = true, coins = 630 * 2),
            AdventureHudRowsPacket(active = false),
            AdventurePartnerHudPacket(
                active = true, partnerUuid = PARTNER_UUID, partnerName = PARTNER_NAME, team = partnerTeam,
            ),
        )
    }

    /** Run start, round 1, with the Run Started banner. */
    private fun startHud() = deliver(
        AdventureHudStatePacket(
            active = true, round = 1, maxRound = NORMAL_ROUNDS, roundType = "wild",
            lastRoundPoints = 0, score = 0,
            difficultyTier = 0, bonusPercent = bonusOf(0),
        ),
        AdventureLuckPacket(active = true, luck = 0, maxLuck = SOLO_MAX_LUCK, description = SOLO_LUCK_TEXT),
        AdventureRogueCoinsPacket(active = true, coins = 0),
        AdventureHudRowsPacket(active = false),
        AdventurePartnerHudPacket(active = false),
        AdventureEventPacket(
            AdventureEventType.RUN_STARTED.ordinal, "Battle Factory Rogue", "Solo — Difficulty: Stroll"),
    )

    /** The HUD while a random event runs. */
    private fun eventHud() = deliver(
        AdventureHudStatePacket(
            active = true, round = 46, maxRound = NORMAL_ROUNDS, roundType = "Cresselia's Blessing",
            lastRoundPoints = 45,
            score = 1610,
            difficultyTier = 1, bonusPercent = bonusOf(1),
            restrictions = hudRestrictions(listOf("barrenlands", "lowpotential")),
            buffs = listOf(PUNCHING_POWER, STARTER_SPEED, STATUS_PRIORITY),
        ),
        AdventureLuckPacket(active = true, luck = 5, maxLuck = SOLO_MAX_LUCK, description = SOLO_LUCK_TEXT),
        AdventureRogueCoinsPacket(active = true, coins = 230),
        AdventureHudRowsPacket(active = false),
        AdventurePartnerHudPacket(active = false),
    )

    /** The highest difficulty tier, with every restriction on. */
    private fun noMansJourneyHud() = deliver(
        AdventureHudStatePacket(
            active = true, round = 72, maxRound = NORMAL_ROUNDS, roundType = "trainer",
            lastRoundPoints = 45,
            score = 2410,
            difficultyTier = 6, bonusPercent = bonusOf(6),
            restrictions = hudRestrictions(TestDifficultyData.ALL_TOKENS),
            buffs = listOf(
                LEFTOVERS,
                STAB_BOOST,
                KO_BOOST,
                REGENERATOR,
            ),
        ),
        AdventureLuckPacket(active = true, luck = 2, maxLuck = SOLO_MAX_LUCK, description = SOLO_LUCK_TEXT),
        AdventureRogueCoinsPacket(active = true, coins = 610),
        AdventureHudRowsPacket(active = false),
        AdventurePartnerHudPacket(active = false),
    )

    /** Hides every piece of the run HUD. */
    private fun clearHud() = deliver(
        AdventureHudStatePacket(active = false),
        AdventureLuckPacket(active = false),
        AdventureRogueCoinsPacket(active = false),
        AdventureHudRowsPacket(active = false),
        AdventurePartnerHudPacket(active = false),
    )

    // ── Dialogue machinery ──────────────────────────────────────────────────

    private fun dialogueShowing() =
        DialogueHudState.active && DialogueHudState.sessionId in 1999999001..1999999008

    /**
     * Guarded so that only a test page is ever closed; a dialogue whose session lies outside the
     * test range stays open.
     */
    private fun closeDialogue() {
        if (dialogueShowing()) {
            TestMenuNet.deliver(DialogueStatePacket(active = false))
        }
    }

    /** A chat note to the tester. */
    private fun hint(text: String) {
        // Without a player the ?. skips the message, so hints are dropped silently.
        class_310.method_1551().field_1724?.method_7353(
            class_2561.method_43470("[Test menu] ")
                .method_27692(class_124.field_1065)
                .method_10852(gray(text)),
            false,
        )
    }

    /** Closes the dialogue on the client thread and shows [key]. */
    private fun closeThen(key: String): TestReply {
        // The close is queued with method_18858 instead of running inline, and the Show reply is
        // returned at once.
        class_310.method_1551().method_18858 { closeDialogue() }
        return TestReply.Show(key)
    }

    /** The player's entity id, or -1 without a player. */
    private fun eventSpeakerEntityId(): Int =
        class_310.method_1551().field_1724?.method_5628() ?: -1

    /** NPC portraits go through the portrait packet; a Pokemon portrait is set
     *  on the dialogue state by reflection while [session]'s page shows. */
    private fun showPortrait(session: Int, portrait: Portrait) {
        // NPC portraits travel as a packet keyed by session, so they need no on-screen check.
        if (!portrait.pokemon) {
            deliver(DialogueNpcPortraitPacket(session, portrait.identifier, portrait.aspects))
            return
        }
        // A portrait with the pokemon flag is written straight into DialogueHudState rather than
        // tied to a session, so it is only set while this session's page is the one showing.
        if (!DialogueHudState.active || DialogueHudState.sessionId != session) return
        val face = ArtificialRenderableFace(
            "pokemon",
            portrait.identifier,
            portrait.aspects,
            true,
        )
        // set is called with a null receiver, as for a static field. A null portraitFace skips the
        // write, and any exception is logged instead of thrown.
        runCatching { portraitFace?.set(null, face) }
            .exceptionOrNull()?.let {
                DeltaClient.logger.warn(
                    "[BF Rogue test menu] could not set the dialogue portrait", it)
            }
    }

    /**
     * Applies a single class_124 formatting; the hints, the offer lines, the waiting text and the
     * Map note use it for their secondary text.
     */
    private fun gray(text: String): class_2561 =
        class_2561.method_43470(text).method_27692(class_124.field_1080)

    /**
     * One page through the real client handlers: the dialogue state, the
     * portrait, then the choices.
     */
    private fun showPage(
        session: Int, speaker: String, text: class_2561,
        entityId: Int = -1,
        portrait: Portrait? = null, pageIndex: Int = 0, pageCount: Int = 1,
        options: List<DialogueChoicesPacket.Option> = emptyList(),
        canChoose: Boolean = true,
        waitingText: class_2561 = class_2561.method_43473(),
    ) {
        // A dialogue from a session that is not a test session is never replaced; the tester gets
        // a chat hint instead.
        if (DialogueHudState.active && !TestMenus.isTestSession(DialogueHudState.sessionId)) {
            hint("Not shown: a server dialogue is on screen.")
            return
        }
        // Continuing means the same session is on screen at this page or an earlier one: rivalLine
        // (page 0) followed by rivalOffer (page 1) on RIVAL_SESSION continues, while going from
        // page 1 back to page 0 does not.
        val continuing = DialogueHudState.active && DialogueHudState.sessionId == session &&
            DialogueHudState.pageIndex <= pageIndex
        // Any other test page is closed first, so the new page arrives after an inactive state
        // rather than on top of another test page.
        if (!continuing && dialogueShowing()) {
            TestMenuNet.deliver(DialogueStatePacket(active = false))
        }
        // The state is sent before the portrait, because a pokemon portrait is only set while this
        // session is on screen.
        TestMenuNet.deliver(
            DialogueStatePacket(
                active = true,
                sessionId = session,
                speakerName = class_2561.method_43470(speaker),
                entityId = entityId,
                text = text,
                pageIndex = pageIndex,
                pageCount = pageCount,
            ),
        )
        portrait?.let { showPortrait(session, it) }
        // Line pages stop here, with no choices packet and no focus picker.
        if (options.isEmpty()) return
        // Choices carry the page index, so they belong to the page just sent.
        TestMenuNet.deliver(DialogueChoicesPacket(session, pageIndex, canChoose, waitingText, options))
        // Only a pickable list gets the focus picker; the read-only Duos copy sends canChoose
        // false together with its waitingText.
        if (canChoose) {
            TestMenuNet.deliver(DialogueFocusPickerPacket(session, pageIndex))
        }
    }

    // ── The Cresselia offer ─────────────────────────────────────────────────

    private fun cresseliaOfferLine() = class_2561.method_43470("Cress... ")
        .method_10852(gray("(Will you accept my light..?)"))

    /**
     * Option order is the index contract with blessingAnswer: 0 accept, 1 reject, 2 run away. Both
     * variants keep all three options, so the indexes line up either way.
     */
    private fun blessingOptions(affordable: Boolean) = buildList {
        if (affordable) {
            add(DialogueChoicesPacket.Option(
                class_2561.method_43470("Accept the blessing (Costs 100 Rogue Coins)"),
                class_2561.method_43470(
                    "Pick a Pok\u00e9mon and one of its moves. Cresselia upgrades that move.",
                ),
            ))
        } else {
            // Greyed label, red cost line.
            add(DialogueChoicesPacket.Option(
                class_2561.method_43470("Accept the blessing (Costs 100 Rogue Coins)")
                    .method_27692(class_124.field_1063),
                class_2561.method_43470("You have 60 Rogue Coins.")
                    .method_27692(class_124.field_1061),
            ))
        }
        add(DialogueChoicesPacket.Option(
            class_2561.method_43470("Reject the blessing"),
            class_2561.method_43470(
                "Battle Cresselia (3 health bars). Win for a reward. Losing ends your run.",
            ),
        ))
        add(DialogueChoicesPacket.Option(
            class_2561.method_43470("Run away"),
            class_2561.method_43470("Leave Cresselia and go to the next round."),
        ))
    }

    /**
     * The affordable flag is fixed when entries is built, so each offer menu gets its own answer
     * function.
     */
    private fun blessingAnswer(affordable: Boolean): (Int) -> TestReply =
        { index ->
            when (index) {
                // Unaffordable: the choices stay on screen.
                0 -> if (affordable) closeThen(BLESSING_PICK) else TestReply.Again
                // Reject opens REJECT_LINE, whose advance closes it.
                1 -> TestReply.Show(REJECT_LINE)
                // Running away closes the page. Indexes outside 0..2 answer None, and -1 never
                // reaches this function because choiceDialogue closes on it first.
                2 -> TestReply.Close
                else -> TestReply.None
            }
        }

    /**
     * Cresselia speaks from the player's entity id, or -1 without a player, and gets the reflected
     * portrait.
     */
    private fun blessingOffer(affordable: Boolean) = showPage(
        OFFER_SESSION, "Cresselia", cresseliaOfferLine(),
        entityId = eventSpeakerEntityId(), portrait = CRESSELIA_PORTRAIT,
        options = blessingOptions(affordable),
    )

    /**
     * The offer as the Duos partner sees it: the choices can't be picked,
     * and after [LEADER_PICK_TICKS] the mocked partner pick closes it.
     */
    private fun blessingOfferReadOnly() {
        // Same session and options as the normal offer, but with canChoose false; that flag is how
        // the delayed pick tells this copy apart from a pickable one.
        showPage(
            OFFER_SESSION, "Cresselia", cresseliaOfferLine(),
            entityId = eventSpeakerEntityId(), portrait = CRESSELIA_PORTRAIT,
            options = blessingOptions(affordable = true), canChoose = false,
            waitingText = gray("Ann is choosing..."),
        )
        // Scheduling under LEADER_PICK replaces any pending pick, so reopening restarts the
        // 100-tick wait, and the menu's close cancels it.
        later(LEADER_PICK, LEADER_PICK_TICKS) {
            // Only if the read-only copy is still on screen.
            if (dialogueShowing() && DialogueHudState.sessionId == OFFER_SESSION &&
                !DialogueHudState.choicesCanChoose) {
                TestMenuNet.deliver(DialogueStatePacket(active = false))
                hint("Ann picked: the partner's copy closes.")
            }
        }
    }

    // ── The reject line ─────────────────────────────────────────────────────

    private fun rejectLine() = showPage(
        REJECT_SESSION, "Cresselia",
        class_2561.method_43470("Cress... ").method_10852(gray("(Such arrogance...)")),
        entityId = eventSpeakerEntityId(), portrait = CRESSELIA_PORTRAIT,
    )

    // ── The Wandering Rival ─────────────────────────────────────────────────

    /** Page 2 of the rival encounter: the offer. */
    private fun rivalOffer() = showPage(
        RIVAL_SESSION, "Rival", class_2561.method_43470("Would you like to battle?"),
        portrait = RIVAL_PORTRAIT, pageIndex = 1, pageCount = 2,
        options = listOf(
            DialogueChoicesPacket.Option(
                class_2561.method_43470("Fight the trainer"),
                class_2561.method_43470("Gain 40 Rogue Coins + Item Roulette"),
            ),
            DialogueChoicesPacket.Option(class_2561.method_43470("Decline")),
        ),
    )

    /**
     * 0 fights and 1 declines; each opens a one-page line that closes on advance.
     */
    private fun rivalAnswer(index: Int): TestReply = when (index) {
        0 -> TestReply.Show(RIVAL_FIGHT_LINE)
        1 -> TestReply.Show(RIVAL_DECLINE_LINE)
        else -> TestReply.None
    }

    /** Page 1 of the rival encounter; advancing opens the offer. */
    private fun rivalLine() = showPage(
        RIVAL_SESSION, "Rival",
        class_2561.method_43470("Aha! I've been looking for a worthy opponent to test my team on"),
        portrait = RIVAL_PORTRAIT, pageIndex = 0, pageCount = 2,
    )

    /**
     * The fight and decline lines use their own sessions, so showing one after the offer is not a
     * continuing page and closes the offer first.
     */
    private fun rivalFightLine() = showPage(
        RIVAL_FIGHT_SESSION, "Rival",
        class_2561.method_43470("Finally! A worthy opponent!"),
        portrait = RIVAL_PORTRAIT,
    )

    private fun rivalDeclineLine() = showPage(
        RIVAL_DECLINE_SESSION, "Rival",
        class_2561.method_43470("Hmph.. I don't want to fight cowards anyways."),
        portrait = RIVAL_PORTRAIT,
    )

    // ── The Map pick ────────────────────────────────────────────────────────

    private fun mapPage() {
        // Options follow MAP_ROUTES order, so mapAnswer accepts exactly its indices. MAP_PLANNED
        // gets a gray second line, and the other routes get an empty one.
        showPage(
            MAP_SESSION, "Map",
            class_2561.method_43470("Where to next? ").method_10852(gray("(Round 26 is in a new biome.)")),
            options = MAP_ROUTES.map { route ->
                DialogueChoicesPacket.Option(
                    class_2561.method_43470(route),
                    // Marks the planned route.
                    if (route == MAP_PLANNED) gray("The way you were headed.")
                    else class_2561.method_43473(),
                )
            },
        )
    }

    /**
     * Any listed route closes the page: index 3 closes it, while index 4 answers None.
     */
    private fun mapAnswer(index: Int): TestReply =
        if (index in MAP_ROUTES.indices) TestReply.Close else TestReply.None

    // ── The finale line ─────────────────────────────────────────────────────

    /** A nameless narration line. */
    private fun finaleLine() = showPage(
        FINALE_LINE_SESSION, "",
        class_2561.method_43470(
            "Towards the end of your adventure, you finally confront the ultimate obstacle...",
        ),
    )

    // ── The Mega Cave camera: Steven's lines over the shot ───────────────────

    /** One Steven page. */
    private fun stevenLine(page: Int) = showPage(
        EVENT_CAMERA_LINE_SESSION, "Steven",
        class_2561.method_43470(STEVEN_STONE_LINES[page]),
        portrait = STEVEN_PORTRAIT, pageIndex = page, pageCount = STEVEN_STONE_LINES.size,
    )

    /**
     * Reads the page actually on screen rather than keeping a counter, so it follows whatever page
     * the client shows.
     */
    private fun stevenLinesNext(): TestReply {
        val page = DialogueHudState.pageIndex
        // With two lines, page 0 gives 1 < 2, so page 1 opens; page 1 gives 2, which is not < 2,
        // so the lines close and the beat menu opens.
        if (page + 1 < STEVEN_STONE_LINES.size) {
            // The next page opens on the client thread.
            class_310.method_1551().method_18858 {
                // The check runs when the queued task runs, so a page closed in the meantime is
                // not reopened.
                if (dialogueShowing()) stevenLine(page + 1)
            }
            // None keeps this menu in place; the next page arrives as a continuing page of the
            // same session.
            return TestReply.None
        }
        return closeThen(EVENT_CAMERA_BEAT)
    }

    /** The next token in the test session range, starting over when it leaves it. */
    private fun nextFinaleToken(): Int {
        // Steps by one while isTestSession accepts the next value and otherwise restarts at
        // 1999999002. Starting from 1999999001, and if those values are accepted, the first token
        // is 1999999002, then 1999999003, and so on.
        finaleToken = if (TestMenus.isTestSession(finaleToken + 1)) finaleToken + 1
        else 1999999002
        return finaleToken
    }

    /**
     * Token 0 with step 0 is the stop packet that the finale menus send on close.
     */
    private fun stopFinale() =
        TestMenuNet.deliver(AdventureFinaleCutscenePacket(0, 0))

    /** The finale intro shot. */
    private fun introShot() {
        // Step 1 carries no target, cry or shake; it sends only its length and accent.
        TestMenuNet.deliver(AdventureFinaleCutscenePacket(
            token = nextFinaleToken(), step = 1,
            moveTicks = FINALE_INTRO_TICKS, holdTicks = 0, accentArgb = FINALE_ACCENT,
        ))
    }

    /** A finale shot at [focus] with Rayquaza's cry. */
    private fun bossShot(
        token: Int, step: Int, moveTicks: Int, holdTicks: Int, focus: class_243,
        shakeIntensity: Float = 0f, shakeTicks: Int = 0,
    ) = AdventureFinaleCutscenePacket(
        token = token, step = step,
        entityId = -1,
        focusX = focus.field_1352, focusY = focus.field_1351, focusZ = focus.field_1350,
        moveTicks = moveTicks,
        holdTicks = holdTicks,
        cryId = FINALE_CRY_ID,
        cryVolume = FINALE_CRY_VOLUME, shakeIntensity = shakeIntensity, shakeTicks = shakeTicks,
        accentArgb = FINALE_ACCENT,
    )

    /** The point [distance] ahead on the player's facing, at eye height. */
    private fun pointAhead(distance: Double): class_243? {
        // Without a player there is no point, and every caller then sends nothing.
        val player = class_310.method_1551().field_1724 ?: return null
        // Yaw is converted from degrees to radians, and the point is x - sin(yaw)*d, z +
        // cos(yaw)*d. With yaw 0 and d 10 it is (x, eye, z + 10); with yaw 90 it is (x - 10, eye,
        // z).
        val yaw = Math.toRadians(player.method_36454().toDouble())
        return class_243(
            player.method_23317() - sin(yaw) * distance,
            player.method_23320(),
            player.method_23321() + cos(yaw) * distance,
        )
    }

    private fun megaFocusShot() {
        // The point is kept so the roar lands on the same spot even if the player turns during the
        // wait; without a player no shot is sent.
        megaFocus = pointAhead(FINALE_FOCUS_DISTANCE) ?: return
        // Stored so megaFocusAck can tell this hold's end apart from acks of other shots.
        focusToken = nextFinaleToken()
        // The !! holds because the line above returns when megaFocus would be null, and nothing in
        // between changes it.
        TestMenuNet.deliver(bossShot(
            focusToken, 3, FOCUS_TICKS, 0, megaFocus!!))
    }

    private fun megaFocusAck(token: Int, value: Int): TestReply =
        when {
            // The Mega hold ended: roar after a short wait.
            token == focusToken && value == 2 -> {
                // The roar waits MEGA_STAND_IN_TICKS under MEGA_ROAR, which the menu's close
                // cancels.
                later(MEGA_ROAR, MEGA_STAND_IN_TICKS) { roarInPlace() }
                TestReply.None
            }
            // 3 or 4 from any token, including the roar's own, opens the Mega banner.
            value == 3 || value == 4 -> TestReply.Show(MEGA_BOSS_BANNER)
            else -> TestReply.None
        }

    /** The roar shot at the Mega hold's point. */
    private fun roarInPlace() {
        // After resetMocks there is no point to aim at, so nothing is sent.
        val focus = megaFocus ?: return
        // Skip if the finale has already ended.
        if (!RogueFinaleCutscene.isActive()) return
        // The roar takes a fresh token, so its own value-2 ack never matches focusToken and cannot
        // schedule a second roar.
        TestMenuNet.deliver(bossShot(
            nextFinaleToken(), 4, ROAR_MOVE_TICKS,
            ROAR_HOLD_TICKS, focus, ROAR_SHAKE_INTENSITY, ROAR_SHAKE_TICKS,
        ))
    }

    // ── The random-event camera ─────────────────────────────────────────────

    /** The shot: behind, to the side of and above the point ahead, looking at it. */
    private fun eventCameraShot() {
        val player = class_310.method_1551().field_1724 ?: return
        val look = pointAhead(EVENT_FOCUS_DISTANCE) ?: return
        val yaw = Math.toRadians(player.method_36454().toDouble())
        // forward points the same way as pointAhead, and right is forward turned a quarter: with
        // yaw 0, forward is (0,0,1) and right is (-1,0,0).
        val forward = class_243(-sin(yaw), 0.0, cos(yaw))
        val right = class_243(-cos(yaw), 0.0, -sin(yaw))
        // cam = look - 4*forward + 2.5*right + 1.5 up. With yaw 0 and look at (x, eye, z + 6),
        // this gives (x - 2.5, eye + 1.5, z + 2).
        val cam = look.method_1020(forward.method_1021(EVENT_CAMERA_BACK))
            .method_1019(right.method_1021(EVENT_CAMERA_SIDE))
            .method_1031(0.0, EVENT_CAMERA_RISE, 0.0)
        // Saved before sending, so the beat can look at the same point.
        eventCameraLook = look
        TestMenuNet.deliver(
            AdventureEventCameraPacket(
                token = nextFinaleToken(),
                step = 1,
                camX = cam.field_1352, camY = cam.field_1351, camZ = cam.field_1350, targetEntityId = -1,
                lookX = look.field_1352, lookY = look.field_1351, lookZ = look.field_1350,
                moveTicks = EVENT_CAMERA_SHOT_TICKS, holdTicks = 0,
            ),
        )
    }

    /** The beat: a shake and a sound, looking at the shot's point while the
     *  cutscene still runs, else at the point ahead. */
    private fun eventCameraBeat() {
        // The saved point is used only while the cutscene is active, and a fresh point ahead
        // otherwise; with no player at all, each azimuth falls back to 0.0.
        val look = eventCameraLook?.takeIf { RogueFinaleCutscene.isActive() }
            ?: pointAhead(EVENT_FOCUS_DISTANCE)
        // Stored so that only this beat's ack schedules the return.
        beatToken = nextFinaleToken()
        TestMenuNet.deliver(
            AdventureEventCameraPacket(
                token = beatToken, step = 2,
                targetEntityId = -1,
                lookX = look?.field_1352 ?: 0.0, lookY = look?.field_1351 ?: 0.0,
                lookZ = look?.field_1350 ?: 0.0,
                shakeIntensity = EVENT_CAMERA_BEAT_SHAKE,
                shakeTicks = EVENT_CAMERA_BEAT_SHAKE_TICKS,
                soundId = EVENT_CAMERA_BEAT_SOUND,
            ),
        )
    }

    /** After the beat ends, the camera returns after a delay. Other tokens
     *  are ignored. */
    private fun eventCameraBeatAck(token: Int, value: Int): TestReply {
        // A value-2 ack from this beat schedules the return; a repeated ack replaces the pending
        // return and restarts its 40-tick wait.
        if (value == 2 && token == beatToken) {
            later(EVENT_CAMERA_RETURN, EVENT_CAMERA_RETURN_DELAY_TICKS) { eventCameraReturn() }
        }
        // This handler never chains to another key; the return runs through laterAnswers instead.
        return TestReply.None
    }

    /** Pans the camera back to the player. */
    private fun eventCameraReturn() {
        // Phase 3 sends only a fresh token and the pan length, with no target.
        TestMenuNet.deliver(
            AdventureEventCameraPacket(
                token = nextFinaleToken(), step = 3,
                moveTicks = EVENT_CAMERA_RETURN_TICKS,
            ),
        )
    }

    /** Stops the event camera. */
    private fun stopEventCamera() =
        TestMenuNet.deliver(AdventureEventCameraPacket(0, 0))

    // ── Delayed actions ─────────────────────────────────────────────────────

    private var tickRegistered = false
    /**
     * Insertion-ordered, and replacing a name keeps its place, so actions tick in the order their
     * names first went in.
     */
    private val laterAnswers = LinkedHashMap<String, Later>()

    /** Runs [action] after [ticks] unpaused client ticks; a new action under
     *  [name] replaces the pending one. */
    private fun later(name: String, ticks: Int, action: () -> Unit) {
        // The tick callback is registered once, on the first schedule, and never removed; later
        // calls only add to the map.
        if (!tickRegistered) {
            tickRegistered = true
            // Ticks while the client is paused are skipped, so waits count only running ticks.
            ClientTickEvents.END_CLIENT_TICK.register(ClientTickEvents.EndTick { client ->
                if (!client.method_1493()) tickLater()
            })
        }
        // A new Later under the same name replaces the old one, which is dropped without running.
        laterAnswers[name] = Later(ticks, action)
    }

    private fun cancel(name: String) {
        laterAnswers.remove(name)
    }

    private fun tickLater() {
        // Returns early when nothing is pending.
        if (laterAnswers.isEmpty()) return
        // Iterates over a copy, so an action may call later or cancel while the loop is running.
        for ((name, answer) in laterAnswers.entries.toList()) {
            // Skips entries that an earlier action in this pass removed or replaced; a replacement
            // starts counting on the next tick.
            if (laterAnswers[name] !== answer) continue
            // A Later of n ticks fires on the nth tick, so 100 fires after 100 decrements, and 0
            // or less fires on the first tick.
            answer.ticksLeft--
            if (answer.ticksLeft > 0) continue
            // Removed before running, so the action can schedule itself again under the same name.
            laterAnswers.remove(name)
            // A failing action is logged, not rethrown.
            runCatching { answer.action() }
                .exceptionOrNull()?.let {
                    DeltaClient.logger.error(
                        "[BF Rogue test menu] a delayed answer ($name) failed", it)
                }
        }
    }
}
