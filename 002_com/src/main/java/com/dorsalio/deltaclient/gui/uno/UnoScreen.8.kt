package com.dorsalio.deltaclient.gui.uno

import com.dorsalio.deltaclient.games.uno.UnoCard
import com.dorsalio.deltaclient.games.uno.UnoEvent
import com.dorsalio.deltaclient.games.uno.UnoKind
import com.dorsalio.deltaclient.games.uno.UnoTaunt
import com.dorsalio.deltaclient.games.uno.UnoView
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin
import kotlin.random.Random
import net.minecraft.class_2561
import net.minecraft.class_3417
import net.minecraft.class_437

class UnoScreen : class_437(class_2561.method_43470("Uno")) {

    // ---- Layout / animation ----
    private var seats: List<UnoLayout.Seat> = emptyList()
    private var identityBySeat: Map<Int, SeatIdentity> = emptyMap()
    private var animNow = 0L
    private val anim = UnoAnim()
    private val fx = UnoFx()
    private val modelQueue = UnoCardRenderer.ModelQueue()

    // ---- Juice ----
    private var tableScale = 1f
    private var tableOx = 0
    private var tableOy = 0
    private var shakeX = 0f
    private var shakeY = 0f
    private var handOrder: List<Int> = emptyList()
    private var hoveredCardId = -1
    private val discardStack = ArrayList<Int>()
    // Faces of opponent cards flown under negative (synthetic) ids
    private val syntheticFaces = HashMap<Int, UnoCard>()
    private var nextSyntheticId = -1_000_000

    private val inboundFlights = IntArray(6)
    private var drawnPromptCardId = -1
    private var lastDigLandsAtMs = 0L
    private var discardSquashAt = -10000L
    private var cueBaseMs = 0L

    // Card ids allowed to request a 3D model this frame
    private val modelBudget = HashSet<Int>()

    private val shinyCards = HashSet<Int>()
    private val juiceRandom = Random(System.nanoTime())

    /**
     * This assumes 7 cards per seat with the same 350 ms lead and 70 ms step as animateDeal. For 4
     * seats it is 350 + 1960 + 250 = 2560 ms.
     */
    private fun dealDurationMs(seatCount: Int): Long =
        350L + seatCount * 7 * 70L + 250L

    // Runs the action now, or delays it until the cue clock catches up.
    private inline fun cue(crossinline action: () -> Unit) {
        // A positive delay means the cue clock is ahead of the animation clock.
        val delay = cueBaseMs - animNow
        if (delay > 0L) {
            fx.schedule(delay) { action() }
        } else {
            action()
        }
    }

    private fun animateDeal(event: UnoEvent.HandDealt) {
        val seat = seats.getOrNull(event.seat) ?: return
        val slots = UnoLayout.fanSlots(event.count.coerceAtMost(12), seat)
        for (i in 0 until event.count) {
            val cardId = event.cardIds?.getOrNull(i) ?: syntheticBack()
            // Counts face-down cards still flying to this seat. Each one is decremented when it
            // lands and clamped at zero.
            if (event.cardIds == null) inboundFlights[event.seat]++
            val visual = anim.visual(cardId)
            visual.tx = 140f
            visual.ty = 100f
            visual.trot = 0f
            visual.snap()
            visual.flipT = 0f
            visual.tflipT = 0f
            // The fan has at most 12 slots, so any card past the last slot lands on the last slot.
            val slot = slots.getOrElse(i.coerceAtMost(slots.size - 1)) { slots.last() }
            // Dealing is round-robin across seats. With 4 seats, card 1 for seat 2 has order 6 and
            // starts 350 + 6 * 70 = 770 ms from now.
            val order = i * seats.size + event.seat
            anim.add(
                UnoAnim.CardTween(
                    cardId, 140f, 100f, 0f, 1f, slot.x, slot.y, slot.rotDeg,
                    if (seat.local) 1f else 0.46153846f, animNow + 350 + order * 70L, 210L, 10f,
                    flipAt = if (seat.local) 0.65f else -1f,
                    onLand = {
                        playCapped("deal", 45L, class_3417.field_14962, if (i % 2 == 0) 1.5f else 1.7f)
                        if (event.cardIds == null) {
                            // Face-down flights to other seats are discarded once they land
                            inboundFlights[event.seat] = (inboundFlights[event.seat] - 1).coerceAtLeast(0)
                            anim.visuals.remove(cardId)
                        }
                    }
                )
            )
        }
    }

