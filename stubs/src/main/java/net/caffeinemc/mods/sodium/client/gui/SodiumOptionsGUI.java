// Stand-in for Sodium's SodiumOptionsGUI (the video settings screen with its pages): only the members this mod's mixin names.
package net.caffeinemc.mods.sodium.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.caffeinemc.mods.sodium.client.gui.options.OptionPage;
import net.minecraft.class_437;

public class SodiumOptionsGUI {
    private final List<OptionPage> pages = new ArrayList<>();
    private final class_437 prevScreen;

    public SodiumOptionsGUI(class_437 prevScreen) {
        this.prevScreen = prevScreen;
    }
}
