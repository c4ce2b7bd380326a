// Stand-in for Minecraft's class_1144 (the sound manager): only the members this mod calls. Sounds
// play nowhere; the ones started are kept as playing until stopped.
package net.minecraft;

public class class_1144 {

    private final java.util.Set<class_1113> playing = new java.util.LinkedHashSet<>();

    /** Starts a sound (kept as playing until stopped). */
    public void method_4873(class_1113 sound) {
        playing.add(sound);
    }

    /** Stops a sound. */
    public void method_4870(class_1113 sound) {
        playing.remove(sound);
    }

    /** Whether a sound is playing. */
    public boolean method_4877(class_1113 sound) {
        return playing.contains(sound);
    }

    /** The sounds playing now, in start order (the host reads them). */
    public java.util.Set<class_1113> playing() {
        return java.util.Collections.unmodifiableSet(playing);
    }
}
