/*
 * Sets up the client side of the academy bag. It registers screens for the four bag menu sizes, a
 * renderer for the thrown hoopa ring and a rebindable key that defaults to B. The key is stored
 * here so AcademyBagInputPriority can match key presses against it. openEquippedBag is what that
 * class calls to ask the server to open the equipped bag.
 */
package com.dorsalio.deltaclient.academy.pokebag

import com.dorsalio.deltaclient.DeltaClientConfig

import dev.delta.deltamod.compat.ChestTrackerCompat

import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry
import net.minecraft.class_304
import net.minecraft.class_3675
import net.minecraft.class_3929
import net.minecraft.class_953
import org.lwjgl.glfw.GLFW

object AcademyBagClient {
    private var initialized = false
    private var openBagKey: class_304? = null

    public fun init() {
        // Runs only once, and only when the academy flag is set. Otherwise openBagKey stays null,
        // getOpenBagKey returns null and the input priority logic lets every key through.
        if (initialized || !DeltaClientConfig.data.isAcademy) return
        initialized = true

        class_3929.method_17542(AcademyPokeBagMenus.small) { menu, inv, title -> AcademyPokeBagScreen(menu as AcademyPokeBagMenu, inv, title) }
        class_3929.method_17542(AcademyPokeBagMenus.medium) { menu, inv, title -> AcademyPokeBagScreen(menu as AcademyPokeBagMenu, inv, title) }
        class_3929.method_17542(AcademyPokeBagMenus.large) { menu, inv, title -> AcademyPokeBagScreen(menu as AcademyPokeBagMenu, inv, title) }
        class_3929.method_17542(AcademyPokeBagMenus.huge) { menu, inv, title -> AcademyPokeBagScreen(menu as AcademyPokeBagMenu, inv, title) }
        ChestTrackerCompat.ignoreScreens(AcademyPokeBagScreen::class.java)
        // HOOPA_RING is lateinit, so AcademyBagContent.init must run before this line or the read
        // throws.
        EntityRendererRegistry.register(AcademyBagContent.HOOPA_RING) { ctx -> class_953(ctx) }

        openBagKey = KeyBindingHelper.registerKeyBinding(
            class_304(
                "key.cobblemon.open_poke_bag",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_B,
                "key.cobblemon.categories.cobblemon"
            )
        )
    }

    internal fun openEquippedBag() {
        // When the server has not registered the payload, the request is dropped without an error.
        if (ClientPlayNetworking.canSend(AcademyOpenPokeBagPacket.ID)) {
            ClientPlayNetworking.send(AcademyOpenPokeBagPacket)
        }
    }

    public fun getOpenBagKey() = openBagKey
}
