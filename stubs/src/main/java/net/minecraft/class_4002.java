// Stand-in for Minecraft's class_4002 (the sprites of a particle type): only the members this mod calls.
package net.minecraft;

public interface class_4002 {
    /** The sprite for this point of the particle's life. */
    class_1058 method_18138(int age, int maxAge);

    /** A sprite picked at random. */
    class_1058 method_18139(class_5819 random);
}
