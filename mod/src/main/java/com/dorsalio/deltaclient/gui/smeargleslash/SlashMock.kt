/*
 * Runs a local Smeargle Slash game loop: `receive` takes client packets, while `tick` advances a
 * private millisecond clock, fires round timeouts and queued next rounds, and flushes replies to
 * `SlashClient` once their latency is due. A start packet resets the run and rolls the first
 * round. Each round picks a species not shown recently and offers moves where exactly one matches
 * the round's target effectiveness tier. Picks are scored by mode, and a run ends on a losing
 * pick, a timeout, a give-up or a failed roll, which banks per-mode records. Nothing reaches the
 * client unless `tick` keeps being called, because every reply waits in `outbox`.
 */
package com.dorsalio.deltaclient.gui.smeargleslash

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.pokemon.Species
import com.dorsalio.deltaclient.network.smeargleslash.SlashLeaderboardRow
import com.dorsalio.deltaclient.network.smeargleslash.SlashMoveEntry
import com.dorsalio.deltaclient.network.smeargleslash.SlashOpenPacket
import com.dorsalio.deltaclient.network.smeargleslash.SlashPickPacket
import com.dorsalio.deltaclient.network.smeargleslash.SlashProfile
import com.dorsalio.deltaclient.network.smeargleslash.SlashQuitPacket
import com.dorsalio.deltaclient.network.smeargleslash.SlashResultPacket
import com.dorsalio.deltaclient.network.smeargleslash.SlashRoundPacket
import com.dorsalio.deltaclient.network.smeargleslash.SlashStartPacket
import net.minecraft.class_8710
import java.util.UUID
import kotlin.random.Random

/**
 * An in-process stand-in for the Smeargle Slash server, used to exercise the GUI.
 *
 * Every reply is delayed by a simulated latency. Scores, furthest rounds and best combos are banked
 * whenever a run ends with a reason.
 */
object SlashMock {

    /**
     * The round clock starts here and loses one second per cadence step, down to each mode's floor
     * (see `limitSeconds`).
     */
    private const val START_SECONDS = 10
    private const val EASY_FLOOR = 3
    private const val EASY_CADENCE = 10
    private const val HARD_FLOOR = 1
    private const val HARD_CADENCE = 10
    private const val INSANE_FLOOR = 2
    private const val INSANE_CADENCE = 10
    private const val INSANE_PHASE_ROUNDS = 5
    private const val INSANE_TYPING_ROUNDS = 20
    private const val INSANE_EVERY_ROUND_AFTER = 40
    /**
     * These thresholds are only passed to the client inside `profile()`; no shown code enforces
     * them.
     */
    private const val HARD_UNLOCK = 50
    private const val INSANE_UNLOCK = 75
    /**
     * Reveal lengths are in ticks; they become milliseconds at 50 ms per tick when the next round
     * is scheduled.
     */
    private const val REVEAL_TICKS = 30
    private const val TIMEOUT_REVEAL_TICKS = 50
    /**
     * `startRound` marks a round shiny when `rng.nextInt(16)` is 0, which is a 1 in 16 chance.
     */
    private const val SHINY_ODDS = 16
    // Extra slack past the visible clock before a round times out.
    private const val GRACE_MS = 500L
    private const val LATENCY_MS = 120L

    /**
     * Mode values index the per-mode record arrays and are clamped into 0..2 on start.
     */
    private const val MODE_EASY = 0
    private const val MODE_HARD = 1
    private const val MODE_INSANE = 2

    /**
     * Tiers are ordered from weakest to strongest, so they double as indices into `POINTS` and
     * `TIER_NAME`.
     */
    private const val NO_EFFECT = 0
    private const val NOT_VERY = 1
    private const val NORMAL = 2
    private const val SUPER = 3
    /**
     * Insane cycles targets in this order; the literal 2 is the `NORMAL` tier.
     */
    private val INSANE_PHASES = intArrayOf(SUPER, 2, NOT_VERY, NO_EFFECT)