    private fun animatePlay(event: UnoEvent.CardPlayed) {
        val seat = seats.getOrNull(event.seat) ?: return
        val effectiveColor = event.chosenColor ?: event.card.color
        val scatter = scatterFor(event.card.id)
        val toX = 186f + scatter.first
        val toY = 100f + scatter.second
        val cardId: Int
        val fromX: Float
        val fromY: Float
        val fromRot: Float
        val fromScale: Float
        val flipAt: Float
        if (seat.local) {
            cardId = event.card.id
            val visual = anim.visual(cardId)
            fromX = visual.x
            fromY = visual.y
            fromRot = visual.rot
            fromScale = visual.scale
            flipAt = -1f
            // A played card that was the drawn-card prompt clears that prompt.
            if (cardId == drawnPromptCardId) drawnPromptCardId = -1
        } else {
            cardId = syntheticBack()
            syntheticFaces[cardId] = event.card
            fromX = seat.anchorX
            fromY = seat.anchorY
            fromRot = 0f
            fromScale = 0.46153846f
            flipAt = 0.35f
            val visual = anim.visual(cardId)
            visual.tx = fromX
            visual.ty = fromY
            visual.snap()
            visual.flipT = 0f
        }
        playSound(class_3417.field_14962, 1.6f)
        when (event.card.kind) {
            UnoKind.SKIP -> {
                playSound(class_3417.field_18310.comp_349(), 0.7f)
                queue(animNow + 120L) { playSound(class_3417.field_15008, 1.2f) }
            }
            UnoKind.WILD -> playSound(class_3417.field_43154, 0.8f)
            else -> {}
        }
        // Only opponents' draw cards can trigger a taunt.
        if (event.card.kind.isDrawKind && event.seat != localSeat) {
            taunt(event.seat, UnoTaunt.PLAYS_DRAW, 0.5f)
        }
        anim.add(
            UnoAnim.CardTween(
                cardId, fromX, fromY, fromRot, fromScale, toX, toY, scatter.third, 1f, animNow, 260L, 22f,
                if (juiceRandom.nextBoolean()) 180f else -180f, flipAt,
                onLand = {
                    pushDiscard(event.card.id)
                    if (event.seat != localSeat) {
                        // The opponent's synthetic card is dropped on landing. The discard pile
                        // shows the real card id instead.
                        syntheticFaces.remove(cardId)
                        anim.visuals.remove(cardId)
                    }
                    playCapped("land", 60L, class_3417.field_14658, 1.2f)
                    fx.typeBurst(toX, toY - 4f, effectiveColor)
                    discardSquashAt = animNow
                    if (UnoStats.data.criesEnabled) {
                        modelQueue.cry(UnoSpecies.speciesFor(event.card), event.card.id in shinyCards)
                    }
                    if (event.card.id in shinyCards) {
                        // Shiny plays are recorded only outside multiplayer.
                        if (!multiplayer) UnoStats.recordShinyPlayed()
                        fx.ring(toX, toY - 4f, 0xFFD64A, 20f)
                        fx.burstElectric(toX, toY - 4f, 10)
                        playSound(class_3417.field_26980, 1.6f)
                        fx.popup("\u2605 \u0455\u029c\u026a\u0274\u028f!", toX, toY - 22f, 0xFFD64A, true)
                    }
                }
            )
        )
    }

