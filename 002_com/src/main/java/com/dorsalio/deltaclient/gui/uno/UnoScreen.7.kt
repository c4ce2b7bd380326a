package com.dorsalio.deltaclient.gui.uno

import com.cobblemon.mod.common.CobblemonSounds
import com.dorsalio.deltaclient.games.uno.UnoCard
import com.dorsalio.deltaclient.games.uno.UnoColor
import com.dorsalio.deltaclient.games.uno.UnoEvent
import com.dorsalio.deltaclient.games.uno.UnoGame
import com.dorsalio.deltaclient.games.uno.UnoTable
import com.dorsalio.deltaclient.games.uno.UnoTaunt
import kotlin.random.Random
import net.minecraft.class_2561
import net.minecraft.class_3417
import net.minecraft.class_437

/**
 * In-game UNO table. [handleEvents] turns the event list the game returns into card animations,
 * sounds, popups and trainer taunts.
 */
class UnoScreen : class_437(class_2561.method_43470("UNO")) {

  private var table: UnoTable? = null
  /** Match counter; queued cues compare it to skip firing into a different match. */
  private var matchGeneration = 0
  private var animNow = 0L

  private val anim: UnoAnim = UnoAnim { playSound(it, 1.0f) }
  private val fx: UnoFx = UnoFx()
  private val modelQueue: UnoCardRenderer.ModelQueue = UnoCardRenderer.ModelQueue(null)
  /** Cards forming the discard pile in play order, bottom -> top. */
  private val discardStack = ArrayList<Int>()

  // Event dispatch & local-interaction state.
  private var targetPickerForCardId = -1
  private var wheelForCardId = -1
  /** Drawn card awaiting the "play it or keep it?" decision, -1 when none. */
  private var drawnPromptCardId = -1
  private var stagedColor: UnoColor? = null
  private var lastInteractionMs = 0L
  /** When the latest dig lands; the drawn-card prompt waits for it. */
  private var lastDigLandsAtMs = 0L

  // ---- Juice / identity state ----------------------------------------------------------
  private lateinit var seats: List<UnoLayout.Seat>
  private lateinit var identityBySeat: Map<Int, SeatIdentity>
  private var winnerSeat = 0
  private var winAtMs = 0L
  private var startSeat = 0
  private var holdingDeck = false
  /** Spin velocity of the direction ring: kicked on reverses. */
  private var ringSpinVel = 0f
  private var bannerPoppedAt = 0L
  private var deckSquashAt = 0L
  private var dealTremorUntil = 0L
  /** Table cues wait until this time, so they don't show up in the middle of the deal. */
  private var cueBaseMs = 0L
  private val shinyCards = HashSet<Int>()
  private val juiceRandom = Random.Default

  /** Runs [action] at [cueBaseMs]: scheduled if that is still ahead, right away otherwise. */
  private inline fun cue(crossinline action: () -> Unit) {
    val delay = cueBaseMs - animNow
    if (delay > 0L) fx.schedule(delay.toFloat()) { action() } else action()
  }

