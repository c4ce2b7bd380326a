/*
 * Builds the adventure test menus for run events, shops, move picks and held item picks. Opening a
 * menu sends a mock packet through TestMenuNet, and cleanup sends the matching closing packet.
 * Every entry is made by menu(), which takes a fresh session id from nextSession() on each open
 * and passes that id to both the builder and the closing packet. The screens answer with
 * class_8710 payloads. The reply handlers match AdventureActionPacket action codes and return
 * TestReply values; Show chains one screen to the next, while Again, None and Close end or repeat
 * a screen. State shared across screens lives in private vars: the bought shop offer, the armed
 * and shown slot steps, and the Mega pick's session and origin. resetMocks() and the menuResets
 * hooks put all of it back to its defaults.
 */
package com.dorsalio.deltaclient.gui.adventure.testmenu

import com.dorsalio.deltaclient.gui.adventure.AdventureTheme
import com.dorsalio.deltaclient.network.adventure.AdventureActionPacket
import com.dorsalio.deltaclient.network.adventure.AdventureEventChoicePacket
import com.dorsalio.deltaclient.network.adventure.AdventureEventMember
import com.dorsalio.deltaclient.network.adventure.AdventureEventMove
import com.dorsalio.deltaclient.network.adventure.AdventureEventOption
import com.dorsalio.deltaclient.network.adventure.AdventureEventTeam
import com.dorsalio.deltaclient.network.adventure.AdventureItemPickMember
import com.dorsalio.deltaclient.network.adventure.AdventureItemPickPacket
import com.dorsalio.deltaclient.network.adventure.AdventureMovePickMove
import com.dorsalio.deltaclient.network.adventure.AdventureMovePickPacket
import com.dorsalio.deltaclient.network.adventure.AdventureMovePickType
import com.dorsalio.deltaclient.network.adventure.AdventureOptionPickOption
import com.dorsalio.deltaclient.network.adventure.AdventureOptionPickPacket
import com.dorsalio.deltaclient.network.adventure.AdventureShopPacket
import com.dorsalio.deltaclient.network.adventure.AdventureSubjugatePacket

import net.minecraft.class_124
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_8710

/**
 * Adventure test menu: run events and shops (Cresselia / Darkrai blessings with cursor
 * preselects, The Mega Cave, subjugations, shop offers, move picks and held item picks),
 * built from mock payloads.
 */
object TestMenusRunEvents {

    /**
     * Built on first access, after the object's fixtures further down (moves, mons, UPGRADES) are
     * initialised. The list order is the order in which the menus are added here.
     */
    val entries: List<TestMenu> by lazy { buildList {
        // ---- Blessing event: move upgrade (cursor preselects). ----
        add(eventMenu("run-event-blessing", "Cresselia's Blessing (move upgrade)") {
            // No cursor arguments, so moveUpgrade sends its defaults: an empty member, move -1 and
            // an empty option.
            moveUpgrade(it, Blessing.CRESSELIA)
        })
        add(eventMenu("run-event-blessing-moves", "Cresselia's Blessing (move step)") {
            // The cursor is on Garchomp only; the move and the option keep their defaults.
            moveUpgrade(it, Blessing.CRESSELIA, GARCHOMP.id)
        })
        add(eventMenu("run-event-blessing-upgrade", "Cresselia's Blessing (upgrade step)") {
            // The cursor is on Garchomp's move index 3. That move's pool in cresseliaGarchomp is
            // accuracy, beam, reflect, so the preselected option "beam" is one the move actually
            // offers.
            moveUpgrade(it, Blessing.CRESSELIA, GARCHOMP.id, 3, "beam")
        })
        add(eventMenu("run-event-darkrai", "Darkrai's Blessing (move upgrade)") {
            // Move index 2 has the pool pivot and selfboost in darkraiGarchomp. Index 1 would land
            // on a move passed as null, which upgradeMember turns into a disabled, already blessed
            // move.
            moveUpgrade(it, Blessing.DARKRAI, GARCHOMP.id, 2)
        })

        // ---- Blessing event: stat pick (max HP and attacking stat). ----
        add(eventMenu("run-event-hp", "Cresselia's Blessing (max HP pick)") { hpPick(it) })
        // attackPick starts the cursor on Gengar, while hpPick leaves all cursor fields at their
        // defaults.
        add(eventMenu("run-event-attack", "Darkrai's Blessing (attacking stat pick)") { attackPick(it) })

        // ---- Blessing event: placement (both blessings, Duos placement, Duos watch view). ----
        add(eventMenu("run-event-placement", "Cresselia's Blessing (placement)") { soloPlacement(it) })
        // The only placement with a second team. The partner's team has one free slot and the add
        // option id add:1.
        add(eventMenu("run-event-placement-duos", "Darkrai's Blessing (Duos placement)") {
            duosPlacement(it)
        })
        // partnerView sends canAct false, so eventMenu shows no Esc hint for this entry.
        add(eventMenu("run-event-watch", "Cresselia's Blessing (Duos partner view)") { partnerView(it) })

        // ---- The Mega Cave: which Pokemon is offered the Mega Stone. ----
        add(eventMenu("run-megacave-pick", "The Mega Cave (Mega Stone pick)",
            { megaCavePickReply(it, "run-megacave-pick") }) { megaCavePick(it, false) })
        // Each Mega Cave menu passes its own key to megaCavePickReply. A Cancel in the Mega pick
        // can then return to the cave screen, solo or Duos, where Lucario was chosen.
        add(eventMenu("run-megacave-pick-duos", "The Mega Cave (Duos leader's pick)",
            { megaCavePickReply(it, "run-megacave-pick-duos") }) { megaCavePick(it, true) })
        // Choosing Lucario next asks which Mega Evolution it gets.
        add(menu("run-megacave-mega-pick", "The Mega Cave: which Mega Evolution? (Lucario)", { session ->
            megaPickSession = session
            // The session is stored before delivery, so megaCaveMegaPickReply can close this exact
            // option pick on Cancel, even though that reply runs outside this menu's init.
            TestMenuNet.deliver(megaCaveMegaPick(session))
        }, {
            // it is the session of the last open, which menu() passes to cleanup.
            TestMenuNet.deliver(AdventureOptionPickPacket(false, it))
        }, ::megaCaveMegaPickReply))

        // ---- Subjugation: caught and broke free. ----
        add(subjugateMenu("run-subjugate", "Subjugate Cresselia (caught)", Blessing.CRESSELIA, true, 3))
        // The broke-free case uses 2 shakes, where the caught cases use 3. subjugateMenu chooses
        // the message text from the success flag.
        add(subjugateMenu("run-subjugate-fail", "Subjugate Cresselia (broke free)", Blessing.CRESSELIA, false, 2))
        add(subjugateMenu("run-subjugate-darkrai", "Subjugate Darkrai (caught)", Blessing.DARKRAI, true, 3))

        // ---- Shop: four offers and the leave-the-shop entry. Buying an offer opens the item pick. ----
        add(shopMenu("run-shop", "Shop: Leftovers (Rare)") { session ->
            shopOffer(session, 2, "cobblemon:leftovers", "Leftovers", 1,
                "Held item: restores 1/16 of the holder's max HP every turn.",
                "Leftovers+: Restores 50% more HP: 3/32 of max HP every turn.", 92, 214)
        })
        // The upgrade text is empty, so this offer carries none. The + on the description only
        // splits a long literal.
        add(shopMenu("run-shop-epic", "Shop: Extra Item Slot (Epic)") { session ->
            shopOffer(session, 6, "cobblemon:weakness_policy", "Extra Item Slot", 2,
                "Gives a Pokemon a second item slot: it gets the effect of a second item " +
                    "without holding it. One extra slot per Pokemon.", "", 186, 214)
        })
        // A non-empty reason makes shopOffer send this offer as not buyable, with the reason as
        // its text.
        add(shopMenu("run-shop-tm", "Shop: Fire TM (Common, can't use)") { session ->
            shopOffer(session, 0, "minecraft:paper#1031", "Fire TM", 0,
                "Teaches one of your Pokemon a Fire-type move it can learn by TM.", "", 68,
                214, reason = "None of your Pokemon can learn a new Fire-type TM move.")
        })
        // The price is 97 against 58 coins, but only the reason argument marks the offer
        // unbuyable. shopOffer never compares price with coins.
        add(shopMenu("run-shop-poor", "Shop: Choice Scarf (not enough coins)") { session ->
            shopOffer(session, 4, "cobblemon:choice_scarf", "Choice Scarf", 1,
                "Held item: Speed x1.5, but the holder can only use its first move.",
                "Choice Scarf+: Speed x2 instead of x1.5.", 97, 58,
                reason = "You don't have enough Rogue Coins.")
        })
        // The leave screen also goes through shopMenu, so shopReply handles its answers. Action 36
        // with value 1 closes the test; any other value answers None.
        add(shopMenu("run-shop-leave", "Leave the shop?") { session -> shopLeave(session) })
        // The item pick after buying a shop offer.
        add(menu(KEY_SHOP_ITEM_PICK, "Which Pokemon Gets It? (shop purchase)", {
            // shopItemPick reads shopPickSource when it builds, so the offer recorded by shopReply
            // decides which item is shown. With no offer recorded it shows Choice Specs.
            TestMenuNet.deliver(shopItemPick(it))
        }, {
            TestMenuNet.deliver(AdventureItemPickPacket(false, it))
            // Cleared after the closing packet, so an item pick opened later without a new
            // purchase shows the Choice Specs fallback.
            shopPickSource = null
        }, ::shopItemPickReply))

        // ---- Move picks: Mirror Herb (type, then move) and Fire TM. ----
        add(movePickMenu(KEY_HERB_TYPES, "Mirror Herb: which type?", ::herbTypesReply, ::herbTypes))
        // Reached from the Dragon type pick. Its reply goes back to the type step on op 4.
        add(movePickMenu(KEY_HERB_MOVES, "Mirror Herb: which move?", ::herbMovesReply, ::herbMoves))
        // The TM move list has no back op. Only op 2 is taken, and any other op re-shows the list.
        add(movePickMenu(KEY_TM_MOVES, "Fire TM: which move?", ::tmMovesReply, ::tmMoves))
        // The move slot step after a move pick; Back returns to the step it came from.
        add(movePickMenu(KEY_MOVE_SLOTS, "Mirror Herb: replace which move?", ::slotsReply, ::moveSlots))

        // ---- Held item picks. ----
        add(optionPickMenu("run-option-pick", "Choice Scarf: which slot?") { whichSlot(it) })
        // One option only. The replaced item carries upgrade text, so its lines warn that the
        // upgrade is lost with it.
        add(optionPickMenu("run-option-pick-replace", "Choice Band: replace the held item?") {
            replaceHeld(it)
        })
        // Two options, replace the held item or the extra item, matching Garchomp's fixture itemId
        // of Life Orb and Rocky Helmet.
        add(optionPickMenu("run-option-pick-mega", "Garchompite: which item goes?") {
            megaItemGoes(it)
        })
        // Both options have no disabled reason, so picking index 0 or 1 closes the test.
        add(optionPickMenu("run-option-pick-hammer", "Shiny Upgrade Hammer: which item?") {
            hammerItem(it)
        })
        // The second option carries a reason, so picking index 1 makes optionPickReply answer
        // Again, while index 0 closes.
        add(optionPickMenu("run-option-pick-disabled", "Shiny Upgrade Hammer (disabled option)") {
            hammerDisabled(it)
        })
    } }

