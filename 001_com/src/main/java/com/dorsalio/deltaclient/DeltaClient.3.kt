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
import com.dorsalio.deltaclient.cosmetic.EquippedCosmeticsRepository
import com.dorsalio.deltaclient.cosmetic.PlayerModelType
import com.dorsalio.deltaclient.gui.adventure.AdventureClientHooks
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


}
