// Stand-in for Minecraft's class_8710 (a custom network payload): only the members this mod calls.
package net.minecraft;

public interface class_8710 {
    /** The payload's type, which names its id. */
    class_9154<? extends class_8710> method_56479();

    /** A payload type: the id its codec is registered under. */
    record class_9154<T extends class_8710>(class_2960 comp_2242) {
    }
}
