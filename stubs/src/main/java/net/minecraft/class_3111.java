// Stand-in for Minecraft's class_3111 (the empty configuration of a feature that takes none): only the members
// this mod calls.
package net.minecraft;

import com.mojang.serialization.Codec;

public final class class_3111 implements class_3037 {
    public static final class_3111 field_24894 = new class_3111();
    public static final Codec<class_3111> field_24893 = Codec.of(value -> java.util.Map.of(), data -> field_24894);
}
