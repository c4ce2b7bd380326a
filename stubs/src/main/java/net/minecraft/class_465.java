// Stand-in for Minecraft's class_465 (a screen over a container's slots): only the members this
// mod calls.
package net.minecraft;

public abstract class class_465<T extends class_1703> extends class_437 {
    private final class_1703 handler;

    protected class_465(class_1703 handler, class_2561 title) {
        super(title);
        this.handler = handler;
        @SuppressWarnings("unchecked") T menu = (T) handler;
        this.field_2797 = menu;
        this.field_29347 = title;
    }

    /** The screen's handler. */
    public T method_17577() {
        return field_2797;
    }

    // Added for the bag, chest and chisel screens (and the screens mixed into, which name the menu type).
    /** The menu. */
    protected final T field_2797;
    /** The title of the player's inventory. */
    protected final class_2561 field_29347;
    /** The panel's width and height. */
    public int field_2792 = 176;
    public int field_2779 = 166;
    /** Where the title and the inventory label are drawn inside the panel. */
    protected int field_25267 = 8;
    protected int field_25268 = 6;
    protected int field_25269 = 8;
    protected int field_25270 = 166 - 94;
    /** The panel's left and top edge on the screen, set by init. */
    public int field_2776;
    public int field_2800;

    protected class_465(T menu, class_1661 inventory, class_2561 title) {
        super(title);
        this.handler = menu;
        this.field_2797 = menu;
        this.field_29347 = class_2561.method_43471("container.inventory");
    }

    /** Centres the panel in the window. */
    @Override
    protected void method_25426() {
        field_2776 = (field_22789 - field_2792) / 2;
        field_2800 = (field_22790 - field_2779) / 2;
    }

    /** The background, then the panel's own background. */
    @Override
    public void method_25420(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        super.method_25420(graphics, mouseX, mouseY, partialTick);
        method_2389(graphics, partialTick, mouseX, mouseY);
    }

    /** Draws the background and widgets, then each slot's item and the labels. */
    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        super.method_25394(graphics, mouseX, mouseY, partialTick);
        for (class_1735 slot : field_2797.field_7761) {
            if (slot.method_7681()) graphics.method_51427(slot.method_7677(), field_2776 + slot.field_7873, field_2800 + slot.field_7872);
        }
        method_2388(graphics, mouseX, mouseY);
    }

    /** Draws the title and the inventory label. */
    protected void method_2388(class_332 graphics, int mouseX, int mouseY) {
        graphics.method_51439(field_22793, field_22785, field_2776 + field_25267, field_2800 + field_25268, 0x404040, false);
        graphics.method_51439(field_22793, field_29347, field_2776 + field_25269, field_2800 + field_25270, 0x404040, false);
    }

    /** Draws the panel's background. */
    protected abstract void method_2389(class_332 graphics, float partialTick, int mouseX, int mouseY);

    /** Draws the tooltip of the slot under the mouse. */
    protected void method_2380(class_332 graphics, int mouseX, int mouseY) {
        class_1735 slot = slotAt(mouseX, mouseY);
        if (slot != null && slot.method_7681() && field_2797.method_34255().method_7960()) {
            graphics.method_51446(field_22793, slot.method_7677(), mouseX, mouseY);
        }
    }

    /** A press on a slot picks it up or puts the carried stack down through the interaction manager. */
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (super.method_25402(mouseX, mouseY, button)) return true;
        class_1735 slot = slotAt(mouseX, mouseY);
        if (slot == null) return false;
        class_1713 type = method_25442() ? class_1713.field_7794 : class_1713.field_7790;
        field_22787.field_1761.method_2906(field_2797.field_7763, slot.field_7874, button, type, field_22787.field_1724);
        return true;
    }

    private class_1735 slotAt(double mouseX, double mouseY) {
        for (class_1735 slot : field_2797.field_7761) {
            double x = mouseX - field_2776 - slot.field_7873;
            double y = mouseY - field_2800 - slot.field_7872;
            if (x >= -1 && x < 17 && y >= -1 && y < 17) return slot;
        }
        return null;
    }
}
