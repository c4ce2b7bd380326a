/*
 * Turns a per-frame stream of hand, head, forward and controller-axis readings into fishing
 * actions: a forward cast stroke in CAST mode or an upward hook flick in BITE mode. Each call to
 * sample puts a virtual rod tip 0.35 along the controller axis and judges every movement twice,
 * once in room space and once relative to the head, so walking or turning alone does not trigger.
 * A mode change, a first sample, or a jump in time or position re-seeds state through begin. A
 * history deque holding about 0.2 s of samples feeds the stroke checks, and every action clears it
 * and starts a cooldown.
 */
package com.dorsalio.deltaclient.vr;

import java.util.ArrayDeque;

/** Tip-relative rod motion detector. The same measurement serves both casting and bite reactions. */
public final class VrFishingMotion {
    public enum Mode { CAST, WAITING, BITE, DISABLED }
    public enum Action { NONE, CAST, HOOK }
    public record Vec(double x, double y, double z) {
        public Vec add(Vec other) { return new Vec(x + other.x, y + other.y, z + other.z); }
        public Vec subtract(Vec other) { return new Vec(x - other.x, y - other.y, z - other.z); }
        public Vec scale(double value) { return new Vec(x * value, y * value, z * value); }
        public double dot(Vec other) { return x * other.x + y * other.y + z * other.z; }
        /**
         * Nested Math.hypot avoids the overflow and underflow a plain sum of squares can hit.
         */
        public double length() { return Math.hypot(Math.hypot(x, y), z); }
        public boolean finite() { return Double.isFinite(x) && Double.isFinite(y) && Double.isFinite(z); }

        public Vec normalized() {
            double length = length();
            // Returns null rather than a unit vector when the vector is non-finite or at most 1e-6
            // long, so callers treat it as a missing direction.
            return finite() && Double.isFinite(length) && length > 1.0e-6 ? scale(1.0 / length) : null;
        }
    }

    /** Horizontal right axis of the head, plus the neutral roll angle of the controller. */
    public record TiltReference(Vec right, double neutralRadians) {}
    /**
     * Distance from the hand to the virtual rod tip along the normalized controller axis.
     */
    private static final double TIP_LENGTH = 0.35;
    /**
     * How long the tip must stay still before a cast arms by settling.
     */
    private static final double SETTLE_SECONDS = 0.18;
    /**
     * After begin, no cast can arm until this much time has passed.
     */
    private static final double WARMUP_SECONDS = 0.25;
    /**
     * Minimum gap after a CAST or HOOK before another arming or hook.
     */
    private static final double COOLDOWN_SECONDS = 0.45;
    private static final double HISTORY_SECONDS = 0.20;
    /**
     * A history sample must be at least this old before it can start a measured stroke.
     */
    private static final double STROKE_SECONDS = 0.04;

    /**
     * The pitch field holds the asin of the unit axis's y component, which is the controller's
     * elevation in radians, between -π/2 and π/2.
     */
    private record Sample(double time, Vec hand, Vec head, Vec axis, Vec tip, double pitch) {
        Vec relativeTip() { return tip.subtract(head); }
        Vec relativeHand() { return hand.subtract(head); }
    }

    private final ArrayDeque<Sample> history = new ArrayDeque<>();
    private Mode mode = Mode.DISABLED;
    /**
     * Last accepted sample. When it is null, the next valid call only seeds state.
     */
    private Sample previous;
    /**
     * Sample taken when BITE began; all bite rises are measured from it.
     */
    private Sample biteBaseline;
    /**
     * Horizontal direction a cast must travel along. It is refreshed while the tip is still and
     * locked when the cast arms.
     */
    private Vec castForward;
    private double warmupAt;
    /**
     * NaN means no still period is running.
     */
    private double settledAt = Double.NaN;
    /**
     * Negative infinity keeps the cooldown from blocking the first action.
     */
    private double actedAt = Double.NEGATIVE_INFINITY;
    private boolean castReady;
    /**
     * Limits BITE mode to one HOOK until begin runs again.
     */
    private boolean hookUsed;

    /**
     * Setting mode to DISABLED guarantees that the next valid sample goes through begin.
     */
    public void reset() {
        mode = Mode.DISABLED;
        previous = null;
        biteBaseline = null;
        castForward = null;
        history.clear();
        settledAt = Double.NaN;
        actedAt = Double.NEGATIVE_INFINITY;
        castReady = false;
        hookUsed = false;
    }

