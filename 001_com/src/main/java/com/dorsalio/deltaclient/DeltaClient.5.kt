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
import com.dorsalio.deltaclient.cosmetic.CosmeticRepository
import com.dorsalio.deltaclient.cosmetic.EquippedCosmeticsRepository
import com.dorsalio.deltaclient.currency.CurrencyRepository
import com.dorsalio.deltaclient.gui.adventure.AdventureClientHooks
import com.dorsalio.deltaclient.gui.cosmetic.CosmeticEditorScreen
import com.dorsalio.deltaclient.gui.cosmetic.CosmeticPurchaseScreen
import com.dorsalio.deltaclient.gui.cosmetic.CosmeticScreen
import com.dorsalio.deltaclient.gui.cosmetic.OutfitPickerScreen
import com.dorsalio.deltaclient.gui.cosmetic.academy.AcademyCosmeticScreen
import com.dorsalio.deltaclient.gui.shop.UltraShopScreen
import com.dorsalio.deltaclient.gui.stereo.StereoScreen
import com.dorsalio.deltaclient.gui.stereo.StereoState
import com.dorsalio.deltaclient.gui.trainer.TrainerCardPlayer
import com.dorsalio.deltaclient.gui.trainer.TrainerCardScreen
import com.dorsalio.deltaclient.network.battle.realtime.RealtimeBattleStatePacket
import com.dorsalio.deltaclient.network.cosmetic.ClientboundEquippedCosmeticsUpdatePacket
import com.dorsalio.deltaclient.network.cosmetic.CosmeticManifestPacket
import com.dorsalio.deltaclient.network.cosmetic.CosmeticManifestV2Packet
import com.dorsalio.deltaclient.network.cosmetic.CosmeticManifestV3Packet
import com.dorsalio.deltaclient.network.cosmetic.CosmeticOutfitStatePacket
import com.dorsalio.deltaclient.network.cosmetic.OpenCosmeticScreenPacket
import com.dorsalio.deltaclient.network.cosmetic.UpdateDisabledCosmeticsPacket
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


        // The three manifest versions are registered separately, but each handler empties the
        // repository and then refills it, so whichever manifest arrives last defines the whole
        // set.
        ClientPlayNetworking.registerGlobalReceiver(
            CosmeticManifestPacket.ID, DeltaClient::onCosmeticManifest
        )
        ClientPlayNetworking.registerGlobalReceiver(
            CosmeticManifestV2Packet.ID, DeltaClient::onCosmeticManifestV2
        )
        ClientPlayNetworking.registerGlobalReceiver(
            CosmeticManifestV3Packet.ID, DeltaClient::onCosmeticManifestV3
        )
        ClientPlayNetworking.registerGlobalReceiver(
            ClientboundEquippedCosmeticsUpdatePacket.ID,
            DeltaClient::onEquippedCosmeticsUpdate
        )
        ClientPlayNetworking.registerGlobalReceiver(
            CosmeticOutfitStatePacket.ID, DeltaClient::onCosmeticOutfitState
        )
        ClientPlayNetworking.registerGlobalReceiver(
            OpenCosmeticScreenPacket.ID, DeltaClient::onOpenCosmeticScreen
        )
        ClientPlayNetworking.registerGlobalReceiver(
            UpdateDisabledCosmeticsPacket.ID, DeltaClient::onUpdateDisabledCosmetics
        )

        ClientPlayNetworking.registerGlobalReceiver(
            OpenTrainerCardPacket.IDENTIFIER, DeltaClient::onOpenTrainerCard
        )

        ClientPlayNetworking.registerGlobalReceiver(
            CurrencyManifestPacket.IDENTIFIER, DeltaClient::onCurrencyManifest
        )
        ClientPlayNetworking.registerGlobalReceiver(
            CurrencyBalanceUpdatePacket.IDENTIFIER, DeltaClient::onCurrencyBalanceUpdate
        )



    }

    private fun onCosmeticManifest(packet: CosmeticManifestPacket, context: ClientPlayNetworking.Context) {
        // Clearing first means a cosmetic the server leaves out of this manifest stops existing on
        // the client.
        CosmeticRepository.clear()
        packet.cosmetics.forEach(CosmeticRepository::register)
    }

    private fun onCosmeticManifestV2(packet: CosmeticManifestV2Packet, context: ClientPlayNetworking.Context) {
        CosmeticRepository.clear()
        packet.cosmetics.forEach(CosmeticRepository::register)
    }

    private fun onCosmeticManifestV3(packet: CosmeticManifestV3Packet, context: ClientPlayNetworking.Context) {
        CosmeticRepository.clear()
        packet.cosmetics.forEach(CosmeticRepository::register)
    }

    /**
     * Entries are keyed by update.player, so a later update for the same player replaces the
     * earlier one and never merges with it.
     */
    private fun onEquippedCosmeticsUpdate(packet: ClientboundEquippedCosmeticsUpdatePacket, context: ClientPlayNetworking.Context) {
        packet.updates.forEach { update ->
            EquippedCosmeticsRepository.playerCosmetics[update.player] = resolveEquippedCosmetics(update)
        }
    }

    private fun onCosmeticOutfitState(packet: CosmeticOutfitStatePacket, ctx: ClientPlayNetworking.Context) {
        // Outfit state is not stored anywhere. If none of these four screens is in field_1755, the
        // packet has no effect.
        when (val screen = ctx.client().field_1755) {
            is CosmeticScreen -> screen.updateOutfits(packet)
            is CosmeticPurchaseScreen -> screen.wardrobe.updateOutfits(packet)
            is OutfitPickerScreen -> {
                screen.wardrobe.updateOutfits(packet)
                // Only the outfit picker also calls refresh after the wardrobe update, which
                // rebuilds what it shows.
                screen.refresh()
            }
            is CosmeticEditorScreen -> screen.wardrobe.updateOutfits(packet)
        }
    }

    private fun onOpenCosmeticScreen(packet: OpenCosmeticScreenPacket, ctx: ClientPlayNetworking.Context) {
        // The reset comes first, so any cosmetic missing from this packet's disabled list becomes
        // available again.
        CosmeticRepository.resetUnpurchasedCosmeticItems()
        // Entries naming an unknown cosmetic, or a variant id the cosmetic does not list, are
        // skipped silently. A null variant marks the whole cosmetic, and a non-null one marks only
        // that variant. Example: an entry for a cosmetic with variants ids "a" and "b" and variant
        // "b" marks only "b".
        packet.disabled.forEach { entry ->
            val cosmetic = CosmeticRepository.get(entry.cosmetic) ?: return@forEach
            if (entry.variant == null) {
                CosmeticRepository.setUnpurchasedCosmetic(cosmetic, entry.invisible)
            } else {
                val variant = cosmetic.variants?.firstOrNull { it.id == entry.variant } ?: return@forEach
                CosmeticRepository.setUnpurchasedCosmeticVariant(variant, entry.invisible)
            }
        }
        // The screen type is chosen only by config.isAcademy. The packet's category is passed to
        // either screen.
        val screen: class_437 = if (config.isAcademy) AcademyCosmeticScreen(packet.category) else CosmeticScreen(packet.category)
        AdventureClientHooks.openUnlessModalActive(ctx.client(), screen)
    }

    private fun onUpdateDisabledCosmetics(packet: UpdateDisabledCosmeticsPacket, ctx: ClientPlayNetworking.Context) {
        // Uses the same reset-then-mark rule as the open-screen handler, but instead of opening a
        // screen it refreshes whichever cosmetic screen is in field_1755.
        CosmeticRepository.resetUnpurchasedCosmeticItems()
        packet.disabled.forEach { entry ->
            val cosmetic = CosmeticRepository.get(entry.cosmetic) ?: return@forEach
            if (entry.variant == null) {
                CosmeticRepository.setUnpurchasedCosmetic(cosmetic, entry.invisible)
            } else {
                val variant = cosmetic.variants?.firstOrNull { it.id == entry.variant } ?: return@forEach
                CosmeticRepository.setUnpurchasedCosmeticVariant(variant, entry.invisible)
            }
        }
        when (val screen = ctx.client().field_1755) {
            is CosmeticScreen -> screen.refreshAccess()
            is CosmeticPurchaseScreen -> screen.wardrobe.refreshAccess()
            is OutfitPickerScreen -> screen.wardrobe.refreshAccess()
            is CosmeticEditorScreen -> screen.wardrobe.refreshAccess()
            is AcademyCosmeticScreen -> screen.refreshAccess()
        }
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

    // ── currency ──────────────────────────────────────────────────────────────

    private fun onCurrencyManifest(packet: CurrencyManifestPacket, context: ClientPlayNetworking.Context) {
        // The manifest is passed on whole, and populate decides how it merges with what is already
        // stored.
        CurrencyRepository.populate(packet.currencies)
    }

    private fun onCurrencyBalanceUpdate(packet: CurrencyBalanceUpdatePacket, ctx: ClientPlayNetworking.Context) {
        // The balance is stored even when no shop is open. The shop screen is updated only if it
        // is currently in field_1755.
        CurrencyRepository.balances[packet.currencyId] = packet.amount
        (ctx.client().field_1755 as? UltraShopScreen)?.updateBalance(packet.currencyId, packet.amount)
    }

}