    /**
     * Counter behind nextSession. It runs from 1 to SESSION_SPAN, and resetMocks does not touch
     * it.
     */
    private var serial = 0
    /**
     * Filled while entries is built: one closure per captured local in menu(), shopMenu() and
     * optionPickMenu(). resetMocks runs them all.
     */
    private val menuResets = mutableListOf<() -> Unit>()

    /** The shop offer the item pick was opened from. */
    private class ShopPickSource(
        val key: String,
        val itemId: String,
        val title: String,
        val tier: Int,
        val description: String,
    )

    /** The bought offer for the item pick; null falls back to [CHOICE_SPECS_SOURCE]. */
    private var shopPickSource: ShopPickSource? = null
    /**
     * Fallback source when no offer was recorded. Its key sends a non-confirm answer in the item
     * pick back to the Leftovers shop.
     */
    private val CHOICE_SPECS_SOURCE = ShopPickSource("run-shop", "cobblemon:choice_specs",
        "Choice Specs", 1,
        "Held item: Sp. Atk x1.5, but the holder can only use its first move.")

    /** Resets every mock's state back to its defaults. */
    internal fun resetMocks() {
        // The object-level fields are reset here. Each menu's captured locals can only be reached
        // through the menuResets closures run at the end.
        nextSlotStep = null
        shownSlotStep = null
        shopPickSource = null
        // The same id that menu() gives every session before its first open.
        megaPickSession = 1999999001
        megaPickFrom = KEY_MEGACAVE_PICK
        menuResets.forEach { it() }
    }

    /**
     * Returns ids from 1999999002 up to 2000000000, then wraps. With serial at 999, 999 % 999 + 1
     * = 1 gives 1999999002 again. The default 1999999001 used before a first open is never
     * returned.
     */
    internal fun nextSession(): Int {
        serial = serial % SESSION_SPAN + 1
        return 1999999001 + serial
    }

    /**
     * A test menu whose every open gets a fresh mock session id; opening and closing it clear
     * the pending slot step.
     */
    private fun menu(key: String, title: String, build: (Int) -> Unit, clear: (Int) -> Unit,
                     reply: (class_8710) -> TestReply? = { null }): TestMenu {
        // This local is captured by both the init and cleanup closures, so cleanup closes the same
        // session that the last init opened.
        var session = 1999999001
        menuResets.add { session = 1999999001 }
        // init builds before it nulls nextSlotStep. The slot screen's builder therefore still
        // reads a step armed by a move pick, and that step is used for one open only.
        return TestMenu(key, title, open = {
            session = nextSession()
            build(session)
            nextSlotStep = null
        }, close = {
            nextSlotStep = null
            clear(session)
        }, reply = reply)
    }

    /**
     * The reply defaults to eventReply; the Mega Cave entries pass megaCavePickReply instead.
     */
    private fun eventMenu(
        key: String,
        title: String,
        reply: (class_8710) -> TestReply? = ::eventReply,
        packet: (Int) -> AdventureEventChoicePacket,
    ) = run {
        menu(key, title, { session ->
            val event = packet(session)
            // Only events the player can answer show the hint. A watch-only event (canAct false)
            // sends no message.
            if (event.canAct) hint("Esc never closes an event pick (the event must be answered): " +
                "Confirm a pick to close it, or Shift+Esc to end the test.")
            TestMenuNet.deliver(event)
        }, { TestMenuNet.deliver(AdventureEventChoicePacket(false)) }, reply)
    }

    /** Subjugation result: caught or broke free after [shakes] shakes. */
    private fun subjugateMenu(key: String, title: String, blessing: Blessing,
                              success: Boolean, shakes: Int) =
        menu(key, title, { session ->
            TestMenuNet.deliver(AdventureSubjugatePacket(true, session, blessing.speciesId,
                emptyList(), blessing.ballId, success, shakes,
                if (success) "${blessing.pokemon} was subjugated!" else "${blessing.pokemon} broke free!",
                "", 4000, blessing.accentRgb))
        }, { TestMenuNet.deliver(AdventureSubjugatePacket(false)) })

