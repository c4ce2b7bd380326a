/*
 * Client-side cache of usage-stats packets, with helpers that ask the server for more. setIndex
 * resets the cache, setPage and setDetail store packets and fire onUpdate, and page and detail
 * read them back. Details are keyed by page key plus a Pokémon key, so the same Pokémon on
 * different pages is stored separately.
 */
package com.dorsalio.deltaclient.network.usagestats

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking

object UsageStatsState {
    var index: OpenUsageStatsScreenPacket? = null
        private set
    val pages = mutableMapOf<PageKey, UsageStatsPagePacket>()
    val details = mutableMapOf<Pair<PageKey, String>, UsageStatsDetailPacket>()
    /**
     * A single listener that is replaced, not added to. It runs after each stored page or detail
     * and is skipped while null.
     */
    var onUpdate: (() -> Unit)? = null

    fun keyOf(packet: UsageStatsPagePacket) = PageKey(packet.tier, packet.season, packet.stage, packet.bracket)

    fun keyOf(packet: UsageStatsDetailPacket) = PageKey(packet.tier, packet.season, packet.stage, packet.bracket)

    /**
     * A new index clears every cached page and detail, so nothing from an earlier index survives.
     */
    fun setIndex(packet: OpenUsageStatsScreenPacket) {
        index = packet
        pages.clear()
        details.clear()
    }

    fun setPage(packet: UsageStatsPagePacket) {
        pages[keyOf(packet)] = packet
        onUpdate?.invoke()
    }

    fun setDetail(packet: UsageStatsDetailPacket) {
        details[keyOf(packet) to packet.key] = packet
        onUpdate?.invoke()
    }

    fun page(key: PageKey) = pages[key]

    fun detail(key: PageKey, pokemonKey: String) = details[key to pokemonKey]

    /**
     * Returns false without sending when the request channel cannot be used; otherwise it sends
     * the request and returns true.
     */
    fun requestPage(key: PageKey): Boolean {
        if (!ClientPlayNetworking.canSend(RequestUsageStatsPagePacket.ID)) return false
        ClientPlayNetworking.send(RequestUsageStatsPagePacket(key.tier, key.season, key.stage, key.bracket))
        return true
    }

    fun requestDetail(key: PageKey, pokemonKey: String): Boolean {
        if (!ClientPlayNetworking.canSend(RequestUsageStatsDetailPacket.ID)) return false
        ClientPlayNetworking.send(RequestUsageStatsDetailPacket(key.tier, key.season, key.stage, key.bracket, pokemonKey))
        return true
    }

    /**
     * Data-class equality over all four ints makes this a map key. Two packets with the same tier,
     * season, stage and bracket overwrite each other.
     */
    data class PageKey(
        val tier: Int,
        val season: Int,
        val stage: Int,
        val bracket: Int,
    )
}