    private fun animateDraws(event: UnoEvent.CardsDrawn, endsPlayable: Boolean = false) {
        val seat = seats.getOrNull(event.seat) ?: return
        // A voluntary multi-card draw is a "dig" through the deck
        val dig = !event.penalty && event.count > 1
        // Dig stagger shrinks as the count grows. A local dig of 10 cards gives 2400 / 10 = 240
        // ms. A dig of 3 would give 800 ms, which is capped to 420 ms. Remote seats use 1100 /
        // count, clamped to the range 60 to 220 ms.
        val stagger = if (!dig) 60L
            else if (seat.local) minOf(420L, maxOf(60L, 2400L / event.count))
            else minOf(220L, maxOf(60L, 1100L / event.count))
        if (!event.penalty && seat.local) {
            // This is the start of the last flight plus its 200 ms duration.
            lastDigLandsAtMs = animNow + (event.count - 1) * stagger + 200L
        }
        for (i in 0 until event.count) {
            val cardId = event.cardIds?.getOrNull(i) ?: syntheticBack()
            if (event.cardIds == null) inboundFlights[event.seat]++
            val visual = anim.visual(cardId)
            visual.tx = 140f
            visual.ty = 100f
            visual.trot = 0f
            visual.snap()
            visual.flipT = 0f
            visual.tflipT = 0f
            // Each drawn card aims at the newest slot of a fan that is i + 1 cards wide.
            val slots = UnoLayout.fanSlots((i + 1).coerceAtMost(12), seat)
            val slot = slots.last()
            // Every card of a local dig except the last is a dud. The last card is a dud too
            // unless endsPlayable is set.
            val dud = dig && seat.local && (i < event.count - 1 || !endsPlayable)
            anim.add(
                UnoAnim.CardTween(
                    cardId, 140f, 100f, 0f, 1f, slot.x, slot.y, slot.rotDeg,
                    if (seat.local) 1f else 0.46153846f, animNow + i * stagger, 200L,
                    flipAt = if (seat.local) 0.7f else -1f,
                    onLand = {
                        val pitch = if (event.penalty) 1.2f + 0.05f * i else 1.4f
                        playCapped("draw", 50L, class_3417.field_14962, pitch)
                        if (dud) {
                            anim.visual(cardId).wobbleMs = 200f
                            playCapped("digdud", 80L, class_3417.field_14624.comp_349(), 0.62f + 0.04f * (i % 3))
                        }
                        if (event.cardIds == null) {
                            inboundFlights[event.seat] = (inboundFlights[event.seat] - 1).coerceAtLeast(0)
                            anim.visuals.remove(cardId)
                        }
                    }
                )
            )
        }
    }

    private fun pushDiscard(cardId: Int) {
        // Removing before adding keeps each id in the stack only once and moves a replayed id to
        // the top.
        discardStack.remove(cardId)
        discardStack.add(cardId)
        while (discardStack.size > 6) {
            val evicted = discardStack.removeAt(0)
            // Visuals of evicted cards are kept while the card is still in the hand.
            if (evicted !in handOrder) anim.visuals.remove(evicted)
        }
    }

    /**
     * Synthetic ids count down from -1,000,000 and are always negative, so they never collide with
     * real card ids. faceFor relies on this by treating any id >= 0 as real.
     */
    private fun syntheticBack(): Int = nextSyntheticId--

    private fun taunt(seatIndex: Int, kind: UnoTaunt, chance: Float) {
        if (seatIndex == localSeat) return
        // chance is the probability of a taunt: 0.5 fires about half the time.
        if (juiceRandom.nextFloat() > chance) return
        val trainer = identityBySeat[seatIndex]?.trainer ?: return
        trainer.lines[kind]?.random(juiceRandom)?.let { fx.bubble(seatIndex, it) }
    }

