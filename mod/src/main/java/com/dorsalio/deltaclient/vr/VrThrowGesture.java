/*
 * Detects a throw release from per-frame hand and head positions and reports the head-relative
 * hand velocity. sample appends each frame to a window of about 0.16 s, and a time gap or position
 * jump clears the window. Once the window spans 0.07 s, the newest frame is compared with the
 * oldest. A fast stroke that agrees between room and head-relative terms and is not aimed backward
 * returns true once and sets lastVelocity. It also empties the window, so the next throw needs
 * fresh samples.
 */
package com.dorsalio.deltaclient.vr;

import java.util.ArrayDeque;

/** Detects the release of a deliberate hand throw without treating whole-body motion as aim. */
public final class VrThrowGesture {
    public record Velocity(double x, double y, double z) {
        public double speed() { return VrThrowGesture.distance(x, y, z); }
    }

    private record Sample(double time, double handX, double handY, double handZ,
                          double headX, double headY, double headZ) {}

    private final ArrayDeque<Sample> samples = new ArrayDeque<>();
    private Velocity lastVelocity;

    public void reset() {
        samples.clear();
        lastVelocity = null;
    }

    public Velocity lastVelocity() {
        return lastVelocity;
    }

    public boolean sample(double time, double handX, double handY, double handZ,
                          double headX, double headY, double headZ,
                          double forwardX, double forwardY, double forwardZ) {
        // lastVelocity is non-null only directly after a call that returned true.
        lastVelocity = null;
        // A single sum catches any NaN or infinite input, because it makes the total non-finite.
        if (!Double.isFinite(time + handX + handY + handZ + headX + headY + headZ
                + forwardX + forwardY + forwardZ)) {
            reset();
            return false;
        }
        Sample previous = samples.peekLast();
        if (previous != null) {
            double dt = time - previous.time;
            double hmdDX = handX - previous.handX;
            double hmdDY = handY - previous.handY;
            double hmdDZ = handZ - previous.handZ;
            double gameDX = headX - previous.headX;
            double gameDY = headY - previous.headY;
            double gameDZ = headZ - previous.headZ;
            // Checks for a non-positive or over-0.15 s gap, or a jump over 0.75 in the hand, the
            // head, or their difference. Reset clears the window, and the current sample then
            // starts a new one.
            if (dt <= 0.0 || dt > 0.15 || distance(hmdDX, hmdDY, hmdDZ) > 0.75
                    || distance(gameDX, gameDY, gameDZ) > 0.75
                    || distance(hmdDX - gameDX, hmdDY - gameDY, hmdDZ - gameDZ) > 0.75) {
                reset();
            }
        }
        samples.addLast(new Sample(time, handX, handY, handZ, headX, headY, headZ));
        // Always keeps at least one sample, so the oldest sample is the window start.
        while (samples.size() > 1 && time - samples.peekFirst().time > 0.16) {
            samples.removeFirst();
        }
        Sample sample = samples.peekFirst();
        double dt = time - sample.time;
        // No decision is made until the window spans 0.07 s.
        if (dt < 0.07) return false;

        double dx = handX - sample.handX;
        double dy = handY - sample.handY;
        double dz = handZ - sample.handZ;
        // Subtracting the head's motion leaves only the hand's movement relative to the head.
        double relativeX = dx - (headX - sample.headX);
        double relativeY = dy - (headY - sample.headY);
        double relativeZ = dz - (headZ - sample.headZ);

        double aim = distance(forwardX, forwardY, forwardZ);
        // Forward need not be unit length, since the later projection divides by aim.
        if (!Double.isFinite(aim) || aim < 0.5) return false;

        double handLength = distance(dx, dy, dz);
        double relativeLength = distance(relativeX, relativeY, relativeZ);
        if (!isStroke(handLength, dt) || !isStroke(relativeLength, dt)) return false;
        double alignment = (dx * relativeX + dy * relativeY + dz * relativeZ)
                / (handLength * relativeLength);
        // The room and relative displacements must have a cosine of at least 0.65, about 49°.
        if (!Double.isFinite(alignment) || alignment < 0.65) return false;
        double forwardSpeed = (relativeX * forwardX + relativeY * forwardY + relativeZ * forwardZ)
                / (aim * relativeLength);
        // Rejects only strokes whose cosine with forward is below -0.10, that is, more than about
        // 96° away from it.
        if (!Double.isFinite(forwardSpeed) || forwardSpeed < -0.10) return false;

        // Velocity is the head-relative displacement over the whole window time.
        Velocity velocity = new Velocity(relativeX / dt, relativeY / dt, relativeZ / dt);
        if (!Double.isFinite(velocity.x) || !Double.isFinite(velocity.y) || !Double.isFinite(velocity.z)) {
            return false;
        }
        samples.clear();
        lastVelocity = velocity;
        return true;
    }

    /**
     * A stroke needs at least 0.20 of travel at 1.60 per second or more. For example, 0.24 over
     * 0.12 s is 2.0 per second and passes.
     */
    private static boolean isStroke(double displacement, double dt) {
        return displacement >= 0.20 && displacement / dt >= 1.60;
    }

    private static double distance(double x, double y, double z) {
        return Math.sqrt(x * x + y * y + z * z);
    }
}
