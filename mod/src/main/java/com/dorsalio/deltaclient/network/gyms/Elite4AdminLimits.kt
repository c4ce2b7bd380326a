/*
 * Fixed caps for name, id, title and notice lengths and for group, gym, leader and holder counts,
 * kept as compile-time constants.
 */
package com.dorsalio.deltaclient.network.gyms

object Elite4AdminLimits {
    const val NAME = 64; const val ID = 64; const val TITLE = 128; const val NOTICE = 1024; const val GROUPS = 64; const val GYMS = 32; const val LEADERS = 64; const val HOLDERS = 512
}
