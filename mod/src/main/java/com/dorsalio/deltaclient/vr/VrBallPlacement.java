/*
 * Computes a uniform scale and a translation that fit an axis-aligned model bounding box to the VR
 * ball diameter. It returns null for non-finite, inverted or near-zero bounds.
 */
package com.dorsalio.deltaclient.vr;

/** Scales and centers a ball model's bounds to the VR ball diameter. */
public final class VrBallPlacement {
  public static final float FORWARD_METERS = 0.100f;
  public static final float DIAMETER_METERS = 0.200f;

  private VrBallPlacement() {}

  public record Fit(float scale, float translateX, float translateY, float translateZ) {}

  public static Fit fit(float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {
    if (!Float.isFinite(minX)
        || !Float.isFinite(minY)
        || !Float.isFinite(minZ)
        || !Float.isFinite(maxX)
        || !Float.isFinite(maxY)
        || !Float.isFinite(maxZ)
        || minX > maxX
        || minY > maxY
        || minZ > maxZ) {
      return null;
    }
    var size = Math.max(maxX - minX, Math.max(maxY - minY, maxZ - minZ));
    // The extent can overflow even for finite bounds; for example, -3e38 to 3e38 gives Infinity,
    // so it is checked again.
    if (!Float.isFinite(size) || size < 1.0e-5f) return null;
    // Scale uses the largest extent, and translation is 0.5 minus the box centre. For example,
    // bounds 0..2 on every axis give scale 0.1 and translation -0.5. Halving each bound before
    // adding keeps the centre finite.
    return new Fit(
        DIAMETER_METERS / size,
        0.5f - (minX * 0.5f + maxX * 0.5f),
        0.5f - (minY * 0.5f + maxY * 0.5f),
        0.5f - (minZ * 0.5f + maxZ * 0.5f));
  }
}
