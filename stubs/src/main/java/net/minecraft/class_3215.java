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

    private final java.util.Map<class_1923, class_2487> savedChunks = new java.util.HashMap<>();
    private final class_6830 chunkScanner = (pos, visitor) -> {
        class_2487 saved = savedChunks.get(pos);
        if (saved != null) visitor.collect(saved);
        return java.util.concurrent.CompletableFuture.completedFuture(null);
    };

    /** Reads saved chunks from disk. */
    public class_6830 method_39777() {
        return chunkScanner;
    }

    /** The host's side: a chunk saved on disk, as its tag. */
    public void saveChunk(class_1923 pos, class_2487 tag) {
        savedChunks.put(pos, tag);
    }
}
