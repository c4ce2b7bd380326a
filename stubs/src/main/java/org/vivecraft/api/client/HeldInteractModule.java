// Stand-in for Vivecraft's HeldInteractModule (a hand interaction the mod registers): only the members this mod overrides.
package org.vivecraft.api.client;

import net.minecraft.class_1268;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_746;

public interface HeldInteractModule {
    class_2960 getId();

    int getPriority();

    boolean swingsArm();

    boolean isActive(class_746 player, class_1268 hand, class_243 handPosition);

    boolean onPress(class_746 player, class_1268 hand);

    boolean onHoldTick(class_746 player, class_1268 hand);

    void onRelease(class_746 player, class_1268 hand);
}
