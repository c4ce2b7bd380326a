// Stand-in for Minecraft's class_8000 (places a tooltip on screen): only the members this mod calls.
package net.minecraft;

import org.joml.Vector2ic;

public interface class_8000 {
    /** Where a tooltip of this size goes for the mouse position on a screen of this size. */
    Vector2ic method_47944(int screenWidth, int screenHeight, int mouseX, int mouseY, int tooltipWidth, int tooltipHeight);
}
