package dev.delta.deltamod.compat

import net.fabricmc.loader.api.FabricLoader
import net.minecraft.class_437
import org.slf4j.LoggerFactory

/** Adds screens to Chest Tracker's screen blacklist when that mod is loaded. */
object ChestTrackerCompat {
    fun ignoreScreens(vararg screens: Class<out class_437>) {
        // Without Chest Tracker installed the lookup below would only fail, so this returns early
        // and logs nothing.
        if (!FabricLoader.getInstance().isModLoaded("chesttracker")) return
        try {
            val blacklist = Class.forName("red.jackf.chesttracker.api.gui.ScreenBlacklist")
            // The whole array is passed as the single vararg argument of ScreenBlacklist.add
            blacklist
                .getMethod("add", screens.javaClass)
                .invoke(null, screens)
        } catch (exception: ReflectiveOperationException) {
            // A missing or renamed API class or method is logged rather than thrown, so startup
            // continues without the blacklist entries.
            LoggerFactory.getLogger("DeltaClient").warn("Could not register screens with Chest Tracker's blacklist", exception)
        }
    }
}
