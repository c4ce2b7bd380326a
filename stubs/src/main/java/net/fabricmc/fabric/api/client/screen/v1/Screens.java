// Stand-in for Fabric API's Screens: only the members this mod calls.
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.List;
import net.minecraft.class_339;
import net.minecraft.class_437;

public final class Screens {
    private Screens() {
    }

    /** The screen's widgets; adding to the list adds to the screen. */
    public static List<class_339> getButtons(class_437 screen) {
        return screen.children();
    }
}