    /**
     * Indexed by tier: a super effective pick scores 4, normal 2, not very effective 1, no effect
     * 0.
     */
    private val POINTS = intArrayOf(0, 1, 2, 4)
    private val TIER_NAME = arrayOf("No Effect", "Not Very Effective", "Effective", "Super Effective")

    /**
     * One move per attacking type (18 in all); `generate` draws both the correct move and the
     * decoys from this list.
     */
    private val MOVES: List<SlashMoveEntry> = listOf(
        SlashMoveEntry("Flamethrower", "fire"),
        SlashMoveEntry("Surf", "water"),
        SlashMoveEntry("Thunderbolt", "electric"),
        SlashMoveEntry("Leaf Blade", "grass"),
        SlashMoveEntry("Ice Beam", "ice"),
        SlashMoveEntry("Close Combat", "fighting"),
        SlashMoveEntry("Sludge Bomb", "poison"),
        SlashMoveEntry("Earthquake", "ground"),
        SlashMoveEntry("Brave Bird", "flying"),
        SlashMoveEntry("Psychic", "psychic"),
        SlashMoveEntry("X-Scissor", "bug"),
        SlashMoveEntry("Stone Edge", "rock"),
        SlashMoveEntry("Shadow Ball", "ghost"),
        SlashMoveEntry("Dragon Claw", "dragon"),
        SlashMoveEntry("Knock Off", "dark"),
        SlashMoveEntry("Iron Head", "steel"),
        SlashMoveEntry("Moonblast", "fairy"),
        SlashMoveEntry("Extreme Speed", "normal"),
    )

    /** Type chart multipliers: 2 super, 0.5 resisted, 0 immune, absent normal. */
    private const val S = 2.0
    private const val N = 0.5
    private const val I = 0.0
    /**
     * Outer keys are attacking types and inner keys are defending types; a missing inner key
     * counts as 1.0 in `effectiveness`.
     */
    private val CHART: Map<String, Map<String, Double>> = mapOf(
        "normal" to mapOf("rock" to N, "ghost" to I, "steel" to N),
        "fire" to mapOf("fire" to N, "water" to N, "grass" to S, "ice" to S, "bug" to S, "rock" to N, "dragon" to N, "steel" to S),
        "water" to mapOf("fire" to S, "water" to N, "grass" to N, "ground" to S, "rock" to S, "dragon" to N),
        "electric" to mapOf("water" to S, "electric" to N, "grass" to N, "ground" to I, "flying" to S, "dragon" to N),
        "grass" to mapOf("fire" to N, "water" to S, "grass" to N, "poison" to N, "ground" to S, "flying" to N, "bug" to N, "rock" to S, "dragon" to N, "steel" to N),
        "ice" to mapOf("fire" to N, "water" to N, "grass" to S, "ice" to N, "ground" to S, "flying" to S, "dragon" to S, "steel" to N),
        "fighting" to mapOf("normal" to S, "ice" to S, "poison" to N, "flying" to N, "psychic" to N, "bug" to N, "rock" to S, "ghost" to I, "dark" to S, "steel" to S, "fairy" to N),
        "poison" to mapOf("grass" to S, "poison" to N, "ground" to N, "rock" to N, "ghost" to N, "steel" to I, "fairy" to S),
        "ground" to mapOf("fire" to S, "electric" to S, "grass" to N, "poison" to S, "flying" to I, "bug" to N, "rock" to S, "steel" to S),
        "flying" to mapOf("electric" to N, "grass" to S, "fighting" to S, "bug" to S, "rock" to N, "steel" to N),
        "psychic" to mapOf("fighting" to S, "poison" to S, "psychic" to N, "dark" to I, "steel" to N),
        "bug" to mapOf("fire" to N, "grass" to S, "fighting" to N, "poison" to N, "flying" to N, "psychic" to S, "ghost" to N, "dark" to S, "steel" to N, "fairy" to N),
        "rock" to mapOf("fire" to S, "ice" to S, "fighting" to N, "ground" to N, "flying" to S, "bug" to S, "steel" to N),
        "ghost" to mapOf("normal" to I, "psychic" to S, "ghost" to S, "dark" to N),
        "dragon" to mapOf("dragon" to S, "steel" to N, "fairy" to I),
        "dark" to mapOf("fighting" to N, "psychic" to S, "ghost" to S, "dark" to N, "fairy" to N),
        "steel" to mapOf("fire" to N, "water" to N, "electric" to N, "ice" to S, "rock" to S, "steel" to N, "fairy" to S),
        "fairy" to mapOf("fire" to N, "fighting" to S, "poison" to N, "dragon" to S, "dark" to S, "steel" to N),
    )

