/*
 * Client entry point that, once Fabric calls onInitializeClient, registers key bindings, a
 * receiver for each server packet type, join and tick hooks, config backups on shutdown and a
 * resource reload listener. Most receivers write server-sent data into shared singleton
 * repositories (cosmetics, currencies, items, battle state, Pokedex data, trainer cards), which
 * screens and render layers read later; some also open or refresh a screen. Each JOIN event sets
 * isDisabled back to true and sends a handshake carrying version. The handshake response then sets
 * isDisabled, which gates the cosmetic-screen key and requestResearchSync. onAddLayer is a
 * separate entry that attaches cosmetic and armor layers to the player renderers.
 */
package com.dorsalio.deltaclient

import com.dorsalio.deltaclient.battle.DeltaBattleInformationRepository
import com.dorsalio.deltaclient.battle.WeatherParticleHandler
import com.dorsalio.deltaclient.bedrock.BedrockAnimationRepository
import com.dorsalio.deltaclient.bedrock.BedrockArmorLayer
import com.dorsalio.deltaclient.bedrock.BedrockModelRepository
import com.dorsalio.deltaclient.bedrock.BedrockTextureAnimationsRepository
import com.dorsalio.deltaclient.cosmetic.CosmeticRepository
import com.dorsalio.deltaclient.cosmetic.EquippedCosmeticsRepository
import com.dorsalio.deltaclient.cosmetic.PlayerModelType
import com.dorsalio.deltaclient.cosmetic.renderer.CosmeticLayer
import com.dorsalio.deltaclient.currency.CurrencyRepository
import com.dorsalio.deltaclient.gui.battle.update.battle.BattleOverlay
import com.dorsalio.deltaclient.gui.cosmetic.CosmeticScreen
import com.dorsalio.deltaclient.gui.pokedex.ModifiedPokedexGUI
import com.dorsalio.deltaclient.gui.trainer.TrainerCardPlayer
import com.dorsalio.deltaclient.gui.trainer.TrainerCardScreen
import com.dorsalio.deltaclient.input.CommandKey
import com.dorsalio.deltaclient.items.ServerItemRepository
import com.dorsalio.deltaclient.network.PromptURLPacket
import com.dorsalio.deltaclient.network.battle.DeltaBattleActorInformationPacket
import com.dorsalio.deltaclient.network.battle.DeltaBattleActorTeamPacket
import com.dorsalio.deltaclient.network.battle.DeltaBattleInformationPacket
import com.dorsalio.deltaclient.network.cosmetic.ClientboundEquippedCosmeticsUpdatePacket
import com.dorsalio.deltaclient.network.cosmetic.CloakUpdatePacket
import com.dorsalio.deltaclient.network.cosmetic.CosmeticManifestPacket
import com.dorsalio.deltaclient.network.cosmetic.OpenCosmeticScreenPacket
import com.dorsalio.deltaclient.network.cosmetic.RequestCosmeticScreenPacket
import com.dorsalio.deltaclient.network.cosmetic.UpdateDisabledCosmeticsPacket
import com.dorsalio.deltaclient.network.currency.CurrencyBalanceUpdatePacket
import com.dorsalio.deltaclient.network.currency.CurrencyManifestPacket
import com.dorsalio.deltaclient.network.handshake.HandshakePacket
import com.dorsalio.deltaclient.network.handshake.HandshakeResponsePacket
import com.dorsalio.deltaclient.network.items.AnimationFlagUpdatePacket
import com.dorsalio.deltaclient.network.items.ItemManifestPacket
import com.dorsalio.deltaclient.network.pokedex.EggGroupDataPacket
import com.dorsalio.deltaclient.network.pokedex.EvolutionDataPacket
import com.dorsalio.deltaclient.network.pokedex.ExtendedLearnsetDataPacket
import com.dorsalio.deltaclient.network.pokedex.ImplementedDataPacket
import com.dorsalio.deltaclient.network.pokedex.LocationDataPacket
import com.dorsalio.deltaclient.network.pokedex.ResearchSyncRequestPacket
import com.dorsalio.deltaclient.network.pokedex.ResearchTaskSyncPacket
import com.dorsalio.deltaclient.network.trainer.OpenTrainerCardPacket
import com.dorsalio.deltaclient.pokedex.PokedexData
import com.dorsalio.deltaclient.trainer.TrainerCard
import com.dorsalio.deltaclient.trainer.TrainerCardRepository
import com.dorsalio.deltaclient.util.ConfigBackup
import com.dorsalio.deltaclient.util.DeltaServerStatus
import com.dorsalio.deltaclient.util.modResource

