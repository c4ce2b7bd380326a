// Stand-in for Minecraft's class_6836 (a visitor over a stream of tags): only the members this mod calls.
package net.minecraft;

public interface class_6836 {
    /** Visits a root compound tag (the stand-in reads whole tags instead of a byte stream). */
    void collect(class_2487 root);
}
