// Stand-in for Minecraft's class_3784 (an element of a structure template pool): only the members this mod calls.
package net.minecraft;

import java.util.List;

public abstract class class_3784 {
    /** The element's jigsaw blocks (in the stand-in: its blocks that carry block data) as placed at the position with the rotation. */
    public abstract List<class_3499.class_3501> method_16627(class_3485 templates, class_2338 pos, class_2470 rotation, class_5819 random);

    /** The cells the element takes placed at the position with the rotation. */
    public abstract class_3341 method_16628(class_3485 templates, class_2338 pos, class_2470 rotation);
}
