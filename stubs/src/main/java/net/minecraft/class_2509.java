// Stand-in for Minecraft's class_2509 (the NBT data format for codecs): only the members this mod
// calls. A compound is handed to the codec as it is.
package net.minecraft;

import com.mojang.serialization.DynamicOps;

public class class_2509 implements DynamicOps<class_2520> {
    public static final class_2509 field_11560 = new class_2509();
}
