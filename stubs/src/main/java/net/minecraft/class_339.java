// Stand-in for Minecraft's class_339 (a clickable widget): only the members this mod calls. It
// draws a box with its label and takes a left click inside its bounds while visible and active.
package net.minecraft;

public abstract class class_339 {
    private int x;
    private int y;
    protected final int width;
    protected final int height;
    private class_2561 message;
    /** Visible. */
    public boolean field_22764 = true;
    /** Active. */
    public boolean field_22763 = true;

    protected class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    /** Moves the widget. */
    public void method_48229(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /** Sets the label. */
    public void method_25355(class_2561 message) {
        this.message = message;
    }

    /** The label. */
    public class_2561 method_25369() {
        return message;
    }

    public int method_46426() {
        return x;
    }

    public int method_46427() {
        return y;
    }

    /** Draws the widget when visible. */
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        if (!field_22764) return;
        graphics.method_25294(x, y, x + width, y + height, field_22763 ? 0xFF555555 : 0xFF2A2A2A);
        class_327 font = class_310.method_1551().field_1772;
        graphics.method_27534(font, message, x + width / 2, y + (height - 8) / 2, field_22763 ? 0xFFFFFF : 0xA0A0A0);
    }

    /** A left click inside the bounds of a visible, active widget runs its click. */
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (!field_22764 || !field_22763 || button != 0) return false;
        if (mouseX < x || mouseY < y || mouseX >= x + width || mouseY >= y + height) return false;
        onClick(mouseX, mouseY);
        return true;
    }

    /** What a click does. */
    protected abstract void onClick(double mouseX, double mouseY);
}
