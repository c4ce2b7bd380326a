/*
 * Holds global portrait and name toggles; both start on and reset restores them.
 */
package com.dorsalio.deltaclient.xaeromap

object MapPortraitSettings
{
    @JvmStatic
    var portraitsEnabled = true
    @JvmStatic
    var namesEnabled = true

    fun reset()
    {
        portraitsEnabled = true
        namesEnabled = true
    }
}
