package com.dorsalio.deltaclient.fishing

/**
 * Fishing tilt scheme: the tilt sign selects a direction
 * (negative = left, positive = right, 0 = neutral), with velocity
 * accelerated/decelerated toward the target at the given rate.
 */
object FishingTiltControl {
  data class Motion(val position: Float, val velocity: Float)

  fun step(
      position: Float,
      velocity: Float,
      tilt: Float?,
      maxPosition: Float,
      maxSpeed: Float,
      acceleration: Float,
  ): Motion {
    /**
     * Null or non-finite tilt counts as neutral, and the result is clamped to −1..1.
     */
    val input = tilt?.takeIf(Float::isFinite)?.coerceIn(-1f, 1f) ?: 0f
    /**
     * Neutral input stops at once instead of decelerating.
     */
    if (input == 0f) return Motion(position.coerceIn(0f, maxPosition), 0f)

    val targetVelocity = input * maxSpeed
    val nextVelocity =
        (velocity + (targetVelocity - velocity).coerceIn(-acceleration, acceleration))
            .coerceIn(-maxSpeed, maxSpeed)
    val nextPosition = position + nextVelocity
    return when {
      // Hitting either end zeroes velocity so the bar does not stick pushing into the wall.
      nextPosition <= 0f -> Motion(0f, 0f)
      nextPosition >= maxPosition -> Motion(maxPosition, 0f)
      else -> Motion(nextPosition, nextVelocity)
    }
  }
}
