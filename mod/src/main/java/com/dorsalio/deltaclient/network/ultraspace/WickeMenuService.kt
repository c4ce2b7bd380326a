/*
 * Pairs a service id with the label shown for it.
 */
package com.dorsalio.deltaclient.network.ultraspace

data class WickeMenuService(val id: String, val label: String)
