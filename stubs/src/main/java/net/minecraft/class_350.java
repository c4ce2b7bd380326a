// Stand-in for Minecraft's class_350 (a scrolling list of entries): only the members this mod
// calls. It keeps its entries in a list, a scroll amount, and draws the rows in view.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_350<E extends class_350.class_351<E>> {
    /** Width. */
    protected int field_22758;
    /** Height. */
    protected int field_22759;
    private final int x;
    private final int y;
    private final int itemHeight;
    private final List<E> entries = new ArrayList<>();
    private double scrollAmount;
    private E hovered;

    protected class_350(int x, int y, int width, int height, int itemHeight) {
        this.x = x;
        this.y = y;
        this.field_22758 = width;
        this.field_22759 = height;
        this.itemHeight = itemHeight;
    }

    public int method_46426() {
        return x;
    }

    public int method_46427() {
        return y;
    }

    /** The bottom edge. */
    public int method_55443() {
        return method_46427() + field_22759;
    }

    /** The entries. */
    public List<E> method_25396() {
        return entries;
    }

    /** Removes every entry. */
    protected void method_25339() {
        entries.clear();
        scrollAmount = 0;
    }

    /** Adds an entry; returns its index. */
    protected int method_25321(E entry) {
        entries.add(entry);
        return entries.size() - 1;
    }

    protected E method_25326(int index) {
        return entries.get(index);
    }

    /** The entry under the mouse at the last render, or null. */
    protected E method_37019() {
        return hovered;
    }

    /** The height of all rows. */
    protected int method_25317() {
        return entries.size() * itemHeight;
    }

    public double method_25341() {
        return scrollAmount;
    }

    /** How far the list can scroll. */
    public int method_25331() {
        return Math.max(0, method_25317() - field_22759);
    }

    /** The scrollbar's x. */
    protected int method_25329() {
        return method_46426() + field_22758 - 6;
    }

    /** Draws the rows that are in view. */
    public void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        hovered = null;
        int left = method_46426();
        for (int index = 0; index < entries.size(); index++) {
            int top = method_46427() + index * itemHeight - (int) scrollAmount;
            if (top + itemHeight <= method_46427() || top >= method_55443()) continue;
            if (mouseX >= left && mouseX < left + field_22758 && mouseY >= top && mouseY < top + itemHeight) {
                hovered = entries.get(index);
            }
            method_44397(context, mouseX, mouseY, delta, index, left, top, field_22758, itemHeight);
        }
    }

    /** Draws one row. */
    protected void method_44397(class_332 context, int mouseX, int mouseY, float delta, int index, int left, int top, int width, int height) {
        E entry = method_25326(index);
        entry.method_25343(context, index, top, left, width, height, mouseX, mouseY, method_37019() == entry, delta);
    }

    /** One entry of the list. */
    public abstract static class class_351<E extends class_351<E>> {
        public abstract void method_25343(class_332 context, int index, int y, int x, int entryWidth, int entryHeight,
                                          int mouseX, int mouseY, boolean hovered, float tickDelta);

        /** A press on the entry; not taken unless the entry says so. */
        public boolean method_25402(double mouseX, double mouseY, int button) {
            return false;
        }
    }

    // Added for the cosmetic lists.
    /** Active. */
    public boolean field_22763 = true;
    /** Visible. */
    public boolean field_22764 = true;

    /** Scrolls to this amount. */
    public void method_25307(double amount) {
        scrollAmount = Math.max(0, Math.min(amount, method_25331()));
    }
    private E selected;

    /** The selected entry, or null. */
    public E method_25336() {
        return selected;
    }

    /** Selects an entry. */
    public void method_25313(E entry) {
        selected = entry;
    }

    /** Draws the list. */
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        method_48579(context, mouseX, mouseY, delta);
    }

    /** A press: the entry in the row under the mouse takes it. */
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (mouseX < method_46426() || mouseX >= method_46426() + field_22758 || mouseY < method_46427() || mouseY >= method_55443()) return false;
        int index = (int) ((mouseY - method_46427() + scrollAmount) / itemHeight);
        if (index < 0 || index >= entries.size()) return false;
        return entries.get(index).method_25402(mouseX, mouseY, button);
    }
}
