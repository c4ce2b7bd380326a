// Stand-in for Minecraft's class_7151 (a structure type: its codec): only the members this mod calls.
package net.minecraft;

public interface class_7151<S extends class_3195> {
    com.mojang.serialization.MapCodec<S> codec();
}
