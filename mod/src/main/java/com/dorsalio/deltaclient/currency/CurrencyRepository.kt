package com.dorsalio.deltaclient.currency

import com.dorsalio.deltaclient.network.currency.CurrencyManifestPacket

/**
 * Client-side source of truth for the server's currencies: the balances and the
 * server-defined manifest of what's valid (see [CurrencyManifestPacket]).
 */
object CurrencyRepository {

    const val POKEDOLLAR_ID = 1
    const val CREDITS_ID = 4

    /** Balance by currency ID. */
    val balances: MutableMap<Int, Long> = LinkedHashMap()

    /** Currency definitions by ID, populated from the server's manifest packet. */
    val entries: MutableMap<Int, CurrencyInfo> = LinkedHashMap()

    /**
     * An unknown currency ID reads as a zero balance, so callers can't tell it apart from an empty
     * one.
     */
    fun get(currencyId: Int): Long = balances[currencyId] ?: 0L

    /** Replaces any previously known currency definitions from the server's manifest packet. */
    fun populate(manifest: List<CurrencyManifestPacket.Entry>) {
        // Clearing first means IDs missing from the new manifest drop out. A duplicate ID in the
        // manifest keeps its last entry.
        entries.clear()
        manifest.forEach { entries[it.id] = CurrencyInfo(it.id, it.displayName, it.symbol) }
    }

    fun info(currencyId: Int): CurrencyInfo? = entries[currencyId]

    /**
     * Null either when the ID is unknown or when the currency has no symbol.
     */
    fun symbol(currencyId: Int): String? = entries[currencyId]?.symbol

    fun displayName(currencyId: Int): String? = entries[currencyId]?.displayName

    data class CurrencyInfo(val id: Int, val displayName: String, val symbol: String?)
}
