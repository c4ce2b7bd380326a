// Stand-in for Minecraft's class_1144 (the sound manager): only the members this mod calls. Sounds
// do nothing here.
package net.minecraft;

public class class_1144 {
    /** Plays a sound (nothing to play it on). */
    public void method_4873(class_1113 sound) {
    }
}
