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

    // Added for the disguise cry: the sound events the resources define, as the host registers them.
    private final java.util.Map<class_2960, class_1146> soundSets = new java.util.HashMap<>();

    /** The sounds of the event, or null when the resources define none. */
    public class_1146 method_4869(class_2960 id) {
        return soundSets.get(id);
    }

    /** Registers a sound event's sounds (the host's part). */
    public void registerSoundSet(class_2960 id) {
        soundSets.put(id, new class_1146(id));
    }
}
