/*
 * Finds Bobby's on-disk chunk cache for portal previews and reads it asynchronously. Cache
 * directories are indexed by a scope key, a SHA-256 of the connected host, a server name and a
 * dimension, in an index file that one daemon IO thread loads, updates and reads, while
 * BobbyCacheReader performs the terrain reads. request and requestTile deduplicate calls through
 * small maps, and every task captures the epoch when it is submitted and yields null once
 * resetConnection has advanced it. INDEX and indexLoaded are only touched inside IO tasks; the
 * request maps only in the public methods. Nothing runs unless the bobby mod with the exact
 * supported version string is loaded.
 */
package com.dorsalio.deltaclient.ultraportal.bobby;

import com.dorsalio.deltaclient.ultraportal.PortalPreviewLevel;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1923;
import net.minecraft.class_1959;
import net.minecraft.class_2338;
import net.minecraft.class_2378;
import net.minecraft.class_2874;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_642;
import net.minecraft.class_7924;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class BobbyPortalCache {
    public static final int TILE_CHUNKS = 4;
    private static final Logger LOGGER = LoggerFactory.getLogger("DeltaPortalCache");
    /**
     * True only when the bobby mod is present and its version string matches exactly; any other
     * version disables every cache read.
     */
    private static final boolean SUPPORTED = FabricLoader.getInstance().getModContainer("bobby")
            .map(mod -> mod.getMetadata().getVersion().getFriendlyString().equals("5.2.4+mc1.21"))
            .orElse(false);
    private static final class_2960 ACTION_CHANNEL =
            class_2960.method_60655("deltaclient", "ultra_portal_action");
    /**
     * One daemon thread with a queue of 12; when it is full, execute throws
     * RejectedExecutionException, and each caller either drops the task or completes its future.
     * With a single thread, index loading, index writes and reads never overlap.
     */
    private static final ThreadPoolExecutor IO = new ThreadPoolExecutor(
            1, 1, 30L, TimeUnit.SECONDS, new ArrayBlockingQueue<>(12),
            task -> {
                Thread thread = new Thread(task, "delta-portal-cache");
                thread.setDaemon(true);
                return thread;
            });
    /**
     * Maps scope keys to cache directories relative to cacheRoot; filled lazily by loadIndex.
     */
    private static final Properties INDEX = new Properties();
    private static final BobbyDimensionTypes DIMENSION_TYPES = new BobbyDimensionTypes();
    private static final BobbyCacheVersions VERSIONS = new BobbyCacheVersions();
    private static boolean indexLoaded;
    private static final Map<Request, CachedRequest> REQUESTS = new LinkedHashMap<>();
    private static final Map<TileRequest, CompletableFuture<CachedPortalRegion>> TILE_REQUESTS = new LinkedHashMap<>();
    /**
     * Up to eight recently seen portal centres, oldest first.
     */
    private static final Deque<class_2338> PORTALS = new ArrayDeque<>();
    /**
     * Advanced on every reset; IO tasks compare it with the value captured at submission to
     * discard stale work.
     */
    private static volatile long epoch;
    static final Object CACHE_LIFECYCLE = new Object();
    private static volatile String serverIdentity;
    /**
     * System.nanoTime of the last reset, the start of useLegacyCache's two-second grace period.
     */
    private static long connectionStarted = System.nanoTime();

    private BobbyPortalCache() {
    }

    public static boolean isAvailable() {
        return SUPPORTED;
    }

    public static int renderDistanceChunks() {
        // The option value read through field_1690, never below 2 chunks.
        return Math.max(2, class_310.method_1551().field_1690.method_42503().method_41753());
    }

    public static long epoch() {
        return epoch;
    }

    @Nullable
    public static String serverIdentity() {
        return serverIdentity;
    }

    public static PortalCacheWatch watchDestination(String server, String dimension) {
        return VERSIONS.watch(indexKey(server, dimension));
    }

    @Nullable
    public static class_2874 cachedDimensionType(String server, String dimension) {
        return DIMENSION_TYPES.get(indexKey(server, dimension));
    }

    /**
     * Changes memory first and queues a disk write only when the value actually changed. load
     * before save merges entries already on disk. If the queue is full the write is dropped, but
     * the store stays dirty, so the next loadIndex saves it.
     */
    public static void rememberDimensionType(String server, String dimension, class_2874 type) {
        if (!DIMENSION_TYPES.remember(indexKey(server, dimension), type)) {
            return;
        }
        Path root = cacheRoot();
        try {
            IO.execute(() -> {
                try {
                    DIMENSION_TYPES.load(root);
                    DIMENSION_TYPES.save(root);
                } catch (Exception error) {
                    LOGGER.warn("Cannot persist visited portal dimension type", error);
                }
            });
        } catch (RejectedExecutionException ignored) {
        }
    }

    /**
     * Null resets the whole connection. A name that is not 1 to 64 letters, digits, underscores or
     * hyphens is ignored without touching state. An accepted name is stored lowercased, clears the
     * request caches and, when supported, calls BobbyCacheReader.bindCurrentManager.
     */
    public static void setServerIdentity(@Nullable String server) {
        if (server == null) {
            resetConnection();
            return;
        }
        if (!server.matches("[a-zA-Z0-9_-]{1,64}")) {
            return;
        }
        serverIdentity = server.toLowerCase(Locale.ROOT);
        REQUESTS.clear();
        TILE_REQUESTS.clear();
        if (SUPPORTED) {
            BobbyCacheReader.bindCurrentManager();
        }
    }

    /**
     * Advancing the epoch makes queued and running IO tasks finish with null; the rest drops
     * per-connection state and restarts the grace-period clock.
     */
    public static void resetConnection() {
        synchronized (CACHE_LIFECYCLE) {
            epoch++;
        }
        VERSIONS.invalidateAll();
        serverIdentity = null;
        connectionStarted = System.nanoTime();
        REQUESTS.clear();
        TILE_REQUESTS.clear();
        PORTALS.clear();
    }

    /**
     * True when method_1496 says so, or once field_1724 is set, more than 2,000,000,000 ns (two
     * seconds) have passed since the last reset, and ACTION_CHANNEL cannot be sent.
     */
    public static boolean useLegacyCache() {
        class_310 mc = class_310.method_1551();
        if (mc.method_1496()) {
            return true;
        }
        return mc.field_1724 != null
                && System.nanoTime() - connectionStarted > 2_000_000_000L
                && !ClientPlayNetworking.canSend(ACTION_CHANNEL);
    }

    /**
     * Keeps the deque free of duplicates and ordered by recency: an equal position is removed and
     * re-added at the end, and anything past eight is dropped from the front.
     */
    public static void rememberPortal(class_2338 center) {
        if (!SUPPORTED || serverIdentity == null) {
            return;
        }
        class_2338 immutable = center.method_10062();
        PORTALS.remove(immutable);
        PORTALS.addLast(immutable);
        while (PORTALS.size() > 8) {
            PORTALS.removeFirst();
        }
    }

    /**
     * Hands the remembered portals to BobbyCacheReader.capture, then clears them and the request
     * caches so results from the old world are not reused.
     */
    public static void captureBeforeWorldChange() {
        if (SUPPORTED && serverIdentity != null && !PORTALS.isEmpty()) {
            BobbyCacheReader.capture(PORTALS);
        }
        PORTALS.clear();
        REQUESTS.clear();
        TILE_REQUESTS.clear();
    }

    public static void captureBeforeDisconnect() {
        captureBeforeWorldChange();
        if (SUPPORTED) {
            BobbyCacheReader.finishPendingSaves();
        }
    }

    /**
     * Resolves to null instead of failing when any check fails: unsupported, no world or a preview
     * world, no server identity, a bad server name or dimension id, a horizontal radius above 112,
     * or a centre beyond 30,000,000 on x or z. The horizontal radius is raised to at least 1 and
     * the vertical one clamped to 1..4096, so 0 and 5000 become 1 and 4096. Any Exception in the
     * task, or a full queue, also ends in null.
     */
    public static CompletableFuture<CachedPortalRegion> request(
            String server,
            String dimension,
            class_2338 center,
            int horizontalRadius,
            int verticalRadius) {
        class_310 mc = class_310.method_1551();
        if (!SUPPORTED || mc.field_1687 == null || mc.field_1687 instanceof PortalPreviewLevel
                || serverIdentity == null || !server.matches("[a-zA-Z0-9_-]{1,64}")) {
            return CompletableFuture.completedFuture(null);
        }
        class_2960 dimensionId = class_2960.method_12829(dimension);
        if (dimensionId == null) {
            return CompletableFuture.completedFuture(null);
        }
        int horizontal = Math.max(1, horizontalRadius);
        int vertical = Math.max(1, Math.min(4096, verticalRadius));
        if (horizontal > 112
                || Math.abs((long) center.method_10263()) > 30_000_000L
                || Math.abs((long) center.method_10260()) > 30_000_000L) {
            return CompletableFuture.completedFuture(null);
        }
        // The key holds the clamped radii, so calls differing only in out-of-range radii share one
        // entry.
        Request key = new Request(indexKey(server.toLowerCase(Locale.ROOT), dimension),
                center.method_10062(), horizontal, vertical);
        CachedRequest old = REQUESTS.get(key);
        long now = System.nanoTime();
        // Reuse a pending request, or a finished one younger than five seconds.
        if (old != null && (!old.future.isDone() || now - old.created < 5_000_000_000L)) {
            return old.future;
        }
        // The biome registry is fetched on the calling thread and passed into the task.
        class_2378<class_1959> biomes = mc.field_1687.method_30349().method_30530(class_7924.field_41236);
        Path root = cacheRoot();
        long requestedEpoch = epoch;
        CompletableFuture<CachedPortalRegion> future = new CompletableFuture<>();
        REQUESTS.put(key, new CachedRequest(now, future));
        // Bounds REQUESTS to 12 by dropping the earliest inserted keys; a dropped future still
        // completes but can no longer be reused.
        while (REQUESTS.size() > 12) {
            REQUESTS.remove(REQUESTS.keySet().iterator().next());
        }
        try {
            IO.execute(() -> {
                try {
                    loadIndex(root);
                    String relative = INDEX.getProperty(key.indexKey);
                    if (relative == null || requestedEpoch != epoch) {
                        future.complete(null);
                        return;
                    }
                    Path path = root.resolve(relative).normalize();
                    // Index values are normalized and must stay under root as an existing
                    // directory; a value like ../x resolves outside root and is rejected.
                    if (!path.startsWith(root) || !Files.isDirectory(path)) {
                        future.complete(null);
                        return;
                    }
                    // The supplier lets the read stop once the epoch moves; the result is checked
                    // again afterwards because a reset can land after the read returns.
                    CachedPortalRegion result = BobbyCacheReader.read(path, key.center,
                            horizontal, vertical, biomes, () -> requestedEpoch == epoch);
                    future.complete(requestedEpoch == epoch ? result : null);
                } catch (Exception error) {
                    LOGGER.debug("Cannot read cached portal terrain", error);
                    future.complete(null);
                }
            });
        } catch (RejectedExecutionException ignored) {
            future.complete(null);
        }
        return future;
    }

    /**
     * Unlike request, failures complete exceptionally: a full in-flight table or executor queue
     * fails at once, and read errors propagate unless the epoch moved or the caller cancelled.
     * Tile coordinates are bounded by 468,750; 468,750 × 4 × 16 equals 30,000,000, the bound
     * request puts on block coordinates.
     */
    public static CompletableFuture<CachedPortalRegion> requestTile(
            String server, String dimension, int tileX, int tileZ) {
        class_310 mc = class_310.method_1551();
        if (!SUPPORTED || mc.field_1687 == null || mc.field_1687 instanceof PortalPreviewLevel
                || serverIdentity == null || !server.matches("[a-zA-Z0-9_-]{1,64}")
                || class_2960.method_12829(dimension) == null
                || Math.abs((long) tileX) > 468_750L || Math.abs((long) tileZ) > 468_750L) {
            return CompletableFuture.completedFuture(null);
        }
        // Finished entries are pruned first, so only in-flight reads are shared and a repeat call
        // for a done tile starts a new read.
        TILE_REQUESTS.entrySet().removeIf(entry -> entry.getValue().isDone());
        TileRequest key = new TileRequest(indexKey(server.toLowerCase(Locale.ROOT), dimension), tileX, tileZ);
        CompletableFuture<CachedPortalRegion> old = TILE_REQUESTS.get(key);
        if (old != null) {
            return old;
        }
        // A 13th distinct in-flight tile fails with RejectedExecutionException instead of waiting.
        if (TILE_REQUESTS.size() >= 12) {
            return CompletableFuture.failedFuture(new RejectedExecutionException("Cached portal tile request limit reached"));
        }

        class_2378<class_1959> biomes = mc.field_1687.method_30349().method_30530(class_7924.field_41236);
        Path root = cacheRoot();
        long requestedEpoch = epoch;
        CompletableFuture<CachedPortalRegion> future = new CompletableFuture<>();
        TILE_REQUESTS.put(key, future);
        try {
            IO.execute(() -> {
                try {
                    // Checked before any disk access because the task may wait in the queue past a
                    // cancel or a reset.
                    if (future.isCancelled() || requestedEpoch != epoch) {
                        future.complete(null);
                        return;
                    }
                    loadIndex(root);
                    String relative = INDEX.getProperty(key.indexKey);
                    if (relative == null) {
                        future.complete(null);
                        return;
                    }
                    Path path = root.resolve(relative).normalize();
                    if (!path.startsWith(root) || !Files.isDirectory(path)) {
                        future.complete(null);
                        return;
                    }
                    CachedPortalRegion result = BobbyCacheReader.readTile(path, tileX, tileZ, biomes,
                            () -> requestedEpoch == epoch && !future.isCancelled());
                    future.complete(requestedEpoch == epoch ? result : null);
                } catch (Exception error) {
                    // A failure that follows a reset or cancel ends in null instead of being
                    // reported.
                    if (requestedEpoch == epoch && !future.isCancelled()) {
                        LOGGER.debug("Cannot read cached portal tile", error);
                        future.completeExceptionally(error);
                    } else {
                        future.complete(null);
                    }
                }
            });
        } catch (RejectedExecutionException error) {
            future.completeExceptionally(error);
        }
        return future;
    }

    /**
     * Forwards a storage write to BobbyCacheReader.noteWrite and VERSIONS.storageWrite, only when
     * supported.
     */
    public static void noteStorageWrite(Path path, class_1923 position) {
        if (SUPPORTED) {
            BobbyCacheReader.noteWrite(path, position);
            VERSIONS.storageWrite(path);
        }
    }

    /**
     * Moves a path under cacheRoot into a per-backend sibling of its top-level directory:
     * root/a/b/c with backend k becomes root/a__delta_ plus the SHA-256 hex of k, then /b/c. Paths
     * outside root, or naming only a top-level entry, throw IllegalArgumentException.
     */
    public static Path partitionPath(Path original, String backend) {
        Path root = cacheRoot();
        Path relative = root.relativize(original.toAbsolutePath().normalize());
        if (relative.getNameCount() < 2 || relative.startsWith("..")) {
            throw new IllegalArgumentException("Invalid Bobby cache path");
        }
        // Give each backend its own copy of the top-level cache directory.
        Path partition = root.resolve(relative.getName(0) + "__delta_" + hash(backend));
        return partition.resolve(relative.subpath(1, relative.getNameCount()));
    }

    /**
     * Queues an index update that maps the scope key to the path relative to root; paths outside
     * root are ignored, as is the update when the queue is full.
     */
    public static void recordPath(String server, String dimension, Path path) {
        Path root = cacheRoot();
        Path absolute = path.toAbsolutePath().normalize();
        if (!absolute.startsWith(root)) {
            return;
        }
        String key = indexKey(server, dimension);
        String relative = root.relativize(absolute).toString();
        try {
            IO.execute(() -> {
                try {
                    loadIndex(root);
                    // loadIndex runs first, so the rewritten file keeps entries from disk, and an
                    // unchanged value causes no write.
                    if (relative.equals(INDEX.getProperty(key))) {
                        return;
                    }
                    INDEX.setProperty(key, relative);
                    VERSIONS.record(key, absolute);
                    Files.createDirectories(root);
                    Path temporary = root.resolve("delta-portals-index.properties.tmp");
                    try (OutputStream out = Files.newOutputStream(temporary)) {
                        INDEX.store(out, "Visited Bobby cache paths scoped by proxy, backend, dimension; no remote terrain");
                    }
                    // Written to a temporary file and moved over the index, so the index is
                    // replaced only by a complete file.
                    Files.move(temporary, root.resolve("delta-portals-index.properties"), StandardCopyOption.REPLACE_EXISTING);
                } catch (Exception error) {
                    LOGGER.warn("Cannot persist Bobby portal cache index", error);
                }
            });
        } catch (RejectedExecutionException ignored) {
        }
    }

    private static Path cacheRoot() {
        // Absolute and normalized so the startsWith checks elsewhere compare paths in the same
        // form.
        return class_310.method_1551().field_1697.toPath().resolve(".bobby").toAbsolutePath().normalize();
    }

    private static String indexKey(String server, String dimension) {
        class_642 data = class_310.method_1551().method_1558();
        // The literal singleplayer stands in when method_1558 returns null; otherwise field_3761
        // is lowercased.
        String host = data == null ? "singleplayer" : data.field_3761.toLowerCase(Locale.ROOT);
        return scopedKey(host, server, dimension);
    }

    /**
     * Host, server and dimension are joined with newlines before hashing, so the key is always 64
     * lowercase hex characters. Only the first two are lowercased, so dimension ids that differ in
     * case give different keys.
     */
    static String scopedKey(String host, String server, String dimension) {
        return hash(host.toLowerCase(Locale.ROOT) + "\n"
                + server.toLowerCase(Locale.ROOT) + "\n" + dimension);
    }

    /**
     * SHA-256 of the UTF-8 bytes as lowercase hex; every Java platform must provide SHA-256, so
     * the AssertionError covers a case that cannot occur.
     */
    private static String hash(String value) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256")
                    .digest(value.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException error) {
            throw new AssertionError(error);
        }
    }

    /**
     * Runs on the IO thread before each index access. It first loads the dimension-type store and
     * saves it if dirty, retrying writes dropped earlier; an IOException there is only logged. The
     * index file is read once. A read error leaves indexLoaded false, so the next call tries
     * again. Indexed paths that resolve outside root stay in INDEX but are not passed to VERSIONS.
     */
    private static void loadIndex(Path root) throws IOException {
        try {
            DIMENSION_TYPES.load(root);
            if (DIMENSION_TYPES.isDirty()) {
                DIMENSION_TYPES.save(root);
            }
        } catch (IOException error) {
            LOGGER.warn("Cannot load visited portal dimension types", error);
        }
        if (indexLoaded) {
            return;
        }
        Path file = root.resolve("delta-portals-index.properties");
        Properties loaded = new Properties();
        if (Files.isRegularFile(file)) {
            try (InputStream in = Files.newInputStream(file)) {
                loaded.load(in);
            }
        }
        INDEX.putAll(loaded);
        for (String key : INDEX.stringPropertyNames()) {
            Path path = root.resolve(INDEX.getProperty(key)).normalize();
            if (path.startsWith(root)) {
                VERSIONS.record(key, path);
            }
        }
        indexLoaded = true;
    }

    /**
     * Record equality lets calls with the same scope, centre and clamped radii share one REQUESTS
     * entry.
     */
    private record Request(String indexKey, class_2338 center, int horizontal, int vertical) {
    }

    private record TileRequest(String indexKey, int x, int z) {
    }

    /**
     * created is the System.nanoTime of submission, measured against the five-second reuse window.
     */
    private record CachedRequest(long created, CompletableFuture<CachedPortalRegion> future) {
    }
}
