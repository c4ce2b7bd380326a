/*
 * An immutable value holding a prompt's id, link flags, expiry and status.
 */
package com.dorsalio.deltaclient.ultraportal

data class UltraPortalPrompt(val id: String, val linked: Boolean, val canLink: Boolean, val pendingExpiresAt: Long, val status: String)
