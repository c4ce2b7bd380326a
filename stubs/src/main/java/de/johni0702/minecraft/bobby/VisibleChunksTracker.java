// Stand-in for Bobby's VisibleChunksTracker (which chunks lie within view): only the members this mod
// calls.
package de.johni0702.minecraft.bobby;

public class VisibleChunksTracker {
    public VisibleChunksTracker() {
    }
}