    public Action sample(double seconds, Mode requestedMode, Vec hand, Vec head, Vec forward, Vec axis) {
        // The axis becomes unit length, and forward is flattened to horizontal. Either one becomes
        // null if it cannot be normalized.
        axis = axis == null ? null : axis.normalized();
        forward = horizontal(forward);
        // Any invalid input wipes all state, so detection restarts from scratch once the data is
        // good again.
        if (!Double.isFinite(seconds) || requestedMode == null || requestedMode == Mode.DISABLED
                || hand == null || head == null || !hand.finite() || !head.finite() || axis == null || forward == null) {
            reset();
            return Action.NONE;
        }
        Vec tip = hand.add(axis.scale(TIP_LENGTH));
        if (!tip.finite()) {
            reset();
            return Action.NONE;
        }
        // The clamp keeps asin from returning NaN when rounding pushes the unit axis's y slightly
        // past ±1.
        Sample current = new Sample(seconds, hand, head, axis, tip, Math.asin(Math.max(-1, Math.min(1, axis.y))));
        Sample old = previous;
        // The first frame of a new mode only seeds state and can never act.
        if (requestedMode != mode || old == null) {
            begin(requestedMode, current, forward);
            return Action.NONE;
        }
        double elapsed = seconds - old.time;
        Vec handStep = current.hand.subtract(old.hand);
        Vec headStep = current.head.subtract(old.head);
        Vec tipStep = current.tip.subtract(old.tip);
        Vec relativeStep = current.relativeTip().subtract(old.relativeTip());
        // Treats a non-positive or over-0.15 s gap, or a per-frame jump over 0.75 for the hand or
        // head or over 0.80 for the tip, as a tracking break. Calling reset before begin also
        // restores actedAt.
        if (elapsed <= 0 || elapsed > 0.15 || handStep.length() > 0.75 || headStep.length() > 0.75
                || tipStep.length() > 0.80 || relativeStep.length() > 0.80) {
            reset();
            begin(requestedMode, current, forward);
            return Action.NONE;
        }
        previous = current;
        // WAITING only keeps continuity; its samples never enter the history.
        if (requestedMode == Mode.WAITING) return Action.NONE;
        history.addLast(current);
        // The tiny epsilon keeps a sample exactly 0.20 s old despite rounding.
        while (!history.isEmpty() && seconds - history.getFirst().time > HISTORY_SECONDS + 0.000001) {
            history.removeFirst();
        }

        if (requestedMode == Mode.CAST) {
            // Still means both the room tip speed and the head-relative tip speed are under 0.5
            // per second. For example, a 0.01 step over 0.011 s is about 0.91 per second, which
            // counts as moving.
            boolean stationary = tipStep.length() / elapsed < 0.50 && relativeStep.length() / elapsed < 0.50;
            if (stationary) castForward = forward;
            if (!castReady) {
                // Any movement ends the still period. The period's start is the previous sample's
                // time.
                if (!stationary) settledAt = Double.NaN;
                else if (Double.isNaN(settledAt)) settledAt = old.time;
                // Stillness keeps being tracked during warmup and cooldown, but arming waits.
                if (seconds - warmupAt < WARMUP_SECONDS || seconds - actedAt < COOLDOWN_SECONDS) {
                    return Action.NONE;
                }
                boolean settled = stationary && seconds - settledAt >= SETTLE_SECONDS;
                // The other way to arm is a windup: this frame moves back against forward by more
                // than 0.002 in both frames, and windingBack finds a full backward stroke.
                boolean windupStarted = !settled && tipStep.dot(forward) < -0.002
                        && relativeStep.dot(forward) < -0.002 && windingBack(current, forward);
                if (!settled && !windupStarted) return Action.NONE;
                // Arming restarts the history at this sample, so the forward stroke is measured
                // only from the armed point.
                castReady = true;
                castForward = forward;
                history.clear();
                history.addLast(current);
            }
            // Once armed, only frames moving more than 0.002 forward along castForward, in both
            // frames, are checked.
            if (tipStep.dot(castForward) <= 0.002 || relativeStep.dot(castForward) <= 0.002) {
                return Action.NONE;
            }
            // A cast needs a sample at least 0.04 s old with at least 0.14 forward travel, at
            // least 0.18 total travel, and a speed of at least 1.25 per second in both frames,
            // with the two displacements within about 41° (cosine 0.75). For example, 0.20 over
            // 0.1 s gives 2.0 per second and passes.
            for (Sample sample : history) {
                double dt = seconds - sample.time;
                if (dt < STROKE_SECONDS) continue;
                Vec total = current.tip.subtract(sample.tip);
                Vec relative = current.relativeTip().subtract(sample.relativeTip());
                double roomForward = total.dot(castForward);
                double relativeForward = relative.dot(castForward);
                if (roomForward >= 0.14 && relativeForward >= 0.14
                        && total.length() >= 0.18 && relative.length() >= 0.18
                        && total.length() / dt >= 1.25 && relative.length() / dt >= 1.25
                        && total.dot(relative) >= 0.75 * total.length() * relative.length()) {
                    actedAt = seconds;
                    castReady = false;
                    settledAt = Double.NaN;
                    history.clear();
                    return Action.CAST;
                }
            }
            return Action.NONE;
        }

        // BITE fires at most once per period, and only outside the cooldown.
        if (requestedMode != Mode.BITE || hookUsed || seconds - actedAt < COOLDOWN_SECONDS) return Action.NONE;
        double handRise = current.hand.y - biteBaseline.hand.y;
        double relativeHandRise = current.relativeHand().y - biteBaseline.relativeHand().y;
        double roomTipRise = current.tip.y - biteBaseline.tip.y;
        double relativeRise = current.relativeTip().y - biteBaseline.relativeTip().y;
        double pitchRise = current.pitch - biteBaseline.pitch;
        // A deliberate lift is either the hand rising 0.12 in both frames, or the rod pitching up
        // at least 18° while the tip rises 0.07 in both frames.
        boolean deliberate = (handRise >= 0.12 && relativeHandRise >= 0.12)
                || (pitchRise >= Math.toRadians(18) && roomTipRise >= 0.07 && relativeRise >= 0.07);
        // The tip must also be moving up in this frame.
        if (!deliberate || tipStep.y <= 0.002 || relativeStep.y <= 0.002) return Action.NONE;
        // A flick needs a sample at least 0.055 s old with the tip up at least 0.06 in both frames
        // at 0.55 per second or more. For example, 0.08 over 0.1 s is 0.8 per second.
        for (Sample sample : history) {
            double dt = seconds - sample.time;
            if (dt < 0.055) continue;
            double roomRise = current.tip.y - sample.tip.y;
            double tipOnlyRise = current.relativeTip().y - sample.relativeTip().y;
            if (roomRise >= 0.06 && tipOnlyRise >= 0.06
                    && roomRise / dt >= 0.55 && tipOnlyRise / dt >= 0.55) {
                hookUsed = true;
                actedAt = seconds;
                history.clear();
                return Action.HOOK;
            }
        }
        return Action.NONE;
    }