    /** Shop screens keep the shown packet so the buy reply knows which offer was bought. */
    private fun shopMenu(key: String, title: String, packet: (Int) -> AdventureShopPacket): TestMenu {
        // The last packet this shop menu delivered. Its reply reads it to record which offer was
        // bought.
        var shown: AdventureShopPacket? = null
        menuResets.add { shown = null }
        return menu(key, title, { session ->
            val offer = packet(session)
            // Stored before delivery, so the delivered packet and the remembered offer are the
            // same object.
            shown = offer
            TestMenuNet.deliver(offer)
        }, { TestMenuNet.deliver(AdventureShopPacket(false, it)) }, { reply ->
            shopReply(reply, shown, key)
        })
    }

    /**
     * A thin wrapper: build delivers the packet, and cleanup delivers the closing move pick packet
     * for the same session.
     */
    private fun movePickMenu(key: String, title: String,
                             reply: (class_8710) -> TestReply?,
                             packet: (Int) -> AdventureMovePickPacket) =
        menu(key, title, { TestMenuNet.deliver(packet(it)) },
            { TestMenuNet.deliver(AdventureMovePickPacket(false, it)) }, reply)

    /** Option picks keep the shown packet so the reply can check the picked option's disabled reason. */
    private fun optionPickMenu(key: String, title: String, packet: (Int) -> AdventureOptionPickPacket): TestMenu {
        // The last option pick this menu delivered. optionPickReply indexes its options with the
        // picked value.
        var shown: AdventureOptionPickPacket? = null
        menuResets.add { shown = null }
        return menu(key, title, { session ->
            val pick = packet(session)
            shown = pick
            TestMenuNet.deliver(pick)
        }, { TestMenuNet.deliver(AdventureOptionPickPacket(false, it)) }, { reply ->
            optionPickReply(reply, shown)
        })
    }

    /**
     * Sends a two-part component to the player object: a prefix and the text, each with its own
     * formatting. When the player is null, nothing is shown.
     */
    private fun hint(text: String) {
        class_310.method_1551().field_1724?.method_7353(
            class_2561.method_43470("[Test menu] ").method_27692(class_124.field_1065)
                .method_10852(class_2561.method_43470(text).method_27692(class_124.field_1080)), false)
    }

    /**
     * The player's name, or "You" when there is no player. It is used as the team owner and the
     * default actor name.
     */
    private fun playerName(): String = class_310.method_1551().field_1724?.method_5477()?.string ?: "You"

    /**
     * Maps the generic event answers: action 32 to Close, 33 to None and 34 to Again. Any other
     * action, or a payload that isn't an AdventureActionPacket, returns null.
     */
    private fun eventReply(payload: class_8710): TestReply? {
        if (payload !is AdventureActionPacket) return null
        return when (payload.action) {
            32 -> TestReply.Close
            33 -> TestReply.None
            34 -> TestReply.Again
            else -> null
        }
    }

    /** Picking Lucario opens the Mega Evolution pick; any other pick closes the test. */
    private fun megaCavePickReply(payload: class_8710, from: String): TestReply? {
        // Action 32 carries the picked member's id in str1. Only Lucario's id leads on to the Mega
        // pick.
        if (payload is AdventureActionPacket && payload.action == 32) {
            if (payload.str1 == LUCARIO.id) {
                // Recorded so that Cancel in the Mega pick knows which cave screen to return to.
                megaPickFrom = from
                // Close the event screen before the Mega pick opens.
                class_310.method_1551().method_18858 { TestMenuNet.deliver(AdventureEventChoicePacket(false)) }
                return TestReply.Show(KEY_MEGACAVE_MEGA_PICK)
            }
            // Any other member, including one on the partner's team, ends the test after this
            // hint.
            hint("On a real server the Harness cutscene starts now: the stone descends onto a " +
                "statue of that Pokemon, which Mega Evolves (not mocked here).")
            return TestReply.Close
        }
        // Answers that aren't a pick fall through to the shared event mapping (33 None, 34 Again).
        return eventReply(payload)
    }

    /** Cancel returns to the cave pick it came from; a Mega pick closes the test. */
    fun megaCaveMegaPickReply(payload: class_8710): TestReply? {
        // Action 39 carries the chosen option index in value; -1 is the Cancel path.
        if (payload is AdventureActionPacket && payload.action == 39) {
            val value = payload.value
            return if (value == -1) {
                // Copied to a local first, so the deferred delivery closes the session that is
                // open now and not whatever megaPickSession holds when it runs.
                val session = megaPickSession
                class_310.method_1551().method_18858 {
                    TestMenuNet.deliver(AdventureOptionPickPacket(false, session))
                }
                TestReply.Show(megaPickFrom)
            } else if (value in LUCARIO_MEGAS.indices) {
                hint("On a real server the Harness cutscene starts now with " +
                    "${LUCARIO_MEGAS[payload.value].label} (not mocked here).")
                TestReply.Close
            } else {
                // An index outside the list, such as 2, re-shows the pick.
                TestReply.Again
            }
        }
        return null
    }

    /** A Mega Stone offered in the Mega Evolution pick. */
    private class MockStone(
        val displayName: String,
        val customModelData: Int,
        val label: String,
    ) {
        /**
         * Icon id assembled from the fields. For example, Lucarionite with 26017 gives
         * minecraft:paper#26017#Lucarionite, which megaCaveMegaPick sends as the option icon.
         */
        val iconId get() = "minecraft:paper#$customModelData#$displayName"
    }

    /**
     * The list order is the index that the Mega pick reply receives in value.
     */
    private val LUCARIO_MEGAS = listOf(
        MockStone("Lucarionite", 26017, "Mega Lucario"),
        MockStone("Lucarionite Z", 26066, "Mega Lucario Z"),
    )

    // Session of the open Mega pick and the cave pick its Cancel returns to.
    private var megaPickSession = 1999999001
    /**
     * Starts on the solo cave key. megaCavePickReply overwrites it, and resetMocks restores it.
     */
    private var megaPickFrom = KEY_MEGACAVE_PICK

    /**
     * key is the shop menu's own key. It is stored with the offer so the item pick can return to
     * this shop.
     */
    private fun shopReply(payload: class_8710, shown: AdventureShopPacket?,
                          key: String): TestReply? {
        if (payload !is AdventureActionPacket) return null
        return when (payload.action) {
            // Action 35 buys. The shown offer's item id, title, tier and description are copied.
            // If nothing was shown, the source becomes null and the item pick falls back to Choice
            // Specs.
            35 -> {
                // Remember which offer was bought for the item pick.
                shopPickSource = shown?.let { confident ->
                    ShopPickSource(key, confident.itemId, confident.title, confident.tier,
                        confident.description)
                }
                TestReply.Show(KEY_SHOP_ITEM_PICK)
            }
            // Action 36: value 1 closes the test, and any other value answers None.
            36 ->
                if (payload.value == 1) TestReply.Close
                else TestReply.None
            else -> null
        }
    }

    /** A confirmed pick closes the test; any other answer returns to the shop offer it came from. */
    fun shopItemPickReply(payload: class_8710): TestReply? {
        // Action 44 answers the item pick; value 1 confirms.
        if (payload is AdventureActionPacket && payload.action == 44) {
            if (payload.value != 1) {
                // Returns to the shop the offer was bought in, or to run-shop when no source is
                // recorded.
                return TestReply.Show(shopPickSource?.key ?: "run-shop")
            }
            hint("On a real server the item moves now; a Pokemon with an Extra Item Slot gets " +
                "the slot step, an upgraded held item the replace confirmation, and a Blank " +
                "Mega Stone its Mega Stone choice next (not mocked here).")
            return TestReply.Close
        }
        return null
    }

    /**
     * Its fields go straight into AdventureMovePickMove and AdventureEventMove rows. category uses
     * 0, 1 and 2, and several moves, such as Swords Dance and Aura Sphere, use accuracy -1.
     */
    private class MockMove(
        val id: String,
        val name: String,
        val type: String,
        val category: Int,
        val pp: Int,
        val power: Int,
        val accuracy: Int,
    )

