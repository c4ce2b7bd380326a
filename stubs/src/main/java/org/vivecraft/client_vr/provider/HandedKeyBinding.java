// Stand-in for Vivecraft's HandedKeyBinding (a key binding that each controller presses on its own): only the members this mod calls.
package org.vivecraft.client_vr.provider;

import net.minecraft.class_304;
import net.minecraft.class_3675;

public class HandedKeyBinding extends class_304 {
    private final boolean[] down = new boolean[ControllerType.values().length];

    public HandedKeyBinding(String name, int keyCode, String category) {
        super(name, class_3675.class_307.field_1668, keyCode, category);
    }

    public boolean isDown(ControllerType hand) {
        return down[hand.ordinal()];
    }

    // Host side: a controller presses or releases the binding.
    public void setDown(ControllerType hand, boolean pressed) {
        down[hand.ordinal()] = pressed;
    }

    private final int[] clicks = new int[ControllerType.values().length];

    /** Takes one queued press of this hand, if any. */
    public boolean consumeClick(ControllerType hand) {
        if (clicks[hand.ordinal()] == 0) return false;
        clicks[hand.ordinal()]--;
        return true;
    }

    // Host side: a controller clicks the binding once.
    public void click(ControllerType hand) {
        clicks[hand.ordinal()]++;
    }
}
