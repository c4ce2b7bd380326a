// Stand-in for Minecraft's class_437 (a screen): only the members this mod calls.
package net.minecraft;

public abstract class class_437 {
    public int field_22789;
    public int field_22790;
    protected class_310 field_22787;

    /** Called by the client when the screen is opened: stores the size and runs init. */
    public void method_25423(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22789 = width;
        this.field_22790 = height;
        method_25426();
    }

    /** Builds the screen's widgets. */
    protected void method_25426() {
    }

    /** Draws the screen. */
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
    }

    /** A mouse press; true when the screen used it. */
    public boolean method_25402(double mouseX, double mouseY, int button) {
        return false;
    }

    /** A mouse release; true when the screen used it. */
    public boolean method_25406(double mouseX, double mouseY, int button) {
        return false;
    }

    /** Called when the screen is replaced or closed. */
    public void method_25432() {
    }
}
