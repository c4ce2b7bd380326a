package com.dorsalio.deltaclient.bedrock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.joml.Vector3f;

/**
 * Process-wide canonicalization pool for {@link Vector3f}.
 */
public final class Vec3fInternPool {
    private static final Map<Vector3f, Vector3f> POOL = new ConcurrentHashMap<>();

    private Vec3fInternPool() {}

    /**
     * Returns the canonical instance for {@code v}.
     */
    public static Vector3f canonical(final Vector3f v) {
        // Pooled vectors are mutable keys; mutating one after interning changes its hash and
        // breaks lookup, so treat results as read-only.
        final Vector3f existing = POOL.putIfAbsent(v, v);
        return existing != null ? existing : v;
    }

    /** Drops every canonical instance. */
    public static void clear() {
        POOL.clear();
    }
}
