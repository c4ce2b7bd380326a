package com.dorsalio.deltaclient

/** One release in [VersionCheckResult.missedUpdates] — facts projected by the server. */
data class VersionRelease(
    val version: String = "",
    val optional: Boolean = true,
    val released: String? = null,
    val changelog: String? = null,
)
