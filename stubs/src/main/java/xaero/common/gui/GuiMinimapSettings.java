// Stand-in for Xaero's Minimap's GuiMinimapSettings (its minimap settings screen): only what this mod
// reaches, which is the screen's class name.
package xaero.common.gui;

import net.minecraft.class_2561;
import net.minecraft.class_437;

public class GuiMinimapSettings extends class_437 {
    public GuiMinimapSettings() {
        super(class_2561.method_43470("Minimap Settings"));
    }
}
