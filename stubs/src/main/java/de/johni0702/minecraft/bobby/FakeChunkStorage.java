// Stand-in for Bobby's FakeChunkStorage (the on-disk store of cached chunks under one directory):
// only the members this mod calls. One store per directory; it keeps the chunk tags saved to it.
package de.johni0702.minecraft.bobby;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.class_1923;
import net.minecraft.class_2487;

public class FakeChunkStorage {
    private static final Map<Path, FakeChunkStorage> STORES = new HashMap<>();
    private final Path directory;
    private final Map<Long, class_2487> chunks = new ConcurrentHashMap<>();

    private FakeChunkStorage(Path directory) {
        this.directory = directory;
    }

    /** The store of the directory. */
    public static synchronized FakeChunkStorage getFor(Path directory, boolean writeable) {
        return STORES.computeIfAbsent(directory.toAbsolutePath().normalize(), FakeChunkStorage::new);
    }

    /** Saves a chunk's tag. */
    public void save(class_1923 pos, class_2487 tag) {
        chunks.put(pos.method_8324(), tag);
    }

    /** The saved tag of a chunk, if any. */
    public CompletableFuture<Optional<class_2487>> loadTag(class_1923 pos) {
        return CompletableFuture.completedFuture(Optional.ofNullable(chunks.get(pos.method_8324())));
    }
}
