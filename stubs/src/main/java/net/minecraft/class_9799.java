// Stand-in for Minecraft's class_9799 (a native buffer allocation): only the members this mod calls.
package net.minecraft;

public class class_9799 implements AutoCloseable {
    private final int capacity;
    private boolean closed;

    public class_9799(int capacity) {
        this.capacity = capacity;
    }

    @Override
    public void close() {
        closed = true;
    }
}
