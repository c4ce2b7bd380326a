// Stand-in for Sodium's NativeBuffer (off-heap memory holding mesh data): only the members this mod
// calls.
package net.caffeinemc.mods.sodium.client.util;

public class NativeBuffer {
    private final int length;

    public NativeBuffer(int length) {
        this.length = length;
    }

    /** The size in bytes. */
    public int getLength() {
        return length;
    }
}
