// Stand-in for Minecraft's class_7842 (a text widget): only the members this mod calls.
package net.minecraft;

public class class_7842 extends class_339 {
    public class_7842(class_2561 message, class_327 font) {
        super(0, 0, font.method_1727(message.getString()), font.field_2000, message);
    }

    @Override
    protected void method_25348(double mouseX, double mouseY) {
    }
}
