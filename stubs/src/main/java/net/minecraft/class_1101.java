// Stand-in for Minecraft's class_1101 (a sound instance ticked every tick until it ends): only the
// members this mod calls.
package net.minecraft;

public abstract class class_1101 extends class_1102 {
    private boolean done;

    protected class_1101(class_3414 sound, class_3419 category, class_5819 random) {
        super(sound, category, random);
    }

    /** Runs once per tick. */
    public abstract void method_16896();

    /** Whether it has ended. */
    public boolean method_4793() {
        return done;
    }

    /** Ends it. */
    protected final void method_24876() {
        done = true;
    }
}