    /**
     * level, ability, nature and evs are plain constructor parameters. They are folded into set
     * and not kept as properties.
     */
    private class MockMon(
        val id: String,
        val name: String,
        val speciesId: String,
        val aspects: List<String>,
        val itemId: String,
        level: Int,
        ability: String,
        nature: String,
        evs: String,
        val moves: List<MockMove>,
    ) {
        /**
         * For Garchomp this gives set|80|Rough
         * Skin|jolly|31,31,31,31,31,31|0,252,0,0,4,252|earthquake,outrage,swordsdance,stoneedge.
         * The six 31s are the same for every mon.
         */
        val set = "set|$level|$ability|$nature|31,31,31,31,31,31|$evs|" + moves.joinToString(",") { it.id }
    }

    private val EARTHQUAKE = MockMove("earthquake", "Earthquake", "ground", 0, 10, 100, 100)
    private val OUTRAGE = MockMove("outrage", "Outrage", "dragon", 0, 10, 120, 100)
    private val SWORDS_DANCE = MockMove("swordsdance", "Swords Dance", "normal", 2, 20, 0, -1)
    private val STONE_EDGE = MockMove("stoneedge", "Stone Edge", "rock", 0, 5, 100, 80)
    private val AURA_SPHERE = MockMove("aurasphere", "Aura Sphere", "fighting", 1, 20, 80, -1)
    private val FLASH_CANNON = MockMove("flashcannon", "Flash Cannon", "steel", 1, 10, 80, 100)
    private val NASTY_PLOT = MockMove("nastyplot", "Nasty Plot", "dark", 2, 20, 0, -1)
    private val VACUUM_WAVE = MockMove("vacuumwave", "Vacuum Wave", "fighting", 1, 30, 40, 100)
    private val SHADOW_BALL = MockMove("shadowball", "Shadow Ball", "ghost", 1, 15, 80, 100)
    private val SLUDGE_BOMB = MockMove("sludgebomb", "Sludge Bomb", "poison", 1, 10, 90, 100)
    private val FOCUS_BLAST = MockMove("focusblast", "Focus Blast", "fighting", 1, 5, 120, 70)
    private val AIR_SLASH = MockMove("airslash", "Air Slash", "flying", 1, 15, 75, 95)
    private val DAZZLING_GLEAM = MockMove("dazzlinggleam", "Dazzling Gleam", "fairy", 1, 10, 80, 100)
    private val ROOST = MockMove("roost", "Roost", "flying", 2, 5, 0, -1)
    private val DRAGON_DANCE = MockMove("dragondance", "Dragon Dance", "dragon", 2, 20, 0, -1)
    private val EXTREME_SPEED = MockMove("extremespeed", "Extreme Speed", "normal", 0, 5, 80, 100)
    private val FIRE_PUNCH = MockMove("firepunch", "Fire Punch", "fire", 0, 15, 75, 100)
    private val BULLET_PUNCH = MockMove("bulletpunch", "Bullet Punch", "steel", 0, 30, 40, 100)
    private val U_TURN = MockMove("uturn", "U-turn", "bug", 0, 20, 70, 100)
    private val KNOCK_OFF = MockMove("knockoff", "Knock Off", "dark", 0, 20, 65, 100)
    private val BREAKING_SWIPE = MockMove("breakingswipe", "Breaking Swipe", "dragon", 0, 15, 60, 100)
    private val DRACO_METEOR = MockMove("dracometeor", "Draco Meteor", "dragon", 1, 5, 130, 90)
    private val DRAGON_BREATH = MockMove("dragonbreath", "Dragon Breath", "dragon", 1, 20, 60, 100)
    private val DRAGON_CLAW = MockMove("dragonclaw", "Dragon Claw", "dragon", 0, 15, 80, 100)
    private val DRAGON_PULSE = MockMove("dragonpulse", "Dragon Pulse", "dragon", 1, 10, 85, 100)
    private val DRAGON_RUSH = MockMove("dragonrush", "Dragon Rush", "dragon", 0, 10, 100, 75)
    private val DRAGON_TAIL = MockMove("dragontail", "Dragon Tail", "dragon", 0, 10, 60, 90)
    private val DUAL_CHOP = MockMove("dualchop", "Dual Chop", "dragon", 0, 15, 40, 90)
    private val SCALE_SHOT = MockMove("scaleshot", "Scale Shot", "dragon", 0, 20, 25, 90)
    private val FIRE_BLAST = MockMove("fireblast", "Fire Blast", "fire", 1, 5, 110, 85)
    private val FIRE_FANG = MockMove("firefang", "Fire Fang", "fire", 0, 15, 65, 95)
    private val FIRE_SPIN = MockMove("firespin", "Fire Spin", "fire", 1, 15, 35, 85)
    private val FLAMETHROWER = MockMove("flamethrower", "Flamethrower", "fire", 1, 15, 90, 100)
    private val SUNNY_DAY = MockMove("sunnyday", "Sunny Day", "fire", 2, 5, 0, -1)

    /**
     * Ten Dragon rows for the herb's move step. Outrage is also in PICK_GARCHOMP_MOVES, so
     * herbMoves marks it known and slotStepFor refuses it.
     */
    private val HERB_DRAGON_MOVES = listOf(BREAKING_SWIPE, DRACO_METEOR, DRAGON_BREATH,
        DRAGON_CLAW, DRAGON_PULSE, DRAGON_RUSH, DRAGON_TAIL, DUAL_CHOP, OUTRAGE, SCALE_SHOT)

    /**
     * None of these moves is in PICK_GARCHOMP_MOVES, so every TM row can arm the slot step.
     */
    private val TM_FIRE_MOVES = listOf(FIRE_BLAST, FIRE_FANG, FIRE_SPIN, FLAMETHROWER, SUNNY_DAY)

    // The moves the picking Garchomp knows in the move pick screens.
    private val PICK_GARCHOMP_MOVES = listOf(EARTHQUAKE, OUTRAGE, SWORDS_DANCE)

    /**
     * The fourth row of the slot screen, after the three known moves. That gives four rows,
     * matching MOVE_SLOTS and its slot range 0 to 3.
     */
    private val EMPTY_MOVE_SLOT = AdventureMovePickMove("", "Empty slot", "", 2, 0, 0, -1, false)

    /**
     * known defaults to false; only herbMoves passes true.
     */
    private fun pickRow(move: MockMove, known: Boolean = false) = AdventureMovePickMove(
        move.id, move.name, move.type, move.category, move.pp, move.power, move.accuracy, known)

    /**
     * The flag after coins comes only from reason: an empty reason sends true, and any text sends
     * false along with that text. The packet type argument is 1 here and 2 in shopLeave.
     */
    private fun shopOffer(session: Int, shelf: Int, itemId: String, title: String, tier: Int,
                          description: String, upgradeText: String, price: Int, coins: Int,
                          reason: String = "") =
        AdventureShopPacket(true, session, 1, shelf,
            shopToken(session), itemId, title, tier, description, upgradeText, price, coins,
            reason.isEmpty(), reason)

    /**
     * Leaves item id, title and description as named arguments and relies on the packet's defaults
     * for the rest.
     */
    private fun shopLeave(session: Int) = AdventureShopPacket(true, session,
        2, 0, shopToken(session),
        "minecraft:oak_door", "Leave the shop?",
        description = "The next round starts once you leave. You can't come back to this shop.")

    /**
     * The session in hex, so each open of a shop screen sends a token tied to that session id.
     */
    private fun shopToken(session: Int): String = Integer.toHexString(session)

    /**
     * Lists four party members. The shiny aspect prefixes the name, so Gengar shows as Shiny
     * Gengar.
     */
    private fun shopItemPick(session: Int): AdventureItemPickPacket {
        val source = shopPickSource ?: CHOICE_SPECS_SOURCE
        return AdventureItemPickPacket(true, session, 0L, ITEM_PICK_TITLE, source.itemId, source.title,
            AdventureTheme.shopTierColor(source.tier), source.description,
            listOf(GARCHOMP, GENGAR, TOGEKISS, DRAGONITE).map { mon ->
                AdventureItemPickMember(mon.id,
                    if (mon.aspects.contains("shiny")) "Shiny ${mon.name}" else mon.name,
                    mon.speciesId, mon.aspects, mon.itemId, mon.set, shopPickReason(source, mon) ?: "")
            }, true, true)
    }

