/*
 * Declares the closed set of pinball game events as one sealed interface. Events that carry data
 * are data classes, so two events with equal fields compare equal. Events with no payload are data
 * objects, each a single shared instance. Since every subtype is declared here, a `when` over a
 * PinballEvent can cover all cases without an else branch.
 */
package com.dorsalio.deltaclient.gui.pinball

sealed interface PinballEvent {
    /**
     * Hit and award events pair an id or amount with Float x and y coordinates. Bumper, slingshot
     * and ball ids are Int, while target and sensor ids are String.
     */
    data class BumperHit(val id: Int, val x: Float, val y: Float) : PinballEvent
    data class SlingshotHit(val id: Int, val x: Float, val y: Float) : PinballEvent
    data class SpinnerTick(val rate: Float) : PinballEvent
    data class TargetHit(val id: String, val x: Float, val y: Float) : PinballEvent
    data class SensorCrossed(val id: String, val ballId: Int) : PinballEvent
    data class RampEntered(val ballId: Int) : PinballEvent
    data class RampMade(val ballId: Int) : PinballEvent
    data class ScoopCaptured(val ballId: Int) : PinballEvent
    data class WildHit(val ballId: Int, val x: Float, val y: Float) : PinballEvent

    data class WallThunk(val speed: Float) : PinballEvent
    data class FlipperFlipped(val left: Boolean) : PinballEvent
    /**
     * Because auto defaults to false, BallLaunched(c) and BallLaunched(c, false) are equal.
     */
    data class BallLaunched(val charge: Float, val auto: Boolean = false) : PinballEvent
    data class NudgeUsed(val dir: Int) : PinballEvent
    /**
     * Being a data object, Tilted's toString prints just its name, and it holds no fields.
     */
    data object Tilted : PinballEvent
    data class BallDrained(val ballId: Int) : PinballEvent

    /**
     * Points are Long, the same type as Jackpot, SuperJackpot, GameOver score and BonusCounted
     * bonus.
     */
    data class ScoreAward(val points: Long, val x: Float, val y: Float) : PinballEvent
    data class ComboTier(val tier: Int) : PinballEvent
    data object DeltaCombo : PinballEvent
    data class SkillShot(val laneIndex: Int) : PinballEvent
    data class CatchLetter(val count: Int) : PinballEvent
    data object CatchLit : PinballEvent
    data class EvoSetComplete(val multiplier: Int) : PinballEvent

    data class CatchModeStart(val species: String, val shiny: Boolean) : PinballEvent
    data class CatchProgress(val remaining: Int, val x: Float, val y: Float) : PinballEvent

    data class CatchSuccess(val species: String, val shiny: Boolean, val newEntry: Boolean) : PinballEvent
    data class CatchFailed(val species: String) : PinballEvent
    data class EvolutionModeStart(val species: String) : PinballEvent
    data class EvolutionShard(val remaining: Int) : PinballEvent
    data class EvolutionComplete(val fromSpecies: String, val toSpecies: String) : PinballEvent
    data class EvolutionFailed(val species: String) : PinballEvent

    data class LockLit(val locked: Int) : PinballEvent
    data class BallLocked(val locked: Int) : PinballEvent
    data class MultiballStart(val balls: Int) : PinballEvent
    data object MultiballEnd : PinballEvent
    data class Jackpot(val value: Long) : PinballEvent
    data class SuperJackpot(val value: Long) : PinballEvent
    data object JackpotRelit : PinballEvent

    data object ExtraBall : PinballEvent
    data object SaverUsed : PinballEvent
    data class TiltWarning(val meter: Float) : PinballEvent

    // Lifecycle.
    data object GameStarted : PinballEvent
    data class BallOver(val ballNumber: Int) : PinballEvent
    data class GameOver(val score: Long, val newHighScore: Boolean) : PinballEvent
    /**
     * The bonus and its multiplier travel as separate fields, and nothing here multiplies them.
     */
    data class BonusCounted(val bonus: Long, val multiplier: Int) : PinballEvent
}
