/*
 * Wraps a VrThrowGesture detector with timing gates. A throw is reported only after a warmup since
 * tracking (re)started, a period of low hand speed, and a cooldown since the last reported throw.
 * Each sample is compared with the previous one, and non-finite input or a too-large gap or jump
 * resets all state. While waiting for rest the detector is not fed. Once the hand settles, the
 * detector is reset and then fed every sample until it fires. A fired throw whose latest hand step
 * points against its velocity is discarded; otherwise the state returns to waiting for rest.
 */
package com.dorsalio.deltaclient.vr;

/**
 * Reports a capture throw only after the hand has come to rest following the
 * warmup and the cooldown of the previous throw.
 */
public final class VrCaptureGesture {
  private static final double WARMUP_SECONDS = 0.250;
  private static final double COOLDOWN_SECONDS = 0.350;
  private static final double SETTLE_SECONDS = 0.200;
  private static final double SETTLE_SPEED = 0.50;
  private final VrThrowGesture detector = new VrThrowGesture();
  private Sample previous;
  private double warmupAt = Double.NaN;
  private double thrownAt = Double.NEGATIVE_INFINITY;
  private double settledAt = Double.NaN;
  private boolean waitingForRest = true;

  private record Sample(double time, double handX, double handY, double handZ,
                        double headX, double headY, double headZ) {}

  public void reset() {
    previous = null;
    warmupAt = Double.NaN;
    settledAt = Double.NaN;
    thrownAt = Double.NEGATIVE_INFINITY;
    waitingForRest = true;
    detector.reset();
  }

  /** Returns a throw only after sustained rest, outside the throw cooldown. */
  public VrThrowGesture.Velocity sample(double time,
      double handX, double handY, double handZ,
      double headX, double headY, double headZ,
      double forwardX, double forwardY, double forwardZ) {
    // Summing the inputs lets one check catch any NaN or infinity, since either propagates into
    // the sum.
    if (!Double.isFinite(
        time + handX + handY + handZ + headX + headY + headZ
            + forwardX + forwardY + forwardZ)) {
      reset();
      return null;
    }
    var sample = new Sample(time, handX, handY, handZ, headX, headY, headZ);
    var before = previous;
    double dx = 0, dy = 0, dz = 0, rawX = 0, rawY = 0, rawZ = 0, deltaTime = 0;
    if (before != null) {
      deltaTime = time - before.time;
      dx = handX - before.handX;
      dy = handY - before.handY;
      dz = handZ - before.handZ;
      double headMotionX = headX - before.headX;
      double headMotionY = headY - before.headY;
      double headMotionZ = headZ - before.headZ;
      rawX = dx - headMotionX;
      rawY = dy - headMotionY;
      rawZ = dz - headMotionZ;
      // A time step that is not positive or exceeds 0.150 s counts as a tracking break. So does a
      // step over 0.75 for the hand, the head or the head-relative hand. Reset clears the history,
      // so this sample restarts the warmup.
      if (deltaTime <= 0 || deltaTime > 0.150
          || length(dx, dy, dz) > 0.75
          || length(headMotionX, headMotionY, headMotionZ) > 0.75
          || length(rawX, rawY, rawZ) > 0.75) {
        reset();
        before = null;
      }
    }
    previous = sample;
    if (before == null) {
      warmupAt = time;
      return null;
    }
    if (waitingForRest) {
      // Settling needs both room and head-relative hand speed below 0.50 per second; for example,
      // a 0.005 step over 0.011 s is about 0.45 and passes. settledAt takes the previous sample's
      // time, so rest counts from the start of the slow step.
      boolean settled = length(dx, dy, dz) / deltaTime < SETTLE_SPEED
          && length(rawX, rawY, rawZ) / deltaTime < SETTLE_SPEED;
      if (!settled) {
        settledAt = Double.NaN;
      } else if (Double.isNaN(settledAt)) {
        settledAt = before.time;
      }
      if (!settled
          || time - warmupAt < WARMUP_SECONDS
          || time - settledAt < SETTLE_SECONDS
          || time - thrownAt < COOLDOWN_SECONDS) return null;
      waitingForRest = false;
      settledAt = Double.NaN;
      // Start detection fresh from the rest point.
      detector.reset();
    }
    if (!detector.sample(time, handX, handY, handZ, headX, headY, headZ,
        forwardX, forwardY, forwardZ)) return null;
    var velocity = detector.lastVelocity();
    // Each dot product divided by speed is the step's length along the throw direction. A step
    // more than 0.005 backwards in either frame rejects the throw.
    if ((dx * velocity.x() + dy * velocity.y() + dz * velocity.z()) / velocity.speed() < -0.005
        || (rawX * velocity.x() + rawY * velocity.y() + rawZ * velocity.z()) / velocity.speed() < -0.005) {
      // Reject when the latest hand motion runs against the throw direction,
      // either in room space or relative to the head.
      detector.reset();
      return null;
    }
    // thrownAt starts the cooldown, and waitingForRest stops feeding the detector until the hand
    // settles again.
    thrownAt = time;
    waitingForRest = true;
    settledAt = Double.NaN;
    return velocity;
  }

  private static double length(double x, double y, double z) {
    return Math.sqrt(x * x + y * y + z * z);
  }
}
