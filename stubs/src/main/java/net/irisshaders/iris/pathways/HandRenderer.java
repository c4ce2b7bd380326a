// Stand-in for Iris's HandRenderer (draws the first-person hand in the shader pipeline): only the
// members this mod calls.
package net.irisshaders.iris.pathways;

import net.minecraft.class_4184;
import net.minecraft.class_757;

public class HandRenderer {
    /** Whether the hand is drawn this frame. */
    public boolean canRender(class_4184 camera, class_757 gameRenderer) {
        return true;
    }
}
