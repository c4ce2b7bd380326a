/*
 * Registers a Shulker Box Tooltip preview for every registered item that is a PokeBagItem, and
 * also for the Academy bags when Academy mode is on in the config. In both cases the slot count is
 * the bag's size times nine. A bag with a stackMultiplier above one gets the nested provider,
 * which rebuilds the slot list from the stack through PokeBagContainer each time a preview is
 * asked for. All other bags use the library's plain block-entity provider.
 */
package com.dorsalio.deltaclient.compat

import com.misterpemodder.shulkerboxtooltip.api.PreviewContext
import com.misterpemodder.shulkerboxtooltip.api.ShulkerBoxTooltipApi
import com.misterpemodder.shulkerboxtooltip.api.provider.BlockEntityPreviewProvider
import com.misterpemodder.shulkerboxtooltip.api.provider.PreviewProviderRegistry
import com.dorsalio.deltaclient.DeltaClientConfig
import com.dorsalio.deltaclient.academy.items.AcademyItems
import dev.delta.deltamod.items.DeltaDataComponents
import dev.delta.deltamod.items.pokebag.PokeBagItem
import dev.delta.deltamod.items.pokebag.inventory.PokeBagContainer
import net.minecraft.class_1799
import net.minecraft.class_7923

/**
 * Shulker Box Tooltip previews for the bag items. Bags with a stack multiplier
 * above one use [BigBagPreviewProvider], which reads their contents through
 * [PokeBagContainer].
 */
class BagTooltips : ShulkerBoxTooltipApi {
    override fun registerProviders(registry: PreviewProviderRegistry) {
        for (bag in class_7923.field_41178.filterIsInstance<PokeBagItem>()) {
            val slots = bag.size * 9
            // Only a multiplier strictly above 1 picks the custom provider. For example, size 3
            // with multiplier 2 gives a 27-slot BigBagPreviewProvider, while multiplier 1 gives
            // the plain provider.
            val provider = if (bag.stackMultiplier > 1) BigBagPreviewProvider(slots)
                           else BlockEntityPreviewProvider(slots, false)
            registry.register(class_7923.field_41178.method_10221(bag), provider, bag)
        }

        // Academy bag items are only registered when Academy mode is enabled
        if (DeltaClientConfig.data.isAcademy) {
            // Academy bags always get the plain provider, whatever their multiplier, and are keyed
            // by their registry id just like the loop above.
            for (bag in AcademyItems.POKE_BAGS) {
                registry.register(
                    class_7923.field_41178.method_10221(bag),
                    BlockEntityPreviewProvider(bag.size * 9, false),
                    bag
                )
            }
        }
    }

    /**
     * Preview for bags with a stack multiplier; tooltip hints are shown only for
     * stacks carrying the big-container component.
     */
    private class BigBagPreviewProvider(slots: Int) : BlockEntityPreviewProvider(slots, false) {
        override fun getInventory(context: PreviewContext): List<class_1799> {
            // This takes the provider's own max size, so the container is built with as many slots
            // as the preview grid.
            val size = this.getInventoryMaxSize(context)
            val stack = context.stack()
            return PokeBagContainer(size, stack).items  // bag items read back through the container
        }

        /**
         * Stacks without BIG_CONTAINER still get a preview; they just show no hints.
         */
        override fun showTooltipHints(context: PreviewContext): Boolean =
            context.stack().method_57826(DeltaDataComponents.BIG_CONTAINER)
    }
}
