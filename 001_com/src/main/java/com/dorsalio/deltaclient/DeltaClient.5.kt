/*
 * Turns server packets into client state and screens. onInitializeClient binds each packet
 * identifier to one private handler, and each handler writes into a shared store: DeltaMusicPlayer
 * and StereoState, CosmeticRepository and EquippedCosmeticsRepository, CurrencyRepository,
 * TrainerCardRepository, or DeltaBattleInformationRepository. Many handlers then check the value
 * in ctx.client().field_1755 against a screen type and push the new data into that screen, so a
 * screen that is already open stays current without being reopened. The cosmetic handlers depend
 * on order: a manifest must have filled CosmeticRepository before any disabled-cosmetic packet, or
 * every lookup misses and the entry is skipped.
 */
package com.dorsalio.deltaclient

import com.dorsalio.deltaclient.battle.realtime.RealtimeBattleClientState
import com.dorsalio.deltaclient.cosmetic.EquippedCosmeticsRepository
import com.dorsalio.deltaclient.currency.CurrencyRepository
import com.dorsalio.deltaclient.gui.adventure.AdventureClientHooks
import com.dorsalio.deltaclient.gui.shop.UltraShopScreen
import com.dorsalio.deltaclient.gui.stereo.StereoScreen
import com.dorsalio.deltaclient.gui.stereo.StereoState
import com.dorsalio.deltaclient.gui.trainer.TrainerCardPlayer
import com.dorsalio.deltaclient.gui.trainer.TrainerCardScreen
import com.dorsalio.deltaclient.network.battle.realtime.RealtimeBattleStatePacket
import com.dorsalio.deltaclient.network.cosmetic.resolveEquippedCosmetics
import com.dorsalio.deltaclient.network.currency.CurrencyBalanceUpdatePacket
import com.dorsalio.deltaclient.network.currency.CurrencyManifestPacket
import com.dorsalio.deltaclient.network.music.MusicPlayPacket
import com.dorsalio.deltaclient.network.music.MusicStopPacket
import com.dorsalio.deltaclient.network.music.OpenStereoScreenPacket
import com.dorsalio.deltaclient.network.trainer.OpenTrainerCardPacket
import com.dorsalio.deltaclient.sound.DeltaMusicPlayer
import com.dorsalio.deltaclient.trainer.TrainerCard
import com.dorsalio.deltaclient.trainer.TrainerCardRepository
import java.util.concurrent.TimeUnit
import net.fabricmc.api.ClientModInitializer
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_310
import net.minecraft.class_437
import net.minecraft.class_8685
import org.slf4j.Logger
import org.slf4j.LoggerFactory

// Client entry point. Holds the packet handlers that update music, cosmetics,
// currency, trainer cards and battle state on the client.
object DeltaClient : ClientModInitializer {

    @JvmStatic
    val logger: Logger = LoggerFactory.getLogger(javaClass)

    override fun onInitializeClient() {
        logger.info("initializing delta client")

        // Runs before any receiver is registered, so no battle packet can be handled before this
        // load.
        DeltaBattleInformationCache.load()


        ClientPlayNetworking.registerGlobalReceiver(
            OpenTrainerCardPacket.IDENTIFIER, DeltaClient::onOpenTrainerCard
        )




    }

    // Opens the trainer card once the skin preload has finished, whether or not it succeeded.
    private fun onTrainerCardSkinLoaded(client: class_310, card: TrainerCard, skin: class_8685?, error: Throwable?) {
        // whenComplete can run on whichever thread completed the future, such as the timeout's
        // thread, so the screen opening goes through client.execute.
        client.execute {
            // When field_1724 is null at that point, the card is dropped without opening anything.
            if (client.field_1724 == null) {
                return@execute
            }
            // The skin and error are not read here, so a failed or timed-out preload still opens
            // the card.
            AdventureClientHooks.openUnlessModalActive(client, TrainerCardScreen(card, client.field_1755))
        }
    }

    private fun onOpenTrainerCard(packet: OpenTrainerCardPacket, ctx: ClientPlayNetworking.Context) {
        val card = TrainerCard(
            packet.uuid,
            packet.name,
            packet.money,
            packet.pokedexCaught,
            packet.joinedEpochMillis,
            packet.playtimeSeconds,
            packet.rank,
            packet.rankLabel,
            packet.bio,
            packet.gymBadges,
            packet.e4Badges
        )
        // The card and the player's equipped cosmetics are stored before the skin preload starts,
        // so both are in place when the screen opens later.
        TrainerCardRepository.put(card)
        // Logs only the badge counts and the rank label, not the full card.
        logger.info("[trainercard] received gymBadges=${packet.gymBadges.size} e4Badges=${packet.e4Badges.size} rankLabel='${packet.rankLabel}'")
        // This overwrites any cosmetics already stored for this uuid by onEquippedCosmeticsUpdate.
        EquippedCosmeticsRepository.playerCosmetics[packet.uuid] = resolveEquippedCosmetics(packet.cosmetics)
        val client = ctx.client()
        // orTimeout completes the future with a TimeoutException after 5 seconds if the preload is
        // still pending, so the card opens within about that time.
        TrainerCardPlayer.preloadSkin(card.uuid)
            .orTimeout(5, TimeUnit.SECONDS)
            .whenComplete { skin, error -> onTrainerCardSkinLoaded(client, card, skin, error) }
    }


}