    /**
     * A null reason is sent as an empty string. An Extra Item Slot is refused when itemId contains
     * a '|', which among the listed members is only Garchomp. An Eviolite source would refuse
     * every member.
     */
    private fun shopPickReason(source: ShopPickSource, mon: MockMon): String? = when (source.title) {
        "Extra Item Slot" -> if (mon.itemId.contains('|')) "Already has an Extra Item Slot" else null
        "Eviolite" -> "Fully evolved"
        else -> null
    }

    /** The move being learned and where Back from the slot step returns. */
    private class SlotStep(val title: String, val learning: MockMove, val backKey: String)

    /**
     * itemId joins two ids with '|'. That character is what shopPickReason checks and what the
     * Garchompite option pick lists as held and extra items.
     */
    private val GARCHOMP = MockMon("7c1e4a52-3b9d-4f0e-8a61-2d5f9b0c4e11",
        "Garchomp", "cobblemon:garchomp", aspects = emptyList(),
        itemId = "cobblemon:life_orb|cobblemon:rocky_helmet",
        level = 80, ability = "Rough Skin", nature = "jolly", evs = "0,252,0,0,4,252",
        moves = listOf(EARTHQUAKE, OUTRAGE, SWORDS_DANCE, STONE_EDGE))

    /**
     * Lucario's id is what megaCavePickReply compares str1 against. Its two items are the ones
     * hammerItem offers.
     */
    private val LUCARIO = MockMon("a4d29f03-6e18-4c7b-9f52-0b3e7d1a8c22",
        "Lucario", "cobblemon:lucario", aspects = emptyList(),
        itemId = "cobblemon:choice_specs|cobblemon:black_belt",
        level = 78, ability = "Justified", nature = "timid",
        evs = "0,0,0,252,4,252",
        moves = listOf(AURA_SPHERE, FLASH_CANNON, NASTY_PLOT, VACUUM_WAVE))

    /**
     * The only fixture with the shiny aspect, which shopItemPick turns into a name prefix.
     */
    private val GENGAR = MockMon("5e8b7c14-2f60-4a9d-b3e7-91c4d0a6f533",
        "Gengar", "cobblemon:gengar", aspects = listOf("shiny"),
        itemId = "cobblemon:leftovers##Leftovers+",
        level = 78, ability = "Cursed Body", nature = "timid", evs = "0,0,0,252,4,252",
        moves = listOf(SHADOW_BALL, SLUDGE_BOMB, FOCUS_BLAST, NASTY_PLOT))

    private val TOGEKISS = MockMon("c09f3e26-7a41-4b8c-8d15-6e2a9f7b0d44",
        "Togekiss", "cobblemon:togekiss", aspects = emptyList(),
        itemId = "cobblemon:heavy_duty_boots",
        level = 76, ability = "Serene Grace", nature = "timid", evs = "252,0,0,252,4,0",
        moves = listOf(AIR_SLASH, DAZZLING_GLEAM, ROOST, NASTY_PLOT))

    /**
     * Dragonite and Scizor only appear on the partner's team or in the stat and option picks.
     */
    private val DRAGONITE = MockMon("1b7d5f38-9c02-4e6a-a4f9-3c8e1d5b7a55",
        "Dragonite", "cobblemon:dragonite", aspects = emptyList(),
        itemId = "cobblemon:weakness_policy",
        level = 80, ability = "Multiscale", nature = "adamant", evs = "0,252,0,0,4,252",
        moves = listOf(DRAGON_DANCE, EXTREME_SPEED, EARTHQUAKE, FIRE_PUNCH))

    private val SCIZOR = MockMon("e2a6c849-0d73-4f1b-9e28-7f5b3a9c1e66",
        "Scizor", "cobblemon:scizor", aspects = emptyList(),
        itemId = "cobblemon:choice_band",
        level = 76, ability = "Technician", nature = "adamant", evs = "252,252,0,0,4,0",
        moves = listOf(BULLET_PUNCH, U_TURN, SWORDS_DANCE, KNOCK_OFF))

    /** A party member with upgrade options per move; a null list marks that move as already blessed. */
    private fun upgradeMember(mon: MockMon, vararg offers: List<String>?) = run {
        // Offer lists are paired with mon.moves by index, so a four-move fixture takes at most
        // four lists. An id missing from UPGRADES makes getValue throw.
        val moves = offers.mapIndexed { i, pool ->
            val mock = mon.moves[i]
            // A null pool gives a disabled move with the note ALREADY_BLESSED and no options. A
            // list gives an enabled move with an empty note.
            AdventureEventMove(i, mock.id, mock.name, mock.type, mock.category, mock.pp,
                mock.power, mock.accuracy, pool != null, if (pool == null) ALREADY_BLESSED else "",
                (pool ?: emptyList()).map { UPGRADES.getValue(it) })
        }
        // The member stays pickable while at least one move is still upgradable. With none left it
        // is disabled with the same note.
        val any = moves.any { it.enabled }
        member(mon, enabled = any, note = if (any) "" else ALREADY_BLESSED, moves = moves)
    }

    /**
     * Four nulls: every move, and therefore the member itself, comes out disabled.
     */
    private fun fullyBlessed(mon: MockMon) = upgradeMember(mon, null, null, null, null)

    /**
     * Garchomp's move 1 is already blessed, which is why the cursor menus never put the cursor on
     * it.
     */
    private fun cresseliaGarchomp() = upgradeMember(GARCHOMP,
        listOf("confuse", "reflect", "allyheal"), null,
        listOf("reflect", "lightscreen", "selfheal"),
        listOf("accuracy", "beam", "reflect"))

    private fun cresseliaLucario() = upgradeMember(LUCARIO,
        listOf("beam", "lightscreen", "allyheal"), listOf("secondary", "confuse", "reflect"),
        listOf("reflect", "lightscreen", "selfheal"), listOf("confuse", "beam", "allyheal"))

    private fun cresseliaGengar() = upgradeMember(GENGAR,
        listOf("secondary", "beam", "lightscreen"), listOf("secondary", "confuse", "allyheal"),
        listOf("accuracy", "secondary", "beam"), listOf("reflect", "lightscreen", "selfheal"))

    /**
     * Keyed by id, so the pool lists name options by these ids. The Cresselia helpers use the
     * first eight; the Darkrai helpers use only later ones.
     */
    private val UPGRADES = listOf(
        AdventureEventOption("accuracy", "Accuracy +20%",
            "This move's accuracy rises by 20%, up to 100%."),
        AdventureEventOption("secondary", "Double Effect Chance",
            "This move's added effect chances are doubled, up to 100%."),
        AdventureEventOption("confuse", "Confusion Chance",
            "This move gains a 30% chance to confuse the target."),
        AdventureEventOption("beam", "Beam Move",
            "This move becomes a beam move. All of this Pok\u00e9mon's beam moves deal 20% more damage."),
        AdventureEventOption("reflect", "Reflect",
            "Using this move sets up Reflect for 3 turns."),
        AdventureEventOption("lightscreen", "Light Screen",
            "Using this move sets up Light Screen for 3 turns."),
        AdventureEventOption("selfheal", "Self Heal",
            "Using this move heals 1/3 of this Pok\u00e9mon's max HP."),
        AdventureEventOption("allyheal", "Ally Heal",
            "Using this move has a 50% chance to heal a party ally by 1/3 of its max HP."),
        AdventureEventOption("missboost", "Miss Boost",
            "If this move misses, your highest stat rises by 1 stage."),
        AdventureEventOption("strip", "Remove Added Effects",
            "This move loses its added effects but deals 30% more damage."),
        AdventureEventOption("sleep", "Sleep Chance",
            "This move gains a 10% chance to put the target to sleep."),
        AdventureEventOption("pulse", "Pulse Move",
            "This move becomes a pulse move. All of this Pok\u00e9mon's pulse moves deal 20% more damage."),
        AdventureEventOption("flinch", "Flinch Chance",
            "This move gains a 20% chance to make the target flinch."),
        AdventureEventOption("pivot", "Switch Out",
            "After this move, you switch out to a Pok\u00e9mon of your choice."),
        AdventureEventOption("selfboost", "Random Boost",
            "Using this move raises a random stat by 1 stage."),
        AdventureEventOption("foedrop", "Random Drop",
            "Using this move lowers a random stat of the target by 1 stage."),
        AdventureEventOption("knockoff", "Knock Off",
            "This move knocks off the target's held item. It deals 30% more damage if the target held one."),
    ).associateBy { it.id }

