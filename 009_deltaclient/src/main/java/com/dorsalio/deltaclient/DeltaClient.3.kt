/*
 * Runs the client side of the mod's server-linked features: it turns local requests into packets
 * and turns server payloads into state updates and opened screens. Wiki pages go out through
 * openWikiPage, which records the pending page in WikiNavigationState so that onWikiPage can drop
 * stale replies and recover the deep link. When the server can't take the request or isDisabled is
 * set, pages are loaded from bundled resources instead. Most handlers write into shared singleton
 * state holders such as WikiState, RankedStatsState and UsageStatsState, then open screens through
 * AdventureClientHooks.openUnlessModalActive.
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
import com.dorsalio.deltaclient.gui.ranked.ChallengesScreen
import com.dorsalio.deltaclient.gui.ranked.LadderScreen
import com.dorsalio.deltaclient.gui.ranked.RankedScreen
import com.dorsalio.deltaclient.gui.usagestats.UsageStatsScreen
import com.dorsalio.deltaclient.gui.wiki.WikiDeepLink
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
import com.dorsalio.deltaclient.network.ranked.InQueueUpdatePacket
import com.dorsalio.deltaclient.network.ranked.OpenRankedScreenPacket
import com.dorsalio.deltaclient.network.ranked.RankedClaimResultPacket
import com.dorsalio.deltaclient.network.ranked.RankedLadderPacket
import com.dorsalio.deltaclient.network.ranked.RankedLadderState
import com.dorsalio.deltaclient.network.ranked.RankedStatsState
import com.dorsalio.deltaclient.network.shinyodds.RadiantOddsPacket
import com.dorsalio.deltaclient.network.shinyodds.ShinyOddsPacket
import com.dorsalio.deltaclient.network.shinyodds.ShinyOddsState
import com.dorsalio.deltaclient.network.spawninfo.SpawnInfoPacket
import com.dorsalio.deltaclient.network.spawninfo.SpawnInfoState
import com.dorsalio.deltaclient.network.usagestats.OpenUsageStatsScreenPacket
import com.dorsalio.deltaclient.network.usagestats.UsageStatsDetailPacket
import com.dorsalio.deltaclient.network.usagestats.UsageStatsPagePacket
import com.dorsalio.deltaclient.network.usagestats.UsageStatsState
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
import net.minecraft.class_591
import net.minecraft.class_742
import net.minecraft.class_8685
import net.minecraft.class_897
import net.minecraft.class_922
import org.slf4j.LoggerFactory

object DeltaClient : ClientModInitializer {
    private val logger = LoggerFactory.getLogger(javaClass)

    // Kill switch for the client's networking features; while set, requests fall back to offline behaviour.
    private var isDisabled = false

    /**
     * Chooses between a network request and the bundled mock page. The choice is made per call, so
     * a server that gains or lacks the wiki channel is handled on each request.
     */
    fun openWikiPage(pageId: String, deepLink: WikiDeepLink? = null) {
        val client = class_310.method_1551()
        if (client.field_1724 == null) return // ignore requests from the main menu or disconnected screens

        // Offline/mock mode if server doesn't have the wiki channel or delta client is disabled
        if (
            isDisabled ||
            !ClientPlayNetworking.canSend(RequestWikiPagePacket.ID)
        ) {
            openMockWiki(client, pageId, deepLink)
            return
        }

        // The request is recorded before the packet is sent, so the reply can be matched against
        // it. onWikiPage then treats replies for any other page id as stale and gets back this
        // deep link through consumeResponse.
        WikiNavigationState.beginRequest(pageId, deepLink)
        ClientPlayNetworking.send(RequestWikiPagePacket(pageId))
    }

    /** Offline/mock-mode page load, bundled as resources under assets/delta/wiki/. */
    private fun openMockWiki(client: class_310, pageId: String, deepLink: WikiDeepLink? = null) {
        // The resource path is built directly from pageId. If the resource is missing, the method
        // logs a warning and returns from openMockWiki, so no state changes and no screen opens.
        val pageJson = javaClass.getResourceAsStream("/assets/delta/wiki/$pageId.json")
            ?.bufferedReader()?.use { it.readText() } ?: run {
            logger.warn("Mock wiki page resource /assets/delta/wiki/$pageId.json is missing")
            return
        }
        // Only the "dungeons" page gets generated loot data; every other page passes null.
        val dungeonLootJson = if (pageId == "dungeons") mockDungeonLootJson() else null

        // raidBossesJson and extraLootJson are left out here, so they take the defaults that
        // updatePage declares.
        WikiState.updatePage(
            pageId = pageId,
            pageJson = pageJson,
            dungeonLootJson = dungeonLootJson,
            dungeonBossesJson = null,
        )

        // copy forces the deep link to point at the page that was just loaded, whatever page it
        // named before; a null deep link stays null.
        val target = deepLink?.copy(pageId = pageId)
        val current = client.field_1755
        // An open WikiScreen only navigates when there is a deep link. Otherwise a new WikiScreen
        // is opened with the current screen as its first argument. Unlike onWikiPage, this path
        // calls method_1507 directly and does not check for a modal.
        if (current is WikiScreen) {
            target?.let { current.navigateTo(it) }
        } else {
            client.method_1507(WikiScreen(current, target))
        }
    }

    /**
     * Builds fixed sample loot from the same four entries reused in every slot, with rare tiers 1
     * to 3. linkedMapOf keeps the floors in the order ice, fire, ground, and only ice has a
     * miniboss table. The result is serialized with Gson into the string form that updatePage
     * takes.
     */
    private fun mockDungeonLootJson(): String {
        val entries = listOf(
            WikiLootEntry(200f, "cobblemon:rare_candy", emptyList()),
            WikiLootEntry(150f, "cobblemon:exp_candy_xl", emptyList()),
            WikiLootEntry(100f, "cobblemon:ability_capsule", emptyList()),
            WikiLootEntry(1f, "ice_sword_legendary", emptyList()),
        )
        val dropTable = WikiDropTable(
            guaranteed = entries,
            common = entries,
            rare = mapOf(1 to entries, 2 to entries, 3 to entries),
        )
        val loot = WikiDungeonLoot(
            floors = linkedMapOf("ice" to dropTable, "fire" to dropTable, "ground" to dropTable),
            miniboss = linkedMapOf("ice" to dropTable),
        )
        return Gson().toJson(loot)
    }

    // Plays the local player's disguise cry client-side while in first person; returns true when handled here.
    private fun playOwnCryInFirstPerson(client: class_310, player: UUID): Boolean {
        // With no local player, nothing is handled and the caller gets false.
        val background = client.field_1724 ?: return false
        val ourPlayer = player == background.method_5667()
        // The method returns true whenever the UUID is the local player's and this view check
        // passes. That holds even when there is no disguise, method_5701 is true, or the cry is
        // not found, so the caller treats the cry as handled although nothing played.
        if (ourPlayer && client.field_1690.method_31044().method_31034()) {
            val disguise = DisguiseRepository.get(player)
            if (disguise != null && !background.method_5701()) {
                // The id is the species id's path wrapped in a fixed pattern. For example, a path
                // of "pikachu" gives cobblemon:pokemon.pikachu.cry.
                val cryId = class_2960.method_60655(
                    "cobblemon", "pokemon." + disguise.speciesId.method_12832() + ".cry"
                )
                // A null lookup means the sound id isn't known to the sound manager, and nothing
                // is played.
                val cry = client.method_1483().method_4869(cryId)
                if (cry != null) {
                    background.method_37908().method_55116(
                        background, class_3414.method_47908(cryId), background.method_5634(), 1.0f, 1.0f
                    )
                } // The Cobblemon cry sound could not be found, so we won't play any sound
            }
            return true
        }
        return false
    }

    /**
     * Sends at most once while PokedexData.researchTasksRequested stays true. The flag is set only
     * after canSend passes, so an attempt refused because the channel was missing can be retried
     * later.
     */
    fun requestResearchSync() {
        if (isDisabled || PokedexData.researchTasksRequested) return
        if (!ClientPlayNetworking.canSend(ResearchSyncRequestPacket.ID)) return
        PokedexData.researchTasksRequested = true
        ClientPlayNetworking.send(ResearchSyncRequestPacket())
    }

    /**
     * If skinMap is null or lacks an entry, that variant gets no layers. Each variant gets
     * CosmeticLayer and then BedrockArmorLayer, and the order of the method_4046 calls fixes the
     * order in which the layers are added. field_41123 is paired with STEVE and field_41122 with
     * ALEX.
     */
    fun onAddLayer(skinMap: Map<class_8685.class_7920, class_897<out class_1657>>?) {
        @Suppress("UNCHECKED_CAST")
        val playerWide = skinMap?.get(class_8685.class_7920.field_41123) as class_922<class_742, class_591<class_742>>?
        playerWide?.method_4046(CosmeticLayer(playerWide, PlayerModelType.STEVE))
        playerWide?.method_4046(BedrockArmorLayer(playerWide, PlayerModelType.STEVE))

        @Suppress("UNCHECKED_CAST")
        val playerSlim = skinMap?.get(class_8685.class_7920.field_41122) as class_922<class_742, class_591<class_742>>?
        playerSlim?.method_4046(CosmeticLayer(playerSlim, PlayerModelType.ALEX))
        playerSlim?.method_4046(BedrockArmorLayer(playerSlim, PlayerModelType.ALEX))
    }

    // Payload handlers registered during client initialization.

    private fun onCloakUpdate(packet: CloakUpdatePacket, context: ClientPlayNetworking.Context) {
        // Only players named in the packet change; every other cached cloak stays as it was.
        packet.updates.forEach { (uuid, cloak) ->
            // "none" clears the player's cloak
            if (cloak == class_2960.method_60654("none")) {
                EquippedCosmeticsRepository.cloakCache.remove(uuid)
            } else {
                EquippedCosmeticsRepository.cloakCache[uuid] = cloak
            }
        }
    }

    private fun onSpawnInfo(packet: SpawnInfoPacket, context: ClientPlayNetworking.Context) {
        SpawnInfoState.update(packet.buckets)
    }

    private fun onShinyOdds(packet: ShinyOddsPacket, context: ClientPlayNetworking.Context) {
        ShinyOddsState.update(packet.boosts, packet.features, packet.combo)
    }

    private fun onRadiantOdds(packet: RadiantOddsPacket, context: ClientPlayNetworking.Context) {
        ShinyOddsState.updateRadiant(packet.features)
    }

    private fun onOpenPokeRadarScreen(packet: OpenPokeRadarScreenPacket, ctx: ClientPlayNetworking.Context) {
        // If a PokeRadarScreen is already showing, the packet is ignored rather than stacking a
        // second copy.
        if (ctx.client().field_1755 !is PokeRadarScreen) {
            AdventureClientHooks.openUnlessModalActive(ctx.client(), PokeRadarScreen(ctx.client().field_1755))
        }
    }

    private fun onOpenWikiScreen(packet: OpenWikiScreenPacket, ctx: ClientPlayNetworking.Context) {
        // Same guard as the radar screen: no new WikiMainScreen is opened while one is already
        // current.
        if (ctx.client().field_1755 !is WikiMainScreen) {
            AdventureClientHooks.openUnlessModalActive(ctx.client(), WikiMainScreen(ctx.client().field_1755))
        }
    }

    private fun onGymQueueJoined(packet: GymQueueJoinedPacket, context: ClientPlayNetworking.Context) {
        GymQueueBannerState.show(packet)
    }

    private fun onOpenGymBanlistScreen(packet: OpenGymBanlistScreenPacket, ctx: ClientPlayNetworking.Context) {
        // There is no check for an existing banlist screen, so each packet opens a fresh one built
        // from that packet.
        AdventureClientHooks.openUnlessModalActive(ctx.client(), GymBanlistScreen(ctx.client().field_1755, packet))
    }

    private fun onWikiPage(packet: WikiPagePacket, ctx: ClientPlayNetworking.Context) {
        // The stale check runs before anything is written, so a late reply for an abandoned page
        // can't overwrite the wiki state of the page now wanted.
        if (WikiNavigationState.isStaleResponse(packet.pageId)) return

        WikiState.updatePage(
            packet.pageId,
            packet.pageJson,
            packet.dungeonLootJson,
            packet.dungeonBossesJson,
            packet.raidBossesJson,
            packet.extraLootJson,
        )

        // consumeResponse runs only after the page data is stored, so a screen navigating to the
        // deep link sees the new page. The deep link may be null.
        val deepLink = WikiNavigationState.consumeResponse(packet.pageId)
        val current = ctx.client().field_1755
        if (current is WikiScreen) {
            deepLink?.let { current.navigateTo(it) }
        } else {
            // Only this path opens a new WikiScreen, and it is blocked if a modal is active,
            // unlike the mock path.
            AdventureClientHooks.openUnlessModalActive(ctx.client(), WikiScreen(current, deepLink))
        }
    }

    private fun onWikiRegistry(packet: WikiRegistryPacket, context: ClientPlayNetworking.Context) {
        WikiState.updateRegistry(packet.entries)
    }

    private fun onWikiSearchIndex(packet: WikiSearchIndexPacket, context: ClientPlayNetworking.Context) {
        WikiSearchState.update(packet.indexJson)
    }

    private fun onOpenRankedScreen(packet: OpenRankedScreenPacket, ctx: ClientPlayNetworking.Context) {
        // The stats are stored before RankedScreen is built, so anything the screen reads from
        // RankedStatsState at construction already reflects this packet.
        RankedStatsState.update(packet.stats)
        AdventureClientHooks.openUnlessModalActive(ctx.client(), RankedScreen(ctx.client().field_1755, packet.tiers))
    }

    private fun onInQueueUpdate(packet: InQueueUpdatePacket, context: ClientPlayNetworking.Context) {
        // Each update overwrites the previous queue timestamp outright.
        RankedStatsState.inQueueSince = packet.inQueueSince
    }

    private fun onRankedClaimResult(packet: RankedClaimResultPacket, ctx: ClientPlayNetworking.Context) {
        // claimableCount drops to 0 whatever claimedCount says. The result is shown only when a
        // RankedScreen is the current screen.
        RankedStatsState.claimableCount = 0
        (ctx.client().field_1755 as? RankedScreen)?.showClaimResult(packet.claimedCount)
    }

    private fun onRankedLadder(packet: RankedLadderPacket, ctx: ClientPlayNetworking.Context) {
        // The ladder data is stored on every packet, even when no screen switch follows.
        RankedLadderState.update(packet.entries, packet.season)
        val screen = ctx.client().field_1755
        // Only switch to the ladder when the reply answers a navigation request from a ranked screen
        if (LadderScreen.consumeReplyNavigation(screen)) {
            // Both branches build the LadderScreen from the current screen's parent and tiers, so
            // the ladder replaces that screen instead of stacking on it. Any other screen type
            // leaves the display unchanged.
            when (screen) {
                is RankedScreen -> ctx.client().method_1507(LadderScreen(screen.parent, screen.tiers))
                is ChallengesScreen -> ctx.client().method_1507(LadderScreen(screen.parent, screen.tiers))
            }
        }
    }

    private fun onOpenUsageStatsScreen(packet: OpenUsageStatsScreenPacket, ctx: ClientPlayNetworking.Context) {
        // The index is stored first. An open UsageStatsScreen is refreshed through the onUpdate
        // callback, which does nothing if it is null, instead of being reopened.
        UsageStatsState.index = packet
        val current = ctx.client().field_1755
        if (current is UsageStatsScreen) {
            UsageStatsState.onUpdate?.invoke()
        } else {
            AdventureClientHooks.openUnlessModalActive(ctx.client(), UsageStatsScreen(current))
        }
    }

    private fun onUsageStatsPage(packet: UsageStatsPagePacket, context: ClientPlayNetworking.Context) {
        // The page is only stored here; nothing in this handler refreshes the screen or calls
        // onUpdate.
        UsageStatsState.page = packet
    }

    private fun onUsageStatsDetail(packet: UsageStatsDetailPacket, context: ClientPlayNetworking.Context) {
        // Like the page handler, this replaces the stored detail without notifying any screen.
        UsageStatsState.detail = packet
    }
}
