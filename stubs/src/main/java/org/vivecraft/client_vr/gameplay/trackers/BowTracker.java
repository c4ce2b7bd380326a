// Stand-in for Vivecraft's BowTracker (two-handed bow drawing): only the members this mod calls.
package org.vivecraft.client_vr.gameplay.trackers;

public class BowTracker {
    private boolean drawing;

    public boolean isDrawing() {
        return drawing;
    }

    // Host side.
    public void setDrawing(boolean value) {
        drawing = value;
    }
}
