/*
 * Lets ColorCompat be used wherever this package's Color is expected.
 */
package com.dorsalio.deltaclient.cosmetic

typealias ColorCompat = Color
