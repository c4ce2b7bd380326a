/*
 * Looks up an optional runtime class by name once, while the object initialises, and wire later
 * calls that class's static install method through reflection. The property check happens in the
 * same initialiser, so changing the property afterwards has no effect.
 */
package com.dorsalio.deltaclient.perf

import com.dorsalio.deltaclient.DeltaClient

/**
 * Wires the optional profiling runtime, if its class is present on the classpath.
 *
 * Setting the system property `delta.profiling` to `false` disables it even when present.
 */
object Profiling {

    private const val RUNTIME_CLASS = "com.dorsalio.deltaclient.profiling.ProfilingRuntime"

    /**
     * Whether the profiling runtime class can be found and profiling was not disabled by property.
     */
    @JvmField
    val ENABLED: Boolean = System.getProperty("delta.profiling") != "false" && runCatching {
        // Passing false for initialize loads the class without running its static initialisers.
        // runCatching catches any Throwable, so both a missing class and a linkage error yield
        // false.
        Class.forName(RUNTIME_CLASS, false, Profiling::class.java.classLoader)
    }.isSuccess

    /**
     * Installs the profiling runtime; a no-op unless [ENABLED].
     * Failures are logged and swallowed — profiling must never take down the client.
     */
    fun wire() {
        if (!ENABLED) return
        runCatching {
            // This one-argument forName initialises the class. invoke(null) requires install to be
            // a public, static, no-argument method.
            Class.forName(RUNTIME_CLASS)
                .getMethod("install")
                .invoke(null)
        }.onFailure {
            DeltaClient.logger.error("Profiling build present but its runtime failed to install", it)
        }
    }
}
