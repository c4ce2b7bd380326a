// Stand-in for Minecraft's class_1144 (the sound manager): only the members this mod calls. Sounds
// play nowhere.
package net.minecraft;

public class class_1144 {
    /** Plays a sound: does nothing here. */
    public void method_4873(class_1113 sound) {
    }
}
