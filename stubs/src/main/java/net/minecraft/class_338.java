// Stand-in for Minecraft's class_338 (the chat HUD): only the members this mod calls.
package net.minecraft;

public class class_338 {
    private int width = 320;

    /** The chat's width in GUI pixels (the game's default option is 320). */
    public int method_1811() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /** Lays the chat lines out again (after a width change): nothing is cached here. */
    public void method_1817() {
    }
}
