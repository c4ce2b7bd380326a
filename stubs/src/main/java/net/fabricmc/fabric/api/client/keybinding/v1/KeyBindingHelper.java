// Stand-in for Fabric API's KeyBindingHelper: keeps the registered key bindings in a list.
package net.fabricmc.fabric.api.client.keybinding.v1;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.class_304;

public final class KeyBindingHelper {
    private static final List<class_304> BINDINGS = new ArrayList<>();

    private KeyBindingHelper() {
    }

    public static class_304 registerKeyBinding(class_304 binding) {
        BINDINGS.add(binding);
        return binding;
    }

    /** Every registered binding (read by the stand-in host). */
    public static List<class_304> bindings() {
        return Collections.unmodifiableList(BINDINGS);
    }
}
