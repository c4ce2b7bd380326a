/*
 * Gives the four Poké Bag items previews in the Shulker Box Tooltip mod, but only when the
 * config's Academy flag is set. Each bag is registered under a cobblemon-namespaced id, using its
 * own path name. The preview's slot count is the bag's size times nine.
 */
package com.dorsalio.deltaclient.academy.compat

import com.misterpemodder.shulkerboxtooltip.api.ShulkerBoxTooltipApi
import com.misterpemodder.shulkerboxtooltip.api.provider.BlockEntityPreviewProvider
import com.misterpemodder.shulkerboxtooltip.api.provider.PreviewProviderRegistry
import com.dorsalio.deltaclient.DeltaClientConfig
import com.dorsalio.deltaclient.academy.items.AcademyItems
import net.minecraft.class_2960

/**
 * Registers Shulker Box Tooltip previews for the Poké Bag items when Academy mode is on;
 * each preview holds the bag's size times nine slots.
 */
class AcademyBagTooltips : ShulkerBoxTooltipApi {

    override fun registerProviders(registry: PreviewProviderRegistry) {
        // With the flag off, this returns before anything is registered, so no bag gets a preview.
        if (!DeltaClientConfig.data.isAcademy) return

        val bags = listOf(
            "small_poke_bag" to AcademyItems.SMALL_POKE_BAG,
            "medium_poke_bag" to AcademyItems.MEDIUM_POKE_BAG,
            "large_poke_bag" to AcademyItems.LARGE_POKE_BAG,
            "huge_poke_bag" to AcademyItems.HUGE_POKE_BAG,
        )
        for ((path, item) in bags) {
            val id = class_2960.method_60655("cobblemon", path)
            // For example, a bag with size 3 gets a preview of 27 slots.
            registry.register(
                id,
                BlockEntityPreviewProvider(item.size * 9, false),
                item,
            )
        }
    }
}
