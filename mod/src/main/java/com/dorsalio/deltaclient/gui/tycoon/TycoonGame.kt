/*
 * Runs a whole Tycoon match as a turn-based state machine. Callers send each seat's answer to
 * submit, which dispatches by action type to a try* method. That method checks the current phase
 * and the rules, changes state and emits events. Most moves funnel into moveBy, moveTo,
 * moveBackwards or moveToWithRider and then resolveLanding, which sets the next phase. All cash
 * goes through transfer, and charge enters DEBT when cash falls short. The UI reads legalActions
 * and awaitedSeat before answering, and calls drainEvents to collect the resulting TycoonEvents.
 */
package com.dorsalio.deltaclient.gui.tycoon

import com.dorsalio.deltaclient.gui.tycoon.TycoonAction.AcceptTrade
import com.dorsalio.deltaclient.gui.tycoon.TycoonAction.Build
import com.dorsalio.deltaclient.gui.tycoon.TycoonAction.Buy
import com.dorsalio.deltaclient.gui.tycoon.TycoonAction.DeclareBankruptcy
import com.dorsalio.deltaclient.gui.tycoon.TycoonAction.DeclineTrade
import com.dorsalio.deltaclient.gui.tycoon.TycoonAction.EndTurn
import com.dorsalio.deltaclient.gui.tycoon.TycoonAction.Mortgage
import com.dorsalio.deltaclient.gui.tycoon.TycoonAction.Pass
import com.dorsalio.deltaclient.gui.tycoon.TycoonAction.PayJailFine
import com.dorsalio.deltaclient.gui.tycoon.TycoonAction.ProposeTrade
import com.dorsalio.deltaclient.gui.tycoon.TycoonAction.Roll
import com.dorsalio.deltaclient.gui.tycoon.TycoonAction.SellBuilding
import com.dorsalio.deltaclient.gui.tycoon.TycoonAction.Unmortgage
import com.dorsalio.deltaclient.gui.tycoon.TycoonAction.UseJailCard
import com.dorsalio.deltaclient.gui.tycoon.TycoonBoard.Kind
import kotlin.random.Random

/**
 * One Tycoon match's complete state, rules and legality.
 *
 * Consumes [TycoonBoard]/[TycoonCards] and produces [TycoonEvent]s. Every
 * state change enters through [submit], and [legalActions] lists what a seat
 * may do right now.
 */
