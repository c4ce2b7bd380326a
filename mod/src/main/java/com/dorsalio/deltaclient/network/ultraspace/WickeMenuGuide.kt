/*
 * Holds a guide's id and title, with its text split into ordered pages.
 */
package com.dorsalio.deltaclient.network.ultraspace

data class WickeMenuGuide(val id: String, val title: String, val pages: List<String>)
