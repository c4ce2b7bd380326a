/*
 * Reads the chunk cache that the fake chunk storage keeps on disk and turns it into
 * CachedPortalRegion snapshots of blocks, biomes and light. readBounds is reached through read or
 * readTile. It lists a storage root and its numbered subdirectories into a Directory, finds which
 * of them hold each chunk's region file, and decodes each chunk through decoded, keeping the copy
 * with the highest age tag. Directory listings and decoded chunks live in bounded LRU maps that
 * are cleared when BobbyPortalCache's epoch changes, expire after a time, and are rechecked
 * against the write sequences that noteWrite records. capture and finishPendingSaves push loaded
 * chunks around given centers into storage and wait for those saves.
 */
package com.dorsalio.deltaclient.ultraportal.bobby;

import com.mojang.serialization.Codec;
import com.dorsalio.deltaclient.ultraportal.PortalPreviewLevel;

import de.johni0702.minecraft.bobby.FakeChunk;
import de.johni0702.minecraft.bobby.FakeChunkManager;
import de.johni0702.minecraft.bobby.FakeChunkStorage;
import de.johni0702.minecraft.bobby.ext.ClientChunkManagerExt;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import net.minecraft.class_1923;
import net.minecraft.class_1959;
import net.minecraft.class_1972;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2378;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2509;
import net.minecraft.class_2680;
import net.minecraft.class_2806;
import net.minecraft.class_2818;
import net.minecraft.class_2841;
import net.minecraft.class_310;
import net.minecraft.class_6880;

final class BobbyCacheReader {
    /**
     * Built once because it needs no per-call registry, unlike the biome codec that readBounds
     * rebuilds from the registry it is given.
     */
    private static final Codec<class_2841<class_2680>> BLOCK_CODEC = class_2841.method_44343(class_2248.field_10651, class_2680.field_24734, class_2841.class_6563.field_34569, class_2246.field_10124.method_9564());
    /**
     * Cap on the summed estimated bytes of all DECODED entries (64 MiB); decoded evicts the oldest
     * entries until the total is under it.
     */
    private static final long DECODED_BUDGET = 67108864L;
    /**
     * Cap on the decoded bytes one readBounds call may gather (24 MiB), counting chunks served
     * from the cache; going over makes the whole read return null.
     */
    private static final long REGION_BUDGET = 24L * 1024L * 1024L;
    // Access-ordered LRU caches of directory listings and decoded chunks.
    private static final Map<Path, Directory> DIRECTORIES = new LinkedHashMap(8, 0.75f, true);
    /**
     * The key includes the biome registry, so the same chunk read with another registry is decoded
     * and cached separately; the map holds at most 1024 entries.
     */
    private static final Map<ChunkKey, Decoded> DECODED = new LinkedHashMap(128, 0.75f, true);
    /**
     * Running sum of Decoded.bytes over DECODED; every put and remove in decoded adjusts it.
     */
    private static long decodedBytes;
    /**
     * Starts at -1 so the first readBounds call whose epoch differs from -1 clears both caches
     * before using them.
     */
    private static long decodedEpoch = -1L;
    // Recent chunk writes per storage directory, used to invalidate cached reads.
    private static final Object WRITES_LOCK = new Object();
    /**
     * Global counter that noteWrite increments; Directory.candidates also uses its value as a
     * generation, so a write in any directory invalidates every cached candidate list.
     */
    private static final AtomicLong WRITE_SEQUENCE = new AtomicLong();
    /**
     * Keyed by absolute normalized path and capped at 64 directories; the least recently touched
     * one is dropped first.
     */
    private static final Map<Path, RecentWrites> WRITES = new LinkedHashMap(16, 0.75f, true);

