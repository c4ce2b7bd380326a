// Stand-in for Minecraft's class_2323 (a door): only the members this mod calls.
package net.minecraft;

public class class_2323 extends class_2248 {
    protected final class_8177 blockSetType;

    public class_2323(class_8177 blockSetType, class_4970.class_2251 settings) {
        super(settings);
        this.blockSetType = blockSetType;
    }
}