  private fun handleEvents(events: List<UnoEvent>) {
    val table = table ?: return
    for ((evIdx, event) in events.withIndex()) {
      if (!multiplayer) UnoStats.recordEvent(event, localSeat)
      when (event) {
        is UnoEvent.RoundStarted -> {
          startSeat = event.startSeat
          dealTremorUntil = animNow + 400L
          cueBaseMs = animNow + dealDurationMs(event.seatCount) + 350L
          playSound(class_3417.field_24062, 0.8f)
          // Dealer's ruffle: six crisp clicks rising in pitch (a cascade).
          for (i in 0..5) queue(animNow + 40L + i * 30L) { playSound(class_3417.field_14962, 1.3f + i * 0.1f) }
        }
        is UnoEvent.HandDealt -> animateDeal(event)
        is UnoEvent.FirstFlipTuckedBack -> {
          // The first flip went back into the deck.
          queue(animNow + 300L) { playSound(class_3417.field_15204.comp_349(), 0.8f); fx.popup("", 140f, 76f, 0x9AA4B0) }
        }
        is UnoEvent.FirstCardFlipped -> {
          val settle = dealDurationMs(table.seatCount)
          // The first card flies deck -> discard once the deal is done, spawning FACE DOWN where
          // the deck sits.
          val pv = anim.visual(event.card.id)
          pv.tx = 140f; pv.ty = 100f
          pv.snap(); pv.flipT = 0f
          val (tox, toy, tor) = scatterFor(event.card.id)
          anim.add(UnoAnim.CardTween(
              event.card.id, 140f, 100f, 0f, 1f,
              186f + tox, 100f + toy, tor, 1f,
              animNow + settle, 300L, arcHeight = 8f, settle = 0.5f,
              onSettle = { pushDiscard(event.card.id); playSound(class_3417.field_14962, 1.6f) },
          ))
        }
        is UnoEvent.TurnBegan -> {
          // Online, a new turn voids an open color wheel or target picker.
          if (multiplayer && (wheelForCardId >= 0 || targetPickerForCardId >= 0)) {
            wheelForCardId = -1; targetPickerForCardId = -1; stagedColor = null; holdingDeck = false
          }
          if (event.seat == localSeat && !roundOver) {
            cue {
              playCapped("yourturn", 300L, class_3417.field_15204.comp_349(), 1.4f)
              val me = seats.first { it.local }
              fx.popup("", me.anchorX, 144f, 0xFFD64A)
            }
            lastInteractionMs = animNow
          }
        }
        is UnoEvent.SeatSkipped -> {
          seats.getOrNull(event.seat)?.let { q -> cue { fx.popup("", q.avatarX, q.avatarY - 20f, 0xE5533C) } }
        }
        is UnoEvent.DirectionReversed -> cue {
          ringSpinVel += event.direction * 900f
          queueNotes(animNow, intArrayOf(7, 4, 0, 4, 7)) { p -> playSound(class_3417.field_14624.comp_349(), p) }
        }
        is UnoEvent.TurnPassed -> {
          val q = seats.getOrNull(event.seat) ?: continue
          if (event.noDraw) fx.popup("", q.avatarX, q.avatarY - 20f, 0x9AA4B0)
        }
        is UnoEvent.CardPlayed -> animatePlay(event)
        is UnoEvent.CardsDrawn -> {
          val drawnPlayable = events.getOrNull(evIdx + 1) is UnoEvent.DrawnCardPlayable
          animateDraws(event, drawnPlayable)
        }
        is UnoEvent.DrawnCardPlayable -> {
          if (multiplayer && (wheelForCardId >= 0 || targetPickerForCardId >= 0)) {
            wheelForCardId = -1; targetPickerForCardId = -1; stagedColor = null; holdingDeck = false
          }
          if (event.seat == localSeat) {
            // Wait for the dig to land, then raise the play-or-keep prompt — unless the match
            // changed in the meantime.
            val g = matchGeneration
            queue(maxOf(animNow, lastDigLandsAtMs)) {
              val live = this.table?.view()
              if (matchGeneration == g && live?.phase == UnoGame.Phase.AWAIT_DRAWN_DECISION) {
                drawnPromptCardId = live?.drawnCard?.id ?: -1
                playSound(class_3417.field_14622.comp_349(), 1.5f)
              }
            }
          }
        }
        is UnoEvent.StackGrew -> cue {
          // Banner pops + shakes.
          bannerPoppedAt = animNow
          fx.shake(minOf(0.8f + 0.5f * event.pendingDraw, 4f))
          fx.flash(0xE5533C, minOf(0.08f + 0.02f * event.pendingDraw, 0.28f))
          // The bell climbs a semitone per pending card, capped at one octave.
          playSound(class_3417.field_14624.comp_349(), Math.pow(2.0, (minOf(event.pendingDraw, 12) / 12f).toDouble()).toFloat())
          if (event.pendingDraw >= 6) playSound(class_3417.field_43154, 0.8f) // spicy order
        }

        is UnoEvent.PenaltyEaten -> {
          seats.getOrNull(event.seat)?.let {
            fx.popup("+${event.count}!", it.avatarX, it.avatarY - 24f, 0xE5533C, big = true)
            fx.shake(minOf(1.0f + event.count * 0.35f, 4f))
          }
          if (event.count >= 4) playSound(class_3417.field_14833, 0.5f)        // big punish
          else playSound(class_3417.field_15008, 0.9f)              // drawn-on
          taunt(event.seat, UnoTaunt.GOT_DRAWN_ON, 0.8f)
        }
        is UnoEvent.DeckReshuffled -> {
          // The old pile collapses into the draw deck: drop everything under the top card, then
          // squash the deck.
          while (discardStack.size > 1) anim.visuals.remove(discardStack.removeAt(0))
          deckSquashAt = animNow
          playSound(class_3417.field_24062, 0.8f)
          fx.popup("", 140f, 76f, 0x9AA4B0)
        }
        is UnoEvent.OneCardLeft -> {
          seats.getOrNull(event.seat)?.let {
            playSound(class_3417.field_14622.comp_349(), 2.0f)
            fx.popup("", if (it.local) it.anchorX else it.avatarX, if (it.local) 148f else it.avatarY - 24f,
                     0xFFD64A, big = true)
            fx.ring(if (it.local) it.anchorX else it.avatarX, if (it.local) 160f else it.avatarY,
                    0xFFD64A, maxRadius = 18f)
            taunt(event.seat, UnoTaunt.ONE_LEFT, 0.9f)
          }
        }
        is UnoEvent.RoundWon -> {
          // Freeze the table: drop any pending interaction.
          winnerSeat = event.seat; winAtMs = animNow
          drawnPromptCardId = -1; wheelForCardId = -1; targetPickerForCardId = -1
          stagedColor = null; holdingDeck = false
          // The career ledger: singleplayer only.
          if (!multiplayer) {
            UnoStats.recordRoundEnd(
              won = event.seat == localSeat,
              seatCount = table.seatCount,
              turns = event.turns,
              beaten = identityBySeat.values.mapNotNull { it.trainer?.id },
            )
          }
          // Player-won gets a full arcade sting; a loss gets a softer one.
          val localWon = event.seat == localSeat
          if (localWon) {
            fx.flash(0xFFD64A, 0.25f); fx.confetti(90)
            for (k in 0..2) fx.schedule(300f + k * 300f) { fx.confetti(40) }
            playSound(class_3417.field_14709, 1.0f)
            playSound(CobblemonSounds.EVOLUTION_UI, 1.0f)
            queueNotes(animNow + 200L, intArrayOf(0, 4, 7, 12)) { p -> playSound(class_3417.field_14624.comp_349(), p) }
          } else {
            playSound(class_3417.field_14624.comp_349(), 0.55f)
            queue(animNow + 250L) { playSound(class_3417.field_15008, 0.9f) }
          }
          // Between-round trash talk: the winner crows, every other trainer reacts.
          for ((s, id) in identityBySeat) {
            val trainer = id.trainer ?: continue
            val pool = trainer.lines[if (s == event.seat) UnoTaunt.WIN else UnoTaunt.LOSE] ?: continue
            pool.random(juiceRandom)?.let { fx.bubble(s, it, 3000f) }
          }
          // The top card's species cries a beat after the win.
          if (UnoStats.data.criesEnabled) {
            discardStack.lastOrNull()?.let { topId ->
              val species = UnoSpecies.speciesFor(UnoCard.fromId(topId))
              val shiny = shinyCards.contains(topId)
              fx.schedule(700f) { modelQueue.cry(species, shiny) }
            }
          }
          refreshButtons()
        }
      }
    }

  }
}