    /**
     * Seeded from `nanoTime`, so species, moves and shininess differ between launches.
     */
    private val rng = Random(System.nanoTime())

    // Outbound packets wait here until their simulated latency has elapsed.
    private val outbox = mutableListOf<Pair<Long, () -> Unit>>()

    /**
     * Advanced only by `tick`; every deadline and outbox time is measured against it.
     */
    private var now = 0L
    var paused = false
    var halloween = true
        private set
    var unlocked = true
        private set

    /**
     * Indexed by mode and kept for as long as the object lives; neither `open` nor a new run
     * clears them.
     */
    private val bestScores = IntArray(3)
    private val furthestRounds = IntArray(3)
    private val bestCombos = IntArray(3)

    private var live = false
    private var mode = MODE_EASY
    private var round: Round? = null
    private var choosing = false
    private var roundNumber = 0
    private var score = 0
    private var combo = 0
    private var bestCombo = 0
    private var correctPicks = 0
    /**
     * `Long.MAX_VALUE` means the deadline is disarmed, because `now` cannot reach it.
     */
    private var timeoutAt = Long.MAX_VALUE
    private var nextRoundAt = Long.MAX_VALUE
    // Recently shown species, kept out of the next rolls.
    private val recent = ArrayDeque<String>()

    /** Ends any run, drops pending replies and sends the open packet again. */
    fun open() {
        // Clearing `outbox` drops results and rounds still in flight, so none arrive after the
        // fresh open packet.
        endRun()
        outbox.clear()
        paused = false
        sendOpen()
    }

    fun tick(dtMs: Long) {
        now += dtMs
        // A timeout resets the combo and ends the run through `sendResult`, whose `endRun` clears
        // `live`, so the next-round check below cannot also fire in the same tick.
        if (live && choosing && now >= timeoutAt) {
            choosing = false
            combo = 0
            sendResult(-1, 0, "The clock ran out!")
        }
        if (live && !choosing && now >= nextRoundAt) {
            nextRoundAt = Long.MAX_VALUE
            startRound()
        }

        if (outbox.isEmpty()) return
        // Due actions are collected and removed before any of them runs, so anything an action
        // queues waits for a later tick.
        val due = outbox.filter { it.first <= now }
        outbox.removeAll(due)
        for ((_, send) in due) send()
    }

    fun receive(payload: class_8710) {
        when (payload) {
            is SlashStartPacket -> {
                // `endRun` drops the old round and deadlines before the counters are reset for the
                // new run.
                endRun()
                // An out-of-range mode is clamped; for example, 5 becomes Insane and -1 becomes
                // Easy.
                mode = payload.mode.coerceIn(MODE_EASY, MODE_INSANE)
                live = true
                roundNumber = 0
                score = 0
                combo = 0
                bestCombo = 0
                correctPicks = 0
                recent.clear()
                startRound()
            }
            is SlashPickPacket -> handlePick(payload)
            is SlashQuitPacket -> {
                if (!live) return
                // Giving up with a round on screen ends and banks the run with no reveal delay; a
                // plain quit, or a quit with no round, just stops the run without banking.
                if (payload.gaveUp && round != null) {
                    choosing = false
                    sendResult(-1, 0, "You called it a day.", 0)
                } else {
                    endRun()
                }
            }
        }
    }

    /** Skip rounds without playing them. */
    fun skipRounds(count: Int) {
        if (!live) return
        // `startRound` adds one more, so the next round is the current round plus `count`; for
        // example, from round 3, `skipRounds(10)` deals round 13. Score, combo and correct picks
        // are left as they were.
        roundNumber += count - 1
        choosing = false
        nextRoundAt = Long.MAX_VALUE
        startRound()
    }

