// Stand-in for Minecraft's class_4296 (the ticks a generating chunk holds until it loads): only the
// members this mod calls.
package net.minecraft;

public class class_4296<T> {
    public class_4296() {
    }
}
