/*
 * The speed tiers screen that DeltaClient.openSpeedTiers opens at once, before the "speedtiers"
 * wiki response arrives. Only what the callers use: it is made with the screen that opened it and
 * closes back to that screen.
 */
package com.dorsalio.deltaclient.gui.speedtiers

import net.minecraft.class_2561
import net.minecraft.class_437

class SpeedTiersScreen(private val parent: class_437? = null) : class_437(class_2561.method_43470("Speed Tiers")) {
    override fun method_25419() {
        // Return to whatever opened this screen.
        field_22787?.method_1507(parent)
    }
}
