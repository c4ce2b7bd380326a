/*
 * Each travel end is the track width minus the width of the moving element. For the normal bar,
 * 248 − 44 = 204.
 */
package com.dorsalio.deltaclient.fishing

/** Shared Cobblemon HUD track geometry. */
object FishingTrackGeometry {
  const val X_INSET = 4
  const val WIDTH = 248
  const val FISH_WIDTH = 16
  const val NORMAL_BAR_WIDTH = 44
  const val BIG_BAR_WIDTH = 66

  const val FISH_TRAVEL_END = WIDTH - FISH_WIDTH
  const val NORMAL_BAR_TRAVEL_END = WIDTH - NORMAL_BAR_WIDTH
  const val BIG_BAR_TRAVEL_END = WIDTH - BIG_BAR_WIDTH
}
