/*
 * Counts open scene scopes in one static depth shared by all instances; each enter adds one and
 * close subtracts only once, so a repeated close is harmless.
 */
package com.dorsalio.deltaclient.ultraportal;

/** Nested ownership scope for portal-local scene state. */
public final class PortalSceneContext implements AutoCloseable {
    private static int depth;
    private boolean closed;

    private PortalSceneContext() { depth++; }

    /** Opens a scope; the caller must close it. */
    public static PortalSceneContext enter() { return new PortalSceneContext(); }
    public static boolean isActive() { return depth != 0; }

    @Override public void close() {
        if (!closed) { closed = true; depth--; }
    }
}
