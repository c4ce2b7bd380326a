package com.dorsalio.deltaclient.cosmetic

/**
 * The cosmetics the server's manifest names, by id.
 */
object CosmeticRepository {
    val cosmetics = LinkedHashMap<String, Cosmetic>()

    operator fun get(id: String): Cosmetic? = cosmetics[id]
}
