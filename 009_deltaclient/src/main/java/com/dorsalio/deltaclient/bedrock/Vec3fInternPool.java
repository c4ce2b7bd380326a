/*
 * Canonicalises float vectors so equal values resolve to one shared instance, using a concurrent
 * map whose keys and values are the same objects.
 */
package com.dorsalio.deltaclient.bedrock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.joml.Vector3f;

/**
 * Interns {@link Vector3f} values so equal values share one instance,
 * process-wide.
 *
 * <p><b>Constraint:</b> only intern values that are never mutated afterwards,
 * since canonical instances are shared. Do not use for scratch/accumulator
 * vectors.
 */
public final class Vec3fInternPool {
    // A Vector3f key must not be mutated while held here, or its hash changes.
    private static final Map<Vector3f, Vector3f> POOL = new ConcurrentHashMap<>();

    /** Canonical instance for {@code v} (inserts {@code v} if no equal is held). */
    public static Vector3f canonical(Vector3f v) {
        // putIfAbsent returns the equal vector already held, or null when v was just inserted, in
        // which case v itself becomes the canonical instance.
        Vector3f existing = POOL.putIfAbsent(v, v);
        return existing != null ? existing : v;
    }

    /** Drops all interned values. */
    public static void clear() {
        // Vectors handed out earlier stay alive in their holders, so after a clear a new equal
        // vector becomes a different canonical instance and identity checks across the clear fail.
        POOL.clear();
    }
}
