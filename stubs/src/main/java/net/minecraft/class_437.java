// Stand-in for Minecraft's class_437 (a screen): only the members this mod calls. Setting a screen
// initialises it with the window size; input reaches it through its mouse/key/char methods, which
// hand clicks to its widgets; render draws its widgets.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_437 {
    /** The key code of Escape. */
    private static final int KEY_ESCAPE = 256;

    public int field_22789;
    public int field_22790;
    protected class_310 field_22787;
    /** The title. */
    protected final class_2561 field_22785;
    /** The font. */
    public class_327 field_22793;

    private final List<class_339> children = new ArrayList<>();

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    /** Called by the client when the screen is opened: stores the size, drops old widgets and runs init. */
    public void method_25423(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22793 = client.field_1772;
        this.field_22789 = width;
        this.field_22790 = height;
        children.clear();
        method_25426();
    }

    /** Builds the screen's widgets. */
    protected void method_25426() {
    }

    /** Called when the screen is replaced or closed. */
    public void method_25432() {
    }


    /** Draws the background, then the widgets. */
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        method_25420(graphics, mouseX, mouseY, partialTick);
        for (class_339 child : children) if (!inputOnly.contains(child)) child.method_25394(graphics, mouseX, mouseY, partialTick);
    }

    /** Draws the background: blur, then darkening. */
    public void method_25420(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        method_57734(partialTick);
        method_57735(graphics);
    }

    /** Blurs the world behind the screen (nothing to blur here). */
    protected void method_57734(float partialTick) {
    }

    /** Darkens the world behind the screen. */
    protected void method_57735(class_332 graphics) {
        graphics.method_25294(0, 0, field_22789, field_22790, 0x80000000);
    }

    /** Runs each client tick while the screen is open. */
    public void method_25393() {
    }

    /** A mouse press: the first widget that takes it wins. */
    public boolean method_25402(double mouseX, double mouseY, int button) {
        for (class_339 child : new ArrayList<>(children)) {
            if (child.method_25402(mouseX, mouseY, button)) {
                method_25395(child);
                return true;
            }
        }
        return clickLists(mouseX, mouseY, button);
    }

    /** A mouse release. */
    public boolean method_25406(double mouseX, double mouseY, int button) {
        return false;
    }

    /** A mouse drag. */
    public boolean method_25403(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return false;
    }

    /** A mouse wheel turn. */
    public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
        return false;
    }

    /** A key press: Escape closes the screen when it allows that. */
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (focused != null && focused.method_25404(keyCode, scanCode, modifiers)) return true;
        if (keyCode == KEY_ESCAPE && method_25422()) {
            method_25419();
            return true;
        }
        return false;
    }

    /** A key release. */
    public boolean method_16803(int keyCode, int scanCode, int modifiers) {
        return false;
    }

    /** A typed character. */
    public boolean method_25400(char chr, int modifiers) {
        if (focused != null) return focused.method_25400(chr, modifiers);
        return false;
    }

    /** Whether Escape closes the screen. */
    public boolean method_25422() {
        return true;
    }

    /** Whether the game pauses while the screen is open. */
    public boolean method_25421() {
        return true;
    }

    /** Closes the screen. */
    public void method_25419() {
        field_22787.method_1507(null);
    }

    /** The widgets (the host's part). */
    public List<class_339> children() {
        return children;
    }

    private class_364 focused;

    /** The focused element, or null. */
    public class_364 method_25399() {
        return focused;
    }

    /** Moves the focus to an element, or drops it with null. */
    public void method_25395(class_364 element) {
        if (focused != null) focused.method_25365(false);
        focused = element;
        if (element != null) element.method_25365(true);
    }

    /** The widgets. */
    public List<? extends class_364> method_25396() {
        return children;
    }

    /** Removes every widget. */
    protected void method_37067() {
        children.clear();
    }

    /** Re-initialises the screen at a new size. */
    public void method_25410(class_310 client, int width, int height) {
        method_25423(client, width, height);
    }

    /** Whether a shift key is held. */
    public static boolean method_25442() {
        return class_3675.method_15987(0L, 340) || class_3675.method_15987(0L, 344);
    }

    /** Whether a control key is held. */
    public static boolean method_25441() {
        return class_3675.method_15987(0L, 341) || class_3675.method_15987(0L, 345);
    }

    // Added for the cosmetic screens: lists added beside the widgets; a click they take is consumed.
    private final List<class_350<?>> lists = new ArrayList<>();

    /** Adds a list that takes clicks; returns it. */
    protected <T extends class_350<?>> T method_37063(T list) {
        lists.add(list);
        return list;
    }

    /** Removes a widget or a list. */
    protected void method_37066(Object widget) {
        children.remove(widget);
        lists.remove(widget);
    }

    /** Offers a press to the lists, after the widgets. */
    private boolean clickLists(double mouseX, double mouseY, int button) {
        for (class_350<?> list : new ArrayList<>(lists)) {
            if (list.method_25402(mouseX, mouseY, button)) return true;
        }
        return false;
    }

    /** Drops the focus. */
    public void method_48267() {
        method_25395(null);
    }

    private final java.util.Set<class_339> inputOnly = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());

    /** Adds a widget that receives input but that the screen draws itself; returns it. */
    protected <T extends class_339> T method_25429(T widget) {
        children.add(widget);
        inputOnly.add(widget);
        return widget;
    }

    /** Gives the first element the focus when the screen opens. */
    protected void method_56131() {
    }

    /** Whether the key is the paste shortcut: V with a control key held. */
    public static boolean method_25437(int keyCode) {
        return keyCode == 86 && method_25441();
    }

    /** Draws the menu panorama behind the screen; the stand-in draws none. */
    protected void method_57728(class_332 graphics, float partialTick) {
    }

    /** Called when the screen is shown. */
    public void method_49589() {
    }

    /** Removes every widget and builds them again. */
    protected void method_41843() {
        children.clear();
        method_25426();
    }

    /** The text narrated for the screen: its title. */
    public class_2561 method_25435() {
        return field_22785;
    }

    /** Adds a widget that is drawn and receives input; returns it. The stand-in keeps, draws and
     *  clicks the class_339 ones; any other (the inventory side tabs) is not kept. */
    protected <T extends class_364 & class_4068 & class_6379> T method_37063(T widget) {
        if (widget instanceof class_339 child) children.add(child);
        return widget;
    }

    /** Darkens the world behind a container screen. */
    public void method_52752(class_332 graphics) {
        graphics.method_25294(0, 0, field_22789, field_22790, 0xC0101010);
    }

    /** The tooltip to draw this frame (null for none). */
    private java.util.List<class_5481> tooltip;

    /** Sets the tooltip drawn this frame. */
    public void method_47414(java.util.List<class_5481> tooltip) {
        this.tooltip = tooltip;
    }
}
