// Stand-in for Minecraft's class_339 (a clickable widget): only the members this mod calls. It
// draws a box with its label and takes a left click inside its bounds while visible and active.
package net.minecraft;

public abstract class class_339 implements class_364, class_4068, class_6379 {
    private int x;
    private int y;
    protected int field_22758;
    protected final int field_22759;
    private class_2561 message;
    /** Visible. */
    public boolean field_22764 = true;
    /** Active. */
    public boolean field_22763 = true;

    protected class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.field_22758 = width;
        this.field_22759 = height;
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
        field_22762 = mouseX >= x && mouseY >= y && mouseX < x + field_22758 && mouseY < y + field_22759;
        method_48579(graphics, mouseX, mouseY, partialTick);
    }

    /** Draws the widget: a box with its label. */
    protected void method_48579(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        graphics.method_25294(x, y, x + field_22758, y + field_22759, field_22763 ? 0xFF555555 : 0xFF2A2A2A);
        class_327 font = class_310.method_1551().field_1772;
        graphics.method_27534(font, message, x + field_22758 / 2, y + (field_22759 - 8) / 2, field_22763 ? 0xFFFFFF : 0xA0A0A0);
    }

    /** A left click inside the bounds of a visible, active widget runs its click. */
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (!field_22764 || !field_22763 || button != 0) return false;
        if (!method_25361(mouseX, mouseY)) return false;
        method_25348(mouseX, mouseY);
        return true;
    }

    /** What a click does. */
    protected abstract void method_25348(double mouseX, double mouseY);

    /** Whether the mouse was over the widget when it was last drawn. */
    protected boolean field_22762;
    private boolean focused;
    private class_7919 tooltip;

    public int method_25368() {
        return field_22758;
    }

    public int method_25364() {
        return field_22759;
    }

    @Override
    public boolean method_25370() {
        return focused;
    }

    @Override
    public void method_25365(boolean focused) {
        this.focused = focused;
    }

    /** Sets the tooltip shown on hover. */
    public void method_47400(class_7919 tooltip) {
        this.tooltip = tooltip;
    }

    /** The tooltip, or null (the host reads it). */
    public class_7919 tooltip() {
        return tooltip;
    }

    /** Whether a point is over the visible, active widget. */
    public boolean method_25405(double mouseX, double mouseY) {
        return field_22764 && field_22763 && mouseX >= x && mouseY >= y && mouseX < x + field_22758 && mouseY < y + field_22759;
    }

    /** Plays the click sound. */
    public void method_25354(class_1144 soundManager) {
        soundManager.method_4873(class_1109.method_4758(class_3417.field_15015.comp_349(), 1.0f));
    }

    /** Adds the widget's narration. */
    public void method_47399(class_6382 output) {
        method_37021(output);
    }

    /** Adds the label as the narration's title. */
    protected void method_37021(class_6382 output) {
        output.method_37034(class_6381.field_33788, message);
    }

    public void method_46421(int x) {
        this.x = x;
    }

    public void method_46419(int y) {
        this.y = y;
    }

    public void method_25358(int width) {
        this.field_22758 = width;
    }

    // Added for the cosmetic screens.
    /** Whether the mouse was over the widget when it was last drawn. */
    public boolean method_49606() {
        return field_22762;
    }

    private java.time.Duration tooltipDelay = java.time.Duration.ZERO;

    /** Whether a press at this point lands on the widget: inside its bounds. */
    protected boolean method_25361(double mouseX, double mouseY) {
        return mouseX >= x && mouseY >= y && mouseX < x + field_22758 && mouseY < y + field_22759;
    }

    /** Sets how long the pointer must rest before the tooltip shows. */
    public void method_47402(java.time.Duration delay) {
        this.tooltipDelay = delay;
    }

    /** Opacity the widget is drawn with. */
    protected float field_22765 = 1.0f;

    /** Sets the opacity. */
    public void method_25350(float alpha) {
        this.field_22765 = alpha;
    }

    /** Whether the mouse was over the widget when it was last drawn. */
    public boolean method_25367() {
        return field_22762;
    }

    /** How urgently the widget is narrated: not at all unless a widget says otherwise. */
    @Override
    public class_6379.class_6380 method_37018() {
        return class_6379.class_6380.field_33784;
    }
}
