/*
 * Entries are written during generation through record, one per block position, and removed by
 * blockChanged when the block at that position changes. The change also queues the chunk in a
 * per-level dirty set. On every server tick end, flush turns each queued chunk into one snapshot
 * and sends it to every tracking player that can receive it, while send delivers the same snapshot
 * to a single player on request. Each chunk's Data carries a revision counter that rises on every
 * real change, and all access to its map is synchronized on the Data object.
 */
package dev.delta.deltamod.world.ore;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentTarget;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1923;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2791;
import net.minecraft.class_2818;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/**
 * Persists ore host replacements per chunk as persistent attachments and
 * sends them to the clients tracking those chunks.
 */
public final class CaveOreHostStorage {
    /**
     * Both the dimension filter in blockChanged and send and the dimension id written into every
     * payload use this id.
     */
    public static final class_2960 DIMENSION = class_2960.method_60655("grandunderground", "grandunderground");
    private static final AttachmentType<Data> HOSTS = AttachmentRegistry.createPersistent(
        class_2960.method_60655("delta", "cave_ore_hosts"), Data.CODEC);
    /**
     * Holds packed chunk positions per level that need resending. It is a plain HashMap, so it is
     * only filled and drained from the paths that call blockChanged, markDirty and the tick
     * handler.
     */
    private static final Map<class_3218, Set<Long>> DIRTY = new HashMap<>();

    private CaveOreHostStorage() {}

