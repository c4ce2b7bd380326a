package com.dorsalio.deltaclient

import com.google.gson.annotations.SerializedName

/**
 * Parsed body of `GET /v1/version-check`.
 *
 * Access is enforced only by [updateRequired]. Versions the client missed are
 * listed in [missedUpdates] so the screen can say "here's what you missed".
 */
data class VersionCheckResult(
    @SerializedName("latest_version") val latestVersion: String = "",
    @SerializedName("client_version") val clientVersion: String = "",
    @SerializedName("known_version") val knownVersion: Boolean = false,
    @SerializedName("up_to_date") val upToDate: Boolean = false,
    /** How many releases behind; null when the server doesn't report it. */
    @SerializedName("updates_behind") val updatesBehind: Int? = null,
    /**
     * True when the client must update — the only thing that blocks. Null is
     * treated as not required (fail-open).
     */
    @SerializedName("update_required") val updateRequired: Boolean? = null,
    /**
     * Releases the client missed, as reported by the server (version / optional /
     * released / changelog).
     */
    @SerializedName("missed_updates") val missedUpdates: List<VersionRelease>? = null,
)
