// Stand-in for Minecraft's class_304 (a key binding): only the members this mod calls. The host
// presses it, which queues a click that method_1436 consumes.
package net.minecraft;

public class class_304 {
    private final String name;
    private final String category;
    private final int defaultKey;
    private int clickCount;

    public class_304(String name, class_3675.class_307 type, int keyCode, String category) {
        this.name = name;
        this.defaultKey = keyCode;
        this.category = category;
        this.boundKey = new class_3675.class_306(type, keyCode);
        ALL.add(this);
    }

    /** Consumes one queued press; false when none is queued. */
    public boolean method_1436() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    /** Whether a key event is this binding's key. */
    public boolean method_1417(int keyCode, int scanCode) {
        return keyCode == defaultKey;
    }

    /** The binding's translation key. */
    public String method_1431() {
        return name;
    }

    public String method_1423() {
        return category;
    }

    /** Queues one press (the host's part). */
    public void press() {
        clickCount++;
    }

    private static final java.util.List<class_304> ALL = new java.util.ArrayList<>();
    private class_3675.class_306 boundKey;
    private boolean pressed;

    /** The key the binding is bound to (read by the key-binding helpers). */
    public class_3675.class_306 currentKey() {
        return boundKey;
    }

    /** Whether the binding is bound to no key. */
    public boolean method_1415() {
        return boundKey.equals(class_3675.field_16237);
    }

    /** Whether the binding is held down (the host reads it). */
    public boolean isHeld() {
        return pressed;
    }

    /** The name of the bound key: the character for a printable key, else its code. */
    public class_2561 method_16007() {
        int code = boundKey.method_1444();
        if (code > 32 && code < 127) return class_2561.method_43470(String.valueOf((char) code));
        return class_2561.method_43471("key.keyboard." + code);
    }

    /** Sets the held state of every binding bound to the key. */
    public static void method_1416(class_3675.class_306 key, boolean pressed) {
        for (class_304 binding : ALL) if (binding.boundKey.equals(key)) binding.pressed = pressed;
    }

    /** Lets go of every binding and drops their queued presses. */
    public static void method_1437() {
        for (class_304 binding : ALL) {
            binding.pressed = false;
            binding.clickCount = 0;
        }
    }

    public boolean method_1434() {
        return pressed;
    }

    public void method_23481(boolean pressed) {
        this.pressed = pressed;
    }

    /** Whether a mouse button is this binding's key. */
    public boolean method_1433(int button) {
        return boundKey.method_1442() == class_3675.class_307.field_1672 && boundKey.method_1444() == button;
    }

    /** A key binding on a keyboard key. */
    public class_304(String name, int keyCode, String category) {
        this(name, class_3675.class_307.field_1668, keyCode, category);
    }

    /** Binds the binding to another key (the controls screen's part). */
    public void method_1422(class_3675.class_306 key) {
        this.boundKey = key;
    }

    // Added for the Academy bag key mixin: a click of the key queues one press of each binding on it.
    public static void method_1420(class_3675.class_306 key) {
        for (class_304 binding : ALL) if (binding.boundKey.equals(key)) binding.clickCount++;
    }
}
