/*
 * Answers two shader-state questions and returns false when Iris is not loaded or an earlier query
 * failed. Whether Iris is loaded is read once, when the object initializes. The first LinkageError
 * or RuntimeException from either query marks the integration unavailable and logs a warning.
 * Nothing here clears that flag, so later calls never reach Iris.
 */
package com.dorsalio.deltaclient.compat

import com.dorsalio.deltaclient.DeltaClient

import net.fabricmc.loader.api.FabricLoader

/**
 * Guarded Iris Shaders integration. The API call is isolated in [IrisApiAccess] so it resolves
 * only when Iris is loaded; any failure disables the integration.
 */
object IrisCompat {
    private val irisLoaded = FabricLoader.getInstance().isModLoaded("iris")
    /**
     * Volatile, so a failure on one thread also stops queries on other threads.
     */
    @Volatile
    private var unavailable = false

    /** True while Iris is rendering its shadow pass. */
    @JvmStatic
    fun isRenderingShadowPass(): Boolean =
        irisLoaded && !unavailable &&
            try {
                IrisApiAccess.isRenderingShadowPass()
            } catch (error: LinkageError) {
                disable(error)
            } catch (error: RuntimeException) {
                disable(error)
            }

    /** True while a shader pack is active; false for vanilla rendering or when Iris is unavailable. */
    @JvmStatic
    fun isShaderPackInUse(): Boolean =
        irisLoaded && !unavailable &&
            try {
                IrisApiAccess.isShaderPackInUse()
            } catch (error: LinkageError) {
                disable(error)
            } catch (error: RuntimeException) {
                disable(error)
            }

    /**
     * Returns false, so each catch block also serves as the query's result.
     */
    private fun disable(error: Throwable): Boolean {
        unavailable = true
        DeltaClient.logger.warn("Iris is loaded but its API could not be queried; treating shaders as inactive.", error)
        return false
    }
}
