// Stand-in for Minecraft's class_703 (a particle): only the members this mod calls.
package net.minecraft;

public class class_703 {
    protected final class_1937 world;
    protected final class_243 pos;
    private boolean dead;

    public class_703(class_1937 world, double x, double y, double z) {
        this.world = world;
        this.pos = new class_243(x, y, z);
    }

    /** Removes the particle. */
    public void method_3085() {
        dead = true;
    }

    /** Whether it was removed (the host reads it). */
    public boolean isDead() {
        return dead;
    }
}
