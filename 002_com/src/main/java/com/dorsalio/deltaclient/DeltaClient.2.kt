/*
 * Client-side entry object for the mod: it opens the wiki, requests research sync, plays the local
 * player's disguise cry and attaches extra player render layers. Wiki requests go to the server
 * when it accepts the request packet; otherwise a page bundled as a resource is loaded into
 * WikiState with generated loot data. The isDisabled flag sends the wiki to the bundled page and
 * stops research sync. PokedexData holds the flag that keeps research sync to a single request.
 */
package com.dorsalio.deltaclient

import com.google.gson.Gson
import com.dorsalio.deltaclient.bedrock.BedrockArmorLayer
import com.dorsalio.deltaclient.cosmetic.PlayerModelType
import com.dorsalio.deltaclient.cosmetic.renderer.CosmeticLayer
import com.dorsalio.deltaclient.disguise.DisguiseRepository
import com.dorsalio.deltaclient.gui.wiki.WikiDeepLink
import com.dorsalio.deltaclient.gui.wiki.WikiNavigationState
import com.dorsalio.deltaclient.gui.wiki.WikiScreen
import com.dorsalio.deltaclient.gui.wiki.WikiState
import com.dorsalio.deltaclient.network.pokedex.ResearchSyncRequestPacket
import com.dorsalio.deltaclient.network.wiki.RequestWikiPagePacket
import com.dorsalio.deltaclient.network.wiki.WikiDropTable
import com.dorsalio.deltaclient.network.wiki.WikiDungeonLoot
import com.dorsalio.deltaclient.network.wiki.WikiLootEntry
import com.dorsalio.deltaclient.pokedex.PokedexData

import java.util.UUID

import net.fabricmc.api.ClientModInitializer
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_1657
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_3414
import net.minecraft.class_591
import net.minecraft.class_742
import net.minecraft.class_8685
import net.minecraft.class_897
import net.minecraft.class_922

import org.slf4j.Logger
import org.slf4j.LoggerFactory

object DeltaClient : ClientModInitializer {
    val logger: Logger = LoggerFactory.getLogger(this::class.java)
    /**
     * While true, openWikiPage uses the bundled page and requestResearchSync does nothing.
     */
    private var isDisabled = false

    /**
     * Open the in-game wiki at [pageId]. When the server accepts wiki requests we ask it for the
     * page and the screen opens when the page arrives; otherwise the bundled mock page is shown.
     * [deepLink] is navigated to once the page is on screen.
     */
    fun openWikiPage(pageId: String, deepLink: WikiDeepLink? = null) {
        val mc = class_310.method_1551()
        // Without a local player nothing opens, not even the bundled page.
        mc.field_1724 ?: return
        if (isDisabled || !ClientPlayNetworking.canSend(RequestWikiPagePacket.ID)) {
            openMockWiki(mc, pageId, deepLink)
            return
        }

        // The pending page and deep link are stored before the request packet is sent.
        WikiNavigationState.beginRequest(pageId, deepLink)
        ClientPlayNetworking.send(RequestWikiPagePacket(pageId))
    }

    private fun openMockWiki(
        client: class_310,
        pageId: String,
        deepLink: WikiDeepLink? = null,
    ) {
        // The resource lookup yields null when the file is absent, and use closes the reader after
        // reading.
        val pageJson = DeltaClient::class.java
            .getResourceAsStream("/assets/delta/wiki/$pageId.json")
            ?.bufferedReader(Charsets.UTF_8)
            ?.use { it.readText() }
        if (pageJson == null) {
            logger.warn("Mock wiki page resource /assets/delta/wiki/$pageId.json is missing")
            return
        }

        // Only the dungeons page gets loot data; every other page passes null.
        val dungeonLootJson = if (pageId == "dungeons") mockDungeonLootJson() else null
        WikiState.updatePage(pageId, pageJson, dungeonLootJson, null)

        // The copy points the link at the page just loaded, whatever page it was built for.
        val pendingDeepLink = deepLink?.copy(pageId = pageId)
        val screen = client.field_1755
        // An open wiki screen is reused and only navigated. Any other screen, or none, is handed
        // to a new WikiScreen.
        if (screen is WikiScreen) {
            pendingDeepLink?.let(screen::navigateTo)
        } else {
            client.method_1507(WikiScreen(screen, pendingDeepLink))
        }
    }

