// Stand-in for Minecraft's class_9779 (the frame's tick counter): only the members this mod calls.
package net.minecraft;

public interface class_9779 {
    /** The partial tick of this frame. */
    float method_60637(boolean ignoreFreeze);

    /** The frame's tick counter as the game runs it. */
    class class_9781 implements class_9779 {
        private final float partialTick;

        public class_9781(float partialTick) {
            this.partialTick = partialTick;
        }

        @Override
        public float method_60637(boolean ignoreFreeze) {
            return partialTick;
        }
    }

    // Added for the party overlay cache: the stand-in frame takes no time.
    /** The last frame's duration in ticks. */
    default float method_60636() {
        return 0f;
    }

    /** The real-time ticks elapsed this frame. */
    default float method_60638() {
        return 0f;
    }
}
