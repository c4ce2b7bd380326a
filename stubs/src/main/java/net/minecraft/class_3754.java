// Stand-in for Minecraft's class_3754 (the noise-based chunk generator): only the members this mod calls.
package net.minecraft;

public class class_3754 extends class_2794 {
    private final class_5321<class_5284> settings;

    public class_3754(class_5321<class_5284> settings) {
        this.settings = settings;
    }

    /** Whether the generator runs the settings under the key. */
    public boolean method_28548(class_5321<class_5284> key) {
        return settings.equals(key);
    }
}
