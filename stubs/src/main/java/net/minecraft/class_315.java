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

    private final java.util.Map<class_3419, Float> soundVolumes = new java.util.EnumMap<>(class_3419.class);

    /** The volume of a sound category (each starts at full volume). */
    public float method_1630(class_3419 category) {
        return soundVolumes.getOrDefault(category, 1.0f);
    }

    /** Sets the volume of a sound category. */
    public void setSoundVolume(class_3419 category, float volume) {
        soundVolumes.put(category, volume);
    }

    /** The chat key. */
    public final class_304 field_1890 = new class_304("key.chat", class_3675.class_307.field_1668, 84, "key.categories.multiplayer");
    /** The command key. */
    public final class_304 field_1845 = new class_304("key.command", class_3675.class_307.field_1668, 47, "key.categories.multiplayer");

    /** Whether the multiplayer warning was already accepted. */
    public boolean field_21840;
    private final class_7172<Boolean> hideSplashTexts = new class_7172<>(false);

    /** The hide-splash-texts option. */
    public class_7172<Boolean> method_54581() {
        return hideSplashTexts;
    }

    /** Writes the options file: no file is kept here. */
    public void method_1640() {
    }

    private final class_7172<Integer> fov = new class_7172<>(70);

    /** The field of view option, in degrees. */
    public class_7172<Integer> method_41808() {
        return fov;
    }

    private final class_7172<Integer> viewDistance = new class_7172<>(12);

    /** The render distance option, in chunks. */
    public class_7172<Integer> method_42503() {
        return viewDistance;
    }

    // Added for the cave lightmap: the darkness effect scale and brightness options.
    private final class_7172<Double> darknessEffectScale = new class_7172<>(1.0);
    private final class_7172<Double> gamma = new class_7172<>(0.5);

    public class_7172<Double> method_42472() {
        return darknessEffectScale;
    }

    public class_7172<Double> method_42473() {
        return gamma;
    }
}
