/*
 * Tracks which directory each cache key maps to and hands out watches that are invalidated with a
 * new generation number. A watch is invalidated when its key is recorded with a different
 * directory, when storageWrite reports a write inside its directory, or on invalidateAll. Every
 * method shares one monitor.
 */
package com.dorsalio.deltaclient.ultraportal.bobby;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

final class BobbyCacheVersions {
    private final Map<String,Path> paths = new HashMap<>();
    private final Map<PortalCacheWatch,Target> watchers = new HashMap<>();
    private long generation;

    synchronized PortalCacheWatch watch(String key) {
        // A watch on a key that was never recorded has a null path, so storageWrite skips it until
        // record sets one.
        PortalCacheWatch watch = new PortalCacheWatch(generation, this::remove);
        watchers.put(watch, new Target(key, paths.get(key)));
        return watch;
    }

    private synchronized void remove(PortalCacheWatch watch) {
        watchers.remove(watch);
    }

    synchronized void record(String key, Path directory) {
        Path normalized = directory.toAbsolutePath().normalize();
        // Recording the same normalized path again neither bumps the generation nor invalidates
        // anything.
        if (Objects.equals(paths.put(key, normalized), normalized)) {
            return;
        }
        long next = ++generation;
        for (var entry : watchers.entrySet()) {
            if (entry.getValue().key.equals(key)) {
                entry.getValue().path = normalized;
                entry.getKey().invalidate(next);
            }
        }
    }

    /** Invalidates every watcher whose cache directory contains the written directory. */
    synchronized void storageWrite(Path directory) {
        Path normalized = directory.toAbsolutePath().normalize();
        long next = ++generation;
        for (var entry : watchers.entrySet()) {
            Path root = entry.getValue().path;
            // startsWith compares whole path components, so a write to a numbered subdirectory
            // invalidates the watch on its parent.
            if (root != null && normalized.startsWith(root)) {
                entry.getKey().invalidate(next);
            }
        }
    }

    synchronized void invalidateAll() {
        long next = ++generation;
        for (PortalCacheWatch watch : watchers.keySet()) {
            watch.invalidate(next);
        }
    }

    synchronized int watcherCount() { return watchers.size(); }

    private static final class Target {
        final String key;
        Path path;

        Target(String key, Path path) {
            this.key = key;
            this.path = path;
        }
    }
}
