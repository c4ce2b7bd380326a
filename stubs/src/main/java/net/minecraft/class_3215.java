// Stand-in for Minecraft's class_3215 (the server world's chunk manager): only the members this mod calls.
package net.minecraft;

public class class_3215 {
    private final class_3218 level;
    private final java.util.Map<Long, class_2818> chunks = new java.util.HashMap<>();

    public class_3215(class_3218 level) {
        this.level = level;
    }

    /** The chunk at the chunk coordinates: every chunk of the stand-in world is loaded. */
    public class_2818 method_21730(int x, int z) {
        return chunks.computeIfAbsent(((long) x << 32) | (z & 0xffffffffL), key -> new class_2818(level, x, z));
    }

    private final class_3227 lightingProvider = new class_3227();
    private final class_2794 generator = new class_2794();

    public class_3227 method_17293() {
        return lightingProvider;
    }

    public class_2794 method_12129() {
        return generator;
    }
}