    fun toggleHalloween() { halloween = !halloween; sendOpen() }
    fun toggleLocks() { unlocked = !unlocked; sendOpen() }

    private fun startRound() {
        // `roundNumber` is only updated after a successful roll, so an aborted roll reports the
        // previous round number.
        val n = roundNumber + 1
        val target = targetFor(n)
        val opts = if (mode == MODE_INSANE) 6 else 4
        val rolled = rollRound(target, opts)
        if (rolled == null) {
            // With `abort` set, the result carries no correct index or effectiveness list, and the
            // run ends and is banked.
            sendResult(-1, 0, "No Pokémon were available to battle.", 0, true)
            return
        }
        round = rolled
        roundNumber = n
        choosing = true
        recent.addLast(rolled.speciesId)
        // Keeps the last 30 species, which `rollRound` then excludes from its pool.
        while (recent.size > 30) recent.removeFirst()

        val limit = limitSeconds(n)
        // The deadline covers the outbound latency plus the clock plus grace; for example, a 10 s
        // limit times out 10,620 ms after the roll.
        timeoutAt = now + LATENCY_MS + limit * 1000L + GRACE_MS
        val showsTyping = when (mode) {
            MODE_EASY -> true
            MODE_HARD -> false
            else -> n <= INSANE_TYPING_ROUNDS
        }
        // The tick count sent below is the limit times 20 ticks per second.
        val aspects = if (rng.nextInt(SHINY_ODDS) == 0) listOf("shiny") else emptyList()

        val packet = SlashRoundPacket(
            n, mode, target, rolled.speciesId, aspects,
            if (showsTyping) rolled.typeNames else emptyList(),
            rolled.moves, limit, limit * 20, score, combo, correctPicks,
        )
        deliver { SlashClient.onRound(packet) }
    }

    private fun handlePick(packet: SlashPickPacket) {
        val current = round ?: return
        // Stale or duplicate picks (wrong round number, or after the choice has closed) are
        // ignored, as are out-of-range indices below.
        if (!live || !choosing || packet.roundNumber != roundNumber) return
        if (packet.index !in current.moves.indices) return
        choosing = false

        val tier = current.effectivenessOf(packet.index)
        val loses = when (mode) {
            MODE_EASY -> false
            // On Hard, a not very effective pick survives, scoring 1 point and resetting the
            // combo.
            MODE_HARD -> tier == NO_EFFECT   // only a move with no effect ends the run
            else -> tier != current.target   // Insane wants exactly this round's tier
        }
        if (loses) {
            combo = 0
            val name = current.moves[packet.index].displayName
            val why = if (mode == MODE_INSANE)
                "You needed a ${TIER_NAME[current.target]} move! $name was ${TIER_NAME[tier]}."
            else
                "$name had no effect on ${speciesName(current.speciesId)}!"
            sendResult(packet.index, 0, why)
            return
        }

        // Insane always awards full points for a surviving pick.
        val points = if (mode == MODE_INSANE) 4 else POINTS[tier]
        score += points
        // Only a pick in the round's target tier counts as correct; on Easy and Hard the target is
        // always `SUPER`.
        if (tier == current.target) {
            correctPicks++
            combo++
            if (combo > bestCombo) bestCombo = combo
        } else {
            combo = 0   // inside the net on Easy/Hard: scores, breaks the streak
        }
        sendResult(packet.index, points, null)
        // The next round starts once the reveal has played out.
        nextRoundAt = now + LATENCY_MS + REVEAL_TICKS * 50L
    }