    /** The mock path's stand-in for the loot block the server ships alongside `dungeons`. */
    private fun mockDungeonLootJson(): String {
        // One entry list fills every slot of the drop table, and one table serves all three
        // products. linkedMapOf keeps the JSON keys in insertion order.
        val mockLootEntry = listOf(
            WikiLootEntry(200f, "cobblemon:rare_candy", emptyList()),
            WikiLootEntry(150f, "cobblemon:exp_candy_xl", emptyList()),
            WikiLootEntry(100f, "cobblemon:ability_capsule", emptyList()),
            WikiLootEntry(1f, "ice_sword_legendary", emptyList()),
        )
        val table = WikiDropTable(
            mockLootEntry,
            mockLootEntry,
            mapOf(
                1 to mockLootEntry,
                2 to mockLootEntry,
                3 to mockLootEntry,
            ),
        )
        val loot = WikiDungeonLoot(
            products = linkedMapOf(
                "ice" to table,
                "fire" to table,
                "ground" to table,
            ),
            universal = linkedMapOf("ice" to table)
        )
        return Gson().toJson(loot)
    }

    private fun playOwnCryInFirstPerson(client: class_310, player: UUID): Boolean {
        val localPlayer = client.field_1724 ?: return false
        // Returns false when there is no local player, the UUID is someone else's, or the option
        // check fails.
        if (player != localPlayer.method_5667() || !client.field_1690.method_31044().method_31034()) return false

        val disguise = DisguiseRepository.get(player)
        if (disguise != null && !localPlayer.method_5701()) {
            // A species path of "pikachu" gives the id cobblemon:pokemon.pikachu.cry.
            val soundId = class_2960.method_60655("cobblemon", "pokemon.${disguise.speciesId.method_12832()}.cry")
            // The cry plays only when the sound manager resolves the id.
            if (client.method_1483().method_4869(soundId) != null) {
                localPlayer.method_37908().method_55116(
                    localPlayer,
                    class_3414.method_47908(soundId),
                    localPlayer.method_5634(),
                    1.0f,
                    1.0f,
                )
            }
        }
        // True means the local player and option checks passed, even if no cry played.
        return true
    }

    /**
     * Ask the server for the player's research tasks unless they were already requested.
     */
    fun requestResearchSync() {
        if (isDisabled || PokedexData.researchTasksRequested) return
        // If the packet cannot be sent, the flag stays unset, so a later call tries again.
        if (!ClientPlayNetworking.canSend(ResearchSyncRequestPacket.ID)) return
        // The flag is set before sending so that repeat calls send nothing.
        PokedexData.researchTasksRequested = true
        ClientPlayNetworking.send(ResearchSyncRequestPacket())
    }

    /**
     * Adds the cosmetic and Bedrock armor layers to the wide and slim player renderers.
     *
     * @param skinMap the player renderers keyed by skin model type (slim or wide)
     */
    @Suppress("UNCHECKED_CAST")
    fun onAddLayer(skinMap: Map<class_8685.class_7920, class_897<out class_1657>>?) {
        (skinMap?.get(class_8685.class_7920.field_41123) as class_922<class_742, class_591<class_742>>?)?.let {
            // The wide-model renderer gets STEVE layers, with the cosmetic layer added before the
            // armor layer. A null map or a missing key skips that renderer.
            it.method_4046(CosmeticLayer(it, PlayerModelType.STEVE))
            it.method_4046(BedrockArmorLayer(it, PlayerModelType.STEVE))
        }
        (skinMap?.get(class_8685.class_7920.field_41122) as class_922<class_742, class_591<class_742>>?)?.let {
            // The slim-model renderer gets the same two layers in the same order with ALEX.
            it.method_4046(CosmeticLayer(it, PlayerModelType.ALEX))
            it.method_4046(BedrockArmorLayer(it, PlayerModelType.ALEX))
        }
    }
}
