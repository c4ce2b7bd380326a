package com.dorsalio.deltaclient.games.uno

/**
 * A seat's best knowledge of the round: the client half of [UnoGame].
 *
 * Only its own hand is known card by card. Everything else is a count plus whatever arrived
 * publicly. The UI renders a [toView].
 */
class UnoMirror(
    /** This mirror's owner — needed to know which ordered reveal is its own hand. */
    val viewer: Int,
    val seatCount: Int,
    private val rules: UnoRules,
) {
    /**
     * Indexed by seat, so every seat number in an event must lie in 0 until seatCount.
     */
    private val handCounts = IntArray(seatCount)
    /**
     * Holds card ids, duplicates impossible since each id is one physical card.
     */
    private val ownHand = ArrayList<Int>()

    /**
     * -1 means no card has been flipped yet; the view then shows card 0 in its place.
     */
    private var topCardId = -1
    private var activeColor: UnoColor? = null
    private var currentSeat = -1
    private var direction = 1
    private var pendingDraw = 0
    private var drawPileCount = 0
    private var discardCount = 0
    private var phase = UnoGame.Phase.AWAIT_PLAY
    private var drawnCardId = -1
    /**
     * Kept so a later DrawnCardPlayable can name the card just drawn, which that event does not
     * carry.
     */
    private var lastOwnDraw: List<Int> = emptyList()
    /**
     * Counts discards per color since the last reshuffle, wilds excluded because they have no
     * printed color.
     */
    private val playedCounts = IntArray(UnoColor.entries.size)
    private val publicLog = ArrayDeque<UnoEvent>()

    /**
     * Bumped on every turn start and every drawn-card decision, so a stale answer can be told
     * apart.
     */
    var decisionSerial = 0
        private set
    var winnerSeat: Int = -1
        private set

    /**
     * Apply one event, in arrival order.
     *
     * Returns null when the event agreed with the mirror, or a description of the divergence
     * otherwise.
     */
    fun apply(event: UnoEvent): String? {
        // On a divergence the event returns early, so the state may be half updated and is not
        // logged.
        when (event) {
            is UnoEvent.RoundStarted -> drawPileCount = UnoCard.DECK_SIZE

            is UnoEvent.HandDealt -> {
                // Dealing sets rather than adds, so a re-deal of the same seat does not double its
                // count.
                handCounts[event.seat] = event.count
                drawPileCount -= event.count
                if (event.seat == viewer) {
                    // The owner must always see its own cards; a null list here means the event
                    // was redacted wrongly.
                    ownHand.addAll(event.cardIds ?: return "HandDealt redacted for owner")
                }
            }

            // Redacted by construction: there is no identity here for the mirror to be wrong about.
            is UnoEvent.FirstFlipTuckedBack -> {}

            is UnoEvent.FirstCardFlipped -> {
                // The flipped card leaves the draw pile and becomes the only discard.
                drawPileCount--
                discardCount = 1
                topCardId = event.card.id
                activeColor = event.card.color
                event.card.color?.let { playedCounts[it.ordinal]++ }
            }

            is UnoEvent.TurnBegan -> {
                currentSeat = event.seat
                // A pending penalty carried into this turn means the seat must respond to the
                // stack, not play freely.
                phase = if (pendingDraw > 0) UnoGame.Phase.AWAIT_STACK_RESPONSE else UnoGame.Phase.AWAIT_PLAY
                drawnCardId = -1
                decisionSerial++
            }

            is UnoEvent.DirectionReversed -> direction = event.direction

            is UnoEvent.CardPlayed -> {
                // Decrement first, then compare: a seat with 3 cards reporting 2 remaining agrees.
                handCounts[event.seat]--
                if (handCounts[event.seat] != event.handRemaining) {
                    return "CardPlayed handRemaining=${event.handRemaining} but mirror has ${handCounts[event.seat]}"
                }
                // Our own play must be a card this mirror holds.
                if (event.seat == viewer && !ownHand.remove(event.card.id)) {
                    return "CardPlayed a card the mirror never held (${event.card})"
                }
                discardCount++
                topCardId = event.card.id
                // A chosen color applies only to wilds; otherwise the card's own color becomes
                // active.
                activeColor = event.chosenColor ?: event.card.color
                event.card.color?.let { playedCounts[it.ordinal]++ }
                drawnCardId = -1
            }

            is UnoEvent.CardsDrawn -> {
                // Counts move even for other seats, whose card ids stay unknown.
                handCounts[event.seat] += event.count
                drawPileCount -= event.count
                if (event.seat == viewer) {
                    ownHand.addAll(event.cardIds ?: return "CardsDrawn redacted for owner")
                    lastOwnDraw = event.cardIds
                }
            }

            is UnoEvent.DrawnCardPlayable -> {
                phase = UnoGame.Phase.AWAIT_DRAWN_DECISION
                decisionSerial++
                if (event.seat == viewer) {
                    // The playable card is the last one of the most recent own draw.
                    drawnCardId = lastOwnDraw.lastOrNull() ?: return "DrawnCardPlayable with no dig to infer from"
                }
            }

            is UnoEvent.SeatSkipped, is UnoEvent.TurnPassed, is UnoEvent.OneCardLeft -> {}

            is UnoEvent.StackGrew -> pendingDraw = event.pendingDraw

            is UnoEvent.PenaltyEaten -> pendingDraw = 0

            is UnoEvent.DeckReshuffled -> {
                // The reshuffle moves every discard but the top card back into the draw pile.
                drawPileCount += event.count
                discardCount -= event.count
                // The mirror can know this much: the top card was public all along, and remains on
                // the table. It does not yet know anything about the faces that were just shuffled.
                playedCounts.fill(0)
                // Only the surviving top card is counted again, and only if it has a color.
                if (topCardId >= 0) UnoCard.fromId(topCardId).color?.let { playedCounts[it.ordinal]++ }
            }

            is UnoEvent.RoundWon -> {
                phase = UnoGame.Phase.ROUND_OVER
                winnerSeat = event.seat
            }
        }

        // Public record, redacted for no seat in particular, capped at the last 64 events.
        publicLog.addLast(event.redactFor(-1))
        // Keeps at most 64 entries, dropping the oldest first.
        while (publicLog.size > 64) publicLog.removeFirst()
        return null
    }

    /** The only thing the UI is handed. */
    fun toView(): UnoView = UnoView(
        seat = viewer,
        seatCount = seatCount,
        rules = rules,
        phase = phase,
        currentSeat = currentSeat,
        direction = direction,
        activeColor = activeColor,
        topCard = UnoCard.fromId(if (topCardId >= 0) topCardId else 0),
        pendingDraw = pendingDraw,
        drawPileCount = drawPileCount,
        discardCount = discardCount,
        hand = ownHand.map(UnoCard::fromId),
        handCounts = handCounts.toList(),
        drawnCard = drawnCardId.takeIf { viewer == currentSeat && it >= 0 }?.let(UnoCard::fromId),
        playedCounts = playedCounts.toList(),
        publicLog = publicLog.toList(),
        decisionSerial = decisionSerial,
    )

    /**
     * Replace everything from a full view, after a resync.
     *
     * The view must be for this mirror's seat and seat count.
     */
    fun reset(view: UnoView, winnerSeat: Int = -1) {
        // Counts and hand are copied into the existing arrays, so a different seat count would
        // mis-index them.
        require(view.seat == viewer && view.seatCount == seatCount) { "resync for the wrong seat" }
        view.handCounts.forEachIndexed { i, c -> handCounts[i] = c }
        ownHand.clear()
        ownHand.addAll(view.hand.map(UnoCard::id))
        topCardId = view.topCard.id
        activeColor = view.activeColor
        currentSeat = view.currentSeat
        direction = view.direction
        pendingDraw = view.pendingDraw
        drawPileCount = view.drawPileCount
        discardCount = view.discardCount
        phase = view.phase
        drawnCardId = view.drawnCard?.id ?: -1
        // Cleared because a resync carries no draw history to infer a later drawn card from.
        lastOwnDraw = emptyList()
        view.playedCounts.forEachIndexed { i, c -> playedCounts[i] = c }
        publicLog.clear()
        view.publicLog.forEach(publicLog::addLast)
        decisionSerial = view.decisionSerial
        this.winnerSeat = winnerSeat
    }
}
