// Stand-in for Minecraft's class_4264 (a widget that is pressed, like a button): only the members
// this mod calls.
package net.minecraft;

public abstract class class_4264 extends class_339 {
    protected class_4264(int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
    }

    /** What a press does. */
    public abstract void method_25306();

    @Override
    protected void method_25348(double mouseX, double mouseY) {
        method_25306();
    }
}