    private fun sendResult(
        pickedIndex: Int,
        points: Int,
        endingReason: String?,
        revealTicksOverride: Int? = null,
        abort: Boolean = false,
    ) {
        // Banking happens before the packet is built, so `profile()` and `newBest` already include
        // this run.
        val current = round
        val ending = endingReason != null
        val newBest = ending && bank()
        val correct = if (abort || current == null) -1 else current.correctIndex
        val effectiveness = if (abort || current == null) emptyList()
        else current.moves.indices.map { current.effectivenessOf(it) }

        val built = SlashResultPacket(
            roundNumber, pickedIndex, correct, effectiveness, points, score, combo, bestCombo,
            correctPicks, revealTicksOverride ?: if (ending) TIMEOUT_REVEAL_TICKS else REVEAL_TICKS,
            ending, endingReason ?: "", newBest, profile(),
        )
        // The run is cleared only after the packet has captured the round's data.
        if (ending) endRun()
        deliver { SlashClient.onResult(built) }
    }

    /** Bank the score, furthest round and best combo; true when the score is a new best. */
    private fun bank(): Boolean {
        // The comparison is strict, so tying the stored best, or scoring 0 against a best of 0,
        // does not count as a new best.
        val newBest = score > bestScores[mode]
        if (newBest) bestScores[mode] = score
        if (roundNumber > furthestRounds[mode]) furthestRounds[mode] = roundNumber
        if (bestCombo > bestCombos[mode]) bestCombos[mode] = bestCombo
        return newBest
    }

    private fun endRun() {
        live = false
        choosing = false
        round = null
        timeoutAt = Long.MAX_VALUE
        nextRoundAt = Long.MAX_VALUE
    }

    // Queues an action to run once the simulated latency has passed.
    private fun deliver(action: () -> Unit) { outbox.add((now + LATENCY_MS) to action) }

    private fun sendOpen() {
        val packet = SlashOpenPacket(
            START_SECONDS, EASY_CADENCE, EASY_FLOOR, HARD_CADENCE, HARD_FLOOR,
            INSANE_CADENCE, INSANE_FLOOR, INSANE_PHASE_ROUNDS, INSANE_TYPING_ROUNDS,
            halloween, if (halloween) "halloween" else "", profile(),
        )
        deliver { SlashClient.onOpen(packet) }
    }

    private fun limitSeconds(roundNumber: Int): Int = when (mode) {
        // Easy slows down by correct picks, not rounds: 25 correct picks gives 10 − 2 = 8 s.
        MODE_EASY -> (START_SECONDS - correctPicks / EASY_CADENCE).coerceAtLeast(EASY_FLOOR)
        // Hard reaches its 1 s floor at round 90; Insane stops at 2 s from round 80.
        MODE_HARD -> (START_SECONDS - roundNumber / HARD_CADENCE).coerceAtLeast(HARD_FLOOR)
        else -> (START_SECONDS - roundNumber / INSANE_CADENCE).coerceAtLeast(INSANE_FLOOR)
    }

    private fun targetFor(roundNumber: Int): Int = when (mode) {
        MODE_INSANE -> {
            // Rounds 1–5 target Super Effective, 6–10 Normal, 11–15 Not Very Effective and 16–20
            // No Effect, then the cycle repeats. Round 40 falls in phase 7 (No Effect). After
            // round 40 the target changes every round: round 41 gives 8 % 4 = Super and round 42
            // gives Normal.
            val phase = if (roundNumber > INSANE_EVERY_ROUND_AFTER)
                7 + (roundNumber - INSANE_EVERY_ROUND_AFTER)
            else (roundNumber - 1) / INSANE_PHASE_ROUNDS
            INSANE_PHASES[phase % INSANE_PHASES.size]
        }
        else -> SUPER
    }

    /** One defending type deals its multiplier; two defending types compound them. */
    private fun effectiveness(attacking: String, defending: List<String>): Int {
        // An attacking type missing from the chart counts as normal damage.
        val row = CHART[attacking] ?: return NORMAL
        // For example, ground against fire and flying gives 2 × 0 = 0, so No Effect. Fire against
        // grass and water gives 2 × 0.5 = 1, so Normal. Ice against grass and dragon gives 4, so
        // Super.
        val product = defending.fold(1.0) { acc, def -> acc * (row[def] ?: 1.0) }
        return when {
            product == 0.0 -> NO_EFFECT
            product < 1.0 -> NOT_VERY
            product < 2.0 -> NORMAL
            else -> SUPER
        }
    }

