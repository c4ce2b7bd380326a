/*
 * The pasture block's "linked" look for the daycare screen: an extra item model loaded with the
 * resources, drawn in place of the plain pasture item once the daycare has a linked pasture.
 * Missing from every part; written from its callers (DaycareClientHooks.registerReceivers,
 * DaycareScreen.linkedPastureModel).
 */
package com.dorsalio.deltaclient.gui.daycare

import com.dorsalio.deltaclient.util.modResource
import net.fabricmc.fabric.api.client.model.loading.v1.ModelLoadingPlugin
import net.minecraft.class_1087
import net.minecraft.class_1092
import net.minecraft.class_2960

object DaycarePastureModels {
    /** The linked pasture's item model. */
    val LINKED_PASTURE: class_2960 = modResource("item/pasture_linked")

    /** Asks the model loader to load the linked model with the other resources. */
    fun register() {
        ModelLoadingPlugin.register { context -> context.addModels(LINKED_PASTURE) }
    }

    /** The loaded linked model from [manager]. */
    fun linkedItemModel(manager: class_1092): class_1087? = manager.getModel(LINKED_PASTURE)
}
