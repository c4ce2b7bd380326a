/*
 * Carries one block icon as item, name and name-key strings.
 */
package com.dorsalio.deltaclient.network.daycare

data class DaycareHabitatBlockIcon(val item: String, val name: String, val nameKey: String)
