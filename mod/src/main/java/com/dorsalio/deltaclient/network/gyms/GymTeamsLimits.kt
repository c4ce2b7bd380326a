package com.dorsalio.deltaclient.network.gyms

/**
 * Size caps shared by the gym team packets; the action packet passes NAME and URL as maximum
 * string lengths when encoding and decoding.
 */
object GymTeamsLimits {
    const val NAME = 64
    const val TAG = 32
    const val TAGS = 8
    const val URL = 256
    const val LEADERS = 128
    const val MEMBERS = 12
    const val SPECIES = 128
    const val ASPECT = 64
    const val ASPECTS = 32
    const val ITEM = 256
    const val SET = 1024
    const val ERROR = 256
    const val NOTICE = 1024
}
