// Stand-in for Minecraft's class_2499 (an NBT list of tags): only the members this mod calls.
package net.minecraft;

import java.util.ArrayList;

public class class_2499 extends ArrayList<class_2520> implements class_2520 {
    /** The compound at the index, or an empty one when there is none. */
    public class_2487 method_10602(int index) {
        return index >= 0 && index < size() && get(index) instanceof class_2487 tag ? tag : new class_2487();
    }

    /** The list tag's type. */
    public static final class_4614<class_2499> field_21039 = new class_4614<>(class_2499.class);

    // Added for the item renderer mixin.
    @Override
    public byte method_10711() {
        return 9;
    }
}
