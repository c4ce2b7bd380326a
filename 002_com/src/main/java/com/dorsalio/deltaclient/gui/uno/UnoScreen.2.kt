package com.dorsalio.deltaclient.gui.uno

import com.dorsalio.deltaclient.games.uno.AiController
import com.dorsalio.deltaclient.games.uno.LocalTable
import com.dorsalio.deltaclient.games.uno.UnoCard
import com.dorsalio.deltaclient.games.uno.UnoColor
import com.dorsalio.deltaclient.games.uno.UnoGame
import com.dorsalio.deltaclient.games.uno.UnoRules
import com.dorsalio.deltaclient.games.uno.UnoTable
import com.dorsalio.deltaclient.games.uno.UnoTrainer
import com.dorsalio.deltaclient.games.uno.UnoTrainers
import com.dorsalio.deltaclient.games.uno.UnoView
import com.dorsalio.deltaclient.network.uno.UnoLeavePacket
import com.dorsalio.deltaclient.network.uno.UnoMatchEndReason
import com.dorsalio.deltaclient.network.uno.UnoRosterEntry
import com.dorsalio.deltaclient.util.DevConfig
import java.util.UUID
import kotlin.random.Random
import net.minecraft.class_1068
import net.minecraft.class_2561
import net.minecraft.class_437

