/*
 * Each call fetches the Iris API instance and reads a single flag. Nothing here catches failures,
 * so callers must handle them.
 */
package com.dorsalio.deltaclient.compat

import net.irisshaders.iris.api.v0.IrisApi

/**
 * Direct Iris API calls, kept in their own class so the Iris API is only resolved once
 * [IrisCompat] has checked that Iris is loaded. Linkage failures are handled by the caller.
 */
internal object IrisApiAccess {
    fun isRenderingShadowPass() = IrisApi.getInstance().isRenderingShadowPass

    fun isShaderPackInUse() = IrisApi.getInstance().isShaderPackInUse
}
