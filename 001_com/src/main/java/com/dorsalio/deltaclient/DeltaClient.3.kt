/*
 * Client-side entry object that feeds server packets into the mod's wiki, spawn, shiny-odds,
 * cosmetic, gym and adventure screen states, and sends the few requests the client starts itself.
 * Wiki pages follow a round trip: openWikiPage records the pending request in WikiNavigationState,
 * then onWikiPage checks and consumes it before navigating. When sending is impossible or
 * isDisabled is set, pages come instead from bundled JSON resources through openMockWiki. Most
 * open-screen handlers go through AdventureClientHooks.openUnlessModalActive, so a modal screen
 * blocks them. onAddLayer attaches cosmetic and armor layers to both player renderer variants.
 */
package com.dorsalio.deltaclient

import com.google.gson.Gson
import com.dorsalio.deltaclient.bedrock.BedrockArmorLayer
import com.dorsalio.deltaclient.cosmetic.EquippedCosmeticsRepository
import com.dorsalio.deltaclient.cosmetic.PlayerModelType
import com.dorsalio.deltaclient.cosmetic.renderer.CosmeticLayer
import com.dorsalio.deltaclient.disguise.DisguiseRepository
import com.dorsalio.deltaclient.gui.adventure.AdventureClientHooks
import com.dorsalio.deltaclient.gui.gyms.GymBanlistScreen
import com.dorsalio.deltaclient.gui.gyms.GymQueueBannerState
import com.dorsalio.deltaclient.gui.pokeradar.PokeRadarScreen
import com.dorsalio.deltaclient.gui.speedtiers.SpeedTiersScreen
import com.dorsalio.deltaclient.gui.speedtiers.SpeedTiersState
import com.dorsalio.deltaclient.gui.underground.ExplorerKitScreen
import com.dorsalio.deltaclient.gui.wiki.WikiDeepLink
import com.dorsalio.deltaclient.gui.wiki.WikiFullScreen
import com.dorsalio.deltaclient.gui.wiki.WikiMainScreen
import com.dorsalio.deltaclient.gui.wiki.WikiNavigationState
import com.dorsalio.deltaclient.gui.wiki.WikiScreen
import com.dorsalio.deltaclient.gui.wiki.WikiSearchState
import com.dorsalio.deltaclient.gui.wiki.WikiState
import com.dorsalio.deltaclient.network.cosmetic.CloakUpdatePacket
import com.dorsalio.deltaclient.network.gyms.GymQueueJoinedPacket
import com.dorsalio.deltaclient.network.gyms.OpenGymBanlistScreenPacket
import com.dorsalio.deltaclient.network.pokedex.ResearchSyncRequestPacket
import com.dorsalio.deltaclient.network.radar.OpenPokeRadarScreenPacket
import com.dorsalio.deltaclient.network.shinyodds.RadiantOddsPacket
import com.dorsalio.deltaclient.network.shinyodds.ShinyOddsPacket
import com.dorsalio.deltaclient.network.shinyodds.ShinyOddsState
import com.dorsalio.deltaclient.network.spawninfo.SpawnInfoPacket
import com.dorsalio.deltaclient.network.spawninfo.SpawnInfoState
import com.dorsalio.deltaclient.network.underground.OpenExplorerKitEntryPacket
import com.dorsalio.deltaclient.network.underground.OpenExplorerKitPacket
import com.dorsalio.deltaclient.network.underground.OpenExplorerKitTravelPacket
import com.dorsalio.deltaclient.network.wiki.OpenSpeedTiersScreenPacket
import com.dorsalio.deltaclient.network.wiki.OpenWikiScreenPacket
import com.dorsalio.deltaclient.network.wiki.RequestWikiPagePacket
import com.dorsalio.deltaclient.network.wiki.WikiDropTable
import com.dorsalio.deltaclient.network.wiki.WikiDungeonLoot
import com.dorsalio.deltaclient.network.wiki.WikiLootEntry
import com.dorsalio.deltaclient.network.wiki.WikiPagePacket
import com.dorsalio.deltaclient.network.wiki.WikiRegistryPacket
import com.dorsalio.deltaclient.network.wiki.WikiSearchIndexPacket
import com.dorsalio.deltaclient.pokedex.PokedexData

import java.util.UUID

import net.fabricmc.api.ClientModInitializer
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_1657
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_3414
import net.minecraft.class_437
import net.minecraft.class_8685
import net.minecraft.class_897
import net.minecraft.class_922