import java.util.concurrent.TimeUnit

import net.fabricmc.api.ClientModInitializer
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.fabricmc.fabric.api.resource.ResourceManagerHelper
import net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener
import net.minecraft.class_1657
import net.minecraft.class_2960
import net.minecraft.class_304
import net.minecraft.class_310
import net.minecraft.class_3264
import net.minecraft.class_3300
import net.minecraft.class_3675
import net.minecraft.class_407
import net.minecraft.class_8685
import net.minecraft.class_8710
import net.minecraft.class_897
import net.minecraft.class_922

import org.slf4j.LoggerFactory

/**
 * As a Kotlin object there is one instance, so isDisabled and the key lists are shared by every
 * handler registered below, whichever thread calls them.
 */
object DeltaClient : ClientModInitializer {

    @JvmStatic
    val logger = LoggerFactory.getLogger(DeltaClient::class.java)

    /**
     * Sent as the only payload of HandshakePacket on every join; the server's acceptance of this
     * string decides isDisabled.
     */
    val version = "5.1.0" // update this on new releases
    // Stays true until the server accepts the handshake.
    var isDisabled = true

    /**
     * Built on first access, so nothing is constructed for it until some caller reads it.
     */
    val battleOverlay: BattleOverlay by lazy { BattleOverlay() }

    /**
     * Keys that each send a server command when pressed.
     */
    private val commandKeys = mutableListOf(
        CommandKey("openpoketch", "poketch", 80),
        CommandKey("opendaycare", "daycare", 44),
        CommandKey("openpc", "pc", 73),
        CommandKey("spectatenearest", "spectatenearest", 89)
    )

    /**
     * Registered alongside the command keys but polled on its own in the tick handler, where it
     * only sends a request while isDisabled is false.
     */
    private val cosmeticScreenKey = class_304(
        "key.delta.cosmetic",
        class_3675.class_307.field_1668,
        39,
        "category.delta"
    )

