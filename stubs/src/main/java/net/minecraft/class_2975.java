// Stand-in for Minecraft's class_2975 (a configured world feature): only the members this mod calls.
package net.minecraft;

public class class_2975<FC, F> {

    /** Places the feature at the position; true when anything was placed. The stand-in registry holds no features to place. */
    public boolean method_12862(class_3218 level, class_2794 generator, class_5819 random, class_2338 pos) {
        return false;
    }
}
