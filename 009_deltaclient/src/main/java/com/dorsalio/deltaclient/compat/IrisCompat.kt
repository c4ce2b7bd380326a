/*
 * Reports whether Iris is in its shadow pass and returns false when Iris isn't loaded. The loaded
 * check runs once, when the object initialises. The first LinkageError or RuntimeException from
 * IrisApiAccess sets unavailable and logs a warning, and after that every call returns false
 * without querying Iris again.
 */
package com.dorsalio.deltaclient.compat

import com.dorsalio.deltaclient.DeltaClient
import kotlin.jvm.JvmStatic
import net.fabricmc.loader.api.FabricLoader

/**
 * Runtime bridge to Iris's API that becomes a no-op when Iris is absent.
 */
object IrisCompat {
    private val irisLoaded: Boolean = FabricLoader.getInstance().isModLoaded("iris")

    // Set once the API has failed, so it is not queried again.
    @Volatile
    private var unavailable: Boolean = false

    /** True when HUD replacements should stand down for Iris's shadow-depth pass. */
    @JvmStatic
    fun isRenderingShadowPass(): Boolean {
        if (irisLoaded && !unavailable) {
            return try {
                IrisApiAccess.isRenderingShadowPass()
            } catch (error: LinkageError) {
                disable(error)
            } catch (error: RuntimeException) {
                disable(error)
            }
        }
        return false
    }

    /**
     * Returns false so that each catch block can hand back its result directly.
     */
    private fun disable(error: Throwable): Boolean {
        unavailable = true
        DeltaClient.logger.warn("Iris is loaded but its API could not be queried; treating shaders as inactive.", error)
        return false
    }
}