    // Stable per-card offset and tilt on the discard pile
    private fun scatterFor(cardId: Int): Triple<Float, Float, Float> {
        // The generator is seeded from the card id, so a card always gets the same offset and tilt
        // on every call and does not jitter between frames. The offsets fall within ±2.5 and the
        // tilt within ±14 degrees.
        val rng = Random(cardId * 31L + 7)
        return Triple(
            (rng.nextFloat() - 0.5f) * 5f,
            (rng.nextFloat() - 0.5f) * 5f,
            (rng.nextFloat() - 0.5f) * 28f
        )
    }

    private fun faceFor(cardId: Int): UnoCard? =
        if (cardId >= 0) UnoCard.fromId(cardId) else syntheticFaces[cardId]

    /**
     * Sort keys are colour first, then non-draw cards before draw cards, then kind, then id, which
     * keeps the order stable.
     */
    private fun sortedHand(view: UnoView): List<Int> =
        view.hand.map { it.id }.sortedWith(
            compareBy(
                { UnoCard.fromId(it).color },
                { UnoCard.fromId(it).kind.isDrawKind },
                { UnoCard.fromId(it).kind },
                { it }
            )
        )

    // Grants model slots by priority: top discard, hovered card, flying cards, then hand from the middle out.
    private fun buildModelBudget() {
        modelBudget.clear()
        var left = 12
        fun grant(id: Int) {
            // add returns false for an id that already holds a slot, so a repeat costs nothing. At
            // most 12 ids get a slot.
            if (left > 0 && modelBudget.add(id)) left--
        }
        discardStack.lastOrNull()?.let { grant(it) }
        if (hoveredCardId >= 0) grant(hoveredCardId)
        for (tween in anim.tweens) {
            // Tweens of face-down synthetic cards have no face and get no slot.
            if (faceFor(tween.cardId) != null) grant(tween.cardId)
        }
        // For a hand of 5 cards, mid is 2 and the visit order is 2, 1, 3, 0, 4. The sort is
        // stable, so index 1 comes before index 3 on the tie.
        val mid = (handOrder.size - 1) / 2f
        for (i in handOrder.indices.sortedBy { abs(it - mid) }) {
            grant(handOrder[i])
        }
    }

    private fun requestCardModel(
        cardId: Int, card: UnoCard, cardX: Float, cardY: Float, rotDeg: Float,
        cardScale: Float, priority: Int
    ): Boolean {
        // Returning false means no model was queued for this card.
        if (cardId !in modelBudget) return false
        val species = UnoSpecies.speciesFor(card)
        val shiny = card.id in shinyCards
        if (!modelQueue.resolvable(species, shiny)) return false
        val rad = Math.toRadians(rotDeg.toDouble())
        val artOffset = UnoCardRenderer.ART_CY * cardScale
        // The art centre sits ART_CY scaled units below the card centre and is rotated with the
        // card.
        val artX = cardX - artOffset * sin(rad).toFloat()
        val artY = cardY + artOffset * cos(rad).toFloat()
        // Table offset, shake and scale map table coordinates to screen coordinates.
        val sax = tableOx + shakeX + artX * tableScale
        val say = tableOy + shakeY + artY * tableScale
        val unit = cardScale * tableScale
        val half = 9f * unit
        val tilt = Math.toRadians(rotDeg.toDouble())
        val tiltFactor = (abs(cos(tilt)) + abs(sin(tilt))).toFloat()
        // Scissor box around the rotated art, clamped to the card bounds
        val scissorHalf = minOf(9f * tiltFactor + 0.7f, 12.4f / tiltFactor) * unit
        modelQueue.request(
            UnoCardRenderer.ModelQueue.Req(
                species, sax, say, half * 2f, rotDeg,
                intArrayOf(
                    (sax - scissorHalf).toInt(),
                    (say - scissorHalf).toInt(),
                    (sax + scissorHalf).toInt(),
                    (say + scissorHalf).toInt()
                ),
                priority,
                shiny = shiny,
                flat = true,
                card = card,
                cardX = tableOx + shakeX + cardX * tableScale,
                cardY = tableOy + shakeY + cardY * tableScale,
                unit = unit
            )
        )
        return true
    }
}
