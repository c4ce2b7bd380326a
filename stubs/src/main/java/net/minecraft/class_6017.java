// Stand-in for Minecraft's class_6017 (an int provider): only the members this mod calls.
package net.minecraft;

public interface class_6017 {
    int method_35008(class_5819 random);
}