import org.slf4j.Logger
import org.slf4j.LoggerFactory

object DeltaClient : ClientModInitializer {
    @JvmStatic
    val logger: Logger = LoggerFactory.getLogger(DeltaClient::class.java)

    /**
     * When true, wiki page requests fall back to bundled mock pages, and openSpeedTiers and
     * requestResearchSync send nothing.
     */
    private var isDisabled = false

    /** Requests a wiki page from the server, or opens the bundled mock page when the server can't serve it. */
    fun openWikiPage(pageId: String, deepLink: WikiDeepLink? = null) {
        val client = class_310.method_1551()
        // Without field_1724 the method returns before anything happens, so not even the mock page
        // opens.
        client.field_1724 ?: return
        if (!isDisabled && ClientPlayNetworking.canSend(RequestWikiPagePacket.ID)) {
            // Recorded before sending so onWikiPage can tell a current response from a stale one
            // and take back the deep link for navigation.
            WikiNavigationState.beginRequest(pageId, deepLink)
            ClientPlayNetworking.send(RequestWikiPagePacket(pageId))
        } else {
            openMockWiki(client, pageId, deepLink)
        }
    }

    /**
     * The screen opens at once, before any data arrives; the "speedtiers" response is routed by
     * onWikiPage into SpeedTiersState and not into WikiState.
     */
    fun openSpeedTiers(parent: class_437?) {
        val client = class_310.method_1551()
        client.method_1507(SpeedTiersScreen(parent))
        if (client.field_1724 != null && !isDisabled
            && ClientPlayNetworking.canSend(RequestWikiPagePacket.ID)
        ) {
            ClientPlayNetworking.send(RequestWikiPagePacket("speedtiers"))
        }
    }

    /**
     * Loads a page from the classpath, e.g. pageId "dungeons" reads
     * /assets/delta/wiki/dungeons.json as UTF-8, then stores and shows it as if the server had
     * sent it.
     */
    private fun openMockWiki(client: class_310, pageId: String, deepLink: WikiDeepLink? = null) {
        val json = DeltaClient::class.java
            .getResourceAsStream("/assets/delta/wiki/$pageId.json")
            ?.bufferedReader(Charsets.UTF_8)
            ?.use { it.readText() }
        // A missing resource only logs a warning; WikiState is untouched and no screen opens.
        if (json == null) {
            logger.warn("Mock wiki page resource /assets/delta/wiki/$pageId.json is missing")
            return
        }
        // Only the "dungeons" page gets generated loot data, and the boss JSON argument is always
        // null here.
        val lootJson = if (pageId == "dungeons") mockDungeonLootJson() else null
        WikiState.updatePage(pageId, json, lootJson, null)
        // A null deepLink stays null, so with an open WikiScreen nothing navigates and the current
        // screen is left as it is.
        val target = deepLink?.copy(pageId)
        val current = client.field_1755
        if (current is WikiScreen) {
            target?.let { current.navigateTo(it) }
        } else {
            // The screen that was showing becomes the parent of the new wiki page screen.
            client.method_1507(WikiScreen.createPage(current, target))
        }
    }

    /**
     * Returns false when the UUID is not field_1724's or the method_31044().method_31034() check
     * fails, and true otherwise, even when no sound is played. A sound plays only when a disguise
     * exists, method_5701 is false and the cry lookup is not null. For example, a species path of
     * "pikachu" builds the id cobblemon:pokemon.pikachu.cry.
     */
    private fun playOwnCryInFirstPerson(client: class_310, player: UUID): Boolean {
        val localPlayer = client.field_1724 ?: return false
        if (player != localPlayer.method_5667()) return false
        if (!client.field_1690.method_31044().method_31034()) return false

        val disguise = DisguiseRepository.get(player) ?: return true
        if (localPlayer.method_5701()) return true

        val cryId = class_2960.method_60655("cobblemon", "pokemon.${disguise.speciesId.method_12832()}.cry")
        if (client.method_1483().method_4869(cryId) == null) return true

        localPlayer.method_37908().method_55116(
            localPlayer,
            class_3414.method_47908(cryId),
            localPlayer.method_5634(),
            1.0f,
            1.0f
        )
        return true
    }