    private fun rollRound(target: Int, optionCount: Int): Round? {
        val pool = PokemonSpecies.getImplemented()
            .filterNot { recent.contains(it.resourceIdentifier.toString()) }
            .ifEmpty { PokemonSpecies.getImplemented() }
        if (pool.isEmpty()) return null
        // A species can fail to yield a round for the target tier, so up to 40 random species are
        // tried before giving up.
        repeat(40) {
            val s = pool.random(rng)
            val r = generate(s, target, optionCount)
            if (r != null) return r
        }
        return null
    }

    private fun generate(species: Species, target: Int, optionCount: Int): Round? {
        // `distinct()` keeps a duplicated type from being multiplied twice in `effectiveness`.
        val types = species.standardForm.types.map { it.name.lowercase() }.distinct()
        if (types.isEmpty()) return null
        val eligible = MOVES.filter { effectiveness(it.typeName, types) == target }
        if (eligible.isEmpty()) return null
        val right = eligible.random(rng)
        // Decoys come only from the non-target tiers, so exactly one option matches the target;
        // the round fails if too few such moves exist.
        val decoys = MOVES.filterNot { effectiveness(it.typeName, types) == target }
            .shuffled(rng).take(optionCount - 1)
        if (decoys.size < optionCount - 1) return null
        val moves = (decoys + right).shuffled(rng)
        // The moves are distinct entries, so `indexOf(right)` finds the one correct slot after
        // shuffling.
        return Round(species.resourceIdentifier.toString(), types, moves, moves.indexOf(right), target)
    }

    /**
     * Falls back to the part of the id after the first colon, or to the whole id if it has no
     * colon.
     */
    private fun speciesName(id: String): String =
        PokemonSpecies.getImplemented().firstOrNull { it.resourceIdentifier.toString() == id }?.name
            ?: id.substringAfter(':')

    /**
     * `unlocked` is sent for both Hard and Insane; `toList()` copies the record arrays into the
     * packet.
     */
    private fun profile(): SlashProfile =
        SlashProfile(
            unlocked, unlocked, HARD_UNLOCK, INSANE_UNLOCK,
            bestScores.toList(), furthestRounds.toList(), bestCombos.toList(),
            (MODE_EASY..MODE_INSANE).map { mockBoard(it) },
        )

    /** Leaderboard rows keyed by a stable per-name uuid, so each name holds its own row. */
    private fun mockBoard(mode: Int): List<SlashLeaderboardRow> {
        val names = listOf(
            "SketchPainter", "BobbinForApplins", "x_PaintBrush_x", "Smeargle", "Ash",
            "MistyWaterflower99", "Brock", "TypeChartEnjoyer", "Jo", "KoffingCough",
        )
        // The third value is `furthest × 3 + (9 − i) × 7`; for example, the first Easy row gives
        // 180 × 3 + 63 = 603.
        val scale = when (mode) { MODE_EASY -> 1.0; MODE_HARD -> 0.6; else -> 0.3 }
        return names.mapIndexed { i, name ->
            val furthest = ((180 - i * 15) * scale).toInt().coerceAtLeast(1)
            SlashLeaderboardRow(
                UUID.nameUUIDFromBytes("OfflinePlayer:$name".toByteArray()),
                name,
                furthest,
                (furthest * 0.6).toInt(),
                furthest * 3 + (9 - i) * 7,
            )
        }
    }

    /**
     * Holds one rolled round, where `target` is the tier the correct move deals against
     * `typeNames`.
     */
    private class Round(
        val speciesId: String,
        val typeNames: List<String>,
        val moves: List<SlashMoveEntry>,
        val correctIndex: Int,
        val target: Int,
    ) {
        /**
         * The tier is recomputed from the chart on each call, using the same lowercase type names
         * that `generate` matched against.
         */
        fun effectivenessOf(index: Int): Int = SlashMock.effectiveness(moves[index].typeName, typeNames)
    }
}
