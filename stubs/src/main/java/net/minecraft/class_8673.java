// Stand-in for Minecraft's class_8673 (the client's network handler shared by the configuration and
// play phases): only the members this mod calls.
package net.minecraft;

public abstract class class_8673 {
    /** A resource pack is pushed by the server; the host loads no packs. */
    public void method_52784(class_2720 packet) {
    }

    /** A resource pack is popped by the server; the host loads no packs. */
    public void method_55512(class_9053 packet) {
    }
}
