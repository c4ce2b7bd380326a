/*
 * Records, per chunk, each block an excavation session may alter in one dimension, keeping the
 * state found at reservation and the state last written, and puts those blocks back once no
 * session holds them. reserve validates a whole region before journaling any cell and marks the
 * cells active. set performs each block change while keeping world and journal in step. release
 * drops the hold, and restoreAbandoned, run every 20 server ticks, reverts released cells and
 * forgets them. The journal persists with the chunk, but the LOADED index and the ACTIVE holds
 * live only in memory. Both are rebuilt from chunk loads and reserve calls, and cleared on server
 * stop.
 */
package dev.delta.deltamod.world.excavation;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.delta.deltamod.world.ore.CaveOreHostStorage;
import dev.delta.deltamod.world.ore.CaveOreMaterials;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentTarget;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_2960;
import net.minecraft.class_3218;

/**
 * Keeps a persistent per-chunk journal of reserved excavation cells with their
 * original and expected states, and restores cells no longer held by an active
 * session back to their original state.
 */
public final class ExcavationTerrain {
    private ExcavationTerrain() {
    }

    /**
     * position is the packed long from method_10063. original is the state seen at reserve time,
     * and expected is the state last written. When both are the same object, the journal considers
     * the cell unchanged.
     */
    private record Cell(long position, class_2680 original, class_2680 expected) {
        static final Codec<Cell> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.LONG.fieldOf("position").forGetter(Cell::position),
                class_2680.field_24734.fieldOf("original").forGetter(Cell::original),
                class_2680.field_24734.fieldOf("expected").forGetter(Cell::expected)
        ).apply(i, Cell::new));
    }

    private static final class Journal {
        /**
         * A chunk persists every journaled cell. Cells are keyed by position, so a later list entry
         * for the same position replaces an earlier one, and the LinkedHashMap keeps the insertion
         * order that snapshot returns.
         */
        static final Codec<Journal> CODEC = Cell.CODEC.listOf()
                .xmap(Journal::new, Journal::snapshot);
        final Map<Long, Cell> cells = new LinkedHashMap<>();

        Journal(List<Cell> items) {
            items.forEach(cell -> cells.put(cell.position, cell));
        }

        /**
         * Copies under the journal's monitor, the same one that reserve, set and restoreAbandoned
         * take when they change cells. Callers get a fixed list to iterate while cells are being
         * removed.
         */
        synchronized List<Cell> snapshot() {
            return List.copyOf(cells.values());
        }
    }

    /**
     * Persistent, so journals are saved and reloaded with their chunk; cells left over after a
     * restart are found again and restored.
     */
    private static final AttachmentType<Journal> JOURNAL = AttachmentRegistry.createPersistent(
            class_2960.method_60655("delta", "excavation_terrain"), Journal.CODEC);
    /**
     * Per level, this holds only chunks known to carry a journal, keyed by chunk position long.
     * journal() consults only this map, so a chunk missing here is treated as having no journal.
     */
    private static final Map<class_3218, Map<Long, class_2818>> LOADED = new IdentityHashMap<>();
    /**
     * Packed positions currently held by a session. Chunk unload removes that chunk's cells from
     * here and server stop clears it; those cells then count as abandoned and get restored.
     */
    private static final Map<class_3218, Set<Long>> ACTIVE = new IdentityHashMap<>();
    /**
     * True only while set is writing, so blocksExternalChange lets this code's own world change
     * through.
     */
    private static final ThreadLocal<Boolean> WRITING = ThreadLocal.withInitial(() -> false);

    public static void init() {
        ServerChunkEvents.CHUNK_LOAD.register((level, chunk) -> {
            // Only chunks in the excavation dimension that already carry a journal are indexed;
            // other chunks join through reserve.
            if (level.method_27983().method_29177().equals(CaveOreMaterials.DIMENSION)
                    && ((AttachmentTarget) chunk).getAttached(JOURNAL) != null) track(level, chunk);
        });
        ServerChunkEvents.CHUNK_UNLOAD.register((level, chunk) -> {
            Map<Long, class_2818> loaded = LOADED.get(level);
            // The two-argument remove unmaps only this exact chunk object, so a newer instance at
            // the same position stays indexed.
            if (loaded != null) loaded.remove(chunk.method_12004().method_8324(), chunk);
            Set<Long> active = ACTIVE.get(level);
            Journal journal = ((AttachmentTarget) chunk).getAttached(JOURNAL);
            if (active != null && journal != null) journal.snapshot().forEach(cell -> active.remove(cell.position));
        });
        // A tick count of 40 gives 40 % 20 == 0, so restoration runs once every 20 ticks.
        ServerTickEvents.END_SERVER_TICK.register(server -> { if (server.method_3780() % 20 == 0) restoreAbandoned(); });
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> { LOADED.clear(); ACTIVE.clear(); });
    }

    private static void track(class_3218 level, class_2818 chunk) {
        LOADED.computeIfAbsent(level, ignored -> new HashMap<>())
                .put(chunk.method_12004().method_8324(), chunk);
    }

    /**
     * Returns null when the level or the chunk is not indexed, even if the chunk itself has a
     * journal.
     */
    private static Journal journal(class_3218 level, class_2338 pos) {
        Map<Long, class_2818> loaded = LOADED.get(level);
        if (loaded == null) return null;
        class_2818 chunk = loaded.get(class_1923.method_37232(pos));
        return chunk == null ? null : ((AttachmentTarget) chunk).getAttached(JOURNAL);
    }

    /**
     * Any journaled cell counts, whether or not a session still holds it; outside the excavation
     * dimension the result is always false.
     */
    public static boolean isProtected(class_1937 level, class_2338 pos) {
        if (!(level instanceof class_3218 serverLevel)
                || !serverLevel.method_27983().method_29177().equals(CaveOreMaterials.DIMENSION)) return false;
        Journal journal = journal(serverLevel, pos);
        return journal != null && journal.cells.containsKey(pos.method_10063());
    }

    /** Whether a change not made through {@link #set} must be refused at this position:
     *  the cell is held by an active session or holds a placed, non-air state. */
    public static boolean blocksExternalChange(class_1937 level, class_2338 pos) {
        // Writes made inside set pass. Otherwise a journaled cell refuses the change if a session
        // holds it, or if it was changed to a non-air state. Released cells that are unchanged or
        // mined to air accept it.
        if (WRITING.get() || !(level instanceof class_3218 serverLevel)) return false;
        Journal journal = journal(serverLevel, pos);
        Cell cell = journal == null ? null : journal.cells.get(pos.method_10063());
        if (cell == null) return false;
        return ACTIVE.getOrDefault(serverLevel, Set.of()).contains(pos.method_10063())
                || cell.expected != cell.original && !cell.expected.method_26215();
    }

    /** Acquires the whole region or nothing, proving chunk residency and original
     *  identity before any cave cell is touched. */
    public static boolean reserve(class_3218 level, Map<class_2338, class_2680> originals) {
        // The first loop only checks, so any failure returns false before a single cell is
        // journaled; each call may cover 1 to 512 positions.
        if (!level.method_27983().method_29177().equals(CaveOreMaterials.DIMENSION)
                || originals.isEmpty() || originals.size() > 512) return false;
        for (var entry : originals.entrySet()) {
            class_2338 pos = entry.getKey();
            // x >> 4 gives the chunk coordinate: x = 37 gives 2, and x = -1 gives -1. A position
            // fails if its chunk is not loaded, it is already journaled, the live state is not the
            // same object as the given original, method_31709 is true for that state, or the state
            // is air.
            if (level.method_14178().method_21730(pos.method_10263() >> 4, pos.method_10260() >> 4) == null
                    || isProtected(level, pos) || level.method_8320(pos) != entry.getValue()
                    || entry.getValue().method_31709() || entry.getValue().method_26215()) return false;
        }
        for (var entry : originals.entrySet()) {
            class_2338 pos = entry.getKey();
            class_2818 chunk = level.method_14178().method_21730(pos.method_10263() >> 4, pos.method_10260() >> 4);
            // Creates an empty journal the first time this chunk is used; track then indexes the
            // chunk so journal() can find it.
            Journal journal = ((AttachmentTarget) chunk).getAttachedOrCreate(JOURNAL, () -> new Journal(List.of()));
            synchronized (journal) {
                journal.cells.put(pos.method_10063(), new Cell(pos.method_10063(), entry.getValue(), entry.getValue()));
            }
            // Marks the chunk as needing a save, so the changed attachment is written out.
            chunk.method_12008(true);
            track(level, chunk);
            ACTIVE.computeIfAbsent(level, ignored -> new HashSet<>()).add(pos.method_10063());
        }
        return true;
    }

    /** Performs one checked state mutation. The journal and world state change in the
     *  same call stack; a failed world write always rolls the journal back. */
    public static boolean set(class_3218 level, class_2338 pos, class_2680 newState) {
        // Nothing changes unless all of these hold: the chunk is loaded and indexed, the indexed
        // journal is this chunk's attachment, the position is journaled, and the live state is
        // still the expected one. A block altered by other means is therefore never overwritten.
        class_2818 chunk = level.method_14178().method_21730(pos.method_10263() >> 4, pos.method_10260() >> 4);
        if (chunk == null) return false;
        Journal journal = journal(level, pos);
        if (journal == null || ((AttachmentTarget) chunk).getAttached(JOURNAL) != journal) return false;
        Cell old = journal.cells.get(pos.method_10063());
        if (old == null || chunk.method_8320(pos) != old.expected) return false;
        // Saves the previous flag so that a nested call restores it rather than clearing it early.
        boolean previous = WRITING.get();
        WRITING.set(true);
        try {
            synchronized (journal) {
                // The new expected state is journaled before the world write. If the write fails,
                // the old cell is put back, so journal and world agree either way.
                journal.cells.put(pos.method_10063(), new Cell(pos.method_10063(), old.original, newState));
            }
            // A newState that is the same object as expected skips the world write and still
            // returns true.
            if (newState != old.expected && !level.method_8652(pos, newState, 2)) {
                synchronized (journal) { journal.cells.put(pos.method_10063(), old); }
                return false;
            }
            chunk.method_12008(true);
            // Ore states are also recorded in CaveOreHostStorage, along with the cell's original
            // state.
            if (CaveOreMaterials.isOre(newState)) {
                CaveOreHostStorage.record(chunk, pos, newState, old.original);
                CaveOreHostStorage.markDirty(level, chunk);
            }
            return true;
        } finally {
            WRITING.set(previous);
        }
    }

    /** Drops the active hold on the given positions; their journal entries remain. */
    public static void release(class_3218 level, Collection<class_2338> positions) {
        // Positions without a hold are ignored. The journal still keeps all given positions, so
        // restoreAbandoned will revert them later.
        Set<Long> active = ACTIVE.get(level);
        if (active != null) positions.forEach(pos -> active.remove(pos.method_10063()));
    }

    /** Runs every 20 ticks. Journaled cells not held by an active session are restored
     *  to their original state and dropped from the journal; mined-out air is kept while
     *  a player is within 32 blocks of a pending cell or an entity is next to it. */
    private static void restoreAbandoned() {
        // Iterates over copies because the loop removes chunks from LOADED's inner maps.
        Map<class_3218, List<class_2818>> snapshot = new IdentityHashMap<>();
        LOADED.forEach((level, loaded) -> snapshot.put(level, List.copyOf(loaded.values())));
        snapshot.forEach((level, chunks) -> {
            Map<Long, class_2818> loaded = LOADED.get(level);
            if (loaded == null) return;
            for (class_2818 chunk : chunks) {
                long coord = chunk.method_12004().method_8324();
                // Skips chunks that were unloaded, replaced or unindexed after the copy was taken.
                if (!stillLoaded(level, loaded, chunk)) continue;
                Journal journal = ((AttachmentTarget) chunk).getAttached(JOURNAL);
                if (journal == null) { loaded.remove(coord, chunk); continue; }
                Set<Long> active = ACTIVE.getOrDefault(level, Set.of());
                List<Cell> cells = journal.snapshot().stream()
                        .filter(cell -> !active.contains(cell.position)).toList();
                // Two separate tests: some released cell in this chunk is air, and some released
                // cell lies within 32 blocks of a player (squared distance below 1024). A player
                // 20 blocks away gives 400, which keeps every released air cell in this chunk.
                boolean preserveEscapedCave = cells.stream().anyMatch(cell -> cell.expected.method_26215())
                        && cells.stream().anyMatch(cell -> level.method_18456().stream().anyMatch(p ->
                        p.method_5707(class_243.method_24953(class_2338.method_10092(cell.position))) < 1024.0));
                for (Cell cell : cells) {
                    if (!stillLoaded(level, loaded, chunk)) break;
                    // Skips cells that were held again or rewritten since the snapshot. The
                    // identity test makes any set call in between mark the entry stale.
                    if (ACTIVE.getOrDefault(level, Set.of()).contains(cell.position)
                            || journal.cells.get(cell.position) != cell) continue;
                    class_2338 pos = class_2338.method_10092(cell.position);
                    // Only a cell still showing its written state, and differing from its
                    // original, is reverted. A cell changed by other means, or never changed,
                    // falls through and is simply dropped from the journal.
                    if (chunk.method_8320(pos) == cell.expected && cell.expected != cell.original) {
                        // Air is also kept when any entity is within 2 blocks of the cell. Cells
                        // kept here, or whose revert fails, stay journaled and are retried 20
                        // ticks later.
                        boolean keepAir = cell.expected.method_26215() && (preserveEscapedCave
                                || !level.method_8335(null, new class_238(pos).method_1014(2.0)).isEmpty());
                        if (keepAir || !set(level, pos, cell.original)) continue;
                    }
                    synchronized (journal) {
                        journal.cells.remove(cell.position);
                    }
                    chunk.method_12008(true);
                }
                // A chunk whose journal is now empty loses the attachment and leaves the index, so
                // it is no longer scanned.
                if (!stillLoaded(level, loaded, chunk) || !journal.cells.isEmpty()) continue;
                ((AttachmentTarget) chunk).removeAttached(JOURNAL);
                loaded.remove(coord, chunk);
            }
        });
    }

    /**
     * True only if LOADED still holds this same map for the level (server stop clears it), the map
     * still maps the position to this chunk, and the chunk source still returns this object for
     * the chunk's x and z.
     */
    private static boolean stillLoaded(class_3218 level, Map<Long, class_2818> loaded, class_2818 chunk) {
        return LOADED.get(level) == loaded && loaded.get(chunk.method_12004().method_8324()) == chunk
                && level.method_14178().method_21730(chunk.method_12004().field_9181, chunk.method_12004().field_9180) == chunk;
    }
}
