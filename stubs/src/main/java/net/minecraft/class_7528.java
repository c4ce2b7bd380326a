// Stand-in for Minecraft's class_7528 (a widget whose contents scroll inside a box): only the members
// this mod calls. Drawing draws the box, then the contents shifted up by the scroll.
package net.minecraft;

public abstract class class_7528 extends class_339 {
    private double scrollY;

    public class_7528(int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
    }

    /** Height of the contents. */
    protected abstract int method_44391();

    /** Pixels moved by one scroll step. */
    protected abstract double method_44393();

    /** Draws the contents. */
    protected abstract void method_44389(class_332 graphics, int mouseX, int mouseY, float partialTick);

    /** Draws the box behind the contents. */
    protected void method_44386(class_332 graphics) {
        graphics.method_25294(method_46426(), method_46427(), method_46426() + field_22758, method_46427() + field_22759, 0xFF000000);
    }

    @Override
    protected void method_48579(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        method_44386(graphics);
        graphics.method_51448().method_22903();
        graphics.method_51448().method_46416(0f, (float) -scrollY, 0f);
        method_44389(graphics, mouseX, mouseY, partialTick);
        graphics.method_51448().method_22909();
    }

    /** Scrolls by whole steps, kept between the top and the end of the contents. */
    public boolean method_25401(double mouseX, double mouseY, double horizontal, double vertical) {
        double max = Math.max(0, method_44391() - (field_22759 - 4));
        scrollY = Math.max(0, Math.min(max, scrollY - vertical * method_44393()));
        return true;
    }

    @Override
    protected void method_25348(double mouseX, double mouseY) {
    }
}