    /**
     * Only binds the backend; the boolean that delta$bindBackend returns is ignored here, unlike
     * in capture.
     */
    static void bindCurrentManager() {
        class_310 client = class_310.method_1551();
        if (client.field_1687 != null && !(client.field_1687 instanceof PortalPreviewLevel)) {
            FakeChunkManager manager = ((ClientChunkManagerExt)client.field_1687.method_2935()).bobby_getFakeChunkManager();
            if (manager instanceof BobbyManagerBinding binding) {
                binding.delta$bindBackend();
            }
        }
    }

    /**
     * Saves each center's chunk and its eight neighbours, but only when a level exists, it is not
     * a PortalPreviewLevel, and the backend binds.
     */
    static void capture(Collection<class_2338> centers) {
        class_310 client = class_310.method_1551();
        if (client.field_1687 != null && !(client.field_1687 instanceof PortalPreviewLevel)) {
            FakeChunkManager manager = ((ClientChunkManagerExt)client.field_1687.method_2935()).bobby_getFakeChunkManager();
            if (manager instanceof BobbyManagerBinding binding && binding.delta$bindBackend()) {
                HashSet<Long> saved = new HashSet<>();
                for (class_2338 center : centers) {
                    // Shifting right by 4 floors toward negative infinity, so block -1 maps to
                    // chunk -1, not 0.
                    int cx = center.method_10263() >> 4;
                    int cz = center.method_10260() >> 4;
                    for (int x = cx - 1; x <= cx + 1; ++x) {
                        for (int z = cz - 1; z <= cz + 1; ++z) {
                            // Neighbourhoods of nearby centers overlap; the packed position set
                            // saves each chunk at most once per call.
                            if (!saved.add(class_1923.method_8331(x, z))) continue;
                            class_2818 chunk = client.field_1687.method_2935().method_2857(x, z, class_2806.field_12803, false);
                            // Missing chunks and FakeChunk instances are skipped, so only real
                            // loaded chunks go to manager.save and cached copies are not written
                            // back.
                            if (chunk == null || chunk instanceof FakeChunk) continue;
                            manager.save(chunk);
                        }
                    }
                }
            }
        } else {
            return;
        }
    }

