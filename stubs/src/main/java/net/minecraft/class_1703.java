// Stand-in for Minecraft's class_1703 (a screen handler: the slots of a container screen): only the
// members this mod calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_1703 {
    /** The slots. */
    public final List<class_1735> field_7761 = new ArrayList<>();
}
