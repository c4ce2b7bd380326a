// Stand-in for Minecraft's class_2902 (the heightmaps of a chunk): only the members this mod calls.
package net.minecraft;

public final class class_2902 {
    private class_2902() {
    }

    /** A kind of heightmap. */
    public enum class_2903 {
        field_13197, field_13203, field_13194;

        /** Which blocks count toward the height: those that block motion. */
        public java.util.function.Predicate<class_2680> method_16402() {
            return state -> !state.method_26215() && state.method_26204().settings.collidable;
        }
    
        /** The key the heightmap is saved under. */
        public String method_12605() {
            return name();
        }

        /** Whether the heightmap is sent to clients. */
        public boolean method_16137() {
            return true;
        }
    }
}
