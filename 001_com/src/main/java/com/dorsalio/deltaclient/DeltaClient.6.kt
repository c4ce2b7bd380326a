/*
 * Receives the mod's server-to-client packets and turns each one into a change of client state or
 * a screen. Every handler takes a decoded packet and writes it into a shared holder object
 * (battle, celestial, map, Pokédex, quest and calendar states), opens or refreshes a screen, or
 * both. Screens then read those holders, so several handlers store state before touching the
 * screen that shows it. Realtime battle and distortion packets are queued through the client's
 * execute, while the others write straight into their state objects from the handler.
 */
package com.dorsalio.deltaclient

import com.cobblemon.mod.common.client.CobblemonClient
import com.dorsalio.deltaclient.battle.DeltaBattleInformationRepository
import com.dorsalio.deltaclient.battle.realtime.RealtimeBattlePresentationState
import com.dorsalio.deltaclient.battle.realtime.RealtimeMoveAnnouncementRenderer
import com.dorsalio.deltaclient.battle.realtime.RealtimePreBattleClientState
import com.dorsalio.deltaclient.celestials.CelestialClientState
import com.dorsalio.deltaclient.distortion.DistortionDomeClientState
import com.dorsalio.deltaclient.gui.adventure.AdventureClientHooks
import com.dorsalio.deltaclient.gui.christmas.AdventCalendarScreen
import com.dorsalio.deltaclient.gui.christmas.AdventCalendarState
import com.dorsalio.deltaclient.gui.christmas.ChristmasQuestScreen
import com.dorsalio.deltaclient.gui.christmas.ChristmasScreen
import com.dorsalio.deltaclient.gui.halloween.HalloweenCalendarScreen
import com.dorsalio.deltaclient.gui.halloween.HalloweenGymsScreen
import com.dorsalio.deltaclient.gui.halloween.HalloweenQuestScreen
import com.dorsalio.deltaclient.gui.halloween.HalloweenScreen
import com.dorsalio.deltaclient.gui.halloween.HalloweenTierPopupState
import com.dorsalio.deltaclient.gui.pokedex.ModifiedPokedexGUI
import com.dorsalio.deltaclient.gui.summer.SummerScreen
import com.dorsalio.deltaclient.gui.summer.SummerTierPopupState
import com.dorsalio.deltaclient.gui.welcome.WelcomeClientHooks
import com.dorsalio.deltaclient.network.PromptURLPacket
import com.dorsalio.deltaclient.network.battle.realtime.RealtimeBattleEventPacket
import com.dorsalio.deltaclient.network.battle.realtime.RealtimeMoveAnnouncementPacket
import com.dorsalio.deltaclient.network.battle.realtime.RealtimePreBattleStatePacket
import com.dorsalio.deltaclient.network.battletimer.BattleClearChoicePacket
import com.dorsalio.deltaclient.network.battletimer.BattleTimerHudPacket
import com.dorsalio.deltaclient.network.celestials.CelestialStatePacket
import com.dorsalio.deltaclient.network.celestials.DarkraiSkyPacket
import com.dorsalio.deltaclient.network.celestials.GlacialMoonStatePacket
import com.dorsalio.deltaclient.network.christmas.AdventCalendarRewardPacket
import com.dorsalio.deltaclient.network.christmas.AdventCalendarStatePacket
import com.dorsalio.deltaclient.network.christmas.ChristmasQuestState
import com.dorsalio.deltaclient.network.christmas.ChristmasQuestSyncPacket
import com.dorsalio.deltaclient.network.christmas.OpenChristmasScreenPacket
import com.dorsalio.deltaclient.network.distortion.DistortionDomePacket
import com.dorsalio.deltaclient.network.halloween.HalloweenQuestState
import com.dorsalio.deltaclient.network.halloween.HalloweenQuestSyncPacket
import com.dorsalio.deltaclient.network.halloween.HalloweenTierCompletePacket
import com.dorsalio.deltaclient.network.halloween.OpenHalloweenScreenPacket
import com.dorsalio.deltaclient.network.map.MapPortraitsPacket
import com.dorsalio.deltaclient.network.map.PastureMapEntityPacket
import com.dorsalio.deltaclient.network.pokedex.EggGroupDataPacket
import com.dorsalio.deltaclient.network.pokedex.EvolutionDataPacket
import com.dorsalio.deltaclient.network.pokedex.ImplementedDataPacket
import com.dorsalio.deltaclient.network.pokedex.LocationDataPacket
import com.dorsalio.deltaclient.network.pokedex.ResearchTaskSyncPacket
import com.dorsalio.deltaclient.network.pokedex.TutorLearnsetDataPacket
import com.dorsalio.deltaclient.network.settings.ClientSettingsPacket
import com.dorsalio.deltaclient.network.summer.OpenSummerScreenPacket
import com.dorsalio.deltaclient.network.summer.SummerQuestState
import com.dorsalio.deltaclient.network.summer.SummerQuestSyncPacket
import com.dorsalio.deltaclient.network.summer.SummerTierCompletePacket
import com.dorsalio.deltaclient.network.swarm.SwarmMapMarkerPacket
import com.dorsalio.deltaclient.network.tasks.TaskClientState
import com.dorsalio.deltaclient.network.tasks.TaskSyncPacket
import com.dorsalio.deltaclient.network.welcome.OpenWelcomeScreenPacket
import com.dorsalio.deltaclient.pokedex.PokedexData
import com.dorsalio.deltaclient.settings.ClientSettings
import com.dorsalio.deltaclient.xaeromap.MapPortraitSettings
import com.dorsalio.deltaclient.xaeromap.PastureMapState
import com.dorsalio.deltaclient.xaeromap.SwarmMapMarkers

import net.fabricmc.api.ClientModInitializer
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_407
import net.minecraft.class_5676

/**
 * One private handler per packet type, each taking the packet and its
 * ClientPlayNetworking.Context; the two toggle callbacks instead take a widget and a boolean.
 */
class DeltaClient : ClientModInitializer {

    private fun handleResearchTaskSync(
        packet: ResearchTaskSyncPacket,
        ctx: ClientPlayNetworking.Context,
    ) {
        // putAll merges: entries in the packet overwrite tasks with the same key, and tasks not in
        // the packet stay as they were. The completed count, by contrast, is replaced outright.
        PokedexData.researchTasks.putAll(packet.updates)
        PokedexData.researchTasksCompleted = packet.completedCount
        // The synced flag is raised only by a packet with more than one update and is never
        // lowered here. For example, a first packet with 1 update leaves it false, and a later one
        // with 40 sets it true for good.
        if (!PokedexData.researchTasksSynced && packet.updates.size > 1) {
            PokedexData.researchTasksSynced = true
        }
        (ctx.client().field_1755 as? ModifiedPokedexGUI)?.refreshResearchData()
    }

}
