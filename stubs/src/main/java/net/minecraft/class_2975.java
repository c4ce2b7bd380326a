// Stand-in for Minecraft's class_2975 (a configured world feature): only the members this mod calls.
package net.minecraft;

public class class_2975<FC, F> {

    /** Places the feature at the position; true when anything was placed. The stand-in registry holds no features to place. */
    public boolean method_12862(class_3218 level, class_2794 generator, class_5819 random, class_2338 pos) {
        return false;
    }

    private F feature;
    private FC config;

    /** A configured feature of the feature and configuration (the host's part). */
    public static <FC, F> class_2975<FC, F> of(F feature, FC config) {
        class_2975<FC, F> configured = new class_2975<>();
        configured.feature = feature;
        configured.config = config;
        return configured;
    }

    public F comp_332() {
        return feature;
    }

    public FC comp_333() {
        return config;
    }
}