internal class UnoScreen(private val parent: class_437?, private val remote: RemoteTable? = null) : class_437(
    class_2561.method_43470("♠ ᴜɴᴏ")!!
) {

    private enum class Mode { SETUP, PLAYING }
    private var mode = Mode.SETUP

    /** Opponents picked for a local match; the i-th one sits at seat i + 1. */
    private val chosen = ArrayList<UnoTrainer>()

    private var game: UnoGame? = null
    private var table: UnoTable? = null
    /** Visual seat positions, recomputed when a match starts. */
    private var seats: List<UnoLayout.Seat> = emptyList()
    /** One AI controller per seat, null for the local seat; empty in multiplayer. */
    private var ais: List<AiController?> = emptyList()

    // --- identity (shared by solo + multiplayer) --------------------------------

    private var identityBySeat: Map<Int, SeatIdentity> = emptyMap()

    // --- presentation state -----------------------------------------------------
    private var paused = false
    private var winnerSeat = -1
    private var winAtMs = 0L
    private var matchEndBanner: String? = null
    /** Bumped on every match start. */
    private var matchGeneration = 0
    private var animNow = 0L                         // animation clock
    private val anim: UnoAnim
    private val fx: UnoFx
    private var handOrder: List<Int> = emptyList()  // display order of the local hand ids
    private var hoveredCardId = -1
    private var keyboardCursor = -1                  // index into the hand list, -1 = none
    // Discard pile ids (top card last), stand-in faces per card id, and in-flight cards per seat.
    private val discardStack = ArrayList<Int>()
    private val syntheticFaces = HashMap<Int, UnoCard>()
    private val inboundFlights: IntArray
    private var drawnPromptCardId = -1               // drawn card awaiting keep/play
    private var wheelForCardId = -1                  // wild awaiting its color wheel
    private var targetPickerForCardId = -1           // card awaiting a target pick
    private var stagedColor: UnoColor? = null        // color picked before confirming
    private var holdingDeck = false
    private var dragCardId = -1
    private var dragging = false
    private var lastInteractionMs = 0L               // last hover, key move or play
    private var lastDigLandsAtMs = 0L
    private var ringAngle = 0f                       // rad, shared felt-ring rotation
    private var ringSpinVel = 0f                     // rad/s
    // Start times of the deck and discard-pile squash animations.
    private var deckSquashAt = -10_000L
    private var discardSquashAt = -10_000L
    private var cueBaseMs = 0L

    /** Card ids drawn as shiny (about 1 in 256), derived from the match seed. */
    private val shinyCards = HashSet<Int>()

    /** Sounds queued with the time they are due. */
    private val pendingSounds = ArrayDeque<Pair<Long, () -> Unit>>()

    private fun setPaused(value: Boolean) {
        // Pausing does nothing outside a running round, so a finished or unstarted match cannot be
        // frozen.
        if (mode != Mode.PLAYING || roundOver) return
        paused = value
        // Drop held input while a multiplayer match is paused.
        if (value && multiplayer) { holdingDeck = false; hoveredCardId = -1 }
        refreshButtons()
    }

    /** Back to seat picking. */
    private fun toSetup() {
        mode = Mode.SETUP
        game = null; table = null; paused = false; winnerSeat = -1; matchEndBanner = null
        targetPickerForCardId = -1; wheelForCardId = -1; stagedColor = null
        drawnPromptCardId = -1; holdingDeck = false; anim.clear(); fx.reset()
        refreshButtons()
    }

    private fun startMatch() {
        if (chosen.isEmpty()) return
        UnoStats.load()
        val totalSeats = chosen.size + 1
        // A stashed dev seed replays a specific deal; it is consumed so the next match deals fresh.
        val devSeed = DevConfig.seedOverride?.also { DevConfig.seedOverride = null }

        val rules = UnoRules(
            !UnoStats.data.houseRuleClassicDraw,
            !UnoStats.data.houseRuleUntargetedDraws)
        // Without a dev seed, UnoGame picks its own seed; newGame.seed is then the source for
        // everything derived below.
        val newGame = devSeed?.let { UnoGame(totalSeats, it, rules) } ?: UnoGame(totalSeats, rules = rules)
        game = newGame
        // Cosmetic theming derived from the match seed.
        UnoSpecies.applyThemes(newGame.seed)

        table = LocalTable(newGame, 0)
        seats = UnoLayout.seatsFor(totalSeats, localSeat)
        // Resolved once per match.
        identityBySeat = mapOf(
            0 to SeatIdentity(0,
                field_22787?.method_1548()?.method_1676() ?: "You",
                headSkin = { field_22787?.field_1724?.method_52814()?.comp_1626() }, trainer = null)) +
            chosen.withIndex().associate { (i, t) ->
                (i + 1) to SeatIdentity(i + 1, t.displayName, headSkin = { skinFor(t) }, trainer = t)
            }
        ais = (0 until totalSeats).map { seat ->
            if (seat == localSeat) null
            else {
                // Every non-local seat in a solo match was built from a chosen trainer, so the
                // trainer is never null here.
                val trainer = identityBySeat.getValue(seat).trainer!!
                AiController(seat, trainer.makeAi(),
                    Random(newGame.seed xor (seat * 7919L)))
            }
        }
        // The generation is bumped before the old animations and sounds are cleared, so callbacks
        // still queued from the previous match can tell they are stale.
        matchGeneration++
        anim.clear(); fx.reset()
        discardStack.clear(); syntheticFaces.clear()
        inboundFlights.fill(0)
        pendingSounds.clear()
        // Shiny cards: 1 in 256 per card, derived from the seed.
        shinyCards.clear()
        // The same mask is used in multiplayer with the cosmetic seed, so the same seed always
        // marks the same card ids as shiny. Ids 0 until 108 cover the whole deck.
        val shinyRng = Random(newGame.seed xor 0x5A1ADL)
        for (id in 0 until 108) if (shinyRng.nextInt(256) == 0) shinyCards.add(id)
        winnerSeat = -1; matchEndBanner = null; drawnPromptCardId = -1; wheelForCardId = -1
        targetPickerForCardId = -1; stagedColor = null; holdingDeck = false
        dragCardId = -1; dragging = false; keyboardCursor = -1
        hoveredCardId = -1; ringAngle = 0f; ringSpinVel = 0f
        cueBaseMs = 0L; deckSquashAt = -10_000L; discardSquashAt = -10_000L
        lastDigLandsAtMs = 0L
        paused = false
        mode = Mode.PLAYING; lastInteractionMs = animNow
        refreshButtons()
        // The opening deal and first turn already sit in the table's event queue, and they are
        // drained only after all state is reset so the handlers see the new match.
        handleEvents(table!!.drainEvents())  // prime the HUD with the opening events
    }

    /** Multiplayer entry: seat identities resolve once here from the roster. Until the
     *  table is synced, the felt snap waits for onResynced. */
    private fun startRemoteMatch(remote: RemoteTable) {
        UnoStats.load()
        game = null
        // Theme from the server's cosmetic seed.
        table = remote; UnoSpecies.applyThemes(UnoMatchClient.cosmeticSeed)
        seats = UnoLayout.seatsFor(remote.seatCount, remote.localSeat)
        // Shiny cards from the cosmetic seed, so every member sees the same ones.
        val shinyRng2 = Random(UnoMatchClient.cosmeticSeed xor 0x5A1ADL)
        shinyCards.clear()
        // This must match the solo derivation exactly, or members would disagree on which cards
        // are shiny.
        for (id in 0 until 108) if (shinyRng2.nextInt(256) == 0) shinyCards.add(id)
        identityBySeat = (0 until remote.seatCount).associateWith { s ->
            identityFromRoster(s, UnoMatchClient.roster.getOrNull(s))
        }
        ais = emptyList()
        anim.clear(); fx.reset()
        discardStack.clear(); syntheticFaces.clear()
        inboundFlights.fill(0)
        pendingSounds.clear()
        winnerSeat = -1; matchEndBanner = null; drawnPromptCardId = -1; wheelForCardId = -1
        targetPickerForCardId = -1; stagedColor = null; holdingDeck = false
        dragCardId = -1; dragging = false; keyboardCursor = -1
        hoveredCardId = -1; ringAngle = 0f; ringSpinVel = 0f
        cueBaseMs = 0L; deckSquashAt = -10_000L; discardSquashAt = -10_000L
        lastDigLandsAtMs = 0L
        paused = false
        mode = Mode.PLAYING; matchGeneration++; lastInteractionMs = animNow
        // An unsynced table has no view to place yet; onResynced does the placing once the sync
        // arrives.
        if (remote.synced) snapFromView(remote.view())
    }

    private fun identityFromRoster(seat: Int, entry: UnoRosterEntry?): SeatIdentity {
        if (entry == null) return SeatIdentity(seat, "?", headSkin = { null }, trainer = null)
        val trainer = entry.botId?.let(UnoTrainers::byId)
        // An AI-controlled seat keeps its player UUID but renders as the bot.
        return if (trainer != null && (entry.playerUuid == null || entry.aiControlled))
            SeatIdentity(seat, entry.displayName, headSkin = { skinFor(trainer) }, trainer = trainer)
        else
            SeatIdentity(seat, entry.displayName, headSkin = { playerSkin(entry.playerUuid) }, trainer = null)
    }

    /** Skin texture for a player: the local player's own, else the player-list entry's,
     *  else the default skin for the UUID. */
    private fun playerSkin(uuid: UUID?): net.minecraft.class_2960? {
        // A seat with no UUID has no skin.
        if (uuid == null) return null
        val self = field_22787?.field_1724?.method_5667()
        if (uuid == self) return field_22787?.field_1724?.method_52814()?.comp_1626()
        // Next tries the skin from the player-list entry, and finally falls back to the default
        // skin derived from the UUID.
        field_22787?.method_1562()?.method_2871(uuid)?.method_52810()?.comp_1626()?.let { return it }
        return class_1068.method_4648(uuid).comp_1626()
    }

    /** Places the felt to match the synced view: the discard top card and the local hand
     *  fanned out, plus a pending drawn-card prompt. */
    private fun snapFromView(view: UnoView) {
        discardStack.clear(); discardStack.add(view.topCard.id)
        handOrder = sortedHand(view)
        // Requires a local seat in the layout; first throws if none is marked local.
        val me = seats.first { it.local }
        // One fan slot per hand card, in the order given by handOrder. Each visual is snapped
        // straight to its target, so nothing flies in.
        val placed = UnoLayout.fanSlots(handOrder.size, me)
        handOrder.forEachIndexed { i, id ->
            anim.visual(id).apply {
                tx = placed[i].x; ty = placed[i].y; trot = placed[i].rotDeg
                tscale = 1f; tflipT = 1f; snap()
            }
        }
        // A drawn card still waiting on keep or play is restored as the prompt; if the view has no
        // drawn card, the prompt is left empty (-1).
        if (view.phase == UnoGame.Phase.AWAIT_DRAWN_DECISION) drawnPromptCardId = view.drawnCard?.id ?: -1
    }

    /** Clears flights and pending prompts, then re-places the felt from the resynced view. */
    internal fun onResynced() {
        val remote = this.remote ?: return
        // Any in-flight animation refers to the state from before the resync, so it is dropped
        // instead of being finished.
        anim.clear()
        syntheticFaces.clear()
        inboundFlights.fill(0)
        drawnPromptCardId = -1; wheelForCardId = -1
        targetPickerForCardId = -1; stagedColor = null; holdingDeck = false
        snapFromView(remote.view())
        refreshButtons()
    }

    internal fun onSeatController(seat: Int, aiControlled: Boolean, botId: String?) {
        if (!multiplayer) return
        // Re-reads the roster entry, so a seat taken over by a bot renders as that bot while it
        // stays AI-controlled, and reverts to the player's skin when control returns.
        identityBySeat = identityBySeat + (seat to identityFromRoster(seat,
            UnoMatchClient.roster.getOrNull(seat)))
        val s = seats.firstOrNull { it.index == seat } ?: return
        val name = identityBySeat[seat]?.displayName ?: "?"
        fx.popup(if (aiControlled) "$name \u029f\u1d07\ua730\u1d1b \u00b7 \u1d00\u026a \u1d1b\u1d00\u1d0b\u1d07\u0455 \u1d0f\u1d20\u1d07\u0280" else "$name \u026a\u0455 \u0299\u1d00\u1d04\u1d0b",
            if (s.local) s.anchorX else s.avatarX,
            if (s.local) 144f else s.avatarY - 20f,
            0x9AA4B0)
    }

    /** A match that ends without a win shows its reason as the end banner. */
    internal fun onMatchEnded(reason: UnoMatchEndReason, winnerSeatFromServer: Int) {
        // A win is shown through the normal winner path, not a banner, so WON changes nothing
        // here.
        if (reason == UnoMatchEndReason.WON) return
        matchEndBanner = when (reason) {
            UnoMatchEndReason.OPPONENTS_LEFT -> "\u1d0f\u1d18\u1d18\u1d0f\u0274\u1d07\u0274\u1d1b\u0455 \u029f\u1d07\ua730\u1d1b"
            else -> "\u1d0d\u1d00\u1d1b\u1d04\u029c \u1d00\u0299\u1d0f\u0280\u1d1b\u1d07\u1d05"
        }
        // Starts the end timer and closes every open prompt so no further move can be made.
        winAtMs = animNow; drawnPromptCardId = -1; wheelForCardId = -1
        targetPickerForCardId = -1; stagedColor = null; holdingDeck = false
        refreshButtons()
    }

    override fun method_25419() {
        val r = remote
        if (r != null) {
            // The leave packet is only sent while the match is still live and the server accepts
            // the channel; closing after the match ended sends nothing.
            if (r.live && net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
                    .canSend(UnoLeavePacket.ID)) {
                net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
                    .send(UnoLeavePacket(r.matchId))
            }
            // Only clear the client's table handle if it still belongs to this screen.
            if (UnoMatchClient.table === r) UnoMatchClient.clear()
        }
        UnoStats.flush()   // persist stats when the screen closes
        field_22787?.method_1507(parent)
    }
}
