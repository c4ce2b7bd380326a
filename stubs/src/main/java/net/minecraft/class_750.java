// Stand-in for Minecraft's class_750 (the block buffer allocations of one section build): only the
// members this mod calls.
package net.minecraft;

public class class_750 implements AutoCloseable {
    private boolean closed;

    /** Frees the allocations. */
    @Override
    public void close() {
        closed = true;
    }

    /** Whether the allocations were freed. */
    public boolean isClosed() {
        return closed;
    }
}