    private fun cresseliaTogekiss() = upgradeMember(TOGEKISS,
        listOf("accuracy", "secondary", "beam"), listOf("confuse", "reflect", "allyheal"),
        listOf("reflect", "lightscreen", "selfheal"), null)

    private fun cresseliaDragonite() = upgradeMember(DRAGONITE,
        listOf("reflect", "lightscreen", "selfheal"), listOf("confuse", "beam", "lightscreen"),
        listOf("beam", "reflect", "allyheal"), listOf("secondary", "confuse", "allyheal"))

    private fun cresseliaScizor() = upgradeMember(SCIZOR,
        listOf("confuse", "beam", "reflect"), listOf("confuse", "lightscreen", "allyheal"),
        listOf("reflect", "lightscreen", "selfheal"), listOf("beam", "reflect", "allyheal"))

    /**
     * Move 2's pool has two options. The Darkrai cursor menu puts its cursor on this move.
     */
    private fun darkraiGarchomp() = upgradeMember(GARCHOMP,
        listOf("sleep", "flinch", "knockoff"), null, listOf("pivot", "selfboost"),
        listOf("missboost", "pulse", "pivot"))

    private fun darkraiLucario() = upgradeMember(LUCARIO,
        listOf("sleep", "flinch", "pivot"), listOf("strip", "pulse", "knockoff"),
        listOf("pivot", "selfboost"), listOf("sleep", "pulse", "knockoff"))

    /**
     * The last entry is null, so Gengar's fourth move comes out already blessed.
     */
    private fun darkraiGengar() = upgradeMember(GENGAR,
        listOf("strip", "flinch", "pivot"), listOf("strip", "sleep", "knockoff"),
        listOf("missboost", "strip", "pulse"), null)

    /**
     * Two options: the held slot, with a replace warning, and the extra slot, which has an empty
     * icon id.
     */
    private fun whichSlot(session: Int) = optionPick(session, "Which slot?",
        "Choice Scarf for ${GARCHOMP.name}",
        AdventureOptionPickOption("cobblemon:leftovers##Leftovers+", json("yellow" to "Held item"), listOf(
            json("gray" to "Replaces: ", "white" to "Leftovers+"),
            json("red" to "Its upgrade is lost with it.")
        )),
        AdventureOptionPickOption("", json("yellow" to "Extra item"), listOf(
            json("gray" to "Empty")
        )))

    /**
     * The vararg order becomes the option index that optionPickReply receives.
     */
    private fun optionPick(session: Int, title: String, prompt: String,
                           vararg options: AdventureOptionPickOption) =
        AdventureOptionPickPacket(true, session, title, prompt, options.toList(), true)

    // Builds a JSON text component from (color, text) runs.
    private fun json(vararg runs: Pair<String, String>) = runs.joinToString(
        ",", """{"text":"","extra":[""", """]}""") { (color, text) ->
        """{"text":"${text.replace("\\", "\\\\").replace("\"", "\\\"")}","color":"$color"}"""
    }

    /**
     * itemId defaults to the mon's own and can be overridden, as megaCavePick does to show a held
     * Mega Stone.
     */
    private fun member(mon: MockMon, enabled: Boolean = true, note: String = "",
                       moves: List<AdventureEventMove> = emptyList(), itemId: String = mon.itemId) =
        AdventureEventMember(mon.id, mon.name, mon.speciesId, mon.aspects, itemId, mon.set,
            enabled, note, moves)

    /** The two blessing events' themes. */
    private enum class Blessing(val pokemon: String, val title: String, val speciesId: String,
                                val accentRgb: Int, val ballId: String, pronoun: String) {
        // Arguments in order: name, title, species id, accent colour, ball id and pronoun. pronoun
        // is read only by placementPrompt.
        CRESSELIA("Cresselia", "Cresselia's Blessing", "cobblemon:cresselia", 15247600,
            "cobblemon:moon_ball", "her"),
        DARKRAI("Darkrai", "Darkrai's Blessing", "cobblemon:darkrai", 14698076,
            "cobblemon:dusk_ball", "it");

        val moveUpgradePrompt = "Pick a Pok\u00e9mon, then one of its moves. $pokemon upgrades that move."
        // For Darkrai this reads "Darkrai joins you. Add it to a team with room, or pick a Pokémon
        // to replace."
        val placementPrompt = "$pokemon joins you. Add $pronoun to a team with room, or pick a Pok\u00e9mon to replace."
        // choice sends this label only when allowCancel is true; otherwise it sends an empty
        // label.
        val cancelLabel = "Let $pokemon go"
    }

    /**
     * Fills in the parts every blessing event shares from the Blessing: title, species, accent and
     * cancel label. The actor defaults to the player's name.
     */
    private fun choice(session: Int, blessing: Blessing, mode: Int, prompt: String,
                       teams: List<AdventureEventTeam>, canAct: Boolean = true,
                       actorName: String = playerName(), allowCancel: Boolean = false,
                       cursorMember: String = "", cursorMove: Int = -1, cursorOption: String = ""): AdventureEventChoicePacket =
        AdventureEventChoicePacket(true, session, mode, canAct, actorName, blessing.title, prompt,
            blessing.speciesId, emptyList(), allowCancel, if (allowCancel) blessing.cancelLabel else "",
            teams, cursorMember, cursorMove, cursorOption, blessing.accentRgb)

    private fun team(owner: String, you: Boolean, members: List<AdventureEventMember>,
                     freeSlots: Int = 0, addOptionId: String = ""): AdventureEventTeam =
        AdventureEventTeam(owner, you, freeSlots, addOptionId, members)

    /**
     * Mode 1. The members differ per blessing, but Togekiss is fully blessed under both.
     */
    private fun moveUpgrade(session: Int, blessing: Blessing, cursorMember: String = "",
                            cursorMove: Int = -1, cursorOption: String = ""): AdventureEventChoicePacket {
        val members = when (blessing) {
            Blessing.CRESSELIA -> listOf(cresseliaGarchomp(), cresseliaLucario(), cresseliaGengar(),
                fullyBlessed(TOGEKISS))
            Blessing.DARKRAI -> listOf(darkraiGarchomp(), darkraiLucario(), darkraiGengar(),
                fullyBlessed(TOGEKISS))
        }
        return choice(session, blessing, 1, blessing.moveUpgradePrompt,
            listOf(team(playerName(), true, members)),
            cursorMember = cursorMember, cursorMove = cursorMove, cursorOption = cursorOption)
    }

    /**
     * Mode 2. The notes are fixed text matching 1.3x rounded down: 205 × 1.3 = 266.5 is shown as
     * 266, and 287 × 1.3 = 373.1 as 373.
     */
    private fun hpPick(session: Int) = choice(session, Blessing.CRESSELIA, 2,
        "Pick a Pok\u00e9mon. Its max HP becomes 1.3x for the rest of the run.",
        listOf(team(playerName(), true, listOf(
            member(GARCHOMP, note = "Max HP 287 to 373"),
            member(LUCARIO, note = "Max HP 221 to 287"),
            member(GENGAR, note = "Max HP 205 to 266"),
            member(TOGEKISS, enabled = false, note = ALREADY_BLESSED),
        ))))

