package com.dorsalio.deltaclient.games.uno

import kotlin.random.Random

/**
 * The Uno round state machine.
 *
 * Deterministic for a given seed: the only entropy is [random], seeded once. The engine
 * owns rules and hidden state.
 */
class UnoGame(
    val seatCount: Int,
    val seed: Long = Random.nextLong(),
    val rules: UnoRules = UnoRules(),
) {
    init { require(seatCount in 2..4) { "seatCount $seatCount not in 2..4" } }

    /** Which decision the current seat is being waited on for. */
    enum class Phase { AWAIT_PLAY, AWAIT_DRAWN_DECISION, AWAIT_STACK_RESPONSE, ROUND_OVER }

    private val random = Random(seed)
    private val hands: List<MutableList<Int>> = List(seatCount) { mutableListOf() }
    private val drawPile = ArrayDeque<Int>()
    private val discardPile = mutableListOf<Int>()

    /** Current frame-events (cleared by [drainEvents]). */
    val frameEvents = ArrayList<UnoEvent>()
    private val publicLog = ArrayDeque<UnoEvent>()

    var phase = Phase.AWAIT_PLAY
        private set
    var currentSeat = 0
        private set
    var direction = 1
        private set
    var activeColor: UnoColor? = null
        private set
    var pendingDraw = 0
        private set
    var pendingTarget = -1
        private set
    var drawnCardId = -1
        private set
    var winner = -1
        private set
    var turnCount = 0
        private set

    /** Bumps whenever a new decision window opens. */
    var decisionSerial = 0
        private set

    val topCard: UnoCard get() = UnoCard.fromId(discardPile.last())
    val drawPileCount: Int get() = drawPile.size
    fun handCount(seat: Int): Int = hands[seat].size
    fun handIds(seat: Int): List<Int> = hands[seat].toList()

    init {
        for (id in (0 until 108).shuffled(random)) drawPile.addLast(id)
        repeat(HAND_SIZE) { hands.forEach { hand -> hand += drawPile.removeFirst() } }

        val startSeat = random.nextInt(seatCount)
        emit(UnoEvent.RoundStarted(startSeat, seatCount))
        for (seat in 0 until seatCount) emit(UnoEvent.HandDealt(seat, hands[seat].toList(), HAND_SIZE))

        // Flip starter; a Wild+4 is tucked back in at a random spot and the next card flips.
        var starter = UnoCard.fromId(drawPile.removeFirst())
        while (starter.kind == UnoKind.WILD_DRAW_FOUR) {
            emit(UnoEvent.FirstFlipTuckedBack(starter))
            // The index is drawn from 0..size, so the card can also go to the very bottom. Another
            // random flip follows, so the loop ends unless every remaining card is Wild+4.
            drawPile.add(random.nextInt(drawPile.size + 1), starter.id)
            starter = UnoCard.fromId(drawPile.removeFirst())
        }
        discardPile += starter.id
        activeColor = starter.color
        emit(UnoEvent.FirstCardFlipped(starter))
        // The dealer sits just before the starting seat (taken before any reverse).
        val dealer = nextSeat(startSeat, -1)

        // Starter effect, applied relative to the dealer.
        if (starter.kind == UnoKind.REVERSE) { direction = -direction; emit(UnoEvent.DirectionReversed(direction)) }
        if (starter.kind == UnoKind.SKIP || (starter.kind == UnoKind.REVERSE && seatCount == 2)) {
            emit(UnoEvent.SeatSkipped(nextSeat(dealer, 1)))
        }
        if (starter.kind == UnoKind.DRAW_TWO) {
            // The starting seat faces the starter's penalty and may stack on it.
            pendingDraw = 2
            pendingTarget = startSeat
            emit(UnoEvent.StackGrew(pendingDraw, startSeat))
            beginTurn(startSeat, Phase.AWAIT_STACK_RESPONSE)
        } else {
            // Steps are counted from the dealer, so a plain starter lands on startSeat, while a
            // Skip, or a Reverse with 2 seats, moves two steps on. A Reverse with 3 or 4 seats
            // steps once in the new direction, which means the dealer's other neighbour goes
            // first.
            beginTurn(nextSeat(dealer, stepsFor(starter.kind)), Phase.AWAIT_PLAY)
        }
    }

    // ── Legal moves ────────────────────────────────────────────────────────────────────────────

    /**
     * One entry point. Returns false — state untouched — when the action is illegal for the current
     * phase, matching nothing, or carries a color flag the card doesn't want. Only the current
     * seat may act.
     */
    fun submit(seat: Int, action: UnoAction): Boolean {
        if (phase == Phase.ROUND_OVER || seat != currentSeat) return false
        return when (action) {
            is UnoAction.PlayCard -> tryPlay(seat, action.cardId, action.chosenColor, action.targetSeat)
            UnoAction.DrawCard -> tryDraw(seat)
            UnoAction.AcceptPenalty -> tryAcceptPenalty(seat)
        }
    }

    private fun tryPlay(seat: Int, cardId: Int, chosenColor: UnoColor?, targetSeat: Int?): Boolean {
        if (cardId !in hands[seat]) return false
        val card = UnoCard.fromId(cardId)
        if ((chosenColor != null) != card.kind.isWild) return false // wild needs a color; colors are for wilds
        // With targeted draws on, a draw card must name another valid seat; otherwise no target is allowed.
        if (card.kind.isDrawKind && rules.targetedDraws) {
            if (targetSeat == null || targetSeat == seat || targetSeat !in 0 until seatCount) return false
        } else if (targetSeat != null) return false
        val legalNow = when (phase) {
            Phase.AWAIT_PLAY -> UnoCard.matches(card, activeColor, topCard)
            // After drawing, only the card just drawn may be played; other matching cards in hand
            // are refused.
            Phase.AWAIT_DRAWN_DECISION -> cardId == drawnCardId && UnoCard.matches(card, activeColor, topCard)
            // While a stack is open, only cards that stack are legal; normal colour or number
            // matching does not apply.
            Phase.AWAIT_STACK_RESPONSE -> UnoCard.stacksOn(card, activeColor, topCard)
            Phase.ROUND_OVER -> false
        }
        if (!legalNow) return false

        val wasStacking = phase == Phase.AWAIT_STACK_RESPONSE
        val wasDrawnCard = phase == Phase.AWAIT_DRAWN_DECISION
        // Cleared before the play is applied, so AWAIT_DRAWN_DECISION and drawnCardId leave
        // together, as checkInvariants requires.
        drawnCardId = -1
        hands[seat].remove(cardId)
        discardPile += cardId
        // The colour chosen for a wild overrides the card's own colour. For a non-wild,
        // chosenColor is null here, which the check above guarantees.
        activeColor = chosenColor ?: card.color
        emit(UnoEvent.CardPlayed(seat, card, chosenColor, wasStacking, wasDrawnCard, hands[seat].size))
        if (hands[seat].size == 1) emit(UnoEvent.OneCardLeft(seat))

        if (card.kind == UnoKind.REVERSE) { direction = -direction; emit(UnoEvent.DirectionReversed(direction)) }
        if (card.kind == UnoKind.SKIP || (card.kind == UnoKind.REVERSE && seatCount == 2)) {
            emit(UnoEvent.SeatSkipped(nextSeat(seat, 1)))
        }
        if (card.kind.isDrawKind) {
            pendingDraw += if (card.kind == UnoKind.DRAW_TWO) 2 else 4
            // With no target given, the next seat in the direction already updated above takes the
            // stack.
            pendingTarget = targetSeat ?: nextSeat(seat, 1)
            emit(UnoEvent.StackGrew(pendingDraw, pendingTarget))
        }

        if (hands[seat].isEmpty()) {
            winner = seat
            // The penalty is still dealt before ROUND_OVER is set, so the target's hand count is
            // final when RoundWon lists all hand counts.
            if (pendingDraw > 0) resolvePenalty(pendingTarget) // a winning draw card still lands
            phase = Phase.ROUND_OVER
            emit(UnoEvent.RoundWon(seat, turnCount, hands.map { it.size }))
            return true
        }

        // An open stack always hands the turn to its target, even past a Skip, because that check
        // comes first.
        if (pendingDraw > 0) beginTurn(pendingTarget, Phase.AWAIT_STACK_RESPONSE)
        else beginTurn(nextSeat(seat, stepsFor(card.kind)), Phase.AWAIT_PLAY)
        return true
    }

    private fun tryDraw(seat: Int): Boolean {
        if (phase != Phase.AWAIT_PLAY) return false
        // Drawing is refused while any held card matches. This gates only AWAIT_PLAY; stack and
        // drawn-card phases use other actions.
        if (hands[seat].any { UnoCard.matches(UnoCard.fromId(it), activeColor, topCard) }) return false // must-play
        // When neither pile can give a single card, the turn passes rather than looping or
        // throwing, so a stuck round still moves forward.
        if (economyExhausted()) {
            emit(UnoEvent.TurnPassed(seat, noDraw = true))
            beginTurn(nextSeat(seat, 1), Phase.AWAIT_PLAY)
            return true
        }
        val drawn = mutableListOf<Int>()
        var playable = -1
        while (true) {
            val id = drawOne() ?: break
            hands[seat] += id
            drawn += id
            if (UnoCard.matches(UnoCard.fromId(id), activeColor, topCard)) { playable = id; break }
            // Without drawToMatch, exactly one card is drawn. With it, drawing goes on until a
            // match turns up or the piles run out.
            if (!rules.drawToMatch) break
        }
        emit(UnoEvent.CardsDrawn(seat, drawn.toList(), drawn.size, penalty = false, shorted = 0))
        if (playable >= 0) {
            drawnCardId = playable
            phase = Phase.AWAIT_DRAWN_DECISION
            // A new decision window opens for the same seat without going through beginTurn, so
            // turnCount stays the same.
            decisionSerial++
            emit(UnoEvent.DrawnCardPlayable(seat))
        } else {
            // The second argument is noDraw; it is true only when the piles gave nothing.
            emit(UnoEvent.TurnPassed(seat, drawn.isEmpty()))
            beginTurn(nextSeat(seat, 1), Phase.AWAIT_PLAY)
        }
        return true
    }

    private fun tryAcceptPenalty(seat: Int): Boolean {
        if (phase != Phase.AWAIT_STACK_RESPONSE) return false
        resolvePenalty(seat)
        // The penalised seat loses its turn and play moves on one seat.
        beginTurn(nextSeat(seat, 1), Phase.AWAIT_PLAY) // penalty is turn-ending; no draw-to-match on top
        return true
    }

    // ── Seat + turn mechanics ──────────────────────────────────────────────────────────────────

    private fun nextSeat(from: Int, steps: Int): Int =
        ((from + direction * steps) % seatCount + seatCount) % seatCount

    /** 2p: Reverse acts as Skip (skip the opponent → you again). */
    private fun stepsFor(kind: UnoKind): Int = when {
        kind == UnoKind.SKIP -> 2
        kind == UnoKind.REVERSE && seatCount == 2 -> 2
        else -> 1
    }

    private fun beginTurn(seat: Int, newPhase: Phase) {
        currentSeat = seat
        phase = newPhase
        // turnCount goes up on every opened turn, including turns opened in the init block.
        turnCount++
        decisionSerial++
        emit(UnoEvent.TurnBegan(seat))
    }

    private fun resolvePenalty(seat: Int) {
        val owed = pendingDraw
        pendingDraw = 0
        pendingTarget = -1
        val drawn = drawCards(seat, owed, penalty = true)
        emit(UnoEvent.PenaltyEaten(seat, drawn.size))
    }

    /** Draws up to [count] cards; whatever the piles can't serve is reported as unmet. */
    private fun drawCards(seat: Int, count: Int, penalty: Boolean): List<Int> {
        val out = ArrayList<Int>(count)
        while (out.size < count) out += drawOne() ?: break
        // Pulls until the piles run dry, so a penalty can land short; the shortfall goes out as
        // the unmet count and is not kept owing. Example: 4 owed with 3 cards available deals 3
        // and reports 1 unmet.
        hands[seat] += out
        emit(UnoEvent.CardsDrawn(seat, out.toList(), out.size, penalty, count - out.size))
        return out
    }

    /** Draws one card, reshuffling the discard pile (minus its top card) back in when the draw pile is empty. */
    private fun drawOne(): Int? {
        if (drawPile.isEmpty()) {
            if (discardPile.size <= 1) return null // nothing left to recycle
            // Everything except the top card is recycled; the top stays so topCard and match
            // checks keep their reference. Copy before clearing, since subList is a view onto
            // discardPile.
            val recycle = discardPile.subList(0, discardPile.size - 1).toMutableList()
            discardPile.subList(0, discardPile.size - 1).clear()
            recycle.shuffle(random)
            recycle.forEach { drawPile.addLast(it) }
            emit(UnoEvent.DeckReshuffled(recycle.size))
        }
        return drawPile.removeFirstOrNull()
    }

    /** Pile + discard can't serve a single card. */
    private fun economyExhausted(): Boolean = drawPile.isEmpty() && discardPile.size <= 1

    // ── Event log ──────────────────────────────────────────────────────────────────────────────

    private fun emit(event: UnoEvent) {
        frameEvents += event
        // The log keeps only the seatless redacted copy, so view() never exposes another seat's
        // hidden cards through recentEvents. Only the most recent PUBLIC_LOG_CAP entries are kept.
        publicLog.addLast(event.redactFor(viewerSeat = -1)) // -1: the public, seatless view
        while (publicLog.size > PUBLIC_LOG_CAP) publicLog.removeFirst()
    }

    /**
     * Returns a copy and then clears; consumers receive each event once.
     */
    fun drainEvents(): List<UnoEvent> = if (frameEvents.isEmpty()) emptyList()
        else frameEvents.toList().also { frameEvents.clear() }

    fun view(seat: Int): UnoView = UnoView(
        seat = seat,
        seatCount = seatCount,
        rules = rules,
        phase = phase,
        currentSeat = currentSeat,
        direction = direction,
        activeColor = activeColor,
        topCard = topCard,
        pendingDraw = pendingDraw,
        drawPileCount = drawPile.size,
        discardCount = discardPile.size,
        hand = hands[seat].map { UnoCard.fromId(it) },
        handCounts = hands.map { it.size },
        drawnCard = if (seat == currentSeat && drawnCardId >= 0) UnoCard.fromId(drawnCardId) else null,
        playedCounts = UnoColor.entries.map { color ->
            discardPile.count { UnoCard.fromId(it).color == color } // wilds are colorless: they add nowhere
        },
        publicLog = publicLog.toList(),
        decisionSerial = decisionSerial,
    )

    // ── Invariants ─────────────────────────────────────────────────────────────────────────────

    /** Throws with a state dump if any invariant breaks; all 108 ids must exist exactly once across hands + draw + discard. */
    fun checkInvariants() {
        val all = hands.flatten() + drawPile + discardPile
        fun fail(what: String): Nothing {
            error("$what | seed=$seed phase=$phase seat=$currentSeat dir=$direction pending=$pendingDraw " +
                "drawn=$drawnCardId winner=$winner turns=$turnCount hands=${hands.map { it.size }} " +
                "draw=${drawPile.size} discard=${discardPile.size}")
        }
        if (all.size != 108 || all.toSortedSet().size != 108) fail("card conservation broken (${all.size} ids, ${all.toSortedSet().size} distinct)")
        if (discardPile.isEmpty()) fail("discard pile empty")
        // Every increment is 2 or 4, so a valid pending total is always even.
        if (pendingDraw < 0 || pendingDraw % 2 != 0) fail("pendingDraw=$pendingDraw invalid")
        if ((pendingDraw > 0) != (phase == Phase.AWAIT_STACK_RESPONSE)) fail("pendingDraw/phase desync")
        if ((pendingDraw > 0) != (pendingTarget >= 0)) fail("pendingTarget/pendingDraw desync")
        if (pendingDraw > 0 && currentSeat != pendingTarget) fail("stack response not owned by its target")
        if ((drawnCardId >= 0) != (phase == Phase.AWAIT_DRAWN_DECISION)) fail("drawnCardId/phase desync")
        if (drawnCardId >= 0 && drawnCardId !in hands[currentSeat]) fail("drawn card not in current hand")
        // A null activeColor is allowed only under a plain Wild, meaning a Wild starter that has
        // no colour.
        if (activeColor == null && topCard.kind != UnoKind.WILD) fail("activeColor null under non-wild top")
        if ((winner >= 0) != (phase == Phase.ROUND_OVER)) fail("winner/phase desync")
        hands.forEachIndexed { seat, hand ->
            if (hand.isEmpty() && winner != seat) fail("seat $seat has no cards but is not the winner")
        }
    }

    companion object {
        const val HAND_SIZE = 7
        const val PUBLIC_LOG_CAP = 64
    }
}
