// Stand-in for Minecraft's class_2856 (the client's resource pack status packet): only the members
// this mod calls.
package net.minecraft;

import java.util.UUID;

public record class_2856(UUID comp_2163, class_2856.class_2857 comp_2164) implements class_2596<Object> {
    /** A pack load status; it knows whether loading has ended. */
    public static final class class_2857 {
        private final boolean finished;

        public class_2857(boolean finished) {
            this.finished = finished;
        }

        public boolean method_55627() {
            return finished;
        }
    }
}