    /**
     * Registration order matters only where one step reads state another writes; every receiver
     * and hook is registered once here, so calling this method a second time would register
     * duplicates.
     */
    override fun onInitializeClient() {
        // Command keybinds.
        for (commandKey in commandKeys) {
            KeyBindingHelper.registerKeyBinding(commandKey)
        }
        KeyBindingHelper.registerKeyBinding(cosmeticScreenKey)

        //  Cosmetic + player-state network handlers.
        ClientPlayNetworking.registerGlobalReceiver(CloakUpdatePacket.ID) { packet, _ ->
            packet.updates.forEach { (uuid, cloak) ->
                if (cloak == class_2960.method_60654("none")) {
                    // An update whose cloak equals the identifier built from "none" drops the
                    // player's entry instead of caching it; any other identifier overwrites the
                    // previous one for that UUID.
                    EquippedCosmeticsRepository.cloakCache.remove(uuid)
                } else {
                    EquippedCosmeticsRepository.cloakCache[uuid] = cloak
                }
            }
        }
        // Clearing first makes each manifest replace the whole repository, so cosmetics missing
        // from the newest manifest disappear.
        ClientPlayNetworking.registerGlobalReceiver(CosmeticManifestPacket.ID) { packet, _ ->
            CosmeticRepository.clear()
            packet.cosmetics.forEach(CosmeticRepository::register)
        }
        ClientPlayNetworking.registerGlobalReceiver(ClientboundEquippedCosmeticsUpdatePacket.ID) { packet, _ ->
            packet.updates.forEach {
                // Keyed by the update's player, so a later update for the same player replaces the
                // earlier one in full.
                EquippedCosmeticsRepository.playerCosmetics[it.player] = it
            }
        }

        // The repository is reset before marking, so only the cosmetics listed in this packet stay
        // flagged as unpurchased. Unknown cosmetic IDs are skipped; when the cosmetic has no
        // variants or none matches by name, the whole cosmetic is flagged rather than one variant.
        ClientPlayNetworking.registerGlobalReceiver(OpenCosmeticScreenPacket.ID) { packet, ctx ->
            CosmeticRepository.resetUnpurchasedCosmeticItems()
            packet.disabled.forEach { disabledCosmetic ->
                val cosmetic = CosmeticRepository.get(disabledCosmetic.cosmetic) ?: return@forEach
                val variant = cosmetic.variants?.firstOrNull { it.name == disabledCosmetic.variant }
                if (variant != null) {
                    CosmeticRepository.setUnpurchasedCosmeticVariant(variant, disabledCosmetic.invisible)
                } else {
                    CosmeticRepository.setUnpurchasedCosmetic(cosmetic, disabledCosmetic.invisible)
                }
            }

            // The screen opens only after the flags above are applied, so it is built from the
            // packet's disabled list and credit balance.
            ctx.client().method_1507(CosmeticScreen(packet.creditBalance, packet.category))
        }
        // Same marking loop as the open-screen handler, but without opening a screen.
        ClientPlayNetworking.registerGlobalReceiver(UpdateDisabledCosmeticsPacket.ID) { packet, _ ->
            CosmeticRepository.resetUnpurchasedCosmeticItems()
            packet.disabled.forEach { disabledCosmetic ->
                val cosmetic = CosmeticRepository.get(disabledCosmetic.cosmetic) ?: return@forEach
                val variant = cosmetic.variants?.firstOrNull { it.name == disabledCosmetic.variant }
                if (variant != null) {
                    CosmeticRepository.setUnpurchasedCosmeticVariant(variant, disabledCosmetic.invisible)
                } else {
                    CosmeticRepository.setUnpurchasedCosmetic(cosmetic, disabledCosmetic.invisible)
                }
            }
        }
        ClientPlayNetworking.registerGlobalReceiver(OpenTrainerCardPacket.ID) { packet, ctx ->
            val card = TrainerCard(
                uuid = packet.uuid,
                name = packet.name,
                money = packet.money,
                pokedexCaught = packet.pokedexCaught,
                joinedEpochMillis = packet.joinedEpochMillis,
                playtimeSeconds = packet.playtimeSeconds,
                rank = packet.rank,
                bio = packet.bio
            )
            // The card and the player's cosmetics are stored before the skin wait, so they are
            // already available when the screen is built later.
            TrainerCardRepository.put(card)
            EquippedCosmeticsRepository.playerCosmetics[packet.uuid] = packet.cosmetics
            val client = ctx.client()
            // orTimeout caps the wait at 5 seconds, and whenComplete runs on success, failure or
            // timeout alike, so the screen opens even if the skin never loads. client.execute
            // moves the screen change back onto the client thread.
            TrainerCardPlayer.preloadSkin(card.uuid)
                .orTimeout(5, TimeUnit.SECONDS)
                .whenComplete { _, _ ->
                    client.execute {
                        // Skip if the player left the world during the skin wait.
                        if (client.field_1724 == null) return@execute
                        // field_1755 is handed to the new screen as its second argument; other
                        // handlers here read the same field as the open screen.
                        client.method_1507(TrainerCardScreen(card, client.field_1755))
                    }
                }
        }
        ClientPlayNetworking.registerGlobalReceiver(CurrencyManifestPacket.ID) { packet, _ ->
            CurrencyRepository.populate(packet.currencies)
        }
        // The balance is stored for every currency ID, whether or not a cosmetic screen is open.
        ClientPlayNetworking.registerGlobalReceiver(CurrencyBalanceUpdatePacket.ID) { packet, ctx ->
            CurrencyRepository.balances[packet.currencyId] = packet.amount

            // Currency 4 backs the cosmetic screen's credit balance.
            if (packet.currencyId == 4) {
                (ctx.client().field_1755 as? CosmeticScreen)?.setCreditBalance(packet.amount.toInt())
            }
        }

        ClientPlayNetworking.registerGlobalReceiver(class_8710.class_9154<DeltaBattleActorInformationPacket>(DeltaBattleActorInformationPacket.ID)) { packet, _ ->
            val pokemon = DeltaBattleInformationRepository.actors[packet.actor] ?: return@registerGlobalReceiver
            val currentDTO = pokemon.firstOrNull { it.uuid == packet.update.uuid } ?: return@registerGlobalReceiver
            // Inserting at the old index shifts the old entry one place right, and removing it
            // then leaves the new one in its slot. Example: [A, B, C] with update B' gives [A, B',
            // B, C], then [A, B', C].
            pokemon.add(pokemon.indexOf(currentDTO), packet.update)
            pokemon.remove(currentDTO)
        }
        // A team packet replaces the actor's whole list; the copy to a mutable list is what lets
        // the single-Pokemon handler above insert and remove.
        ClientPlayNetworking.registerGlobalReceiver(class_8710.class_9154<DeltaBattleActorTeamPacket>(DeltaBattleActorTeamPacket.ID)) { packet, _ ->
            DeltaBattleInformationRepository.actors[packet.actor] = packet.team.toMutableList()
        }
        // Battle information is stored per battle, with each packet replacing the previous entry
        // for that battle.
        ClientPlayNetworking.registerGlobalReceiver(class_8710.class_9154<DeltaBattleInformationPacket>(DeltaBattleInformationPacket.ID)) { packet, _ ->
            val previousWeather = DeltaBattleInformationRepository.battles[packet.battle]?.weather
            DeltaBattleInformationRepository.battles[packet.battle] = packet.informationDTO

            val newWeather = packet.informationDTO.weather
            // Particles change only when the new weather is present and its id differs. Example:
            // none to rain or rain to hail triggers the call; rain to rain, or rain to no weather,
            // does not.
            if (newWeather != null && previousWeather?.id != newWeather.id) {
                // Update weather particles on the client thread.
                class_310.method_1551().execute {
                    WeatherParticleHandler.onWeatherChanged(newWeather.id)
                }
            }
        }
        // An empty URL is ignored; any other string goes straight to class_407.method_49623.
        ClientPlayNetworking.registerGlobalReceiver(PromptURLPacket.ID) { packet, _ ->
            if (packet.url.isNotEmpty()) {
                class_407.method_49623(null, packet.url)
            }
        }

        // Research network handlers
        ClientPlayNetworking.registerGlobalReceiver(ResearchTaskSyncPacket.ID) { packet, ctx ->
            PokedexData.researchTasks.putAll(packet.updates)
            PokedexData.researchTasksCompleted = packet.completedCount

            // Updates are always merged, but only the first packet with more than one update sets
            // researchTasksSynced and refreshes an open ModifiedPokedexGUI; single-update packets
            // after that only merge.
            if (!PokedexData.researchTasksSynced && packet.updates.size > 1) {
                PokedexData.researchTasksSynced = true
                val currentScreen = ctx.client().field_1755
                if (currentScreen is ModifiedPokedexGUI) {
                    currentScreen.refreshResearchData()
                }
            }
        }

        // These Pokedex data receivers each replace their whole field with the packet's value
        // rather than merging.
        ClientPlayNetworking.registerGlobalReceiver(EvolutionDataPacket.ID) { packet, ctx ->
            PokedexData.evolutions = packet.evolutions
        }

        ClientPlayNetworking.registerGlobalReceiver(LocationDataPacket.ID) { packet, ctx ->
            PokedexData.locations = packet.locations
        }

        ClientPlayNetworking.registerGlobalReceiver(EggGroupDataPacket.ID) { packet, ctx ->
            PokedexData.eggGroups = packet.eggGroups
        }

        // Every join sets isDisabled back to true and clears research data before the handshake
        // goes out, so server-gated features stay off until this server's response arrives.
        ClientPlayConnectionEvents.JOIN.register { handler, sender, client ->
            isDisabled = true
            PokedexData.resetResearchData()

            println("Sending handshake packet")
            ClientPlayNetworking.send(
                HandshakePacket(
                    version
                )
            )
        }

        ClientPlayNetworking.registerGlobalReceiver(ExtendedLearnsetDataPacket.ID) { packet, ctx ->
            PokedexData.extendedLearnset = packet.extendedLearnset
        }

        ClientPlayNetworking.registerGlobalReceiver(ImplementedDataPacket.ID) { packet, ctx ->
            PokedexData.implemented = packet.implemented
        }

        // Both the accepted and the refused cases overwrite isDisabled, so a refusal after an
        // earlier acceptance turns the features back off.
        ClientPlayNetworking.registerGlobalReceiver(HandshakeResponsePacket.ID) { packet, ctx ->
            isDisabled = !packet.accepted
            if (packet.accepted) {
                println("DeltaClient successfully connected to the server!")
            } else {
                println("Server refused DeltaClient version. Please update the mod or contact the server owner.")
            }
        }

        // Clearing first makes the manifest authoritative; items are keyed by id, so on duplicate
        // ids the later entry wins.
        ClientPlayNetworking.registerGlobalReceiver(ItemManifestPacket.ID) { packet, ctx ->
            ServerItemRepository.items.clear()
            for (newItem in packet.items) {
                ServerItemRepository.items[newItem.id] = newItem
            }
        }

        // Flags are added or removed one at a time, so the collection holds whatever the sequence
        // of packets left enabled.
        ClientPlayNetworking.registerGlobalReceiver(AnimationFlagUpdatePacket.ID) { packet, ctx ->
            if (packet.enabled) {
                ServerItemRepository.serverItemAnimationFlags.add(packet.flag)
            } else {
                ServerItemRepository.serverItemAnimationFlags.remove(packet.flag)
            }
        }

        // Runs at the end of every client tick, whether or not the server accepted the handshake.
        ClientTickEvents.END_CLIENT_TICK.register { client ->
            if (client.field_1687 == null) {
                // DeltaServerStatus.tick runs only on ticks where field_1687 is null.
                DeltaServerStatus.tick()
            }
            if (client.field_1724 != null && client.method_1562() != null) {
                // Command keys need field_1724 and method_1562 to be non-null, and firstOrNull
                // stops at the first key whose method_1436 returns true. At most one command is
                // sent per tick, and keys later in the list are not polled on that tick.
                commandKeys.firstOrNull { it.method_1436() }?.let {
                    client.method_1562()!!.method_45730(it.command)
                }
            }
            // method_1436 is evaluated before isDisabled because of the && order, so the key is
            // polled every tick even while the request is blocked.
            if (cosmeticScreenKey.method_1436() && !isDisabled) {
                ClientPlayNetworking.send(RequestCosmeticScreenPacket())
            }
        }

        // Mirror the config backup on shutdown. CLIENT_STOPPING fires on a proper
        // client exit; the shutdown hook covers JVM exits that skip the lifecycle event.
        ClientLifecycleEvents.CLIENT_STOPPING.register { ConfigBackup.mirror() }
        // A named thread is used so the hook can be told apart from other shutdown threads.
        Runtime.getRuntime().addShutdownHook(Thread({ ConfigBackup.mirror() }, "ConfigBackup-shutdown"))

        val vanillaResourcesKey = class_3264.field_14188
        // The listener is keyed by modResource("resources"). On every reload it loads models
        // first, then animations, then texture animations, all from the same resource manager.
        ResourceManagerHelper.get(vanillaResourcesKey).registerReloadListener(object : SimpleSynchronousResourceReloadListener {
            override fun getFabricId() = modResource("resources")
            override fun method_14491(resourceManager: class_3300) {
                BedrockModelRepository.reload(resourceManager)
                BedrockAnimationRepository.loadAnimations(resourceManager)
                BedrockTextureAnimationsRepository.loadTextureAnimations(resourceManager)
            }
        })
    }

