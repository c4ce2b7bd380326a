// Stand-in for Minecraft's class_2499 (an NBT list of compound tags): only the members this mod calls.
package net.minecraft;

import java.util.ArrayList;

public class class_2499 extends ArrayList<class_2487> {
    public class_2487 method_10602(int index) {
        return index >= 0 && index < size() ? get(index) : new class_2487();
    }
}
