// Stand-in for Minecraft's class_8710 (a custom network payload): only the members this mod calls.
package net.minecraft;

public interface class_8710 {
    /** The payload's type, which names its id. */
    class_9154<? extends class_8710> method_56479();

    /** A payload type: the id its codec is registered under. */
    record class_9154<T extends class_8710>(class_2960 comp_2242) {
    }

    /** A payload type with its codec, as the registry holds it (only named, by the mod's registry accessor). */
    final class class_9155<B extends class_2540, T extends class_8710> {
    }
}