    /**
     * Builds a fixed loot structure for the offline dungeons page. The same four-entry list fills
     * every slot, including tiers 1 to 3. The first map holds ice, fire and ground, the second
     * only ice. linkedMapOf keeps that insertion order in the JSON that Gson writes.
     */
    private fun mockDungeonLootJson(): String {
        val drops = listOf(
            WikiLootEntry(200f, "cobblemon:rare_candy", emptyList()),
            WikiLootEntry(150f, "cobblemon:exp_candy_xl", emptyList()),
            WikiLootEntry(100f, "cobblemon:ability_capsule", emptyList()),
            WikiLootEntry(1f, "ice_sword_legendary", emptyList())
        )
        val dropTable = WikiDropTable(
            drops,
            drops,
            mapOf(1 to drops, 2 to drops, 3 to drops)
        )
        val loot = WikiDungeonLoot(
            linkedMapOf("ice" to dropTable, "fire" to dropTable, "ground" to dropTable),
            linkedMapOf("ice" to dropTable)
        )
        return Gson().toJson(loot)
    }

    /**
     * Sends ResearchSyncRequestPacket once, unless it was already requested
     * or the server can't receive it.
     */
    fun requestResearchSync() {
        // Each check returns before the flag is set, so a call blocked by isDisabled or by canSend
        // can be retried later. Once the flag is set, later calls send nothing.
        if (isDisabled) return
        if (PokedexData.researchTasksRequested) return
        if (!ClientPlayNetworking.canSend(ResearchSyncRequestPacket.ID)) return
        // The flag is set before sending, so a second call cannot send a duplicate request.
        PokedexData.researchTasksRequested = true
        ClientPlayNetworking.send(ResearchSyncRequestPacket())
    }

    /**
     * A null map, or a missing entry, adds nothing for that variant. Each renderer gets the
     * cosmetic layer first and the armor layer second, and each is tagged with the model type that
     * matches its key.
     */
    fun onAddLayer(skinMap: Map<class_8685.class_7920, class_897<out class_1657>>?) {
        val wideRenderer = skinMap?.get(class_8685.class_7920.field_41123) as class_922?
        if (wideRenderer != null) {
            wideRenderer.method_4046(CosmeticLayer(wideRenderer, PlayerModelType.STEVE))
            wideRenderer.method_4046(BedrockArmorLayer(wideRenderer, PlayerModelType.STEVE))
        }
        val slimRenderer = skinMap?.get(class_8685.class_7920.field_41122) as class_922?
        if (slimRenderer != null) {
            slimRenderer.method_4046(CosmeticLayer(slimRenderer, PlayerModelType.ALEX))
            slimRenderer.method_4046(BedrockArmorLayer(slimRenderer, PlayerModelType.ALEX))
        }
    }

    /**
     * Entries are applied in order, so a later entry for the same UUID overwrites an earlier one.
     * The "none" identifier removes the cached cloak instead of storing it.
     */
    private fun onCloakUpdate(packet: CloakUpdatePacket, context: ClientPlayNetworking.Context) {
        for ((uuid, cloakId) in packet.updates) {
            if (cloakId == class_2960.method_60654("none")) {
                EquippedCosmeticsRepository.cloakCache.remove(uuid)
            } else {
                EquippedCosmeticsRepository.cloakCache[uuid] = cloakId
            }
        }
    }

    /**
     * Hands the bucket data straight to SpawnInfoState, which replaces what it shows.
     */
    private fun onSpawnInfo(packet: SpawnInfoPacket, context: ClientPlayNetworking.Context) {
        SpawnInfoState.update(packet.buckets)
    }

    /**
     * Boosts, features and combo are passed together in one update. Radiant odds arrive in their
     * own packet and go through updateRadiant.
     */
    private fun onShinyOdds(packet: ShinyOddsPacket, context: ClientPlayNetworking.Context) {
        ShinyOddsState.update(packet.boosts, packet.features, packet.combo)
    }

    private fun onRadiantOdds(packet: RadiantOddsPacket, context: ClientPlayNetworking.Context) {
        ShinyOddsState.updateRadiant(packet.features)
    }

    /**
     * A second open packet while the radar is already showing is ignored rather than stacking a
     * new radar on top of it.
     */
    private fun onPokeRadarOpen(packet: OpenPokeRadarScreenPacket, ctx: ClientPlayNetworking.Context) {
        if (ctx.client().field_1755 !is PokeRadarScreen) {
            AdventureClientHooks.openUnlessModalActive(ctx.client(), PokeRadarScreen(ctx.client().field_1755))
        }
    }

