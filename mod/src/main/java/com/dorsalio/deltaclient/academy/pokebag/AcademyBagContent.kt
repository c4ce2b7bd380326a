/*
 * Registers the shared academy bag content: the bag menus, the hoopa ring entity type and the
 * client-to-server payload that asks to open the equipped bag. Opening goes through
 * AcademyTrinketBags. For that reason the receiver and the bundled resource pack only act when the
 * trinkets mod is loaded.
 */
package com.dorsalio.deltaclient.academy.pokebag

import com.dorsalio.deltaclient.DeltaClientConfig
import com.dorsalio.deltaclient.academy.compat.AcademyTrinketBags
import com.dorsalio.deltaclient.academy.hooparing.AcademyThrownHoopaRing

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking
import net.fabricmc.fabric.api.resource.ResourceManagerHelper
import net.fabricmc.fabric.api.resource.ResourcePackActivationType
import net.fabricmc.loader.api.FabricLoader
import net.minecraft.class_1299
import net.minecraft.class_1311
import net.minecraft.class_2378
import net.minecraft.class_2960
import net.minecraft.class_7923

object AcademyBagContent {
    private var initialized = false
    /**
     * Assigned in init, and reading it before then throws.
     */
    lateinit var HOOPA_RING: class_1299<AcademyThrownHoopaRing>
        private set

    fun init() {
        // Guarded like the client init, so repeated calls register nothing twice.
        if (initialized || !DeltaClientConfig.data.isAcademy) return
        initialized = true

        AcademyPokeBagMenus.init()

        val hoopaRingId = class_2960.method_60655("cobblemon", "hoopa_ring")
        // The factory passes the level through a non-null assertion. The built type carries the
        // full id string, for example cobblemon:hoopa_ring.
        HOOPA_RING = class_2378.method_10230(
            class_7923.field_41177,
            hoopaRingId,
            class_1299.class_1300.method_5903<AcademyThrownHoopaRing>({ _, level ->
                AcademyThrownHoopaRing(level!!)
            }, class_1311.field_17715)
                .method_5905(hoopaRingId.toString())
        )

        PayloadTypeRegistry.playC2S().register(AcademyOpenPokeBagPacket.ID, AcademyOpenPokeBagPacket.CODEC)
        ServerPlayNetworking.registerGlobalReceiver(AcademyOpenPokeBagPacket.ID) { _, context ->
            context.server().execute {
                if (FabricLoader.getInstance().isModLoaded("trinkets")) {
                    AcademyTrinketBags.openEquipped(context.player())
                }
            }
        }

        if (FabricLoader.getInstance().isModLoaded("trinkets")) {
            AcademyTrinketBags.init()
            ResourceManagerHelper.registerBuiltinResourcePack(
                class_2960.method_60655("deltaclient", "academy_bag_equipment"),
                FabricLoader.getInstance().getModContainer("deltaclient").orElseThrow(),
                ResourcePackActivationType.ALWAYS_ENABLED
            )
        }
    }
}
