// Stand-in for Minecraft's class_315 (the game options): only the members this mod calls.
package net.minecraft;

public class class_315 {
    /** Whether the HUD is hidden (F1). */
    public boolean field_1842;

    /** The inventory key. */
    public final class_304 field_1822 = new class_304("key.inventory", class_3675.class_307.field_1668, 69, "key.categories.inventory");
    public final class_304 field_1886 = new class_304("key.attack", class_3675.class_307.field_1672, 0, "key.categories.gameplay");
    public final class_304 field_1904 = new class_304("key.use", class_3675.class_307.field_1672, 1, "key.categories.gameplay");
    private class_5498 perspective = class_5498.field_26664;
    private final class_7172<class_5365> graphicsMode = new class_7172<>(class_5365.field_25428);

    /** The camera perspective. */
    public class_5498 method_31044() {
        return perspective;
    }

    /** Sets the camera perspective. */
    public void method_31043(class_5498 perspective) {
        this.perspective = perspective;
    }

    /** The graphics mode option. */
    public class_7172<class_5365> method_42534() {
        return graphicsMode;
    }

    /** Whether the multiplayer warning was already accepted. */
    public boolean field_21840;
    private final class_7172<Boolean> hideSplashTexts = new class_7172<>(false);

    /** The hide-splash-texts option. */
    public class_7172<Boolean> method_54581() {
        return hideSplashTexts;
    }

    /** Writes the options to options.txt; the stand-in keeps no file. */
    public void method_1640() {
    }
}