    public static void init() {
        PayloadTypeRegistry.playS2C().register(CaveOreHostsPayload.TYPE, CaveOreHostsPayload.CODEC);
        ServerTickEvents.END_SERVER_TICK.register(server -> flush());
        // Clearing on stop drops the references to stopped levels held as map keys.
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> DIRTY.clear());
    }

    public static int localKey(class_2338 pos) {
        // Packs y into the high bits and chunk-local z and x into 4 bits each: (17, 5, -3) gives
        // 5*256 + 13*16 + 1 = 1489. A negative y is recovered by key >> 8 because the shift keeps
        // the sign.
        return (pos.method_10264() << 8) | ((pos.method_10260() & 15) << 4) | (pos.method_10263() & 15);
    }

    public static void record(class_2791 chunk, class_2338 pos, class_2680 ore, class_2680 host) {
        // Accepts only y in [-2048, 2048), so y << 8 fits in an int. Also accepts only positions
        // inside this chunk and hosts that pass both state checks.
        if (pos.method_10264() < -2048 || pos.method_10264() >= 2048 || !chunk.method_12004().equals(new class_1923(pos)) || host.method_26215() || !host.method_26227().method_15769()) return;
        AttachmentTarget target = chunk;
        Data data = target.getAttachedOrCreate(HOSTS, Data::new);
        synchronized (data) {
            // The 32,768 cap matches the codec's list limit; once it is full, new positions are
            // dropped, but existing positions can still be overwritten.
            if (data.entries.size() >= 32_768 && !data.entries.containsKey(localKey(pos))) return;
            CaveOreHost next = data.canonical(CaveOreHost.of(ore, host));
            // put returns the previous value, so rewriting an equal host leaves both the revision
            // and the chunk's needs-saving flag untouched.
            if (next.equals(data.entries.put(localKey(pos), next))) return;
            data.revision++;
        }
        chunk.method_12008(true);
    }

    public static void blockChanged(class_2818 chunk, class_2338 pos, class_2680 previous, class_2680 replacement) {
        // Ignores only changes that keep the same block, so a state change within one block keeps
        // its entry.
        if (previous == null || previous.method_26204() == replacement.method_26204()
            || !(chunk.method_12200() instanceof class_3218 level)
            || !level.method_27983().method_29177().equals(DIMENSION)) return;
        Data data = ((AttachmentTarget) chunk).getAttached(HOSTS);
        if (data == null) return;
        synchronized (data) {
            if (data.entries.remove(localKey(pos)) == null) return;
            data.revision++;
        }
        chunk.method_12008(true);
        // Unlike record, a removal queues the chunk, so tracking clients learn that the
        // replacement is gone.
        DIRTY.computeIfAbsent(level, ignored -> new HashSet<>()).add(chunk.method_12004().method_8324());
    }

    public static void send(class_3222 player, class_2818 chunk) {
        if (!player.method_37908().method_27983().method_29177().equals(DIMENSION)
            || player.method_37908() != chunk.method_12200()
            || !ServerPlayNetworking.canSend(player, CaveOreHostsPayload.TYPE)) return;
        ServerPlayNetworking.send(player, snapshot(chunk));
    }

    private static CaveOreHostsPayload snapshot(class_2818 chunk) {
        Data data = ((AttachmentTarget) chunk).getAttached(HOSTS);
        if (data == null) return new CaveOreHostsPayload(DIMENSION, chunk.method_12004().field_9181, chunk.method_12004().field_9180, 0L, Map.of());
        synchronized (data) {
            Map<Integer, CaveOreHost> valid = new HashMap<>();
            data.entries.forEach((key, host) -> {
                // Reverses localKey using the chunk's starting x and z; for example, key 1489
                // yields y 5, local z 13 and local x 1.
                class_2338 pos = new class_2338(chunk.method_12004().method_8326() + (key & 15), key >> 8, chunk.method_12004().method_8328() + ((key >> 4) & 15));
                // Entries whose stored ore no longer matches the live block state are left out of
                // the payload but stay in storage.
                if (host.matches(chunk.method_8320(pos))) valid.put(key, host);
            });
            return new CaveOreHostsPayload(DIMENSION, chunk.method_12004().field_9181, chunk.method_12004().field_9180, data.revision,
                valid);
        }
    }

    public static void markDirty(class_3218 level, class_2818 chunk) { DIRTY.computeIfAbsent(level, ignored -> new HashSet<>()).add(chunk.method_12004().method_8324()); }

    private static void flush() {
        if (DIRTY.isEmpty()) return;
        // Copying and clearing first means chunks queued while sending wait for the next tick
        // instead of changing the map being iterated.
        Map<class_3218, Set<Long>> pending = new HashMap<>(DIRTY); DIRTY.clear();
        pending.forEach((level, chunks) -> chunks.forEach(key -> {
            class_1923 pos = new class_1923(key);
            class_2818 chunk = level.method_14178().method_21730(pos.field_9181, pos.field_9180);
            // The chunk is unloaded and its mark is already cleared, so no update is sent for it.
            if (chunk == null) return;
            CaveOreHostsPayload packet = null;
            for (class_3222 player : PlayerLookup.tracking(level, pos)) {
                if (!ServerPlayNetworking.canSend(player, CaveOreHostsPayload.TYPE)) continue;
                // The snapshot is built lazily, once per chunk, and only if at least one tracking
                // player can receive the payload.
                if (packet == null) packet = snapshot(chunk);
                ServerPlayNetworking.send(player, packet);
            }
        }));
    }

    private record Cell(int key, CaveOreHost host) {
        private static final Codec<Cell> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.fieldOf("position").forGetter(Cell::key),
            CaveOreHost.CODEC.fieldOf("host").forGetter(Cell::host)).apply(i, Cell::new));
    }
    private static final class Data {
        private static final Codec<Data> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.LONG.optionalFieldOf("revision", 0L).forGetter(Data::revision),
            Cell.CODEC.listOf(0, 32_768).fieldOf("ores").forGetter(Data::cells)
        ).apply(i, Data::new));
        private final Int2ObjectOpenHashMap<CaveOreHost> entries = new Int2ObjectOpenHashMap<>();
        private final Map<CaveOreHost, CaveOreHost> descriptions = new HashMap<>();
        private long revision;
        private Data() {}
        /**
         * A negative stored revision is raised to 0, and cells whose key decodes to a y outside
         * [-2048, 2048) are discarded on load.
         */
        private Data(long revision, List<Cell> cells) { this.revision = Math.max(0L, revision); cells.forEach(c -> { if (c.key >> 8 >= -2048 && c.key >> 8 < 2048) entries.put(c.key, canonical(c.host)); }); }
        /**
         * Interns equal hosts so each distinct host is held once per chunk.
         */
        private CaveOreHost canonical(CaveOreHost host) { return descriptions.computeIfAbsent(host, value -> value); }
        /**
         * The synchronized getters take the same lock as the synchronized(data) blocks, so
         * serialization sees a consistent revision and cell list.
         */
        private synchronized long revision() { return revision; }
        private synchronized List<Cell> cells() { return entries.int2ObjectEntrySet().stream().map(e -> new Cell(e.getIntKey(), e.getValue())).toList(); }
    }
}