    static void finishPendingSaves() {
        class_310 client = class_310.method_1551();
        if (client.field_1687 != null && !(client.field_1687 instanceof PortalPreviewLevel)) {
            FakeChunkManager manager = ((ClientChunkManagerExt)client.field_1687.method_2935()).bobby_getFakeChunkManager();
            if (manager instanceof BobbyManagerBinding binding) {
                try {
                    // Blocks the calling thread for at most two seconds; a timeout or a failed
                    // save is swallowed, and an interrupt is re-flagged on the thread.
                    binding.delta$finishSaves().get(2L, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                } catch (Exception ignored) {
                    // Timed-out or failed saves are ignored.
                }
            }
        } else {
            return;
        }
    }

    /**
     * Snapshot of one storage root: the root itself, then its all-digit subdirectories, plus a
     * per-region cache of which of those paths may hold a chunk.
     */
    private static final class Directory {
        final Path root;
        final long writeGeneration;
        final List<Path> paths = new ArrayList<Path>();
        final Map<Long, CandidatePaths> candidates = new HashMap<Long, CandidatePaths>();
        /**
         * readBounds rebuilds a Directory once this is more than five seconds old, so newly
         * created subdirectories are picked up.
         */
        final long created = System.nanoTime();

        Directory(Path root, long writeGeneration) throws IOException {
            this.root = root;
            this.writeGeneration = writeGeneration;
            this.paths.add(root);
            try (Stream<Path> children = Files.list(root)){
                // Subdirectories are sorted by numeric value, highest first; for children "3",
                // "12" and "tmp" the list becomes root, 12, 3, and "tmp" is dropped.
                children.filter(Files::isDirectory).filter(path -> path.getFileName().toString().matches("[0-9]+")).sorted(Comparator.comparingLong((Path path) -> Long.parseLong(path.getFileName().toString())).reversed()).forEach(this.paths::add);
            }
        }

        /**
         * Returns the highest write sequence recorded for this chunk in any listed path, or 0 if
         * none. When a chunk's entry has been evicted, evictedChunkRevision stands in; it is at
         * least as large as the dropped sequence, so a cached decode still sees a newer revision
         * and is redone.
         */
        long writeRevision(long chunk) {
            long revision = 0L;
            synchronized (BobbyCacheReader.WRITES_LOCK) {
                for (Path path : this.paths) {
                    RecentWrites writes = BobbyCacheReader.WRITES.get(path.toAbsolutePath().normalize());
                    if (writes == null) continue;
                    revision = Math.max(revision, writes.chunks.getOrDefault(chunk, writes.evictedChunkRevision));
                }
            }
            return revision;
        }

        List<Path> candidates(class_1923 chunk) {
            // A region spans 32×32 chunks, so chunk (-1, 40) falls in region (-1, 1) and file
            // r.-1.1.mca.
            int x = chunk.field_9181 >> 5;
            int z = chunk.field_9180 >> 5;
            long region = class_1923.method_8331(x, z);
            long generation = BobbyCacheReader.WRITE_SEQUENCE.get();
            CandidatePaths cached = this.candidates.get(region);
            // The cached list is reused only while WRITE_SEQUENCE is unchanged since it was built;
            // any recorded write forces a rescan.
            if (cached != null && cached.generation == generation) {
                return cached.paths;
            }
            List<Path> result = new ArrayList<Path>();
            for (Path path : this.paths) {
                boolean pending;
                synchronized (BobbyCacheReader.WRITES_LOCK) {
                    RecentWrites writes = BobbyCacheReader.WRITES.get(path.toAbsolutePath().normalize());
                    pending = writes != null && writes.regions.containsKey(region);
                }
                // A path is also kept when a write to this region was recorded there, even if its
                // region file is not yet on disk. Order follows paths, so root comes first.
                if (!pending && !Files.isRegularFile(path.resolve("r." + x + "." + z + ".mca"))) continue;
                result.add(path);
            }
            // The cache stores an immutable copy; the caller gets the mutable list on a miss and
            // the immutable one on a hit.
            this.candidates.put(region, new CandidatePaths(generation, List.copyOf(result)));
            return result;
        }
    }

    /**
     * lastWrite is the newest sequence in the directory. chunks keeps at most 512
     * chunk-to-sequence entries and regions at most 64, both evicting the least recently written
     * first.
     */
    private static final class RecentWrites {
        long lastWrite;
        /**
         * Largest sequence among evicted chunk entries; writeRevision falls back to it for chunks
         * no longer listed.
         */
        long evictedChunkRevision;
        final Map<Long, Long> chunks = new LinkedHashMap(128, 0.75f, true);
        final Map<Long, Long> regions = new LinkedHashMap(16, 0.75f, true);
    }

    /**
     * generation is the WRITE_SEQUENCE value read when the list was built.
     */
    private record CandidatePaths(long generation, List<Path> paths) {}

    private record ChunkKey(Path path, long position, class_2378<class_1959> registry) {}

    /**
     * contentRevision hashes the raw section tags; writeRevision and created decide in decoded
     * whether the entry may be reused.
     */
    private record Decoded(Map<Integer, CachedPortalRegion.Section> sections, long contentRevision, long bytes, long writeRevision, long created) {
    }

    static CachedPortalRegion read(Path directory, class_2338 center, int horizontal, int vertical, class_2378<class_1959> registry, BooleanSupplier stillCurrent) throws Exception {
        int minX = center.method_10263() - horizontal;
        int minZ = center.method_10260() - horizontal;
        int maxX = center.method_10263() + horizontal;
        int maxZ = center.method_10260() + horizontal;
        // The subtraction and addition are done in long so a large vertical cannot overflow before
        // clamping; center y 100 with vertical 3000 gives -2048..2047.
        int minY = (int)Math.max(-2048L, (long)center.method_10264() - (long)vertical);
        int maxY = (int)Math.min(2047L, (long)center.method_10264() + (long)vertical);
        // Halo 0 reads only the chunks under the box, and passing center makes the read fail
        // unless the center's own chunk is in storage.
        return BobbyCacheReader.readBounds(directory, minX, minZ, maxX, maxZ, minY, maxY, 0, registry, stillCurrent, center);
    }

    static CachedPortalRegion readTile(Path directory, int tileX, int tileZ, class_2378<class_1959> registry, BooleanSupplier stillCurrent) throws Exception {
        int size = 64;
        // multiplyExact throws ArithmeticException instead of wrapping; tile (2, -1) covers x
        // 128..191 and z -64..-1.
        int minX = Math.multiplyExact(tileX, size);
        int minZ = Math.multiplyExact(tileZ, size);
        // With tiles aligned to 64, a halo of 1 reaches one chunk past each edge, so a 4×4 chunk
        // tile reads 6×6 chunks.
        return BobbyCacheReader.readBounds(directory, minX, minZ, minX + size - 1, minZ + size - 1, -2048, 2047, 1, registry, stillCurrent, null);
    }

    /**
     * Synchronized on the class, so DECODED, DIRECTORIES, decodedBytes and each Directory's
     * candidate map are only used under this lock. Returns null when the deadline passes or
     * stillCurrent fails, when the byte budget is exceeded, when no core chunk or in-range section
     * exists, or when the required center chunk is absent.
     */
    private static synchronized CachedPortalRegion readBounds(Path directory, int minX, int minZ, int maxX, int maxZ, int minY, int maxY, int halo, class_2378<class_1959> registry, BooleanSupplier stillCurrent, class_2338 requiredCenter) throws Exception {
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(8L);
        if (!BobbyReadDeadline.check(stillCurrent, deadline)) {
            return null;
        }
        long epoch = BobbyPortalCache.epoch();
        if (decodedEpoch != epoch) {
            DECODED.clear();
            DIRECTORIES.clear();
            decodedBytes = 0L;
            decodedEpoch = epoch;
        }
        Directory contents = DIRECTORIES.get(directory);
        long directoryRevision = BobbyCacheReader.directoryRevision(directory);
        // A listing is rebuilt when missing, when a write under this root was recorded since it
        // was taken, or after five seconds.
        if (contents == null || contents.writeGeneration != directoryRevision || System.nanoTime() - contents.created > TimeUnit.SECONDS.toNanos(5L)) {
            contents = new Directory(directory, directoryRevision);
            DIRECTORIES.put(directory, contents);
            // DIRECTORIES is access-ordered, so the first key is the least recently used one; at
            // most 8 listings are kept.
            while (DIRECTORIES.size() > 8) {
                DIRECTORIES.remove(DIRECTORIES.keySet().iterator().next());
            }
        }
        class_6880.class_6883 plains = registry.method_40290(class_1972.field_9451);
        // Biome sections that fail to parse fall back to containers filled with plains.
        Codec<class_2841<class_6880<class_1959>>> biomeCodec = class_2841.method_44343(registry.method_40295(), registry.method_40294(), class_2841.class_6563.field_34570, plains);
        HashMap sections = new HashMap();
        HashMap<Long, Long> chunkRevisions = new HashMap<Long, Long>();
        long revision = 1L;
        long bytes = 0L;
        int observedMinY = Integer.MAX_VALUE;
        int observedMaxY = Integer.MIN_VALUE;
        int coreChunks = 0;
        ArrayList<class_1923> positions = new ArrayList<class_1923>();
        // The halo is added in block units before shifting; minX 0 with halo 1 starts at chunk -1.
        for (int x = minX - halo >> 4; x <= maxX + halo >> 4; ++x) {
            for (int z = minZ - halo >> 4; z <= maxZ + halo >> 4; ++z) {
                positions.add(new class_1923(x, z));
            }
        }
        // Dividing the summed bounds by 32 gives the box center in chunk units (the midpoint
        // divided by 16).
        double centerX = ((double) minX + (double) maxX) / 32.0;
        double centerZ = ((double) minZ + (double) maxZ) / 32.0;
        // Core chunks first, then by distance from the center.
        positions.sort(Comparator.comparingDouble(position -> {
            boolean isCore = position.field_9181 >= minX >> 4 && position.field_9181 <= maxX >> 4 && position.field_9180 >= minZ >> 4 && position.field_9180 <= maxZ >> 4;
            // The 1,000,000 offset always puts core chunks first. An aborted read has therefore
            // already cached the core and the nearest chunks in DECODED for the next call.
            return (double)(isCore ? 0 : 1000000) + Math.pow((double)position.field_9181 - centerX, 2.0) + Math.pow((double)position.field_9180 - centerZ, 2.0);
        }));
        for (class_1923 pos : positions) {
            if (!BobbyReadDeadline.check(stillCurrent, deadline)) {
                return null;
            }
            Decoded decoded = BobbyCacheReader.decoded(contents, pos, registry, biomeCodec, plains, stillCurrent, deadline);
            // Chunks absent from every storage path are skipped and add nothing to the result or
            // its revision.
            if (decoded == null) continue;
            bytes += decoded.bytes;
            if (bytes > REGION_BUDGET) {
                return null;
            }
            boolean core = pos.field_9181 >= minX >> 4 && pos.field_9181 <= maxX >> 4 && pos.field_9180 >= minZ >> 4 && pos.field_9180 <= maxZ >> 4;
            if (core) {
                coreChunks++;
            }
            for (int sectionY : decoded.sections.keySet()) {
                // Sections outside the requested Y range do not widen the observed range, but the
                // whole section map is still passed on.
                if (sectionY < minY >> 4 || sectionY > maxY >> 4) continue;
                // Sections present only at section Y 0..3 give an observed range of 0..63, which
                // then narrows the result's Y bounds.
                observedMinY = Math.min(observedMinY, sectionY * 16);
                observedMaxY = Math.max(observedMaxY, sectionY * 16 + 15);
            }
            sections.put(pos.method_8324(), decoded.sections);
            chunkRevisions.put(pos.method_8324(), decoded.contentRevision);
            // Folds each chunk position and content hash in the fixed sort order, so equal content
            // in equal bounds yields an equal revision.
            revision = 31L * revision + pos.method_8324();
            revision = 31L * revision + decoded.contentRevision;
        }
        if (!BobbyReadDeadline.check(stillCurrent, deadline)) {
            return null;
        }
        if (coreChunks == 0 || observedMinY == Integer.MAX_VALUE) {
            return null;
        }
        if (requiredCenter != null && !sections.containsKey(class_1923.method_37232(requiredCenter))) {
            return null;
        }
        return new CachedPortalRegion(minX, Math.max(minY, observedMinY), minZ, maxX, Math.min(maxY, observedMaxY), maxZ, revision, sections, (class_1959)((class_6880)plains).comp_349(), halo, chunkRevisions);
    }

    private static Decoded decoded(Directory directory, class_1923 pos, class_2378<class_1959> registry, Codec<class_2841<class_6880<class_1959>>> biomeCodec, class_6880<class_1959> fallback, BooleanSupplier current, long deadline) throws Exception {
        ChunkKey key = new ChunkKey(directory.root, pos.method_8324(), registry);
        long writeRevision = directory.writeRevision(pos.method_8324());
        Decoded cached = DECODED.get(key);
        // A cached decode is reused only if no newer write was recorded for this chunk and it is
        // under 30 seconds old.
        if (cached != null && cached.writeRevision == writeRevision && System.nanoTime() - cached.created < TimeUnit.SECONDS.toNanos(30L)) {
            return cached;
        }
        class_2487 latest = null;
        for (Path storagePath : directory.candidates(pos)) {
            FakeChunkStorage storage;
            // Storage lookup is serialized with BobbyPortalCache's lifecycle lock, and the
            // deadline is checked again once the lock is held.
            synchronized (BobbyPortalCache.CACHE_LIFECYCLE) {
                if (!BobbyReadDeadline.check(current, deadline)) {
                    return null;
                }
                storage = FakeChunkStorage.getFor(storagePath, true);
            }
            long now = System.nanoTime();
            if (!BobbyReadDeadline.check(current, deadline, now)) {
                return null;
            }
            // Each load waits at most two seconds and never past the overall deadline; a timed get
            // throws instead of returning null, and the exception leaves read.
            long remaining = Math.min(TimeUnit.SECONDS.toNanos(2L), deadline - now);
            class_2487 candidate = storage.loadTag(pos).get(remaining, TimeUnit.NANOSECONDS).orElse(null);
            // Keeps the candidate with the strictly greater age tag; on a tie, the earlier path
            // wins (the root, then higher-numbered subdirectories).
            if (candidate == null || latest != null && !(candidate.method_10537("age") > latest.method_10537("age"))) continue;
            latest = candidate;
        }
        if (latest == null) {
            return null;
        }
        HashMap sections = new HashMap();
        class_2499 list = latest.method_10554("sections", 10);
        TreeMap<Integer, byte[]> sky = new TreeMap<Integer, byte[]>();
        for (int i = 0; i < list.size(); ++i) {
            class_2487 section = list.method_10602(i);
            byte[] light = section.method_10547("SkyLight");
            // Only 2048-byte arrays are taken as stored sky light; any other length counts as
            // absent and is inferred.
            if (light.length != 2048) continue;
            sky.put((int)section.method_10571("Y"), light);
        }
        // 256 is a fixed per-chunk estimate, to which each section's estimatedBytes is added.
        long bytes = 256L;
        for (int i = 0; i < list.size(); ++i) {
            if (!BobbyReadDeadline.check(current, deadline)) {
                return null;
            }
            class_2487 section = list.method_10602(i);
            int y = section.method_10571("Y");
            // A section with no block_states tag gets a fresh container of the default state, but
            // one whose block_states fails to parse is dropped.
            class_2841<class_2680> blocks = section.method_10573("block_states", 10) ? BLOCK_CODEC.parse(class_2509.field_11560, section.method_10562("block_states")).result().orElse(null) : new class_2841<>(class_2248.field_10651, class_2246.field_10124.method_9564(), class_2841.class_6563.field_34569);
            if (blocks == null) continue;
            class_2841<class_6880<class_1959>> biomes = biomeCodec.parse(class_2509.field_11560, section.method_10562("biomes")).result().orElseGet(() -> new class_2841<>(registry.method_40295(), fallback, class_2841.class_6563.field_34570));
            CachedPortalRegion.Section decoded = new CachedPortalRegion.Section(blocks, biomes, section.method_10547("BlockLight"), BobbyCacheReader.inferredSkyLight(y, sky));
            sections.put(y, decoded);
            bytes += decoded.estimatedBytes;
        }
        if (!BobbyReadDeadline.check(current, deadline)) {
            return null;
        }
        Decoded result = new Decoded(Map.copyOf(sections), BobbyCacheReader.contentRevision(list), bytes, writeRevision, System.nanoTime());
        Decoded replaced = DECODED.put(key, result);
        // Replacing an entry subtracts the old entry's bytes, so the running total matches the
        // map.
        decodedBytes += bytes - (replaced == null ? 0L : replaced.bytes);
        // The new entry is the most recently used, so it is evicted last; a single chunk larger
        // than the whole budget is still returned but not kept.
        while (decodedBytes > DECODED_BUDGET || DECODED.size() > 1024) {
            Decoded removed = DECODED.remove(DECODED.keySet().iterator().next());
            decodedBytes -= removed.bytes;
        }
        return result;
    }

    /** Records a chunk write so that cached reads of the directory are revalidated. */
    static void noteWrite(Path directory, class_1923 pos) {
        synchronized (WRITES_LOCK) {
            // Paths are normalized so lookups from Directory, which normalize the same way, match.
            RecentWrites writes = WRITES.computeIfAbsent(directory.toAbsolutePath().normalize(), path -> new RecentWrites());
            long sequence = WRITE_SEQUENCE.incrementAndGet();
            writes.lastWrite = sequence;
            writes.chunks.put(pos.method_8324(), sequence);
            writes.regions.put(class_1923.method_8331(pos.field_9181 >> 5, pos.field_9180 >> 5), sequence);
            while (writes.chunks.size() > 512) {
                // The dropped chunk's sequence is folded into evictedChunkRevision so
                // writeRevision still reports at least that value.
                writes.evictedChunkRevision = Math.max(writes.evictedChunkRevision, writes.chunks.remove(writes.chunks.keySet().iterator().next()));
            }
            while (writes.regions.size() > 64) {
                // Dropping a region entry only stops candidates from forcing that path in before
                // its region file exists.
                writes.regions.remove(writes.regions.keySet().iterator().next());
            }
            while (WRITES.size() > 64) {
                WRITES.remove(WRITES.keySet().iterator().next());
            }
        }
    }

    /**
     * Takes the newest lastWrite of every recorded directory equal to or under root, compared by
     * path components, so writes into numbered subdirectories also count.
     */
    private static long directoryRevision(Path root) {
        long revision = 0L;
        synchronized (WRITES_LOCK) {
            for (Map.Entry<Path, RecentWrites> entry : WRITES.entrySet()) {
                if (!entry.getKey().startsWith(root)) {
                    continue;
                }
                revision = Math.max(revision, entry.getValue().lastWrite);
            }
        }
        return revision;
    }

    /**
     * Sections are ordered by Y first, so the same sections in a different list order hash the
     * same. Each field's hash is XORed in and then multiplied by the prime.
     */
    private static long contentRevision(class_2499 sections) {
        long hash = -3750763034362895579L;
        TreeMap<Integer, class_2487> ordered = new TreeMap<Integer, class_2487>();
        for (int i = 0; i < sections.size(); ++i) {
            class_2487 section = sections.method_10602(i);
            ordered.put((int)section.method_10571("Y"), section);
        }
        for (Map.Entry entry : ordered.entrySet()) {
            class_2487 section = (class_2487)entry.getValue();
            hash = (hash ^ ((Integer)entry.getKey()).intValue()) * 1099511628211L;
            hash = (hash ^ section.method_10562("block_states").hashCode()) * 1099511628211L;
            hash = (hash ^ section.method_10562("biomes").hashCode()) * 1099511628211L;
            hash = (hash ^ Arrays.hashCode(section.method_10547("BlockLight"))) * 1099511628211L;
            hash = (hash ^ Arrays.hashCode(section.method_10547("SkyLight"))) * 1099511628211L;
        }
        return hash;
    }

    /**
     * Uses the section's own stored array if there is one. Otherwise it repeats the first 128
     * bytes of the nearest stored section above across all 16 layers of 128 bytes. With stored Y 5
     * and 8, y 6 copies from 8; y 9 gets an empty array.
     */
    private static byte[] inferredSkyLight(int y, NavigableMap<Integer, byte[]> stored) {
        byte[] explicit = stored.get(y);
        if (explicit != null) {
            return explicit;
        }
        Map.Entry<Integer, byte[]> above = stored.higherEntry(y);
        if (above == null) {
            return new byte[0];
        }
        byte[] inferred = new byte[2048];
        for (int layer = 0; layer < 16; ++layer) {
            System.arraycopy(above.getValue(), 0, inferred, layer * 128, 128);
        }
        return inferred;
    }
}
