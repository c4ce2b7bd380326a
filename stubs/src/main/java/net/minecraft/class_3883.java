// Stand-in for Minecraft's class_3883 (what feature renderers are attached to: gives them the model):
// only the members this mod calls.
package net.minecraft;

public interface class_3883<T extends class_1297, M> {
    /** The model the features follow. */
    M method_4038();
}