    /**
     * Mirrors the cast stroke test backwards: at least 0.14 back along forward at 0.60 per second
     * or more in both frames, with the same 0.75 cosine agreement.
     */
    private boolean windingBack(Sample current, Vec forward) {
        for (Sample sample : history) {
            double dt = current.time - sample.time;
            if (dt < STROKE_SECONDS) continue;
            Vec total = current.tip.subtract(sample.tip);
            Vec relative = current.relativeTip().subtract(sample.relativeTip());
            if (total.dot(forward) <= -0.14 && relative.dot(forward) <= -0.14
                    && total.length() / dt >= 0.60 && relative.length() / dt >= 0.60
                    && total.dot(relative) >= 0.75 * total.length() * relative.length()) return true;
        }
        return false;
    }

    /**
     * Leaves actedAt untouched, so a cooldown outlasts a mode change. The history restarts with
     * only this sample.
     */
    private void begin(Mode requested, Sample current, Vec forward) {
        mode = requested;
        previous = current;
        biteBaseline = requested == Mode.BITE ? current : null;
        castForward = forward;
        warmupAt = current.time;
        settledAt = Double.NaN;
        castReady = false;
        hookUsed = false;
        history.clear();
        history.add(current);
    }

    /** Captures the controller roll relative to the horizontal right axis. */
    public static TiltReference captureTilt(Vec controllerUp, Vec headForward) {
        // A null result here, for a vertical or invalid head forward, makes the method return
        // null.
        Vec forward = horizontal(headForward);
        controllerUp = controllerUp == null ? null : controllerUp.normalized();
        // Rejects a controller up axis that is too close to horizontal or points down.
        if (forward == null || controllerUp == null || controllerUp.y < 0.15) return null;
        // The horizontal forward rotated a quarter turn about the vertical. For example, forward
        // (0,0,1) gives (-1,0,0).
        Vec right = new Vec(-forward.z, 0, forward.x);
        // The roll is the atan2 of up's component along that horizontal vector over its vertical
        // component, so an upright controller gives 0.
        return new TiltReference(right, Math.atan2(controllerUp.dot(right), controllerUp.y));
    }

    /** Returns the signed tilt in [-1,1], with a 5-degree deadzone and 30-degree full-scale tilt. */
    public static double tilt(TiltReference reference, Vec controllerUp) {
        controllerUp = controllerUp == null ? null : controllerUp.normalized();
        if (reference == null || reference.right == null || !reference.right.finite()
                || !Double.isFinite(reference.neutralRadians) || controllerUp == null || controllerUp.y < 0.15) {
            return 0;
        }
        double angle = Math.atan2(controllerUp.dot(reference.right), controllerUp.y) - reference.neutralRadians;
        // Wraps the difference into (-π, π], so crossing ±π does not flip the full tilt.
        angle = Math.atan2(Math.sin(angle), Math.cos(angle));
        double deadzone = Math.toRadians(5);
        double range = Math.toRadians(30);
        // For example, 17.5° gives (17.5 − 5) / 25 = 0.5. Anything under 5° gives 0, and anything
        // past 30° gives 1.
        double magnitude = Math.max(0, Math.min(1, (Math.abs(angle) - deadzone) / (range - deadzone)));
        return Math.copySign(magnitude, angle);
    }

    /**
     * Drops y and normalizes; returns null for vertical, zero-length or non-finite input.
     */
    private static Vec horizontal(Vec value) {
        return value == null || !value.finite() ? null : new Vec(value.x, 0, value.z).normalized();
    }

}
