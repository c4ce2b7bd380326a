/*
 * Pairs an item's string id with the ItemModel that describes it.
 */
package com.dorsalio.deltaclient.items

data class ServerItem(
    val id: String,
    val model: ItemModel,
)
