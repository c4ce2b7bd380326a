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
}