    /** The cursor starts on Gengar. */
    private fun attackPick(session: Int) = choice(session, Blessing.DARKRAI, 2,
        "Pick a Pok\u00e9mon. Its higher attacking stat (Attack or Sp. Atk) becomes 1.3x for the rest of the run.",
        listOf(team(playerName(), true, listOf(
            member(GARCHOMP, note = "Attack 288 to 374"),
            member(LUCARIO, enabled = false, note = ALREADY_BLESSED),
            member(GENGAR, note = "Sp. Atk 281 to 365"),
            member(TOGEKISS, note = "Sp. Atk 258 to 335"),
        ))), cursorMember = GENGAR.id)

    /**
     * Mode 3 with a single team and no free slot. allowCancel makes the packet carry the Let
     * Cresselia go label.
     */
    private fun soloPlacement(session: Int) = choice(session, Blessing.CRESSELIA,
        3, Blessing.CRESSELIA.placementPrompt,
        listOf(team(playerName(), true, listOf(
            member(GARCHOMP), member(LUCARIO), member(GENGAR),
        ))), allowCancel = true)

    /**
     * The player's team has no free slot, so the partner's team is the only one carrying an add
     * option.
     */
    private fun duosPlacement(session: Int) = choice(session, Blessing.DARKRAI,
        3, Blessing.DARKRAI.placementPrompt,
        listOf(
            team(playerName(), true, listOf(member(GARCHOMP), member(LUCARIO), member(GENGAR))),
            team(PARTNER, false, listOf(member(DRAGONITE), member(SCIZOR)),
                freeSlots = 1, addOptionId = "add:1"),
        ), allowCancel = true)

    /** The Duos partner's move upgrade, watched without being able to act. */
    private fun partnerView(session: Int) = choice(session, Blessing.CRESSELIA,
        1,
        "${Blessing.CRESSELIA.moveUpgradePrompt}",
        listOf(
            team(PARTNER, false, listOf(cresseliaDragonite(), cresseliaTogekiss(), cresseliaScizor())),
            team(playerName(), true, listOf(cresseliaGarchomp(), cresseliaLucario(), cresseliaGengar())),
        ), canAct = false, actorName = PARTNER,
        cursorMember = DRAGONITE.id, cursorMove = 1, cursorOption = "beam")

    /**
     * Builds the packet directly rather than through choice, because the cave has its own title,
     * prompt and accent and no species. It uses mode 2 like the stat picks.
     */
    private fun megaCavePick(session: Int, duo: Boolean): AdventureEventChoicePacket {
        // Solo shows Gengar disabled with a Gengarite icon. Duos drops Gengar and adds a disabled
        // Scizor with a Scizorite icon to the partner's team.
        val yours = team(playerName(), true, if (duo) listOf(
            member(GARCHOMP), member(LUCARIO),
            member(TOGEKISS, enabled = false, note = CANT_MEGA_EVOLVE),
        ) else listOf(
            member(GARCHOMP), member(LUCARIO),
            member(GENGAR, enabled = false, note = HOLDS_MEGA_STONE, itemId = GENGARITE_ICON),
            member(TOGEKISS, enabled = false, note = CANT_MEGA_EVOLVE),
        ))
        val teams = if (duo) listOf(yours, team(PARTNER, false, listOf(
            member(DRAGONITE),
            member(SCIZOR, enabled = false, note = HOLDS_MEGA_STONE, itemId = SCIZORITE_ICON),
        ))) else listOf(yours)
        return AdventureEventChoicePacket(true, session, 2, true, playerName(), MEGA_CAVE_TITLE,
            MEGA_CAVE_PROMPT, "", emptyList(), teams = teams, accentRgb = MEGA_CAVE_ACCENT_RGB)
    }

    /**
     * One option per LUCARIO_MEGAS entry, in list order, so index 0 is Lucarionite and index 1 is
     * Lucarionite Z.
     */
    private fun megaCaveMegaPick(session: Int) = optionPick(session, "Which Mega Evolution?",
        "Blank Mega Stone for Lucario",
        *LUCARIO_MEGAS.map { stone ->
            AdventureOptionPickOption(stone.iconId, json("light_purple" to stone.displayName), listOf(
                json("gray" to "Lets Lucario become ${stone.label} in battle.")))
        }.toTypedArray())

    /**
     * The third argument is 1 here, 2 for the move lists and 3 for the slot screen. The replies
     * read only the op in value and the choice in str2.
     */
    private fun herbTypes(session: Int) = AdventureMovePickPacket(true, session, 1,
        session.toString(), HERB_TITLE, GARCHOMP.name, false,
        listOf(AdventureMovePickType("normal", 8),
            AdventureMovePickType("fire", 3), AdventureMovePickType("water", 2),
            AdventureMovePickType("poison", 1), AdventureMovePickType("ground", 2),
            AdventureMovePickType("flying", 1), AdventureMovePickType("bug", 1),
            AdventureMovePickType("rock", 3), AdventureMovePickType("dragon", 9),
            AdventureMovePickType("dark", 2), AdventureMovePickType("steel", 2)))

    /**
     * Rows that Garchomp already knows are flagged through pickRow's known argument; here that is
     * only Outrage.
     */
    private fun herbMoves(session: Int) = AdventureMovePickPacket(true, session, 2,
        session.toString(), HERB_TITLE, GARCHOMP.name, true,
        moves = HERB_DRAGON_MOVES.map { pickRow(it, PICK_GARCHOMP_MOVES.contains(it)) })

    private fun tmMoves(session: Int) = AdventureMovePickPacket(true, session, 2,
        session.toString(), TM_TITLE, GARCHOMP.name, false,
        moves = TM_FIRE_MOVES.map { pickRow(it) })

    /**
     * Uses the armed step, or the default Mirror Herb / Dragon Claw step. It records the step in
     * shownSlotStep so slotsReply knows where Back goes.
     */
    private fun moveSlots(session: Int): AdventureMovePickPacket {
        val step = nextSlotStep ?: defaultSlotStep()
        shownSlotStep = step
        val list = PICK_GARCHOMP_MOVES.map { pickRow(it) } + EMPTY_MOVE_SLOT
        val learning = pickRow(step.learning)
        return AdventureMovePickPacket(true, session, 3, session.toString(), step.title,
            GARCHOMP.name, true, moves = list, learning = learning)
    }

    // Used when no move pick armed a slot step.
    private fun defaultSlotStep() = SlotStep("Mirror Herb", DRAGON_CLAW, KEY_HERB_MOVES)

    /** Value 5 answers [TestReply.None]; a pick that [answer] doesn't take re-shows the screen. */
    private inline fun movePickReply(payload: class_8710, answer: (Int, String) -> TestReply?): TestReply? {
        // Action 37 answers a move pick: value is the op, and str2 is the chosen type, move id or
        // slot.
        if (payload is AdventureActionPacket && payload.action == 37) {
            // Op 5 answers None on every move pick screen before the per-screen handler sees it.
            if (payload.value == 5) return TestReply.None
            // A handler that returns null becomes Again, so a refused choice re-shows the same
            // screen.
            return answer(payload.value, payload.str2) ?: TestReply.Again
        }
        return null
    }

    fun herbTypesReply(payload: class_8710) = movePickReply(payload) { op, choice ->
        if (op != 1) null
        else if (choice == "dragon") TestReply.Show(KEY_HERB_MOVES)
        else {
            // Returning null here re-shows the type list after the hint.
            hint("Only Dragon has mock moves here: pick Dragon.")
            null
        }
    }

    fun herbMovesReply(payload: class_8710) = movePickReply(payload) { op, choice ->
        when (op) {
            // Choosing dragonclaw arms a Mirror Herb slot step whose Back returns here. Choosing
            // outrage, which Garchomp already knows, re-shows the list.
            2 -> slotStepFor(HERB_TITLE, HERB_DRAGON_MOVES, choice, KEY_HERB_MOVES)
            4 -> TestReply.Show(KEY_HERB_TYPES)
            else -> null
        }
    }

