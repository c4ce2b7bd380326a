// Stand-in for Minecraft's class_2269 (a button, with the ticks it stays pressed): only the members
// this mod calls.
package net.minecraft;

public class class_2269 extends class_2248 {
    protected final class_8177 blockSetType;
    protected final int pressTicks;

    public class_2269(class_8177 blockSetType, int pressTicks, class_4970.class_2251 settings) {
        super(settings);
        this.blockSetType = blockSetType;
        this.pressTicks = pressTicks;
    }
}
