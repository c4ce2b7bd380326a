// Stand-in for Minecraft's class_2440 (a pressure plate): only the members this mod calls.
package net.minecraft;

public class class_2440 extends class_2248 {
    protected final class_8177 blockSetType;

    public class_2440(class_8177 blockSetType, class_4970.class_2251 settings) {
        super(settings);
        this.blockSetType = blockSetType;
    }
}
