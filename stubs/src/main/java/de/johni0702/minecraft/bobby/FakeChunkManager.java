// Stand-in for Bobby's FakeChunkManager (loads cached chunks into a client world and saves real
// ones): only the members this mod calls.
package de.johni0702.minecraft.bobby;

import it.unimi.dsi.fastutil.longs.Long2LongMap;
import it.unimi.dsi.fastutil.longs.Long2LongOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.class_1923;
import net.minecraft.class_2487;
import net.minecraft.class_2818;
import net.minecraft.class_631;
import net.minecraft.class_638;

public class FakeChunkManager {
    /** Saves a loaded chunk to the cache (nothing is kept here); supplies the chunk. */
    public Supplier<class_2818> save(class_2818 chunk) {
        return () -> chunk;
    }

    private static final ExecutorService saveExecutor = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "bobby-save");
        thread.setDaemon(true);
        return thread;
    });
    private final class_638 world;
    private Worlds worlds;
    private FakeChunkStorage storage;
    private final List<Function<class_1923, CompletableFuture<Optional<class_2487>>>> storages = new ArrayList<>();
    private final Long2ObjectMap<class_2818> fakeChunks = new Long2ObjectOpenHashMap<>();
    private final Long2ObjectMap<Object> loadingJobs = new Long2ObjectOpenHashMap<>();
    private final Long2ObjectMap<Object> fingerprintJobs = new Long2ObjectOpenHashMap<>();
    private final Long2LongMap toBeUnloaded = new Long2LongOpenHashMap();
    private final Deque<Object> unloadQueue = new ArrayDeque<>();
    private VisibleChunksTracker chunkTracker = new VisibleChunksTracker();

    /** The manager of the world's cache. */
    public FakeChunkManager(class_638 world, class_631 chunkManager) {
        this.world = world;
    }

    /** Loads cached chunks around the player. */
    public void update(boolean loadNew, BooleanSupplier shouldContinue, int loadDistance) {
    }

    /** Records a chunk's fingerprint. */
    public void fingerprint(class_2818 chunk) {
    }

    /** Whether a cached chunk should be shown at the position. */
    public boolean shouldBeLoaded(int x, int z) {
        return true;
    }

    /** The cached chunk shown at the position, or null. */
    public class_2818 getChunk(int x, int z) {
        return fakeChunks.get(class_1923.method_8331(x, z));
    }

    /** Unloads the cached chunk at the position; whether there was one. */
    public boolean unload(int x, int z, boolean unregister) {
        return fakeChunks.remove(class_1923.method_8331(x, z)) != null;
    }
}
