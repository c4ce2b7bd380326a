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
import com.dorsalio.deltaclient.network.battle.realtime.RealtimeBattleStatePacket
import com.dorsalio.deltaclient.network.cosmetic.resolveEquippedCosmetics
import com.dorsalio.deltaclient.network.currency.CurrencyBalanceUpdatePacket
import com.dorsalio.deltaclient.network.currency.CurrencyManifestPacket
import com.dorsalio.deltaclient.network.music.MusicPlayPacket
import com.dorsalio.deltaclient.network.music.MusicStopPacket
import com.dorsalio.deltaclient.network.music.OpenStereoScreenPacket
import com.dorsalio.deltaclient.sound.DeltaMusicPlayer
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






    }



}
