// Stand-in for Minecraft's class_7715 (a hanging sign on a wall): only the members this mod calls.
package net.minecraft;

public class class_7715 extends class_2248 {
    protected final class_4719 type;

    public class_7715(class_4719 type, class_4970.class_2251 settings) {
        super(settings);
        this.type = type;
    }
}