    /**
     * Sends at most one research sync request while researchTasksRequested stays true. The request
     * is skipped while the handshake has not been accepted, or when the server cannot receive the
     * packet; in those cases the flag is left unset, so a later call can still send it.
     */
    fun requestResearchSync() {
        if (isDisabled || PokedexData.researchTasksRequested) return
        if (!ClientPlayNetworking.canSend(ResearchSyncRequestPacket.ID)) return
        PokedexData.researchTasksRequested = true
        ClientPlayNetworking.send(ResearchSyncRequestPacket())
    }


    // Adds the cosmetic and Bedrock armor layers to the wide and slim player renderers.
    fun onAddLayer(skinMap: Map<class_8685.class_7920, class_897<out class_1657?>?>?) {
        // A missing map or missing entry leaves that renderer null, and both layer additions are
        // skipped. An entry of another type fails the cast and throws.
        val defaultRenderer = skinMap?.get(class_8685.class_7920.field_41123) as class_922?
        defaultRenderer?.method_4046(CosmeticLayer(defaultRenderer, PlayerModelType.STEVE))
        // Each renderer gets the cosmetic layer before the armor layer, in that order of addition.
        // The field_41123 entry is paired with STEVE and the field_41122 entry with ALEX.
        defaultRenderer?.method_4046(BedrockArmorLayer(defaultRenderer, PlayerModelType.STEVE))

        val slimRenderer = skinMap?.get(class_8685.class_7920.field_41122) as class_922?
        slimRenderer?.method_4046(CosmeticLayer(slimRenderer, PlayerModelType.ALEX))
        slimRenderer?.method_4046(BedrockArmorLayer(slimRenderer, PlayerModelType.ALEX))
    }
}
