/*
 * Forwards the shadow-pass query to Iris's singleton API; IrisCompat calls it inside a try that
 * catches linkage and runtime errors.
 */
package com.dorsalio.deltaclient.compat

import net.irisshaders.iris.api.v0.IrisApi

/**
 * Thin isolator around Iris's public API.
 *
 * This class is only loaded after [IrisCompat] has verified that Iris is present.
 */
internal object IrisApiAccess {
    fun isRenderingShadowPass(): Boolean = IrisApi.getInstance().isRenderingShadowPass
}
