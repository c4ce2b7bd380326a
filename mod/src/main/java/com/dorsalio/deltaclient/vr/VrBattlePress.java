package com.dorsalio.deltaclient.vr;

/** One action emits one click at the rising digital edge. */
public final class VrBattlePress {
  private boolean wasDown;
  private boolean claimed;

  /** Returns true once when an eligible press begins. */
  public boolean sample(Boolean down, boolean begin) {
    // A null state means unknown; treating it as held prevents a press firing when the state later
    // reads as down.
    if (down == null) {
      wasDown = true; // Unknown state counts as held, so it cannot start a press.
      return false;
    }
    if (!down) {
      wasDown = false;
      claimed = false;
      return false;
    }
    // A press needs both a rising edge and an eligible begin; a held button that becomes eligible
    // later never fires.
    boolean press = !wasDown && begin;
    wasDown = true;
    if (press) claimed = true;
    return press;
  }

  /** Resets to the current held state without claiming an already-held press. */
  public void reset(Boolean down) {
    // Null is treated as held, so a button already down at reset cannot fire until released and
    // pressed again.
    wasDown = down == null || down;
    claimed = false;
  }

  public boolean claimed() {
    return claimed;
  }
}
