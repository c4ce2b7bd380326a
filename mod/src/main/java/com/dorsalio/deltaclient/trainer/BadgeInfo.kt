/*
 * One badge's key, name, earned flag and earned time in epoch milliseconds.
 */
package com.dorsalio.deltaclient.trainer

data class BadgeInfo(
    val key: String,
    val name: String,
    val earned: Boolean,
    val earnedEpochMillis: Long
)
