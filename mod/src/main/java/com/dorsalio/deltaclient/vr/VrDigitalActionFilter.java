package com.dorsalio.deltaclient.vr;

/**
 * Hides a digital action's state while it is claimed and resumes afterwards
 * without emitting a spurious change.
 */
public final class VrDigitalActionFilter {
  private boolean initialized;
  private boolean effectiveDown;
  private boolean claimed;
  private boolean inverted;
  private boolean releasePending;
  private boolean physicalClaim;

  public record State(boolean down, boolean changed) {}

  /** Keeps a claim from a capture until the physical button is released. */
  public State samplePhysical(boolean physicalDown, boolean physicalChanged,
      boolean replacement, Boolean grip) {
    // A replacement claim sticks until the grip reads released; a null grip leaves the claim
    // unchanged.
    if (replacement) physicalClaim = true;
    else if (Boolean.FALSE.equals(grip)) physicalClaim = false;
    return sample(physicalDown, physicalChanged, physicalClaim);
  }

  public State sample(boolean physicalDown, boolean physicalChanged, boolean capture) {
    if (!initialized) {
      initialized = true;
      // The first sample seeds the previous state so a reported change on it is passed through as
      // a change.
      effectiveDown = physicalChanged ? !physicalDown : physicalDown;
    }
    if (claimed && !capture) {
      releasePending = true;
    } else if (releasePending && !capture) {
      // After a claim ends, the difference between physical and reported state is stored as an
      // inversion, so output continues without a jump until the physical button toggles.
      inverted = physicalDown != effectiveDown;
      releasePending = false;
    } else if (inverted && physicalChanged && !capture) {
      inverted = false;
    }
    if (capture) releasePending = false;
    // While claimed and for one sample after, the reported state stays frozen at its last value.
    boolean down = capture || releasePending ? effectiveDown : physicalDown != inverted;
    var state = new State(down, down != effectiveDown);
    effectiveDown = down;
    claimed = capture;
    return state;
  }
}
