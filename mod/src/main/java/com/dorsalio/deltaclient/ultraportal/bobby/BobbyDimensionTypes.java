/*
 * Keeps a bounded map from hashed scope keys to class_2874 values and persists it as a properties
 * file of JSON made by the field_24757 codec. remember and get work only in memory under the
 * object's lock, and each real change bumps a generation counter. save records the generation it
 * wrote, so isDirty tells whether newer changes exist. load reads the file at most once, outside
 * the lock, then merges it so in-memory entries win. save writes only the in-memory map, which is
 * why the callers in BobbyPortalCache run load before save.
 */
package com.dorsalio.deltaclient.ultraportal.bobby;

import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import net.minecraft.class_2874;

import org.jetbrains.annotations.Nullable;

final class BobbyDimensionTypes {
    private static final String FILE_NAME = "delta-portal-dimensions.properties";
    /**
     * Caps both the live map and what load restores; trim removes from the head of iteration order
     * until the size fits.
     */
    private static final int MAX_ENTRIES = 128;
    /**
     * Longest JSON text kept per entry: longer values are skipped on load and left out on save.
     */
    private static final int MAX_JSON = 8192;
    /**
     * 2 MiB; a larger file makes load throw an IOException instead of being parsed.
     */
    private static final long MAX_FILE_BYTES = 2L * 1024L * 1024L;
    // Access-ordered so trim() evicts the least recently used entries first.
    private final Map<String, class_2874> types = new LinkedHashMap<>(16, 0.75F, true);
    /**
     * Set before the file is read, so a later call returns early even if that read failed or is
     * still running.
     */
    private boolean loaded;
    /**
     * Counts remember calls that changed a value; savedGeneration holds the count captured by the
     * last completed save.
     */
    private long generation;
    private long savedGeneration;

    /**
     * Returns whether the value differs from the previous one; a new key counts as a change
     * because equals(null) is false. The put also refreshes the key's recency even when nothing
     * changed.
     */
    synchronized boolean remember(String key, class_2874 type) {
        class_2874 previous = this.types.put(key, type);
        trim(this.types);
        boolean changed = !type.equals(previous);
        if (changed) {
            this.generation++;
        }
        return changed;
    }

    @Nullable
    synchronized class_2874 get(String key) {
        return this.types.get(key);
    }

    /**
     * Compares against the snapshot of the last finished save, so changes made while a write was
     * running keep this true.
     */
    synchronized boolean isDirty() {
        return generation != savedGeneration;
    }

    void load(Path root) throws IOException {
        // Only the flag is set under the lock, so disk reads never block remember or get.
        synchronized (this) {
            if (loaded) {
                return;
            }
            loaded = true;
        }
        Path path = root.resolve(FILE_NAME);
        if (!Files.isRegularFile(path)) {
            return;
        }
        if (Files.size(path) > MAX_FILE_BYTES) {
            throw new IOException("Oversized portal dimension metadata");
        }
        Properties properties = new Properties();
        try (InputStream input = Files.newInputStream(path)) {
            properties.load(input);
        }
        Map<String, class_2874> restored = new LinkedHashMap<>();
        // stringPropertyNames has no defined order, so which entries survive when the file holds
        // more than MAX_ENTRIES is not fixed.
        for (String key : properties.stringPropertyNames()) {
            if (restored.size() >= MAX_ENTRIES) {
                break;
            }
            String json = properties.getProperty(key);
            // Keys must be 64 lowercase hex characters, the form scopedKey in BobbyPortalCache
            // produces.
            if (!key.matches("[0-9a-f]{64}") || json.length() > MAX_JSON) {
                continue;
            }
            try {
                // A value that fails to decode gives an empty result and is dropped; malformed
                // JSON throws a RuntimeException, which is skipped as well.
                class_2874.field_24757.parse(JsonOps.INSTANCE, JsonParser.parseString(json))
                        .result().ifPresent(type -> restored.put(key, type));
            } catch (RuntimeException ignored) {
            }
        }
        synchronized (this) {
            // Entries remembered in memory take precedence and count as most recent.
            this.types.forEach((key, type) -> {
                // Removing before re-adding moves the key to the end of the insertion-ordered map,
                // so trim evicts in-memory entries last.
                restored.remove(key);
                restored.put(key, type);
            });
            trim(restored);
            this.types.clear();
            this.types.putAll(restored);
        }
    }

    void save(Path root) throws IOException {
        Map<String, class_2874> snapshot;
        long snapshotGeneration;
        synchronized (this) {
            // Copied under the lock so encoding and file writes run without holding it.
            snapshot = new LinkedHashMap<>(this.types);
            snapshotGeneration = this.generation;
        }
        Properties properties = new Properties();
        // Entries that fail to encode or exceed MAX_JSON are left out of the file, though they
        // stay in memory.
        snapshot.forEach((key, type) -> class_2874.field_24757.encodeStart(JsonOps.INSTANCE, type).result()
                .map(Object::toString)
                .filter(json -> json.length() <= MAX_JSON)
                .ifPresent(json -> properties.setProperty(key, json)));
        Files.createDirectories(root);
        Path temporary = root.resolve(FILE_NAME + ".tmp");
        Path destination = root.resolve(FILE_NAME);
        try (OutputStream output = Files.newOutputStream(temporary)) {
            properties.store(output, "Visited dimension types scoped by proxy/backend/dimension; no terrain or network requests");
        }
        try {
            // Writing a temporary file and moving it over the destination keeps a half-written
            // file from replacing the old one; a plain replacing move is used where an atomic move
            // is unsupported.
            Files.move(temporary, destination, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (AtomicMoveNotSupportedException ignored) {
            Files.move(temporary, destination, StandardCopyOption.REPLACE_EXISTING);
        }
        synchronized (this) {
            // Only the snapshot's generation is marked saved; a remember that ran during the write
            // leaves generation ahead, so isDirty stays true.
            savedGeneration = snapshotGeneration;
        }
    }

    /**
     * Evicts from the head of iteration order: the least recently accessed entries for the live
     * map, the earliest inserted for the map built in load.
     */
    private static void trim(Map<String, class_2874> map) {
        while (map.size() > MAX_ENTRIES) {
            map.remove(map.keySet().iterator().next());
        }
    }
}
