// Stand-in for Minecraft's class_465 (a screen over a container's slots): only the members this
// mod calls.
package net.minecraft;

public abstract class class_465<T extends class_1703> extends class_437 {
    private final T handler;

    protected class_465(T handler, class_2561 title) {
        super(title);
        this.handler = handler;
    }

    /** The screen's handler. */
    public T method_17577() {
        return handler;
    }

    // Added for the inventory side tabs: the panel's size and its origin, centred when the screen is laid out.
    /** The panel's width and height. */
    public int field_2792 = 176;
    public int field_2779 = 166;
    /** The panel's left and top edges. */
    public int field_2776;
    public int field_2800;

    protected class_465(T handler, class_1661 inventory, class_2561 title) {
        this(handler, title);
    }

    @Override
    protected void method_25426() {
        field_2776 = (field_22789 - field_2792) / 2;
        field_2800 = (field_22790 - field_2779) / 2;
    }
}