    /**
     * The plain variant carries only the session id. The entry and travel variants below add
     * atEntry or the price and minerals to the same screen type.
     */
    private fun onExplorerKitOpen(packet: OpenExplorerKitPacket, ctx: ClientPlayNetworking.Context) {
        AdventureClientHooks.openUnlessModalActive(ctx.client(), ExplorerKitScreen(packet.sessionId))
    }

    private fun onExplorerKitEntryOpen(packet: OpenExplorerKitEntryPacket, ctx: ClientPlayNetworking.Context) {
        AdventureClientHooks.openUnlessModalActive(ctx.client(), ExplorerKitScreen(packet.sessionId, atEntry = true))
    }

    private fun onExplorerKitTravelOpen(packet: OpenExplorerKitTravelPacket, ctx: ClientPlayNetworking.Context) {
        AdventureClientHooks.openUnlessModalActive(
            ctx.client(),
            ExplorerKitScreen(packet.sessionId, packet.price, packet.minerals)
        )
    }

    /**
     * The landing screen opens only when neither WikiMainScreen nor WikiFullScreen is showing, and
     * the current screen becomes its parent.
     */
    private fun onWikiOpen(packet: OpenWikiScreenPacket, ctx: ClientPlayNetworking.Context) {
        val current = ctx.client().field_1755
        if (current !is WikiMainScreen && current !is WikiFullScreen) {
            AdventureClientHooks.openUnlessModalActive(ctx.client(), WikiScreen.createLanding(current))
        }
    }

    /**
     * The modal check is made here because openSpeedTiers opens its screen directly, without
     * openUnlessModalActive. When the screen opens, it also sends a new "speedtiers" request.
     */
    private fun onSpeedTiersOpen(packet: OpenSpeedTiersScreenPacket, ctx: ClientPlayNetworking.Context) {
        val current = ctx.client().field_1755
        if (current !is SpeedTiersScreen && !AdventureClientHooks.isModalActive(ctx.client())) {
            openSpeedTiers(current)
        }
    }

    private fun onGymQueueJoined(packet: GymQueueJoinedPacket, context: ClientPlayNetworking.Context) {
        GymQueueBannerState.show(packet)
    }

    /**
     * The whole packet is handed to the banlist screen, with the current screen as its parent.
     */
    private fun onGymBanlistOpen(packet: OpenGymBanlistScreenPacket, ctx: ClientPlayNetworking.Context) {
        AdventureClientHooks.openUnlessModalActive(ctx.client(), GymBanlistScreen(ctx.client().field_1755, packet))
    }

    /**
     * "speedtiers" is handled before the stale check, so speed tier responses never touch
     * WikiNavigationState or WikiState.
     */
    private fun onWikiPage(packet: WikiPagePacket, ctx: ClientPlayNetworking.Context) {
        if (packet.pageId == "speedtiers") {
            SpeedTiersState.updateFromServer(packet.pageJson)
            return
        }
        // A stale response is dropped entirely and not even stored, so it cannot overwrite the
        // page the user asked for later.
        if (WikiNavigationState.isStaleResponse(packet.pageId)) {
            return
        }
        WikiState.updatePage(
            packet.pageId,
            packet.pageJson,
            packet.dungeonLootJson,
            packet.dungeonBossesJson,
            packet.raidBossesJson,
            packet.extraLootJson
        )
        // consumed may be null. An open WikiScreen then stays where it is, while any other screen
        // is replaced by a page screen with no target.
        val consumed = WikiNavigationState.consumeResponse(packet.pageId)
        val current = ctx.client().field_1755
        if (current is WikiScreen) {
            consumed?.let { current.navigateTo(it) }
        } else {
            AdventureClientHooks.openUnlessModalActive(ctx.client(), WikiScreen.createPage(current, consumed))
        }
    }

    /**
     * Registry entries replace those held by WikiState. The page JSON itself arrives only through
     * onWikiPage.
     */
    private fun onWikiRegistry(packet: WikiRegistryPacket, context: ClientPlayNetworking.Context) {
        WikiState.updateRegistry(packet.entries)
    }

    /**
     * The search index arrives as raw JSON and WikiSearchState builds its index from it.
     */
    private fun onWikiSearchIndex(packet: WikiSearchIndexPacket, context: ClientPlayNetworking.Context) {
        WikiSearchState.update(packet.indexJson)
    }
}
