package com.dorsalio.deltaclient.bedrock;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Marks the span of a Cobblemon model reload (VaryingModelRepositoryMixin), during which baked
 * model polygons share interned normals (ModelPartPolygonMixin). Every enter is paired with an
 * exit; the scope stays active until the outermost exit.
 */
public final class CobblemonBakeScope {
    private static final AtomicInteger DEPTH = new AtomicInteger();

    private CobblemonBakeScope() {}

    /** Opens the scope. */
    public static void enter() {
        DEPTH.incrementAndGet();
    }

    /** Closes the scope opened by the matching enter. */
    public static void exit() {
        DEPTH.decrementAndGet();
    }

    /** Whether a reload is baking now. */
    public static boolean active() {
        return DEPTH.get() > 0;
    }
}
