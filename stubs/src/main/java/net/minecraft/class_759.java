// Stand-in for Minecraft's class_759 (the first-person held item renderer): only the members this mod calls.
package net.minecraft;

import java.util.EnumSet;
import java.util.Set;

public class class_759 {
    private final Set<class_1268> resetHands = EnumSet.noneOf(class_1268.class);

    /** Restarts the hand's equip animation. */
    public void method_3215(class_1268 hand) {
        resetHands.add(hand);
    }

    // Host side.
    public Set<class_1268> resetHands() {
        return resetHands;
    }
}