    fun tmMovesReply(payload: class_8710) = movePickReply(payload) { op, choice ->
        if (op == 2) slotStepFor(TM_TITLE, TM_FIRE_MOVES, choice, KEY_TM_MOVES) else null
    }

    /** A re-shown slot screen keeps the step it was showing. */
    fun slotsReply(payload: class_8710): TestReply? {
        // Read before the reply, so Back and re-arming both use the step this screen was showing.
        val step = shownSlotStep ?: defaultSlotStep()
        // Op 3 closes when str2 parses to 0..3. A str2 of "4" or "x" falls through to Again, as
        // does any op other than 3 or 4.
        val answer = movePickReply(payload) { op, choice ->
            if (op == 3 && choice.toIntOrNull()?.let { it in 0 until MOVE_SLOTS } == true) TestReply.Close
            else if (op == 4) TestReply.Show(step.backKey)
            else null
        }
        // init clears nextSlotStep after every build. Without re-arming here, a re-shown slot
        // screen would fall back to the default step.
        if (answer == TestReply.Again) nextSlotStep = step
        return answer
    }

    // Arms the slot step for a picked move the Garchomp doesn't know yet.
    private fun slotStepFor(title: String, moves: List<MockMove>, choice: String, back: String): TestReply? {
        // Refuses ids that aren't in the list and moves the picking Garchomp already knows,
        // returning null so the caller re-shows the screen.
        val move = moves.firstOrNull { it.id == choice && !PICK_GARCHOMP_MOVES.contains(it) } ?: return null
        // Armed for the next slot screen build. back is the screen this pick came from.
        nextSlotStep = SlotStep(title, move, back)
        return TestReply.Show(KEY_MOVE_SLOTS)
    }

    /**
     * Value -1 always closes. Any other value closes only when shown has an option at that index
     * with a blank disabled reason; otherwise it answers Again. With no shown packet, every value
     * other than -1 answers Again.
     */
    private fun optionPickReply(payload: class_8710, shown: AdventureOptionPickPacket?): TestReply? {
        if (payload is AdventureActionPacket && payload.action == 39) {
            val choosable = shown?.options?.getOrNull(payload.value)?.disabledReason?.isBlank() ?: false
            return if (payload.value != -1 && !choosable) TestReply.Again else TestReply.Close
        }
        return null
    }

    /**
     * One option, so value 0 closes and value 1 re-shows.
     */
    private fun replaceHeld(session: Int) = optionPick(session, "Replace the held item?",
        "Choice Band for Dragonite",
        AdventureOptionPickOption("cobblemon:life_orb##Life Orb+", json("yellow" to "Held item"), listOf(
            json("gray" to "Replaces: ", "white" to "Life Orb+"),
            json("red" to "Its upgrade is lost with it."))))

    /**
     * Only the extra-item option adds the line saying the held Life Orb moves into the extra slot.
     */
    private fun megaItemGoes(session: Int) = optionPick(session, "Which item goes?",
        "Garchompite for Garchomp",
        AdventureOptionPickOption("cobblemon:life_orb", json("yellow" to "Replace the held item"), listOf(
            json("gray" to "Replaces: ", "white" to "Life Orb"))),
        AdventureOptionPickOption("cobblemon:rocky_helmet",
            json("yellow" to "Replace the extra item"), listOf(
                json("gray" to "Replaces: ", "white" to "Rocky Helmet"),
                json("gray" to "The held Life Orb moves into the extra slot."))))

    /**
     * Options follow Lucario's itemId: the held Choice Specs first, then the extra Black Belt.
     */
    private fun hammerItem(session: Int) = optionPick(session, "Which item?",
        "Shiny Upgrade Hammer for Lucario",
        AdventureOptionPickOption("cobblemon:choice_specs", json("yellow" to "Held item: Choice Specs"), listOf(
            json("aqua" to "Choice Specs+: ", "gray" to "Sp. Atk x1.75 instead of x1.5."))),
        AdventureOptionPickOption("cobblemon:black_belt", json("yellow" to "Extra item: Black Belt"), listOf(
            json("aqua" to "Black Belt+: ", "gray" to "Boosts Fighting-type moves by 50% instead of 20%."))))

    /**
     * The trailing "Not available." on the Rocky Helmet option is the text optionPickReply checks
     * for blankness.
     */
    private fun hammerDisabled(session: Int) = optionPick(session, "Which item?",
        "Shiny Upgrade Hammer for Garchomp",
        AdventureOptionPickOption("cobblemon:life_orb", json("yellow" to "Held item: Life Orb"), listOf(
            json("aqua" to "Life Orb+: ", "gray" to
                "Damage x1.5 instead of x1.3; the holder loses 15% of its max HP per hit instead of 10%."))),
        AdventureOptionPickOption("cobblemon:rocky_helmet", json("yellow" to "Extra item: Rocky Helmet"), listOf(
            json("aqua" to "Rocky Helmet+: ", "gray" to
                "Attackers that make contact also have a 30% chance to start Bleeding.")),
            "Not available."))

    /** The slot step the next move slot screen opens with; set by a move pick. */
    private var nextSlotStep: SlotStep? = null
    /**
     * The step the slot screen last built. slotsReply reads it for Back and for re-arming.
     */
    private var shownSlotStep: SlotStep? = null

    /**
     * The same numbers the MockMove category argument uses: Earthquake 0, Aura Sphere 1, Swords
     * Dance 2.
     */
    private const val PHYSICAL = 0
    private const val SPECIAL = 1
    private const val STATUS = 2

    /**
     * Same value as the 4000 passed to AdventureSubjugatePacket in subjugateMenu.
     */
    private const val SUBJUGATE_ANIMATION_MS = 4000
    /**
     * Same number as in the Fire TM offer's item id, minecraft:paper#1031.
     */
    private const val FIRE_TM_MODEL = 1031

    /**
     * Session ids cycle through this many values; see nextSession.
     */
    private const val SESSION_SPAN = 999

    /**
     * Slot indices 0 until this value close the slot screen, which shows this many rows.
     */
    private const val MOVE_SLOTS = 4

    private const val MEGA_CAVE_ACCENT_RGB = 0x4DFFF9

    // Repeated fixture strings
    private const val ALREADY_BLESSED = "Already blessed"
    /**
     * Owner name of the partner's team in the Duos fixtures, also used as the actor in the partner
     * view.
     */
    private const val PARTNER = "Misty"

    /**
     * Keys that replies pass to TestReply.Show. Each is also the key of a menu added in entries.
     */
    private const val KEY_HERB_TYPES = "run-move-pick"
    private const val KEY_HERB_MOVES = "run-move-pick-moves"
    private const val KEY_TM_MOVES = "run-move-pick-tm"
    private const val KEY_MOVE_SLOTS = "run-move-pick-slot"
    private const val KEY_SHOP_ITEM_PICK = "run-shop-item-pick"
    private const val ITEM_PICK_TITLE = "Which Pokemon gets it?"
    private const val HERB_TITLE = "Mirror Herb"
    private const val TM_TITLE = "Fire TM"

    /**
     * The solo cave key, the default target for Cancel in the Mega pick.
     */
    private const val KEY_MEGACAVE_PICK = "run-megacave-pick"
    private const val KEY_MEGACAVE_PICK_DUOS = "run-megacave-pick-duos"
    private const val KEY_MEGACAVE_MEGA_PICK = "run-megacave-mega-pick"
    private const val MEGA_CAVE_TITLE = "The Mega Cave"
    private const val MEGA_CAVE_PROMPT = "Which Pokemon will you offer the Mega Stone?"
    /**
     * Notes on disabled members of the cave pick.
     */
    private const val HOLDS_MEGA_STONE = "Already holds its Mega Stone"
    private const val CANT_MEGA_EVOLVE = "Can't Mega Evolve"
    /**
     * itemId overrides that show the members already holding their stone.
     */
    private const val GENGARITE_ICON = "minecraft:paper#26000#Gengarite"
    private const val SCIZORITE_ICON = "minecraft:paper#26014#Scizorite"
}
