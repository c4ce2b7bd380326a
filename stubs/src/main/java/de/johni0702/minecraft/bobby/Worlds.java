// Stand-in for Bobby's Worlds (one server's cache split into several worlds, each with its own store):
// only the members this mod calls. Each new world gets a store in a numbered subdirectory.
package de.johni0702.minecraft.bobby;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import net.minecraft.class_1923;
import net.minecraft.class_2487;

public class Worlds {
    private static final Map<Path, Worlds> ALL = new HashMap<>();
    private final Path directory;
    private int current;

    private Worlds(Path directory) {
        this.directory = directory;
    }

    public static synchronized Worlds getFor(Path directory) {
        return ALL.computeIfAbsent(directory.toAbsolutePath().normalize(), Worlds::new);
    }

    /** Starts a new world with its own store. */
    public void startNewWorld() {
        current++;
    }

    /** The current world's saved tag of a chunk. */
    public CompletableFuture<Optional<class_2487>> loadTag(class_1923 pos) {
        return FakeChunkStorage.getFor(directory.resolve(String.valueOf(current)), true).loadTag(pos);
    }
}