class TycoonGame(
    val seatCount: Int,
    val seed: Long = Random.nextLong(),
) {
    init {
        // Runs before the property initializers below, so the seat count is rejected before any
        // per-seat array or list is sized from it.
        require(seatCount in 2..4) { "seatCount $seatCount not in 2..4" }
    }

    /**
     * Every dice roll, deck shuffle and card-rate utility roll draws from this one generator. The
     * same seed and the same sequence of submissions therefore reproduce the same game.
     */
    private val random = Random(seed)
    /**
     * Indexed by seat; a bankrupt seat stays in the list with alive = false, so seat numbers never
     * shift.
     */
    val players = List(seatCount) { PlayerState() }
    /** Seat index owning each space, -1 bank. */
    val owner = IntArray(40) { -1 }
    /**
     * Indexed by board space like owner; a mortgaged space collects no rent in resolveLanding.
     */
    val mortgaged = BooleanArray(40)
    /** 0..4 houses, 5 hotel. */
    val buildings = IntArray(40)
    /**
     * Stock limits checked by canBuild and canSellBuilding; checkInvariants requires housesLeft +
     * houses on the board == 32 and hotelsLeft + hotels == 12.
     */
    var housesLeft = 32
        private set
    var hotelsLeft = 12
        private set
    /** Free Parking pot: taxes, fines and card payments go in, Free Parking collects it. */
    var pot = 0
        private set

    /**
     * Both decks hold card ids and are drawn from the front; drawn cards go to the back, except a
     * get-out-of-jail card, which stays out until returnJailCard puts it back.
     */
    private val wildDeck = ArrayDeque(TycoonCards.WILD_ENCOUNTER.map { it.id }.shuffled(random))
    private val tipsDeck = ArrayDeque(TycoonCards.TRAINER_TIPS.map { it.id }.shuffled(random))

    /** Events collected since the last [drainEvents]. */
    val frameEvents = ArrayList<TycoonEvent>()

    /**
     * Only toPhase writes this, so every phase change also bumps decisionSerial.
     */
    var phase: Phase = Phase.PRE_ROLL
        private set
    var currentSeat = 0
        private set
    /**
     * Last rolled dice, kept for utility rent, which multiplies dice1 + dice2 when a utility is
     * landed on normally.
     */
    var dice1 = 0
        private set
    var dice2 = 0
        private set
    /**
     * Consecutive doubles within one seat's turn; the third sends the seat to jail, and
     * advanceTurn resets it.
     */
    private var doublesCount = 0
    /**
     * Set when a roll was doubles; tryEndTurn then hands the same seat a fresh PRE_ROLL instead of
     * passing the turn. Jail, three doubles and bankruptcy clear it.
     */
    private var bonusRoll = false
    /** Space on offer while in AWAIT_BUY, -1 otherwise. */
    var pendingPurchase = -1
        private set
    /**
     * Set by charge when the payer is short. It holds the creditor (-2 pot, -1 bank, otherwise a
     * seat) and the full amount. settleDebtIfCovered or bankruptcy clears it.
     */
    var pendingDebt: Debt? = null
        private set
    /** Steps still owed after leaving jail when the fine had to be raised first. */
    private var pendingMoveSteps = -1

    /** A standing offer awaiting its addressee's answer. */
    var pendingTrade: TradeOffer? = null
        private set
    /**
     * Counters made in the current exchange: reset to 0 by a fresh proposal, raised by each
     * counter, capped by MAX_COUNTER_DEPTH.
     */
    var tradeCounterDepth = 0
        private set
    /**
     * Fresh proposals per seat this turn; only the current seat's entry is reset, in advanceTurn.
     */
    private val tradesThisTurn = IntArray(seatCount)

    /**
     * Counts turns begun by beginTurn; a bonus roll after doubles does not count as a new turn.
     */
    var turnCount = 0
        private set
    /** Bumps on every phase change and every accepted answer. */
    var decisionSerial = 0
        private set
    /**
     * Seat index of the survivor once the game ends; -1 during play, and still -1 if nobody
     * survives.
     */
    var winner = -1
        private set
    /**
     * Phase to return to when a trade is answered; only tryProposeTrade sets it, and only when
     * leaving PRE_ROLL or MANAGE.
     */
    private var savedPhase: Phase

    /** A random seat opens the game. */
    init {
        // This block relies on random, players and frameEvents already being initialised, so it
        // must stay below their declarations.
        currentSeat = random.nextInt(seatCount).also {
            emit(TycoonEvent.GameStarted(seatCount, it))
        }
        // beginTurn sets the phase to PRE_ROLL and raises turnCount to 1 for the opening seat.
        beginTurn(currentSeat)
        // Must be assigned here because the property has no initializer; any value is overwritten
        // before TRADE_PENDING reads it.
        savedPhase = Phase.PRE_ROLL
    }

    /** The seat whose answer is awaited: the current player normally, the offer
     *  addressee mid-negotiation, -1 once the game is over. */
    val awaitedSeat: Int
        get() = when (phase) {
            // The addressee of the standing offer answers. After a counter, that is the original
            // proposer, because the counter's to points back at them.
            Phase.TRADE_PENDING -> pendingTrade?.to ?: currentSeat
            Phase.GAME_OVER -> -1
            else -> currentSeat
        }

    val aliveCount: Int get() = players.count { it.alive }

    /**
     * Apply one answer to the decision point that seat is holding. False =
     * rejected, nothing changed: illegal or out of turn.
     */
    fun submit(seat: Int, action: TycoonAction): Boolean {
        // Rejections return before anything is touched, so a false result leaves decisionSerial
        // and all state unchanged.
        if (phase == Phase.GAME_OVER) return false
        // Enforces turn order for every action: a seat that is not awaited cannot act, even with
        // an otherwise legal move.
        if (seat != awaitedSeat) return false
        // Each try* re-checks phase and legality itself, so an action absent from legalActions is
        // still refused here.
        val ok = when (action) {
            Roll -> tryRoll(seat)
            Buy -> tryBuy(seat)
            Pass -> tryPass(seat)
            is Build -> tryBuild(seat, action.space)
            is SellBuilding -> trySellBuilding(seat, action.space)
            is Mortgage -> tryMortgage(seat, action.space)
            is Unmortgage -> tryUnmortgage(seat, action.space)
            is ProposeTrade -> tryProposeTrade(seat, action.offer)
            AcceptTrade -> tryAcceptTrade(seat)
            DeclineTrade -> tryDeclineTrade(seat)
            PayJailFine -> tryPayJailFine(seat)
            UseJailCard -> tryUseJailCard(seat)
            EndTurn -> tryEndTurn(seat)
            DeclareBankruptcy -> tryDeclareBankruptcy(seat)
        }
        // Added on top of any toPhase bumps inside the action, so each accepted answer raises the
        // serial by at least one.
        if (ok) decisionSerial++
        return ok
    }

    /**
     * Everything [seat] may do right now; empty when it is not that seat's
     * decision.
     */
    fun legalActions(seat: Int): List<TycoonAction> {
        if (phase == Phase.GAME_OVER || seat != awaitedSeat) return emptyList()
        val p = players[seat]
        val out = ArrayList<TycoonAction>()
        when (phase) {
            Phase.TRADE_PENDING -> {
                // Both answers are always offered here; a counter-offer is also possible through
                // ProposeTrade, but it is not listed, because the offer contents come from the
                // caller.
                out += AcceptTrade
                out += DeclineTrade
            }
            Phase.AWAIT_BUY -> {
                // Only offered when affordable; tryBuy repeats the same cash check.
                if (p.cash >= TycoonBoard.space(pendingPurchase).price) out += Buy
                out += Pass
            }
            Phase.PRE_ROLL -> {
                // A jailed seat may still roll, trying for doubles; paying or using a card first
                // is optional.
                out += Roll
                if (p.jailed) {
                    if (p.cash >= 50) out += PayJailFine
                    if (p.jailCards.isNotEmpty()) out += UseJailCard
                }
                addManagement(seat, out)
            }
            Phase.MANAGE -> {
                out += EndTurn
                addManagement(seat, out)
            }
            Phase.DEBT -> {
                // In DEBT only selling buildings and mortgaging are offered, since building or
                // unmortgaging would spend cash.
                addManagement(seat, out, liquidationOnly = true)
                // Bankruptcy appears only when nothing is left to liquidate, matching the
                // canRaiseFunds refusal in tryDeclareBankruptcy.
                if (out.isEmpty()) out += DeclareBankruptcy
            }
            Phase.GAME_OVER -> Unit
        }
        return out
    }

    /**
     * Walks every deed the seat owns and adds each management action whose can* check passes; the
     * order of entries follows TycoonBoard.DEEDS.
     */
    private fun addManagement(seat: Int, out: MutableList<TycoonAction>, liquidationOnly: Boolean = false) {
        for (space in TycoonBoard.DEEDS) {
            if (owner[space] != seat) continue
            if (!liquidationOnly && canBuild(seat, space)) out += Build(space)
            if (canSellBuilding(seat, space)) out += SellBuilding(space)
            if (canMortgage(seat, space)) out += Mortgage(space)
            if (!liquidationOnly && canUnmortgage(seat, space)) out += Unmortgage(space)
        }
    }

    // ===================================================================
    // Turn loop
    // ===================================================================

    private fun tryRoll(seat: Int): Boolean {
        // Rolling is the only way out of PRE_ROLL besides trading or jail payment, which both keep
        // the phase.
        if (phase != Phase.PRE_ROLL) return false
        // nextInt(1, 7) excludes 7, giving each die 1..6.
        val d1 = random.nextInt(1, 7)
        val d2 = random.nextInt(1, 7)
        dice1 = d1; dice2 = d2
        val doubles = d1 == d2
        val p = players[seat]
        // A jailed roll never counts toward doubles and reports 0 in DiceRolled.
        if (p.jailed) {
            emit(TycoonEvent.DiceRolled(seat, d1, d2, 0))
            // Doubles free the seat and it moves, but bonusRoll is cleared, so doubles thrown in
            // jail grant no extra roll.
            if (doubles) {
                p.jailed = false; p.jailTurns = 0
                emit(TycoonEvent.LeftJail(seat, TycoonEvent.JailExit.DOUBLES))
                bonusRoll = false
                moveBy(seat, d1 + d2)
            } else {
                // Third failed attempt: the seat is released and must pay the 50 fine into the pot
                // (-2) before it moves.
                p.jailTurns++
                if (p.jailTurns >= 3) {
                    p.jailed = false; p.jailTurns = 0
                    emit(TycoonEvent.LeftJail(seat, TycoonEvent.JailExit.SERVED))
                    // If the fine sends the seat into DEBT, the roll's steps are parked in
                    // pendingMoveSteps; settleDebtIfCovered moves them once the fine is paid.
                    if (charge(seat, 50, -2, TycoonEvent.CashReason.JAIL_FINE)) moveBy(seat, d1 + d2)
                    else pendingMoveSteps = d1 + d2
                } else toPhase(Phase.MANAGE)
            }
            return true
        }
        // Reset on a non-double, so only consecutive doubles count; with 3 the seat goes to jail
        // without moving the rolled steps.
        doublesCount = if (doubles) doublesCount + 1 else 0
        emit(TycoonEvent.DiceRolled(seat, d1, d2, doublesCount))
        if (doublesCount >= 3) {
            doublesCount = 0; bonusRoll = false
            sendToJail(seat, TycoonEvent.JailReason.THREE_DOUBLES)
            toPhase(Phase.MANAGE)
            return true
        }
        // Read later by tryEndTurn; landing effects such as jail may clear it in between.
        bonusRoll = doubles
        moveBy(seat, d1 + d2)
        return true
    }

    /** Walk the piece, paying GO passes, then resolve the landing. */
    private fun moveBy(seat: Int, steps: Int) {
        // Steps one space at a time so GO salary is paid on each crossing. Landing exactly on GO
        // also pays, since position 0 is reached.
        val p = players[seat]
        val path = ArrayList<Int>(steps)
        repeat(steps) {
            // Example: from 38 with 5 steps the path is 39, 0, 1, 2, 3; salary is paid once, when
            // 0 is reached.
            p.position = (p.position + 1) % 40
            path += p.position
            if (p.position == 0) {
                transfer(-1, seat, 200, TycoonEvent.CashReason.SALARY)
                emit(TycoonEvent.PassedGo(seat, 200))
            }
        }
        emit(TycoonEvent.TokenMoved(seat, path))
        emit(TycoonEvent.LandedOn(seat, p.position))
        resolveLanding(seat, p.position)
    }

    /**
     * Moves backward without any GO check, so stepping back across GO pays nothing. The landing
     * then resolves like a forward move.
     */
    private fun moveBackwards(seat: Int, steps: Int) {
        val p = players[seat]
        val path = ArrayList<Int>(steps)
        repeat(steps) {
            // Adds 40 before the modulo so the result never goes negative: from 1, one step back
            // gives (1+39)%40 = 0, and the next gives 39.
            p.position = (p.position + 40 - 1) % 40
            path += p.position
        }
        emit(TycoonEvent.TokenMoved(seat, path, true))
        emit(TycoonEvent.LandedOn(seat, p.position))
        resolveLanding(seat, p.position)
    }

    /** Walk forward to a fixed space, paying salary when passing GO. */
    private fun moveTo(seat: Int, target: Int) {
        // Always moves forward, so a target behind the piece wraps around the board through GO and
        // pays salary.
        val p = players[seat]
        val path = ArrayList<Int>()
        // If the piece already stands on target, the loop does nothing and the path is empty, yet
        // the landing is still resolved again.
        while (p.position != target) {
            p.position = (p.position + 1) % 40
            path += p.position
            if (p.position == 0) {
                transfer(-1, seat, 200, TycoonEvent.CashReason.SALARY)
                emit(TycoonEvent.PassedGo(seat, 200))
            }
        }
        emit(TycoonEvent.TokenMoved(seat, path))
        emit(TycoonEvent.LandedOn(seat, target))
        resolveLanding(seat, target)
    }

    /**
     * Decides the phase after every move. It ends in AWAIT_BUY, DEBT, the card logic, or MANAGE at
     * the bottom. The two extra parameters only come from card moves, through moveToWithRider.
     */
    private fun resolveLanding(seat: Int, space: Int, transportRentMult: Int = 1, utilityCardRate: Boolean = false) {
        val def = TycoonBoard.space(space)
        when (def.kind) {
            Kind.STREET, Kind.TRANSPORT, Kind.UTILITY -> {
                val holder = owner[space]
                when {
                    // Unowned property is offered for sale; pendingPurchase must be set together
                    // with AWAIT_BUY, as checkInvariants requires.
                    holder < 0 -> {
                        emit(TycoonEvent.PropertyOffered(seat, space, def.price))
                        toPhase(Phase.AWAIT_BUY)
                        pendingPurchase = space
                        return
                    }
                    // Landing on your own property or on a mortgaged one costs nothing.
                    holder == seat || mortgaged[space] -> Unit
                    else -> {
                        val rent = rentFor(space, transportRentMult, utilityCardRate)
                        emit(TycoonEvent.RentCharged(seat, holder, space, rent))
                        // A failed charge has already entered DEBT, so returning here skips the
                        // MANAGE transition below.
                        if (!charge(seat, rent, holder, TycoonEvent.CashReason.RENT)) return
                    }
                }
            }
            // Taxes go to the pot (-2), where Free Parking can later collect them.
            Kind.TAX -> if (!charge(seat, def.tax, -2, TycoonEvent.CashReason.TAX)) return
            Kind.CHANCE -> { drawCard(seat, TycoonCards.Deck.WILD_ENCOUNTER); return }
            Kind.CHEST -> { drawCard(seat, TycoonCards.Deck.TRAINER_TIPS); return }
            // Free Parking empties the whole pot into the lander; an empty pot emits nothing.
            Kind.FREE_PARKING -> {
                if (pot > 0) {
                    val got = pot
                    transfer(-2, seat, got, TycoonEvent.CashReason.POT)
                    emit(TycoonEvent.PotCollected(seat, got))
                }
            }
            Kind.GO_TO_JAIL -> {
                // Jail ends any pending bonus roll, so tryEndTurn will pass the turn.
                bonusRoll = false
                sendToJail(seat, TycoonEvent.JailReason.GO_TO_JAIL_SPACE)
            }
            Kind.GO, Kind.JAIL -> Unit
        }
        // Reached only when no branch returned early, that is when nothing remains pending.
        toPhase(Phase.MANAGE)
    }

    /** Current rent due on an owned, unmortgaged space. */
    fun rentFor(space: Int, transportRentMult: Int = 1, utilityCardRate: Boolean = false): Int {
        // Computes rent from the current owner of the space, whoever lands; resolveLanding only
        // calls it for an owned, unmortgaged space with a different owner.
        val def = TycoonBoard.space(space)
        val holder = owner[space]
        return when (def.kind) {
            Kind.STREET -> {
                // With buildings, rents is indexed by level: rents[1..4] for houses, rents[5] for
                // a hotel.
                val built = buildings[space]
                if (built > 0) {
                    def.rents[built]
                } else {
                    // An unbuilt street pays double when its owner holds the whole colour group,
                    // e.g. a base rent of 6 becomes 12.
                    val fullSet = TycoonBoard.GROUPS.getValue(def.group!!).all { owner[it] == holder }
                    def.rents[0] * if (fullSet) 2 else 1
                }
            }
            Kind.TRANSPORT -> {
                // Rent is indexed by how many transports this owner holds: with 2 owned it reads
                // TRANSPORT_RENTS[1], doubled for the nearest-transport card.
                val count = TycoonBoard.TRANSPORTS.count { owner[it] == holder }
                TycoonBoard.TRANSPORT_RENTS[count - 1] * transportRentMult
            }
            Kind.UTILITY -> {
                // The card rate rolls two fresh dice from the game's generator, so calling this
                // with utilityCardRate advances the random sequence.
                val dice = if (utilityCardRate) random.nextInt(1, 7) + random.nextInt(1, 7) else dice1 + dice2
                val bothOwned = TycoonBoard.UTILITIES.all { owner[it] == holder }
                // Normal landing pays 4x the dice with one utility owned and 10x with both; the
                // card rate always pays 10x. A roll of 7 gives 28, 70 or 70.
                dice * if (!utilityCardRate && !bothOwned) 4 else 10
            }
            else -> 0
        }
    }

    /**
     * Places the piece on space 10 directly, without walking, so no salary is paid and no landing
     * is resolved.
     */
    private fun sendToJail(seat: Int, reason: TycoonEvent.JailReason) {
        val p = players[seat]
        p.position = 10
        p.jailed = true
        p.jailTurns = 0
        emit(TycoonEvent.WentToJail(seat, reason))
    }

    // ===================================================================
    // Cards
    // ===================================================================

    private fun drawCard(seat: Int, deck: TycoonCards.Deck) {
        // Takes the card from the top of its deck; removeFirst would throw on an empty deck, which
        // checkInvariants rules out by counting all 16 cards per deck.
        val queue = if (deck == TycoonCards.Deck.WILD_ENCOUNTER) wildDeck else tipsDeck
        val id = queue.removeFirst()
        val card = TycoonCards.byId(id)
        emit(TycoonEvent.CardDrawn(seat, id))
        // Jail cards are kept by the player rather than returned to the deck, so the deck shrinks
        // until the card is used, traded back or surrendered.
        if (card.action is TycoonCards.CardAction.GetOutOfJail) {
            players[seat].jailCards += deck // held until used
            emit(TycoonEvent.JailCardGained(seat, deck))
            toPhase(Phase.MANAGE)
            return
        }
        // Re-queued before the effect runs, so a card whose effect sends the seat into DEBT or
        // onto another card still goes back to the bottom.
        queue.addLast(id) // back to the bottom of the deck
        when (val a = card.action) {
            is TycoonCards.CardAction.Collect -> transfer(-1, seat, a.amount, TycoonEvent.CashReason.CARD)
            is TycoonCards.CardAction.Pay -> if (!charge(seat, a.amount, -2, TycoonEvent.CashReason.CARD)) return
            is TycoonCards.CardAction.CollectFromEach -> for (i in players.indices) {
                if (i != seat && players[i].alive) {
                    // Each other live seat pays what it can, capped at its cash, so nobody enters
                    // DEBT from this card.
                    val pay = minOf(a.amount, players[i].cash)
                    transfer(i, seat, pay, TycoonEvent.CashReason.CARD)
                }
            }
            is TycoonCards.CardAction.PayEach -> for (i in players.indices) {
                if (i != seat && players[i].alive) {
                    // The payer's cash is re-read for each recipient, so payments shrink as it
                    // runs out and never go negative; later seats may receive less.
                    val pay = minOf(a.amount, players[seat].cash)
                    transfer(seat, i, pay, TycoonEvent.CashReason.CARD)
                }
            }
            is TycoonCards.CardAction.Repairs -> {
                // A hotel level (5) is billed at perHotel alone; lower levels cost level x
                // perHouse. Example: two houses on one street and a hotel on another give
                // 2*perHouse + perHotel.
                var bill = 0
                for (space in TycoonBoard.DEEDS) {
                    if (owner[space] != seat) continue
                    // The bill is summed over the seat's owned deeds only; an owner with no
                    // buildings pays nothing and no charge is attempted.
                    bill += if (buildings[space] == 5) a.perHotel else buildings[space] * a.perHouse
                }
                if (bill > 0 && !charge(seat, bill, -2, TycoonEvent.CashReason.CARD)) return
            }
            is TycoonCards.CardAction.AdvanceTo -> { moveTo(seat, a.space); return }
            TycoonCards.CardAction.AdvanceToNearestTransport -> {
                // Picks the smallest forward distance. From 36 a target at 5 scores (5-36+40)%40 =
                // 9, which beats one at 15 scoring 19. Standing on one scores 0 and picks it.
                val target = TycoonBoard.TRANSPORTS.minBy { (it - players[seat].position + 40) % 40 }
                moveToWithRider(seat, target, transportRentMult = 2, utilityCardRate = false)
                return
            }
            TycoonCards.CardAction.AdvanceToNearestUtility -> {
                val target = TycoonBoard.UTILITIES.minBy { (it - players[seat].position + 40) % 40 }
                moveToWithRider(seat, target, transportRentMult = 1, utilityCardRate = true)
                return
            }
            TycoonCards.CardAction.GoBackThree -> { moveBackwards(seat, 3); return }
            // Going to jail from a card ends any bonus roll, as the jail space does.
            TycoonCards.CardAction.GoToJail -> {
                bonusRoll = false
                sendToJail(seat, TycoonEvent.JailReason.CARD)
            }
            TycoonCards.CardAction.GetOutOfJail -> Unit // unreachable: handled above
        }
        toPhase(Phase.MANAGE)
    }

    /**
     * Same forward walk as moveTo, but it passes the card's rent rules on to resolveLanding.
     */
    private fun moveToWithRider(seat: Int, target: Int, transportRentMult: Int = 1, utilityCardRate: Boolean = false) {
        val p = players[seat]
        val path = ArrayList<Int>()
        while (p.position != target) {
            p.position = (p.position + 1) % 40
            path += p.position
            if (p.position == 0) {
                transfer(-1, seat, 200, TycoonEvent.CashReason.SALARY)
                emit(TycoonEvent.PassedGo(seat, 200))
            }
        }
        emit(TycoonEvent.TokenMoved(seat, path))
        emit(TycoonEvent.LandedOn(seat, target))
        resolveLanding(seat, target, transportRentMult, utilityCardRate)
    }

    // ===================================================================
    // Property
    // ===================================================================

    private fun tryBuy(seat: Int): Boolean {
        // Buying takes the space in pendingPurchase; the seat cannot name a different space.
        if (phase != Phase.AWAIT_BUY) return false
        val space = pendingPurchase
        val def = TycoonBoard.space(space)
        // Rejected without changing phase, so the seat stays in AWAIT_BUY and must Pass or raise
        // cash through some other path.
        if (players[seat].cash < def.price) return false
        // Cleared before the phase moves on, keeping the AWAIT_BUY invariant that pendingPurchase
        // is -1 outside that phase.
        pendingPurchase = -1
        transfer(seat, -1, def.price, TycoonEvent.CashReason.PURCHASE)
        owner[space] = seat
        emit(TycoonEvent.PropertyBought(seat, space, def.price))
        toPhase(Phase.MANAGE)
        return true
    }

    private fun tryPass(seat: Int): Boolean {
        if (phase != Phase.AWAIT_BUY) return false
        // Passing leaves the space with the bank; no auction follows.
        emit(TycoonEvent.PropertyPassed(seat, pendingPurchase))
        pendingPurchase = -1
        toPhase(Phase.MANAGE)
        return true
    }

    /**
     * A street may be built on only when the seat owns the whole colour group with nothing
     * mortgaged, within the even-building rule and the stock limits.
     */
    private fun canBuild(seat: Int, space: Int): Boolean {
        val def = TycoonBoard.space(space)
        if (def.kind != Kind.STREET || owner[space] != seat) return false
        val group = TycoonBoard.GROUPS.getValue(def.group!!)
        // Any mortgaged deed in the group blocks building, which keeps the checkInvariants rule
        // that buildings never stand beside a mortgage.
        if (!group.all { owner[it] == seat && !mortgaged[it] }) return false
        val level = buildings[space]
        if (level >= 5) return false
        // Only a lowest street in the group may rise: levels 1,1,0 allow building only on the 0.
        if (level > group.minOf { buildings[it] }) return false // even building
        // Levels 0..3 need a house from stock; level 4 needs a hotel instead.
        if (level < 4 && housesLeft <= 0) return false
        if (level == 4 && hotelsLeft <= 0) return false
        // Every step, the hotel included, costs the street's single houseCost.
        return players[seat].cash >= def.houseCost
    }

    /**
     * Allowed before rolling and while managing, not during AWAIT_BUY, DEBT or trading.
     */
    private fun tryBuild(seat: Int, space: Int): Boolean {
        if (phase != Phase.PRE_ROLL && phase != Phase.MANAGE) return false
        if (!canBuild(seat, space)) return false
        val def = TycoonBoard.space(space)
        transfer(seat, -1, def.houseCost, TycoonEvent.CashReason.BUILD)
        // Upgrading 4 -> 5 swaps the four houses for a hotel, returning them to the house stock.
        if (buildings[space] == 4) { hotelsLeft--; housesLeft += 4 } else housesLeft--
        buildings[space]++
        emit(TycoonEvent.BuildingChanged(space, buildings[space], true))
        return true
    }

    /**
     * Selling must come from a highest street in the group, mirroring canBuild: levels 2,2,1 allow
     * selling only from a 2.
     */
    private fun canSellBuilding(seat: Int, space: Int): Boolean {
        val def = TycoonBoard.space(space)
        if (def.kind != Kind.STREET || owner[space] != seat) return false
        val level = buildings[space]
        if (level <= 0) return false
        val group = TycoonBoard.GROUPS.getValue(def.group!!)
        // Streets below the group's highest level may not sell, so levels never differ by more
        // than one.
        if (level < group.maxOf { buildings[it] }) return false // even selling
        if (level == 5 && housesLeft < 4) return false // selling a hotel puts four houses back
        return true
    }

    /**
     * Allowed in DEBT, because selling is one way of raising the money owed.
     */
    private fun trySellBuilding(seat: Int, space: Int): Boolean {
        if (phase != Phase.PRE_ROLL && phase != Phase.MANAGE && phase != Phase.DEBT) return false
        if (!canSellBuilding(seat, space)) return false
        val def = TycoonBoard.space(space)
        // A hotel steps back to four houses, taking them from stock, which is why canSellBuilding
        // needs housesLeft >= 4.
        if (buildings[space] == 5) { hotelsLeft++; housesLeft -= 4 } else housesLeft++
        buildings[space]--
        transfer(-1, seat, def.houseCost / 2, TycoonEvent.CashReason.SELL)
        emit(TycoonEvent.BuildingChanged(space, buildings[space], false))
        // Pays off a pending debt as soon as this sale covers it; outside DEBT pendingDebt is null
        // and this does nothing.
        settleDebtIfCovered(seat)
        return true
    }

    /**
     * Only deeds in a group with no buildings can be mortgaged; utilities and transports have no
     * group restriction.
     */
    private fun canMortgage(seat: Int, space: Int): Boolean {
        val def = TycoonBoard.space(space)
        if (!def.isProperty || owner[space] != seat || mortgaged[space]) return false
        if (!groupUnbuilt(space)) return false
        return true
    }

    private fun tryMortgage(seat: Int, space: Int): Boolean {
        if (phase != Phase.PRE_ROLL && phase != Phase.MANAGE && phase != Phase.DEBT) return false
        if (!canMortgage(seat, space)) return false
        mortgaged[space] = true
        // The bank (-1) pays the mortgage value to the seat.
        transfer(-1, seat, TycoonBoard.space(space).mortgageValue, TycoonEvent.CashReason.MORTGAGE)
        emit(TycoonEvent.MortgageChanged(space, true))
        settleDebtIfCovered(seat)
        return true
    }

    /**
     * Cost is the board's unmortgageCost; there is no group or building condition.
     */
    private fun canUnmortgage(seat: Int, space: Int): Boolean {
        if (!TycoonBoard.space(space).isProperty || owner[space] != seat || !mortgaged[space]) return false
        return players[seat].cash >= TycoonBoard.space(space).unmortgageCost
    }

    private fun tryUnmortgage(seat: Int, space: Int): Boolean {
        // Not allowed in DEBT, where cash is reserved for the debt.
        if (phase != Phase.PRE_ROLL && phase != Phase.MANAGE) return false
        if (!canUnmortgage(seat, space)) return false
        mortgaged[space] = false
        transfer(seat, -1, TycoonBoard.space(space).unmortgageCost, TycoonEvent.CashReason.UNMORTGAGE)
        emit(TycoonEvent.MortgageChanged(space, false))
        return true
    }

    // ===================================================================
    // Jail
    // ===================================================================

    private fun tryPayJailFine(seat: Int): Boolean {
        // Paying is only possible before rolling. The phase stays PRE_ROLL, so the freed seat then
        // rolls normally.
        if (phase != Phase.PRE_ROLL || !players[seat].jailed) return false
        if (players[seat].cash < 50) return false
        // The fine goes to the pot (-2), not to the bank.
        transfer(seat, -2, 50, TycoonEvent.CashReason.JAIL_FINE)
        players[seat].jailed = false; players[seat].jailTurns = 0
        emit(TycoonEvent.LeftJail(seat, TycoonEvent.JailExit.PAID))
        return true
    }

    private fun tryUseJailCard(seat: Int): Boolean {
        if (phase != Phase.PRE_ROLL || !players[seat].jailed) return false
        // Uses the oldest held card; its deck decides where returnJailCard puts it back.
        val deck = players[seat].jailCards.removeFirstOrNull() ?: return false
        returnJailCard(deck)
        players[seat].jailed = false; players[seat].jailTurns = 0
        emit(TycoonEvent.JailCardSpent(seat))
        emit(TycoonEvent.LeftJail(seat, TycoonEvent.JailExit.CARD))
        return true
    }

    // ===================================================================
    // Trading
    // ===================================================================

    /** Structural validation; every leg must be backed right now. */
    private fun validTrade(offer: TradeOffer): Boolean {
        // Rules out empty offers and self-trades; these checks run at proposal and again at
        // acceptance.
        if (offer.isEmpty || offer.from == offer.to) return false
        // The addressee must be an existing, live seat; the proposer is already the submitting
        // seat.
        if (offer.to !in 0 until seatCount || !players[offer.to].alive) return false
        if (offer.giveCash < 0 || offer.takeCash < 0 || offer.giveJailCards < 0 || offer.takeJailCards < 0) return false
        // Cash on each side must be affordable now; a later drop in cash makes validTrade fail
        // when accepted.
        if (offer.giveCash > players[offer.from].cash || offer.takeCash > players[offer.to].cash) return false
        if (offer.giveJailCards > players[offer.from].jailCards.size) return false
        if (offer.takeJailCards > players[offer.to].jailCards.size) return false
        // Traded deeds must belong to their side, and no street in their group may carry buildings.
        val giveOk = offer.giveProperties.all { owner[it] == offer.from && groupUnbuilt(it) }
        val takeOk = offer.takeProperties.all { owner[it] == offer.to && groupUnbuilt(it) }
        // No space may be listed twice on one side.
        return giveOk && takeOk && offer.giveProperties.toSet().size == offer.giveProperties.size &&
            offer.takeProperties.toSet().size == offer.takeProperties.size
    }

    /** Whether no street in the space's colour group carries buildings; only streets are built on. */
    private fun groupUnbuilt(space: Int): Boolean {
        val def = TycoonBoard.space(space)
        // Non-streets always pass; for a street, any building anywhere in its group blocks it.
        return def.kind != Kind.STREET || TycoonBoard.GROUPS.getValue(def.group!!).none { buildings[it] > 0 }
    }

    private fun tryProposeTrade(seat: Int, offer: TradeOffer): Boolean {
        // The proposer must be the submitting seat, which submit has already checked against
        // awaitedSeat.
        if (offer.from != seat || !validTrade(offer)) return false
        when (phase) {
            Phase.PRE_ROLL, Phase.MANAGE -> {
                // Fresh proposals are limited per turn whether they are accepted or not; each one
                // also resets the counter chain.
                if (tradesThisTurn[seat] >= MAX_TRADES_PER_TURN) return false
                tradesThisTurn[seat]++
                tradeCounterDepth = 0
            }
            Phase.TRADE_PENDING -> {
                // Only the addressee may counter, and only within the chain cap.
                val pending = pendingTrade
                // A counter must come from the pending offer's addressee; since it replaces the
                // pending offer, the previous one is silently dropped.
                if (pending == null || pending.to != seat) return false
                if (tradeCounterDepth >= MAX_COUNTER_DEPTH) return false
                tradeCounterDepth++
            }
            else -> return false
        }
        pendingTrade = offer
        // Only the first offer of a chain records the phase to return to; counters keep the
        // original PRE_ROLL or MANAGE.
        if (phase != Phase.TRADE_PENDING) {
            savedPhase = phase
        }
        toPhase(Phase.TRADE_PENDING)
        emit(TycoonEvent.TradeProposed(offer, tradeCounterDepth))
        return true
    }

    private fun tryAcceptTrade(seat: Int): Boolean {
        // Accepting with no standing offer is rejected.
        val offer = pendingTrade ?: return false
        if (phase != Phase.TRADE_PENDING || offer.to != seat) return false
        // Even when refused this way, the answer counts as accepted by submit and bumps
        // decisionSerial.
        if (!validTrade(offer)) {
            // No longer backed: the offer is declined instead.
            pendingTrade = null
            toPhase(savedPhase)
            emit(TycoonEvent.TradeDeclined(offer))
            return true
        }
        // Deeds change hands with their mortgage flags unchanged.
        for (space in offer.giveProperties) owner[space] = offer.to
        for (space in offer.takeProperties) owner[space] = offer.from
        if (offer.giveCash > 0) transfer(offer.from, offer.to, offer.giveCash, TycoonEvent.CashReason.TRADE)
        if (offer.takeCash > 0) transfer(offer.to, offer.from, offer.takeCash, TycoonEvent.CashReason.TRADE)
        // Jail cards move oldest first, one removeFirst per card; validTrade has checked the
        // counts.
        repeat(offer.giveJailCards) { players[offer.to].jailCards += players[offer.from].jailCards.removeFirst() }
        repeat(offer.takeJailCards) { players[offer.from].jailCards += players[offer.to].jailCards.removeFirst() }
        pendingTrade = null
        // Returns to PRE_ROLL or MANAGE as recorded at proposal, so trading never skips a roll.
        toPhase(savedPhase)
        emit(TycoonEvent.TradeAccepted(offer))
        return true
    }

    private fun tryDeclineTrade(seat: Int): Boolean {
        val offer = pendingTrade ?: return false
        if (phase != Phase.TRADE_PENDING || offer.to != seat) return false
        pendingTrade = null
        toPhase(savedPhase)
        emit(TycoonEvent.TradeDeclined(offer))
        return true
    }

    // ===================================================================
    // Debt and bankruptcy
    // ===================================================================

    /** Charge immediately when able; otherwise enter DEBT. */
    private fun charge(seat: Int, amount: Int, creditor: Int, reason: TycoonEvent.CashReason): Boolean {
        // Pays in full or not at all; a shortfall moves no cash and records the whole amount as
        // debt.
        if (players[seat].cash >= amount) {
            transfer(seat, creditor, amount, reason)
            return true
        }
        // The debtor is the current seat in every caller, which the DEBT checks in checkInvariants
        // and awaitedSeat rely on.
        pendingDebt = Debt(creditor, amount)
        toPhase(Phase.DEBT)
        emit(TycoonEvent.DebtEntered(seat, creditor, amount))
        return false
    }

    /** After each liquidation, pay the debt the moment cash covers it, then
     *  resume any owed move. */
    private fun settleDebtIfCovered(seat: Int) {
        // Pays only once cash reaches the whole amount; partial payment never happens.
        val debt = pendingDebt ?: return
        if (players[seat].cash < debt.amount) return
        pendingDebt = null
        transfer(seat, debt.creditor, debt.amount, TycoonEvent.CashReason.DEBT)
        emit(TycoonEvent.DebtSettled(seat))
        // Resumes the steps owed from a served jail fine, which resolves a new landing; otherwise
        // the turn continues in MANAGE.
        if (pendingMoveSteps > 0) {
            val steps = pendingMoveSteps; pendingMoveSteps = -1
            moveBy(seat, steps)
        } else toPhase(Phase.MANAGE)
    }

    /**
     * Bankruptcy is a last resort, valid only in DEBT.
     */
    private fun tryDeclareBankruptcy(seat: Int): Boolean {
        if (phase != Phase.DEBT) return false
        val debt = pendingDebt ?: return false
        // Refused while cash already covers the debt or any building or unmortgaged deed could
        // still be liquidated.
        if (canRaiseFunds(seat)) return false // there are still assets to sell or mortgage
        pendingDebt = null
        pendingMoveSteps = -1
        bankrupt(seat, debt.creditor)
        return true
    }

    /**
     * True when some owned deed still allows a sale or a mortgage, the same tests addManagement
     * applies in DEBT.
     */
    private fun canRaiseFunds(seat: Int): Boolean {
        val debt = pendingDebt ?: return false
        if (players[seat].cash >= debt.amount) return true
        return TycoonBoard.DEEDS.any {
            owner[it] == seat && (canSellBuilding(seat, it) || canMortgage(seat, it))
        }
    }

    private fun bankrupt(seat: Int, creditor: Int) {
        val p = players[seat]
        // Every building returns to the bank for half.
        for (space in TycoonBoard.DEEDS) {
            if (owner[space] == seat && buildings[space] > 0) {
                val def = TycoonBoard.space(space)
                // Selling a hotel returns the hotel to stock but adds no houses, so the stock
                // counts still match the board.
                if (buildings[space] == 5) { hotelsLeft++; transfer(-1, seat, def.houseCost * 5 / 2, TycoonEvent.CashReason.SELL) }
                else { housesLeft += buildings[space]; transfer(-1, seat, def.houseCost * buildings[space] / 2, TycoonEvent.CashReason.SELL) }
                buildings[space] = 0
                emit(TycoonEvent.BuildingChanged(space, 0, false))
            }
        }
        // A player creditor takes everything, including mortgaged deeds; the bank (-1) or pot (-2)
        // gets the cash and the deeds are released.
        if (creditor >= 0) {
            // To a player: cash, deeds and cards transfer, mortgaged deeds stay mortgaged.
            if (p.cash > 0) transfer(seat, creditor, p.cash, TycoonEvent.CashReason.DEBT)
            for (space in TycoonBoard.DEEDS) if (owner[space] == seat) owner[space] = creditor
            players[creditor].jailCards += p.jailCards
        } else {
            if (p.cash > 0) transfer(seat, -1, p.cash, TycoonEvent.CashReason.DEBT)
            // Deeds returning to the bank are unmortgaged and unowned, and can be offered again on
            // landing.
            for (space in TycoonBoard.DEEDS) if (owner[space] == seat) { owner[space] = -1; mortgaged[space] = false }
            // Held jail cards go back under their decks, so deck counts stay at 16.
            for (deck in p.jailCards) returnJailCard(deck)
        }
        // Cleared in both branches; in the player case the creditor has already received copies of
        // the entries.
        p.jailCards.clear()
        p.alive = false
        emit(TycoonEvent.Bankrupted(seat, creditor))
        // With one seat left it is declared winner; with none, winner stays -1.
        val alive = players.indices.filter { players[it].alive }
        if (alive.size <= 1) {
            // GameWon is emitted after the phase change, so the phase is already GAME_OVER when
            // the event is read.
            winner = alive.firstOrNull() ?: -1
            toPhase(Phase.GAME_OVER)
            emit(TycoonEvent.GameWon(winner, turnCount))
        } else if (seat == currentSeat) {
            // Bankrupting inside your own debt ends the turn.
            bonusRoll = false
            // advanceTurn skips dead seats, so the turn passes to the next live one.
            advanceTurn()
        } else toPhase(Phase.MANAGE)
    }

    // ===================================================================
    // Turn transitions
    // ===================================================================

    private fun tryEndTurn(seat: Int): Boolean {
        // The turn can end only from MANAGE, after the roll and any purchase or debt have been
        // resolved.
        if (phase != Phase.MANAGE) return false
        // doublesCount is kept here, so a third consecutive double on the bonus roll still sends
        // the seat to jail.
        if (bonusRoll && players[seat].alive && !players[seat].jailed) {
            // Same seat, fresh dice.
            bonusRoll = false
            toPhase(Phase.PRE_ROLL)
            emit(TycoonEvent.TurnBegan(seat))
            return true
        }
        advanceTurn()
        return true
    }

    private fun advanceTurn() {
        // Only the outgoing seat's trade count is reset, before currentSeat changes.
        tradesThisTurn[currentSeat] = 0
        doublesCount = 0
        bonusRoll = false
        var next = currentSeat
        // Searches clockwise for the next live seat; a full loop back to the current seat is
        // possible only if it alone is alive.
        do next = (next + 1) % seatCount
        while (!players[next].alive) // exists: >= 2 alive when a turn ends
        beginTurn(next)
    }

    /**
     * Sets the seat, counts the turn and opens PRE_ROLL; the init block and advanceTurn are the
     * only callers.
     */
    private fun beginTurn(seat: Int) {
        currentSeat = seat
        turnCount++
        toPhase(Phase.PRE_ROLL)
        emit(TycoonEvent.TurnBegan(seat))
    }

    /**
     * Every phase change goes through here, so decisionSerial always reflects it.
     */
    private fun toPhase(phase: Phase) {
        this.phase = phase
        decisionSerial++
    }

    // ===================================================================
    // Cash — the single writer, the single event
    // ===================================================================

    private fun transfer(from: Int, to: Int, amount: Int, reason: TycoonEvent.CashReason) {
        // Zero or negative amounts move nothing and emit no CashMoved event.
        if (amount <= 0) return
        // -2 is the pot and -1 the bank, which has unlimited cash.
        when (from) {
            -2 -> pot -= amount
            -1 -> Unit // the bank
            else -> players[from].cash -= amount
        }
        when (to) {
            -2 -> pot += amount
            -1 -> Unit
            else -> players[to].cash += amount
        }
        emit(TycoonEvent.CashMoved(from, to, amount, reason))
    }

    /**
     * Adds the deck's get-out-of-jail card back to the bottom of that deck.
     */
    private fun returnJailCard(deck: TycoonCards.Deck) {
        val queue = if (deck == TycoonCards.Deck.WILD_ENCOUNTER) wildDeck else tipsDeck
        val cards = if (deck == TycoonCards.Deck.WILD_ENCOUNTER) TycoonCards.WILD_ENCOUNTER else TycoonCards.TRAINER_TIPS
        // Looks up the first card of that deck whose action is GetOutOfJail, so every returned
        // card carries that card's id.
        val card = cards.first { it.action is TycoonCards.CardAction.GetOutOfJail }
        queue += card.id
    }

    private fun emit(event: TycoonEvent) {
        frameEvents += event
    }

    /** Returns the events collected so far and starts collecting anew. */
    fun drainEvents(): List<TycoonEvent> {
        // Returns a copy, so later emits never alter a list already handed out.
        if (frameEvents.isEmpty()) return emptyList()
        val out = frameEvents.toList()
        frameEvents.clear()
        return out
    }

    // ===================================================================
    // Invariants
    // ===================================================================

    /** Throws IllegalStateException when the state breaks a rule. */
    fun checkInvariants() {
        // The private check below shadows the library check, so every failure reports the full
        // state summary.
        check(pot >= 0) { "pot negative" }
        for ((i, p) in players.withIndex()) {
            check(p.cash >= 0) { "seat $i cash negative" }
            check(p.position in 0 until 40) { "seat $i off the board" }
            // Jailed seats must sit on space 10, as sendToJail places them.
            if (p.jailed) check(p.position == 10) { "jailed off the cell" }
            // Bankruptcy must have handed every deed to the creditor or the bank.
            if (!p.alive) check(TycoonBoard.DEEDS.none { owner[it] == i }) { "dead seat $i owns deeds" }
        }
        var housesOut = 0
        var hotelsOut = 0
        for (space in TycoonBoard.DEEDS) {
            val def = TycoonBoard.space(space)
            if (buildings[space] > 0) {
                check(def.kind == Kind.STREET) { "buildings on non-street $space" }
                check(owner[space] >= 0) { "buildings on unowned $space" }
                check(TycoonBoard.GROUPS.getValue(def.group!!).all { owner[it] == owner[space] }) { "buildings on broken set $space" }
                // No buildings may stand beside a mortgaged deed of the same set.
                check(TycoonBoard.GROUPS.getValue(def.group!!).none { mortgaged[it] }) { "buildings beside a mortgaged deed in ${def.group}" }
                // Level 5 counts as one hotel and no houses, matching how tryBuild returns four
                // houses on a hotel upgrade.
                if (buildings[space] == 5) hotelsOut++ else housesOut += buildings[space]
            }
            if (mortgaged[space]) check(owner[space] >= 0) { "mortgaged but unowned $space" }
        }
        // Even-building: within a set, levels differ by at most one.
        for (group in TycoonBoard.GROUPS.values) {
            // Levels differ by at most one within every group, the rule canBuild and
            // canSellBuilding keep.
            val levels = group.map { buildings[it].coerceAtMost(5) }
            check(levels.max() - levels.min() <= 1) { "uneven building in group $group" }
        }
        // Stock plus pieces on the board must equal the starting 32 houses and 12 hotels.
        check(housesLeft == 32 - housesOut) { "house stock desync" }
        check(hotelsLeft == 12 - hotelsOut) { "hotel stock desync" }
        // Decks and held cards are conserved.
        val wildHeld = players.sumOf { p -> p.jailCards.count { it == TycoonCards.Deck.WILD_ENCOUNTER } }
        // Each deck holds 16 cards; cards held by players count toward that total.
        check(wildDeck.size + wildHeld == 16) { "wild deck lost cards" }
        val tipsHeld = players.sumOf { p -> p.jailCards.count { it == TycoonCards.Deck.TRAINER_TIPS } }
        check(tipsDeck.size + tipsHeld == 16) { "tips deck lost cards" }
        // Checks that each waiting phase has its matching pending data.
        when (phase) {
            Phase.TRADE_PENDING -> check(pendingTrade != null) { "TRADE_PENDING without a deal" }
            Phase.GAME_OVER -> check(aliveCount <= 1) { "GAME_OVER with $aliveCount alive" }
            Phase.AWAIT_BUY -> check(pendingPurchase >= 0 && owner[pendingPurchase] < 0) { "AWAIT_BUY desync" }
            // DEBT requires the current seat to be short, since settleDebtIfCovered pays as soon
            // as cash covers the debt.
            Phase.DEBT -> check(pendingDebt != null && players[currentSeat].cash < pendingDebt!!.amount) { "DEBT desync" }
            else -> Unit
        }
        // A winner is set exactly when the game is over; a game with no survivor leaves winner at
        // -1, which this check rejects.
        check((winner >= 0) == (phase == Phase.GAME_OVER)) { "winner/phase desync" }
    }

    /**
     * Builds the message only on failure, so passing checks cost no string work.
     */
    private fun check(condition: Boolean, lazyMessage: () -> String) {
        if (!condition) checkInvariantsFail(lazyMessage())
    }

    /**
     * error throws IllegalStateException; the seed and the counters in the message are enough to
     * replay the same game from the same submissions.
     */
    private fun checkInvariantsFail(what: String): Nothing =
        error("$what | seed=$seed phase=$phase seat=$currentSeat turns=$turnCount cash=${players.map { it.cash }} pot=$pot houses=$housesLeft hotels=$hotelsLeft")

    /**
     * Owed payment while in DEBT: creditor uses the transfer convention (-2 pot, -1 bank, seat
     * index).
     */
    class Debt(val creditor: Int, val amount: Int)

    /**
     * PRE_ROLL and MANAGE allow management and trading, AWAIT_BUY and DEBT narrow the choices, and
     * GAME_OVER accepts nothing.
     */
    enum class Phase { PRE_ROLL, AWAIT_BUY, MANAGE, DEBT, TRADE_PENDING, GAME_OVER }

    /**
     * Mutable per-seat state, changed only by TycoonGame; cash starts at 1500 and never goes
     * negative under the charge and transfer rules.
     */
    class PlayerState {
        var cash = 1500
        var position = 0
        var alive = true
        var jailed = false
        var jailTurns = 0
        val jailCards = ArrayList<TycoonCards.Deck>()
    }

    /**
     * Both caps are read by tryProposeTrade, and the first is checked against tradesThisTurn.
     */
    companion object {
        /** Proposals a seat may make on its own turn (accepted or not). */
        const val MAX_TRADES_PER_TURN = 3
        /** Most counter-offers in one exchange. */
        const val MAX_COUNTER_DEPTH = 3
    }
}
