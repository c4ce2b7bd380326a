// Stand-in for Minecraft's class_5620 (what a cauldron does when a player uses an item on it): only
// the members this mod calls. The stand-in world runs no cauldron use, so a behaviour holds nothing.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public interface class_5620 {
    /** The behaviours of the water cauldron, by the item used on it. */
    class_8821 field_27776 = new class_8821("water", new HashMap<>());

    /** Washing the dye off a dyed item. */
    class_5620 field_27782 = new class_5620() {
    };

    /** A cauldron's behaviours, by item. */
    record class_8821(String comp_1981, Map<class_1792, class_5620> comp_1982) {
    }
}
