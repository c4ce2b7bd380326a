package com.dorsalio.deltaclient.vr;

/** Maps a pressed stick deflection to one of four directions. */
public final class VrRealtimeStick {
    private boolean wasPressed;
    private boolean claimed;
    /** Set once the stick has returned to the centre; a direction fires only after that. */
    private boolean centered;
    private int hovered = -1;

    /** Returns 0..3 (forward, right, back, left) when the stick is pushed out after centring, otherwise -1. */
    public int sample(boolean nativePressed, boolean outside, float x, float y) {
        // Releasing clears everything, so the next press starts unclaimed.
        if (!nativePressed) {
            reset(false);
            return -1;
        }
        if (!wasPressed) {
            centered = false;
            // The press is claimed only if it starts with a target.
            claimed = outside;
        }
        wasPressed = true;
        hovered = -1;
        if (!claimed || !outside || !Float.isFinite(x) || !Float.isFinite(y)) {
            centered = false;
            return -1;
        }
        float magnitude = Math.max(Math.abs(x), Math.abs(y));
        // Small deflections count as centred; a direction needs at least 0.65.
        if (magnitude <= 0.25F) {
            centered = true;
            return -1;
        }
        // Between 0.25 and 0.65 is a dead band that neither centres nor selects.
        if (magnitude < 0.65F) return -1;
        // The dominant axis wins; ties go to forward or back.
        hovered = Math.abs(y) >= Math.abs(x) ? (y > 0.0F ? 0 : 2) : (x > 0.0F ? 1 : 3);
        // Only one direction fires per return to centre.
        if (!centered) return -1;
        centered = false;
        return hovered;
    }

    public void reset(boolean held) {
        // Keeps the pressed state so a continuing press is not treated as a new one.
        wasPressed = held;
        claimed = false;
        centered = false;
        hovered = -1;
    }

    public boolean claimed() { return claimed; }
    public int hovered() { return hovered; }
}
